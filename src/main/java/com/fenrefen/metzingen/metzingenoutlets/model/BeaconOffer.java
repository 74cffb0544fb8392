/*
 * Offer subtype with type code 5 that adds beacon identifiers (uuid, major, minor) and a loyalty
 * count with its maximum. Only loyaltyCount can change after construction, through
 * setLoyaltyCount.
 */
package com.fenrefen.metzingen.metzingenoutlets.model;

import java.util.List;

public class BeaconOffer extends Offer {

	private int loyaltyMax=0;
	private String uuid="";
	private int major=0;;
	private int minor=0;
	private int loyaltyCount=0;
	
	protected BeaconOffer(int offerId, int addressId, String addressName, String shortDescr, String longDescr, String url, List images, ValidityPeriod expirationPeriod, long timeStamp, String couponuses, String legally, int loyaltyMax,int loyaltyCount, String uuid, int major, int minor) {
		super(offerId, addressId, addressName, shortDescr, longDescr, url, images, expirationPeriod, timeStamp, couponuses,legally);
		this.loyaltyMax = loyaltyMax;
		this.loyaltyCount = loyaltyCount;
		this.uuid = uuid;
		this.major = major;
		this.minor = minor;
	}

	/**
	 * Used by the short-parameter factory. uuid stays "" and major and minor stay 0, so only the
	 * loyalty values are set.
	 */
	protected BeaconOffer(int offerId, int addressId, String addressName, String shortDescr, String longDescr, List images, int loyaltyMax,int loyaltyCount) {
		super(offerId, addressId, addressName, shortDescr, longDescr,images);
		this.loyaltyCount = loyaltyCount;
		this.loyaltyMax = loyaltyMax;
		
	}

	public int getLoyaltyCount() {
		return loyaltyCount;
	}

	public int getLoyaltyMax() {
		return loyaltyMax;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	/**
	 * Must stay 5 to match case 5 in the factories.
	 */
	@Override
	public int getOfferType() {
		return 5;
	}

	public String getUUID() {
		return uuid;
	}

	
	public void setLoyaltyCount(int loyaltyCount) {
		this.loyaltyCount = loyaltyCount;
	}

}
