/*
 * Offer subtype with type code 3, built by the Offer.createOffer factories for that code. Its
 * constructors only forward to the matching Offer constructors.
 */
package com.fenrefen.metzingen.metzingenoutlets.model;

import java.util.List;

public class GiftOffer extends Offer {

	
	protected GiftOffer(int offerId, int addressId, String addressName, String shortDescr, String longDescr, String url, List images, ValidityPeriod expirationPeriod, long timeStamp, String couponuses, String legally) {
		super(offerId, addressId, addressName, shortDescr, longDescr, url, images, expirationPeriod, timeStamp, couponuses,legally);
	}

	protected GiftOffer(int offerId, int addressId, String addressName, String shortDescr, String longDescr, List images) {
		super(offerId, addressId, addressName, shortDescr, longDescr,images);
		
	}

	/**
	 * Must stay 3 so it matches case 3 in the factories.
	 */
	@Override
	public int getOfferType() {
		return 3;
	}

}
