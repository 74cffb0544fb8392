package com.fenrefen.metzingen.metzingenoutlets.sensor;

/**
 * Basic class for callbacks about compass events.
 * 
 */
public interface CompassCallback extends OrientationListener {

	/**
	 * Callback method if there is a change in the accuracy state.
	 */
	public void setAccurate(boolean acc);

	/**
	 * Callback method if there is a change in the azimuth.
	 */
	public void setAzimuth(double azi);

	/**
	 * Gets the magnetic declination.
	 */
	public float getMagneticDeclination();

}
