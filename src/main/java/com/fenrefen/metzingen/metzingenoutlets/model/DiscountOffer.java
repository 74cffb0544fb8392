/*
 * Offer subtype with type code 2, built by the Offer.createOffer factories for that code. Its
 * constructors only forward to the matching Offer constructors.
 */
package com.fenrefen.metzingen.metzingenoutlets.model;

import java.util.List;

public class DiscountOffer extends Offer {

	
	protected DiscountOffer(int offerId, int addressId, String addressName, String shortDescr, String longDescr, String url, List images, ValidityPeriod expirationPeriod, long timeStamp, String couponuses,String legally) {
		super(offerId, addressId, addressName, shortDescr, longDescr, url, images, expirationPeriod, timeStamp, couponuses,legally);
	}

	protected DiscountOffer(int offerId, int addressId, String addressName, String shortDescr, String longDescr, List images) {
		super(offerId, addressId, addressName, shortDescr, longDescr,images);
		
	}

	/**
	 * Must stay 2 so it matches case 2 in the factories.
	 */
	@Override
	public int getOfferType() {
		return 2;
	}

	


	
	
}
