package com.fenrefen.metzingen.metzingenoutlets.loader;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Holds either a bitmap or offer lists from a loader; release() frees whichever is set.
 */
public class OfferListLoaderResult implements Releasable {
	private List offers;

	private List deletedOffers;

	private Bitmap image;

	public OfferListLoaderResult(Bitmap image) {
		this.image = image;
	}

	public OfferListLoaderResult(List offers) {
		this.offers = offers;
	}

	public OfferListLoaderResult(List offers, List deletedOffers) {
		this.offers = offers;
		this.deletedOffers = deletedOffers;
	}

	/**
	 * A second call does nothing, since each field is nulled once freed; the getters return null
	 * afterwards.
	 */
	@Override
	public void release() {
		if (image != null) {
			image.recycle();
			image = null;
		}
		if (offers != null) {
			// The list is stored, not copied, so clear() also empties the list the creator passed
			// in.
			offers.clear();
			offers = null;
		}
		if (deletedOffers != null) {
			deletedOffers.clear();
			deletedOffers = null;
		}
	}

	/**
	 * Returns the deletedOffers.
	 * 
	 * @return the deletedOffers
	 */
	public List getDeletedOffers() {
		return deletedOffers;
	}

	/**
	 * Returns the image.
	 * 
	 * @return the image
	 */
	public Bitmap getImage() {
		return image;
	}

	/**
	 * Returns the offers.
	 * 
	 * @return the offers
	 */
	public List getOffers() {
		return offers;
	}

	/**
	 * Sets the deletedOffers.
	 * 
	 * @param deletedOffers the deletedOffers to set
	 */
	public void setDeletedOffers(List deletedOffers) {
		this.deletedOffers = deletedOffers;
	}

	@Override
	public String toString() {
		return "OfferListLoaderResult [offers=" + offers + ", image=" + image + "]";
	}

}
