/*
 * Offer subtype with type code 4, built by the Offer.createOffer factories for that code. Its
 * constructors only forward to the matching Offer constructors.
 */
package com.fenrefen.metzingen.metzingenoutlets.model;

import java.util.List;

public class ServiceOffer extends Offer {

	
	protected ServiceOffer(int offerId, int addressId, String addressName, String shortDescr, String longDescr, String url, List images, ValidityPeriod expirationPeriod, long timeStamp, String couponuses, String legally) {
		super(offerId, addressId, addressName, shortDescr, longDescr, url,images,expirationPeriod,timeStamp,couponuses,legally);
	}

	protected ServiceOffer(int offerId, int addressId, String addressName, String shortDescr, String longDescr, List images) {
		super(offerId, addressId, addressName, shortDescr, longDescr,images);
		
	}

	/**
	 * Must stay 4 so it matches case 4 in the factories.
	 */
	@Override
	public int getOfferType() {
		return 4;
	}

}
