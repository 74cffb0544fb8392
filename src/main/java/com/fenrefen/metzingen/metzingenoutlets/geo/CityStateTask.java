/*
 * Tells the backend on a background thread that the device entered or left the city.
 * doInBackground hands its arguments to sendCityState, which builds a request path from the first
 * argument, the device id and the language, opens an HTTP connection, gets its input stream and
 * disconnects. URL and I/O errors are printed and swallowed, and the task always yields null.
 */
package com.fenrefen.metzingen.metzingenoutlets.geo;

import android.os.AsyncTask;
import android.util.Log;

import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class CityStateTask extends AsyncTask<String, Void, Void> {
		final LocationReceiver receiver;
		CityStateTask(LocationReceiver loReceiver) {
			this.receiver=loReceiver;
		}
		protected Void sendCityState(String... params) {
			URL url;
			HttpURLConnection urlConnection;
			//update the city state						
			String urlRequest;
			try {
				String udid=ApplicationData.getUdid();
				// params[0] is the word LocationReceiver passes, "enter" or "exit", giving a path
				// such as ACK_HOST_URL + "/app/phone/city/android/enter/" + udid + "/" + language.
				urlRequest=LocationReceiver.ACK_HOST_URL+"/app/phone/city/android/"+params[0]+"/"+udid+"/"+ApplicationData.getLanguage();
			
				url = new URL(urlRequest);
				Log.v(LocationReceiver.TAG,"City state url: " + urlRequest);
				urlConnection = (HttpURLConnection) url.openConnection();				
				InputStream inStream =
						new BufferedInputStream(urlConnection.getInputStream());
				urlConnection.disconnect();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected Void doInBackground(String... params) {
			return sendCityState(params);
		}
	}
