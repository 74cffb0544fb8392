/*
 * Fetches the loyalty count for one offer and returns it as a LoyaltyCount. The URL is built from
 * offerId, the device udid and a checksum. Set offerId before loading; the inherited requestUrl is
 * not read here, because a local URL shadows it.
 */
package com.fenrefen.metzingen.metzingenoutlets.loader;

import android.content.Context;
import android.util.Log;

import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;
import com.fenrefen.metzingen.metzingenoutlets.util.OutletJsonParser;
import com.fenrefen.metzingen.metzingenoutlets.util.UrlUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LoyaltyCountLoader extends BaseLoader {

	private int offerId;

	public LoyaltyCountLoader(Context context) {
		super(context);
	}
	
	public Releasable loadLoyaltyCount() {
		DatabaseHandler.getInstance();
		String key = "HASH_KEY_PLACEHOLDER";
		String udid = ApplicationData.getUdid();
		// The checksum is the MD5 hex of offerId, udid and key joined by dots in that order, so it
		// changes whenever any of the three does.
		String hashString = this.offerId+"."+udid+"."+key;
		String hash = UrlUtil.md5Hex(hashString);
		String requestUrl = "http://backend.example/app/phone/loyalty/" + this.offerId + "/" + udid + "/" + hash + "/";
		Log.v("LoyaltyCountLoader", "offer url: "+requestUrl);		
		OutletJsonParser parser = new OutletJsonParser(getContext());
		String freshCount = "";
		Log.v("LoyaltyCountLoader", "fetching new offer");
		// Network or parse errors are only printed, not stored in exception, and the count then
		// stays an empty string.
		try {
			URL url = new URL(requestUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			BufferedInputStream instream = new BufferedInputStream(urlConnection.getInputStream());
			freshCount = parser.parseLoyaltyCount(instream);
			Log.v("LoyaltyCountLoader", "fresh count: " + freshCount + " from json: "+instream);
			if (!freshCount.equals("")) {
			}
			urlConnection.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new LoyaltyCount(this.offerId, freshCount);
	}

	public int getOfferId() {
		return offerId;
	}

	@Override
	public Releasable loadInBackground() {
		return loadLoyaltyCount();
	}

	public void setOfferId(int offerId) {
		this.offerId = offerId;
	}
}
