/*
 * Fetches, off the main thread, the offer the server returns for a beacon given by major and
 * minor. On the main thread it then shows that offer through
 * BeaconNotificationService.showNotification, and saves offers other than welcome offers in the
 * local database. The request URL also carries the ids from getBeaconOffersIds and the device
 * udid. With no network, or on a URL or I/O error, the result is null and nothing is shown.
 */
package com.fenrefen.metzingen.metzingenoutlets.beacon;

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

class BeaconOffersTask extends
		AsyncTask<Integer, Void, Offer> {
	/**
	 * Gives access to the service's context, which is set in startRegionMonitoring before
	 * monitoring can report any beacon.
	 */
	final BeaconNotificationService service;

	@Override
	protected Offer doInBackground(Integer... params) {
		return fetchOffer(params);
	}

	BeaconOffersTask(BeaconNotificationService service) {
		super();
		this.service = service;
	}
	
	
	protected Offer fetchOffer(Integer... params) {
		Offer offer = null;
		boolean networkConnected = ConnectionUtils.isNetworkAvailable(service.context);
		if (networkConnected) {
			// params must hold at least two values, major then minor; on region exit the listener
			// passes 3 as the minor.
			int major = params[0];
			int minor = params[1];
			final OutletJsonParser outletJsonParser = new OutletJsonParser(
					service.context);
			try {

				// Example: major 12, minor 4, language "de", stored ids [5, 9] and udid "abc" give
				// ".../beaconoffers/12/4/de/5,9/abc"; with no stored ids the id part is "/0".
				String urlString = "https://offers.example/app/phone/beaconoffers/" + major + "/"
						+ minor + "/" + ApplicationData.getLanguage();

				List beaconOffersIds = DatabaseHandler.getInstance()
						.getBeaconOffersIds();

				if (!beaconOffersIds.isEmpty()) {
					String proposedIds = "/";
					for (int j = 0; j < beaconOffersIds.size(); j++) {
						proposedIds += beaconOffersIds.get(j);
						if (j < beaconOffersIds.size() - 1) {
							proposedIds += ",";
						}
					}
					urlString += proposedIds;
				} else {
					urlString += "/0";
				}

				String udid = ApplicationData.getUdid();
				urlString += "/" + udid;

				URL url = new URL(urlString);
				Log.v("BeaconNotificationService", "URL: " + url);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				InputStream in = new BufferedInputStream(
						urlConnection.getInputStream());
				// A MalformedURLException or IOException here or earlier is printed and leaves
				// offer null.
				offer = outletJsonParser.parseOffer(in);
				urlConnection.disconnect();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return offer;
	}

	@Override
	protected void onPostExecute(Offer offer) {
		// onPostExecute runs on the main thread, where the notification and database work take
		// place.
		showOffer(offer);
	}

	protected void showOffer(Offer offer) {
		// A null offer, from no network or a failed request, posts no notification and saves
		// nothing.
		if (offer == null) {
			ConnectionUtils.isNetworkAvailable(service.context);
		} else {
			BeaconNotificationService.showNotification(service.context, offer);

			// store offer in DB if it is not welcome offer
			if (offer.getOfferType() != 6) {
				DatabaseHandler databaseHandler = DatabaseHandler
						.getInstance();
				if (!databaseHandler.offerExists(offer.getOfferId())) {
					databaseHandler.saveOffer(offer);
				}
			}

		}
	}

}
