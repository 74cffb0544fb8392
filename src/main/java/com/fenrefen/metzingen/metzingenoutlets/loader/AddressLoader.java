/*
 * Fetches one shop address from requestUrl, then fetches the full offer list in the app language.
 * Only the offers the parser matches to that address's id are attached. Both requests run one
 * after the other in the same background call. The address is wrapped in LoadedData so BaseLoader
 * can cache and release it.
 */
package com.fenrefen.metzingen.metzingenoutlets.loader;

import android.content.Context;
import android.util.Log;

import com.fenrefen.metzingen.metzingenoutlets.model.Offer;
import com.fenrefen.metzingen.metzingenoutlets.model.ShopAddress;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.util.OutletJsonParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class AddressLoader extends BaseLoader  {

	public AddressLoader(Context context) {
		super(context);
	}
	
	public Releasable loadAddress() {
        Log.v("AddressListLoader", "task do in background");
    	OutletJsonParser parser = new OutletJsonParser(this.getContext());
        ShopAddress address = null;
        try {
        	URL url = new URL(this.requestUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	        address = parser.parseShopAddress(new BufferedInputStream(urlConnection.getInputStream()));
	        urlConnection.disconnect();
	        // The offers request needs the parsed address id, so it must follow the first request.
	        url = new URL("http://backend.example/app/offers/json/"+ApplicationData.getLanguage());
	        urlConnection = (HttpURLConnection) url.openConnection();
	        List<Offer> shopOffers = parser.getOffersForAddress(new BufferedInputStream(urlConnection.getInputStream()),address.getAddressId());
	        urlConnection.disconnect();
	        address.setOffers(shopOffers);
		} catch (IOException e) {
			e.printStackTrace();
			this.exception = e;
		}
		LoadedData result = new LoadedData(address);
    	return result;
	}

	@Override
	public Releasable loadInBackground() {
		return loadAddress();
	}
}
