/*
 * Address that also holds an image array, a Rating and a list of offers. The constructor passes
 * the shared fields to the full Address constructor and keeps rating and images itself.
 */
package com.fenrefen.metzingen.metzingenoutlets.model;

import com.fenrefen.metzingen.metzingenoutlets.geo.Coordinate;

import java.util.List;

public class ShopAddress extends Address {
	
	private String[] images;
	private Rating rating;
	/**
	 * Not set by the constructor, so it stays null until setOffers is called.
	 */
	private List offers;
	
	
	public ShopAddress(int addressId, String name, String description, Coordinate coord, Rating rating, String[] images, AddressInfo addressInfo, String logo, OpeningTime[] openingtimes, List categories,boolean provider) {
		super(addressId,name,description,coord,addressInfo,logo,openingtimes,categories,provider); 
		this.rating = rating;
		this.images = images;

	}
	
	public String[] getImages() {
		return images;
	}

	
	
	public List getOffers() {
		return offers;
	}
	public Rating getRating() {
		return rating;
	}

	
	public void setImages(String[] images) {
		this.images = images;
	}

	
	public void setOffers(List offers) {
		this.offers = offers;
	}

	
	public void setRating(Rating rating) {
		this.rating = rating;
	}
}
