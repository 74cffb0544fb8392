package com.fenrefen.metzingen.metzingenoutlets.geo;

import com.google.android.gms.maps.model.LatLng;

/**
 * Coordinates for geographical location
 *
 */
public class Coordinate {

	/**
	 * float keeps about 7 significant digits, roughly 0.4 m at latitudes near 48.
	 */
	public Coordinate(float lat, float lon) {
		super();
		this.lat = lat;
		this.lon = lon;
	}

	private float lat;
    private float lon;

    /**
     * converts to LatLng object for maps
     */
    public LatLng toLatLng() {
    	return new LatLng(lat, lon);
    }
    
    /**
     * returns string representation for google coordinates
     */
    public String getGoogleCoords() {
    	// Gives "lat,lon" with no space, e.g. "48.537,9.283082".
    	return String.valueOf(lat) + "," + String.valueOf(lon);
    }
    
	/**
     * @return the lat
     */
	public float getLat() {
		return lat;
	}
	/**
	 * @return the lon
	 */
	public float getLon() {
		return lon;
	}
	/**
	 * @param lat the lat to set
	 */
	public void setLat(float lat) {
		this.lat = lat;
	}
	/**
	 * @param lon the lon to set
	 */
	public void setLon(float lon) {
		this.lon = lon;
	}

	@Override
	public String toString() {
		return "Coordinate [lat=" + lat + ", lon=" + lon + "]";
	}
	

}
