/*
 * Downloads a partition of offers from requestUrl, parses it into an OfferListLoaderResult and
 * logs each offer. A failed request yields an empty result plus the stored exception, so callers
 * tell failure apart through getException, not through null.
 */
package com.fenrefen.metzingen.metzingenoutlets.loader;

import android.content.Context;
import android.util.Log;

import com.fenrefen.metzingen.metzingenoutlets.util.OutletJsonParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class OfferListLoader extends BaseLoader {

	public OfferListLoader(Context context) {
		super(context);
	}
	
	public Releasable loadOffers() {
        Log.v("OfferListLoader", "task do in background");
    	OutletJsonParser parser = new OutletJsonParser(this.getContext());
    	
       	InputStream instream;
        OfferListLoaderResult offerlistDetail = null;
		// a retry reloads through the same loader: the last load's error no longer holds
		this.exception = null;
		try {
			URL url = new URL(this.requestUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			instream = new BufferedInputStream(urlConnection.getInputStream());
			offerlistDetail = parser.parseOfferPartition(instream);
			instream.close();
			urlConnection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			this.exception = e;
			// The empty list keeps the result non-null, so BaseLoader, which skips null results,
			// still delivers it.
			offerlistDetail = new OfferListLoaderResult(new ArrayList());
		}
		// A null from the parser skips the logging loop and is returned as is.
		if (offerlistDetail!=null) for (Object i: offerlistDetail.getOffers()) {
			Log.i("OfferListLoader","Load: " + i.toString());
		}
		return offerlistDetail;
	}

	@Override
	public Releasable loadInBackground() {
		return loadOffers();
	}
}
