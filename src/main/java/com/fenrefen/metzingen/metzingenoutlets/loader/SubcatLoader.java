/*
 * Downloads subcategories from requestUrl, parses them into ProductCategory objects and wraps the
 * list in Subcats for BaseLoader to cache.
 */
package com.fenrefen.metzingen.metzingenoutlets.loader;

import android.content.Context;
import android.util.Log;

import com.fenrefen.metzingen.metzingenoutlets.model.ProductCategory;
import com.fenrefen.metzingen.metzingenoutlets.util.OutletJsonParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class SubcatLoader extends BaseLoader {

	public SubcatLoader(Context context) {
		super(context);
	}
	
	public Releasable loadSubcats() {
        Log.v("AddressSubcatLoader", "task do in background");
    	OutletJsonParser parser = new OutletJsonParser(getContext());
    	
        List<ProductCategory> data = null;
        try {
        	URL url = new URL(this.requestUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	        data = parser.parseCategories(new BufferedInputStream(urlConnection.getInputStream()));
	        urlConnection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			this.exception = e;
		}
		Subcats subcats = new Subcats(data);
    	return subcats;
	}

	@Override
	public Releasable loadInBackground() {
		return loadSubcats();
	}
}
