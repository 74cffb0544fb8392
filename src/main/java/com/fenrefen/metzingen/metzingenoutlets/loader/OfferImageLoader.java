/*
 * Downloads one bitmap from requestUrl and returns it wrapped in OfferListLoaderResult, giving
 * BaseLoader a Releasable it can cache and release.
 */
package com.fenrefen.metzingen.metzingenoutlets.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class OfferImageLoader extends BaseLoader  {

	public OfferImageLoader(Context context) {
		super(context);
	}
	
	public Releasable loadImage() {
        Log.v("OfferImageLoader", "task do in background for:" + this.requestUrl);
        Bitmap data = null;
        // On a malformed URL, an I/O error or undecodable data, the bitmap is null and the wrapper
        // is still returned. Only the first two set exception.
        try {
        	URL url = new URL(this.requestUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	        data = BitmapFactory.decodeStream(new BufferedInputStream(urlConnection.getInputStream()));
	        urlConnection.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			this.exception = e;
		} catch (IOException e) {
			e.printStackTrace();
			this.exception = e;
		}
        Log.v("OfferImageLoader", "loaded image: " + data);
		Releasable result = new OfferListLoaderResult(data);
    	return result;
	}

	@Override
	public Releasable loadInBackground() {
		return loadImage();
	}
}
