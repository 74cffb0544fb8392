package com.fenrefen.metzingen.metzingenoutlets.sensor;

/**
 * Enumeration for the two possible orientations.
 * 
 */
public enum Orientation {

	/** Orientation for landscape. **/
	LANDSCAPE,
	/** Orientation for portrait. **/
	PORTRAIT;

}
