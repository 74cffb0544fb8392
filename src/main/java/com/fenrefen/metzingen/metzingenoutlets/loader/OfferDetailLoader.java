/*
 * Downloads one offer from requestUrl, parses it, and wraps it in OfferImagesLoaderResult for
 * BaseLoader to cache and release.
 */
package com.fenrefen.metzingen.metzingenoutlets.loader;

import android.content.Context;
import android.util.Log;

import com.fenrefen.metzingen.metzingenoutlets.model.Offer;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;
import com.fenrefen.metzingen.metzingenoutlets.util.OutletJsonParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class OfferDetailLoader extends BaseLoader {

	private int offerId;

	public OfferDetailLoader(Context context) {
		super(context);
	}
	
	public Releasable loadOfferDetail() {
		DatabaseHandler.getInstance();
		Offer freshOffer = null;
		if (freshOffer==null) {
			OutletJsonParser parser = new OutletJsonParser(getContext());
			Log.v("OfferDetailListLoader", "fetching new offer");
			try {
				// A malformed URL or I/O failure is stored in exception, and the wrapper then
				// receives a null offer.
				URL url = new URL(this.requestUrl);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				freshOffer = parser.parseOffer(new BufferedInputStream(urlConnection.getInputStream()));
				Log.v("OfferDetailListLoader", "fresh offer: " + freshOffer);
				urlConnection.disconnect();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				this.exception = e;
			} catch (IOException e) {
				e.printStackTrace();
				this.exception = e;
			}
		}
		// Even a failed load returns a non-null wrapper, so BaseLoader's null check in setResult
		// never holds it back.
		return new OfferImagesLoaderResult(freshOffer);
	}

	public int getOfferId() {
		return offerId;
	}

	@Override
	public Releasable loadInBackground() {
		return loadOfferDetail();
	}

	public void setOfferId(int offerId) {
		this.offerId = offerId;
	}
}
