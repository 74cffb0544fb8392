/*
 * Downloads beacon records changed since the last beacon sync and saves them locally.
 * doInBackground builds the request from the stored sync time, parses the response with
 * OutletJsonParser, and returns the list, or null on an I/O failure. onPostExecute passes the
 * result to storeBeacons on the UI thread. That method writes the records through DatabaseHandler
 * and moves the stored sync time forward.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.os.AsyncTask;
import android.util.Log;

import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;
import com.fenrefen.metzingen.metzingenoutlets.util.OutletJsonParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class BeaconUpdateTask extends AsyncTask<Void, Void, List> {
    private final StartActivity activity;

    protected BeaconUpdateTask(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    protected List doInBackground(Void... params) {
        Log.v("StartActivity", "Update Beacons");
        OutletJsonParser outletJsonParser = new OutletJsonParser(activity);
        HttpURLConnection urlConnection;
        List beacons = null;

        try {
            long lastBeaconsUpdate = ApplicationData.getInstance().getLastUpdatedBeacons(activity);

            // SECONDS since last update for beacons
            lastBeaconsUpdate /= 1000;

            // The path ends with whole seconds, since long division truncates: a stored 1500999 ms
            // is sent as 1500.
            URL url = new URL("http://api.backend.example/app/phone/beaconsupdates/" + lastBeaconsUpdate);
            Log.v("StartActivity", "Beacon update: " + url);

            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            beacons = outletJsonParser.parseBeacons(in);

            urlConnection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A null result means the request or stream failed. storeBeacons then leaves both the
        // database and the sync time untouched.
        return beacons;
    }

    @Override
    protected void onPostExecute(List beacons) {
        this.storeBeacons(beacons);
    }

    protected void storeBeacons(List beacons) {
        if(beacons != null) {
            // An empty list still counts as a successful check: nothing is saved, but the
            // timestamp below still advances.
            if(beacons.size() >= 1) {
                DatabaseHandler.getInstance().saveBeacons(beacons);
            }

            // The device time in milliseconds, taken after the response arrives, becomes the
            // starting point of the next request.
            long currentTimestamp = System.currentTimeMillis();

            ApplicationData.getInstance().setLastUpdatedBeacons(activity, currentTimestamp);

            Log.v("StartActivity", "+++++++++++++ BEACONS: " + DatabaseHandler.getInstance().getBeacons().toString());
        }
    }
}
