/*
 * Asks the backend for an offer near a position, then reschedules location polling. doInBackground
 * runs only while the network is available: it builds a path from latitude, longitude, language,
 * the push offer ids, platform and device id, and parses the response into an Offer. onPostExecute
 * passes the result to applyOffers on the main thread, which notifies about and stores an offer
 * and then restarts polling with the receiver's timerInterval and providerMode. It reads
 * receiver.context, which LocationReceiver.onReceive sets before starting the task.
 */
package com.fenrefen.metzingen.metzingenoutlets.geo;

import android.os.AsyncTask;
import android.util.Log;

import com.fenrefen.metzingen.metzingenoutlets.model.Offer;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.util.ConnectionUtils;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;
import com.fenrefen.metzingen.metzingenoutlets.util.OutletJsonParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

class RegionOffersTask extends AsyncTask<Double, Void, Offer> {
		final LocationReceiver receiver;
		RegionOffersTask(LocationReceiver loReceiver) {
			this.receiver=loReceiver;
		}
		@Override
		protected Offer doInBackground(Double... params) {
			Offer offer=null;
			if (ConnectionUtils.isNetworkAvailable(receiver.context)) {//check if connection okay
				URL url;
				HttpURLConnection urlConnection;
				double latitude = params[0];
				double longitude= params[1];
				//update the notifications
				OutletJsonParser outletJsonParser=new OutletJsonParser(receiver.context);
				String urlRequest;
				try {
					urlRequest=LocationReceiver.ACK_HOST_URL+"/app/phone/regionoffers/";
					urlRequest=urlRequest+latitude+"/"+longitude+"/"+
							ApplicationData.getLanguage();
					String udid=ApplicationData.getUdid();
					// Construct URL String	
					List<Integer> pushOffersIds=DatabaseHandler.getInstance().getPushOffersIds();
					// Ids [3, 7, 12] append "/3,7,12"; an empty list appends "/0", so the path
					// always has the same number of segments.
					if (!pushOffersIds.isEmpty()) {
						urlRequest+="/";
						for (int i=0;i<pushOffersIds.size();i++) {
							urlRequest+=pushOffersIds.get(i);
							if (i<pushOffersIds.size()-1) 
								urlRequest+=",";
						}
					} else {
						urlRequest+="/"+0;
					}
					urlRequest=urlRequest+"/android"+"/"+udid;
					url = new URL(urlRequest);
					Log.v(LocationReceiver.TAG,"Location url: " + urlRequest);
					urlConnection = (HttpURLConnection) url.openConnection();				
					InputStream inStream =
							new BufferedInputStream(urlConnection.getInputStream());
					offer=outletJsonParser.parseOffer(inStream);
					urlConnection.disconnect();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return offer;
		}

		protected void applyOffers(Offer offer) {
			if (offer==null) {
				// A null offer still reaches restartPolling when network and provider are both
				// available; only when either is missing is a 5-minute timeout alarm armed
				// instead, and the method returns before the regular timer.
				if (!ConnectionUtils.isNetworkAvailable(receiver.context) ||  !receiver.isLocationProviderEnabled(receiver.context)) {
					receiver.scheduleTimeoutAlarm(5*60*1000);
					return;
				} 
			}
			else {
				receiver.showOfferNotification(receiver.context,offer);
				//save the offer
				DatabaseHandler mDbHandler=DatabaseHandler.getInstance();

				//add only if not exists 			
				if (!mDbHandler.offerExists(offer.getOfferId())) {
					mDbHandler.saveOffer(offer);
				}
			}
			//now start the next timer
			receiver.restartPolling(receiver.timerInterval,receiver.providerMode);
			Log.v(LocationReceiver.TAG,"start new \"normal\" timer");
		}
		
		@Override
		protected void onPostExecute(Offer offer) {
			applyOffers(offer);
		}
		
	}
