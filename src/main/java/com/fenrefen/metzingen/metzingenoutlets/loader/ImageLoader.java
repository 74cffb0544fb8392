/*
 * Downloads one image from requestUrl and wraps it in LoadedData as a list of zero or one bitmaps,
 * so BaseLoader can cache it and recycle it on release.
 */
package com.fenrefen.metzingen.metzingenoutlets.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ImageLoader extends BaseLoader  {

	public ImageLoader(Context context) {
		super(context);
	}
	
	public LoadedData loadImage() {
        Log.v("AddressListLoader", "task do in background");
        Bitmap data = null;
        // Errors, including a malformed URL, are kept in exception and yield an empty list rather
        // than null.
        try {
        	URL url = new URL(this.requestUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	        data = BitmapFactory.decodeStream(new BufferedInputStream(urlConnection.getInputStream()));
	        urlConnection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			this.exception = e;
		}
		List<Bitmap> imageList = new ArrayList<Bitmap>();
		// a failed download or undecodable data leaves no bitmap, and none is stored
		if (data != null) imageList.add(data);
		LoadedData result = new LoadedData(imageList);
    	return result;
	}

	@Override
	public Releasable loadInBackground() {
		return loadImage();
	}
}
