/*
 * Downloads several images one after another and wraps the decoded bitmaps in LoadedData for
 * BaseLoader to cache and recycle. Each URL is a fixed image path plus a name given to
 * setRequestUrls. setRequestUrls must run before the load starts; an empty array yields an empty
 * list.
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
import java.util.LinkedList;
import java.util.List;

public class ImageListLoader extends BaseLoader {

	private List<String> requestUrls;

	public ImageListLoader(Context context) {
		super(context);
	}
	
	public Releasable loadImages() {
        Log.v("AddressListLoader", "task do in background");
        List<Bitmap> data = new LinkedList<Bitmap>();
        try {
        	// Images that fail to decode are skipped, so the list can be shorter than the URL
        	// list. An IOException stops the loop but keeps bitmaps already loaded, and the error
        	// is stored in exception.
        	for (String url: requestUrls) {
				HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
		        Bitmap newBitmap = BitmapFactory.decodeStream(new BufferedInputStream(urlConnection.getInputStream()));
		        if (newBitmap != null) data.add(newBitmap);
		        urlConnection.disconnect();
            }
		} catch (IOException e) {
			e.printStackTrace();
			this.exception = e;
		}
		LoadedData result = new LoadedData(data);
    	return result;
	}

	public List<String> getRequestUrls() {
		return requestUrls;
	}

	@Override
	public Releasable loadInBackground() {
		return loadImages();
	}

	public void setRequestUrls(String[] alternateImages) {
		List<String> alternateImagesActualUrl = new ArrayList<String>();
		for (String img: alternateImages) {
			// Logs the whole list built so far on each pass.
			alternateImagesActualUrl.add("http://backend.example/app/global/img/ai/"+img);
			Log.i("Load Address IMG:",alternateImagesActualUrl.toString());
		}
		this.requestUrls = alternateImagesActualUrl;
	}
}
