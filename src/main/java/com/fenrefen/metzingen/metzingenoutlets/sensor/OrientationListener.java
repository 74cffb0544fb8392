package com.fenrefen.metzingen.metzingenoutlets.sensor;

/**
 * Basic class for callbacks about orientation changes.
 * 
 */
public interface OrientationListener {

	/**
	 * Callback method if there is a change in the orientation.
	 * 
	 * @param orientation
	 *            The new orientation.
	 */
	public void onOrientationChanged(final Orientation orientation);
}
