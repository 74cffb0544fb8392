/*
 * Offer subtype with type code 6 that adds a wifi string. The constructor without wifi leaves it
 * as "". The other two log the value at verbose level and store it as given, including null.
 */
package com.fenrefen.metzingen.metzingenoutlets.model;

import android.util.Log;

import java.util.List;

public class WelcomeOffer extends Offer {
	private String wifi="";

	protected WelcomeOffer(int offerId, int addressId, String addressName, String shortDescr, String longDescr, String url, List images, ValidityPeriod expirationPeriod, long timeStamp, String couponuses, String legally) {
		super(offerId, addressId, addressName, shortDescr, longDescr, url, images, expirationPeriod, timeStamp, couponuses,legally);
	}

	protected WelcomeOffer(int offerId, int addressId, String addressName, String shortDescr, String longDescr, String url, List images, ValidityPeriod expirationPeriod, long timeStamp, String couponuses, String legally, String wifi) {
		super(offerId, addressId, addressName, shortDescr, longDescr, url, images, expirationPeriod, timeStamp, couponuses,legally);
		Log.v("WelcomeOffer","save Wifi: "+wifi);

		this.wifi = wifi;
	}

	protected WelcomeOffer(int offerId, int addressId, String addressName, String shortDescr, String longDescr, List images, String wifi) {
		super(offerId, addressId, addressName, shortDescr, longDescr,images);
		Log.v("WelcomeOffer","save Wifi: "+wifi);
		this.wifi = wifi;
	}

	/**
	 * Must stay 6 so it matches case 6 in all three factories.
	 */
	@Override
	public int getOfferType() {
		return 6;
	}

	public String getWifi() {
		return wifi;
	}

}
