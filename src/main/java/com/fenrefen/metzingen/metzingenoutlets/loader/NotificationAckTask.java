/*
 * Sends a fire-and-forget GET that acknowledges a notification for one offer. The path carries the
 * offer id, the device udid, an MD5 checksum of id, udid and key, the platform name and the app
 * language. It runs on an AsyncTask background thread and returns nothing.
 */
package com.fenrefen.metzingen.metzingenoutlets.loader;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.util.UrlUtil;

public class NotificationAckTask extends AsyncTask<Integer, Void, Void> {

    @Override
    protected Void doInBackground(Integer... params) {
    	HttpClient httpclient = new DefaultHttpClient();
    	// The first argument to execute is the offer id. It must be present and non-null, because
    	// it is auto-unboxed.
    	int offerid = params[0];
		String key = "HASH_KEY_PLACEHOLDER";
		String udid = ApplicationData.getUdid();
		String hashString = offerid+"."+udid+"."+key;
		String hash = UrlUtil.md5Hex(hashString);
		String requestUrl = "http://backend.example/app/offer/acknotify/" + offerid + "/" + udid + "/" + hash + "/android/" + ApplicationData.getLanguage();
		Log.v("NotificationAcker", "offer url: http://backend.example/app/offer/acknotify/" + offerid + "/" + udid + "/" + hash + "/android/" + ApplicationData.getLanguage());		
		try {
			// The response is neither read nor checked; protocol and I/O errors are only printed.
			httpclient.execute(new HttpGet(requestUrl));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
    }
}
