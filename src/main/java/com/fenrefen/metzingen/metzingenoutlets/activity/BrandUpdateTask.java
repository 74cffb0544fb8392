/*
 * Fetches store records changed since the last brand sync, saves them, and then moves from the
 * start screen to the main screen. doInBackground requests the changes since the stored sync time
 * and parses them with OutletJsonParser, returning null on an I/O failure. onPostExecute calls
 * storeBrands, which persists a non-null result and updates the sync time and the brands-updated
 * flag. In every case it then starts AppActivity and finishes the start activity.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.content.Intent;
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

public class BrandUpdateTask extends AsyncTask<Void, Void, List> {
    private final StartActivity activity;

    protected BrandUpdateTask(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    protected List doInBackground(Void... params) {
        Log.v("StartActivity", "task do in background");
        OutletJsonParser outletJsonParser = new OutletJsonParser(activity);
        HttpURLConnection urlConnection;
        List stores = null;

        try {
            long lastUpdate = ApplicationData.getInstance().getLastUpdated(activity);

            // SECONDS since last update
            lastUpdate /= 1000;

            // The stored milliseconds are sent as whole seconds, so 90500 ms becomes 90.
            URL url = new URL("http://api.backend.example/app/phone/brandupdates/" + lastUpdate);

            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            stores = outletJsonParser.parseStores(in);

            urlConnection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stores;
    }

    @Override
    protected void onPostExecute(List stores) {
        this.storeBrands(stores);
    }

    protected void storeBrands(List stores) {
        // A null result from a failed request skips saving and leaves the sync time and flag
        // unchanged, but navigation below still happens.
        if(stores != null) {
            if(stores.size() >= 1) {
                DatabaseHandler.getInstance().saveBrands(stores);
            }

            long currentTimestamp = System.currentTimeMillis();

            ApplicationData.getInstance().setLastUpdated(activity, currentTimestamp);

            // Set brands updated flag
            ApplicationData.getInstance().setBrandsUpdated(true);
        }

        // Opens the main screen on the offers tab. FLAG_ACTIVITY_CLEAR_TOP removes any activities
        // above an existing AppActivity, and finish drops the start activity from the back stack.
        Intent intent = new Intent(activity, AppActivity.class);
        intent.putExtra("defaultTab", "offers");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.startActivity(intent);
        activity.finish();
    }
}
