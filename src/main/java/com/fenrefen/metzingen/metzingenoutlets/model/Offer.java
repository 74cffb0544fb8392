/*
 * Abstract base for offers tied to an address. Each offer carries ids, texts, an image list, a
 * validity period, a time stamp, coupon uses and legal text. Three static createOffer factories
 * turn a numeric type code into a subclass instance, and each subclass's getOfferType returns that
 * same code: 1 BasicOffer, 2 DiscountOffer, 3 GiftOffer, 4 ServiceOffer, 5 BeaconOffer, 6
 * WelcomeOffer. An unknown code makes a factory throw a checked Exception, so callers must catch
 * it or declare it.
 */
package com.fenrefen.metzingen.metzingenoutlets.model;

import android.util.Log;

import java.util.List;

public abstract class Offer {
	private int offerId;
	private int addressId;
	private String addressName;
	private String shortDescr;
	private String longDescr;
	private String url;
	private List images;
	private ValidityPeriod expirationPeriod;
	private long timeStamp;
	private String couponuses;
	private String legally;

	/**
	 * Full constructor, reached through the full-field factories; it sets every field.
	 */
	protected Offer(int offerId, int addressId, String addressName, String shortDescr, String longDescr, String url, List images, ValidityPeriod expirationPeriod, long timeStamp, String couponuses,String legally) {
		this.offerId = offerId;
		this.addressId = addressId;
		this.addressName = addressName;
		this.shortDescr = shortDescr;
		this.longDescr = longDescr;
		this.images = images;
		this.url = url;
		this.timeStamp = timeStamp;
		this.expirationPeriod = expirationPeriod;
		this.couponuses = couponuses;
		this.legally = legally;
	}

	/**
	 * Leaves url, expiration period, coupon uses and legal text null and timeStamp 0.
	 */
	protected Offer(int offerId, int addressId, String addressName, String shortDescr, String longDescr, List images) {
		this.offerId = offerId;
		this.addressId = addressId;
		this.addressName = addressName;
		this.shortDescr = shortDescr;
		this.longDescr = longDescr;
		this.images = images;
	}

	/**
	 * Full-field factory. The loyalty, uuid, major and minor arguments are used only for type 5.
	 * Type 6 here takes the WelcomeOffer constructor without wifi, so its wifi stays "". Example:
	 * offerType 2 returns a DiscountOffer whose getOfferType is 2, while offerType 7 throws.
	 */
	public static Offer createOffer(int offerId, int addressId, String addressName, String shortDescr, String longDescr, String url, List images, int offerType, ValidityPeriod expirationPeriod, long timeStamp, String couponuses, String legally, int loyaltyMax, int loyaltyCount, String uuid, int major, int minor) throws Exception {
		Offer o;
		switch (offerType) {
		case 1:
			o = new BasicOffer(offerId, addressId, addressName, shortDescr, longDescr, url, images, expirationPeriod, timeStamp, couponuses,legally);
			break;
		case 2:
			o = new DiscountOffer(offerId, addressId, addressName, shortDescr, longDescr, url, images, expirationPeriod, timeStamp, couponuses,legally);
			break;
		case 3:
			o = new GiftOffer(offerId, addressId, addressName, shortDescr, longDescr, url, images, expirationPeriod, timeStamp, couponuses,legally);
			break;
		case 4:
			o = new ServiceOffer(offerId, addressId, addressName, shortDescr, longDescr, url, images, expirationPeriod, timeStamp, couponuses,legally);
			break;
		case 5:
			o = new BeaconOffer(offerId, addressId, addressName, shortDescr, longDescr, url, images, expirationPeriod, timeStamp, couponuses,legally,loyaltyMax,loyaltyCount,uuid,major,minor);
			break;
		case 6:
			o = new WelcomeOffer(offerId, addressId, addressName, shortDescr, longDescr, url, images, expirationPeriod, timeStamp, couponuses,legally);
			break;
		default:
			throw new Exception("unkown offer type");
		}

		return o;
	}

	/**
	 * Only for welcome offers with a wifi value. Type 6 logs at verbose level and builds a
	 * WelcomeOffer storing wifi; every other type, including 1 to 5, throws.
	 */
	public static Offer createOffer(int offerId, int addressId, String addressName, String shortDescr, String longDescr, String url, List images, int offerType, ValidityPeriod expirationPeriod, long timeStamp, String couponuses, String legally,String wifi) throws Exception {
		Offer o;
		switch (offerType) {
		case 6:
			Log.v("Offer", "new Welcome");
			o = new WelcomeOffer(offerId, addressId, addressName, shortDescr, longDescr, url, images, expirationPeriod, timeStamp, couponuses,legally,wifi);
			break;
		default:
			throw new Exception("unkown offer type");
		}

		return o;
	}

	// create small params for beacon offers
	public static Offer createOffer(int offerId, int addressId, String addressName, String shortDescr, String longDescr, List images, int offerType, String legally, int loyaltyMax, int loyaltyCount, String wifi) throws Exception {
		Offer o;

		// Uses the short constructors. Besides ids, names, descriptions and images, only the
		// loyalty values (type 5) and wifi (type 6) are filled, and the remaining fields stay null
		// or 0. An unknown code throws with a message distinct from the other two factories.
		switch (offerType) {
		case 1:
			o = new BasicOffer(offerId, addressId, addressName, shortDescr, longDescr, images);
			break;
		case 2:
			o = new DiscountOffer(offerId, addressId, addressName, shortDescr, longDescr, images);
			break;
		case 3:
			o = new GiftOffer(offerId, addressId, addressName, shortDescr, longDescr, images);
			break;
		case 4:
			o = new ServiceOffer(offerId, addressId, addressName, shortDescr, longDescr, images);
			break;
		case 5:
			o = new BeaconOffer(offerId, addressId, addressName, shortDescr, longDescr, images, loyaltyMax, loyaltyCount);
			break;
		case 6:
			o = new WelcomeOffer(offerId, addressId, addressName, shortDescr, longDescr, images, wifi);
			break;
		default:
			throw new Exception("unkown offer type smallparam");
		}

		return o;
	}
	/*
	 * classes extending Offer only have to implement this method to return
	 * their respective type
	 */
	public abstract int getOfferType();

	public int getAddressId() {
		return addressId;
	}

	public String getAddressName() {
		return addressName;
	}

	public String getCouponuses() {
		return couponuses;
	}

	public ValidityPeriod getExpirationPeriod() {
		return expirationPeriod;
	}

	/**
	 * Returns the stored list object itself, cast to List<String>.
	 */
	public List<String> getImages() {
		return images;
	}
	public String getLegally() {
		return legally;
	}

	public String getLongDescr() {
		return longDescr;
	}

	public int getOfferId() {
		return offerId;
	}

	public String getShortDescr() {
		return shortDescr;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public String getUrl() {
		return url;
	}

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	public void setCouponuses(String couponuses) {
		this.couponuses = couponuses;
	}

	public void setExpirationPeriod(ValidityPeriod expirationPeriod) {
		this.expirationPeriod = expirationPeriod;
	}

	public void setImages(List images) {
		this.images = images;
	}

	public void setLegally(String legally) {
		this.legally = legally;
	}

	public void setLongDescr(String longDescr) {
		this.longDescr = longDescr;
	}

	public void setOfferId(int offerId) {
		this.offerId = offerId;
	}

	public void setShortDescr(String shortDescr) {
		this.shortDescr = shortDescr;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		// The offertype part comes from the subclass's getOfferType; couponuses and legally are
		// not included.
		return "Offer [offerId=" + offerId + ", addressId=" + addressId + ", addressName=" + addressName + ", shortDescr=" + shortDescr + ", longDescr=" + longDescr + ", url=" + url + ", images=" + images + ", expirationPeriod=" + expirationPeriod + ", timeStamp=" + timeStamp + ",offertype="+getOfferType() + "]";
	}

	
}
