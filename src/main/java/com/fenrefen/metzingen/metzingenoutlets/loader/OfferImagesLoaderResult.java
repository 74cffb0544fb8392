/*
 * Pairs an offer with a list of image bitmaps for a loader; release() recycles each bitmap when a
 * list is present, then drops both references, so both getters return null afterwards.
 */
package com.fenrefen.metzingen.metzingenoutlets.loader;

import android.graphics.Bitmap;

import com.fenrefen.metzingen.metzingenoutlets.model.Offer;

import java.util.List;

public class OfferImagesLoaderResult implements Releasable {
	private List images;

	private Offer offer;

	public OfferImagesLoaderResult(Offer offer) {
		this.offer = offer;
	}

	@Override
	public void release() {
		if (images != null) {
			// Every element must be a Bitmap, or the cast throws.
			for (Object o : images) {
				((Bitmap) o).recycle();
			}
			images.clear();
			images = null;
		}
		offer = null;
	}

	/**
	 * @return Returns the images.
	 */
	public List getImages() {
		return images;
	}

	/**
	 * @return Returns the offer.
	 */
	public Offer getOffer() {
		return offer;
	}

}
