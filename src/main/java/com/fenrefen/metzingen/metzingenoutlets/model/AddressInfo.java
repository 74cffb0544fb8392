/*
 * Holds a street, postcode and town and renders them as two HTML lines.
 */
package com.fenrefen.metzingen.metzingenoutlets.model;

public class AddressInfo {

	
	private String street;
	private String postcode;
	private String town;
	
	public AddressInfo(String street, String postcode, String town) {
		this.street = street;
		this.postcode = postcode;
		this.town = town;
	}

	
	public String getPostcode() {
		return postcode;
	}

	public String getStreet() {
		return street;
	}

	
	public String getTown() {
		return town;
	}

	
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	
	public void setTown(String town) {
		this.town = town;
	}
	
	
	@Override
	public String toString() {
		// Example: street S, postcode P and town T give "S<br/>P T". A null part shows up as the
		// text "null" through string concatenation.
		String text = "";
		text += street + "<br/>";
		text += postcode + " " + town;
		return text;
	}
}
