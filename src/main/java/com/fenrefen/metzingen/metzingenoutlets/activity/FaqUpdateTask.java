/*
 * Downloads FAQ entries changed since the last FAQ sync and saves them locally. doInBackground
 * reads the last sync time from the settings.xml preferences and requests the changes since then.
 * It parses them with OutletJsonParser and returns null on an I/O failure. onPostExecute hands the
 * list to storeFaqs, which writes the entries through DatabaseHandler and records the new sync
 * time in the same preferences.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;
import com.fenrefen.metzingen.metzingenoutlets.util.OutletJsonParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class FaqUpdateTask extends AsyncTask<Void, Void, List> {
    private final StartActivity activity;

    protected FaqUpdateTask(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    protected List doInBackground(Void... params) {
        Log.v("StartActivity", "Update FAQ");
        OutletJsonParser outletJsonParser = new OutletJsonParser(activity);
        HttpURLConnection urlConnection;
        List faqs = null;

        try {
            // A missing lastUpdatedFaqs key reads as 0, so the first run sends 0 as the starting
            // point.
            long lastFaqUpdate = activity.getSharedPreferences("settings.xml", Context.MODE_PRIVATE).getLong("lastUpdatedFaqs", 0);

            // SECONDS since last update for faqs
            lastFaqUpdate /= 1000;

            // The path carries whole seconds, so a stored 61999 ms is sent as 61.
            URL url = new URL("http://api.backend.example/app/phone/faqsupdates/" + lastFaqUpdate);
            Log.v("StartActivity", "FAQ update: " + url);

            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            faqs = outletJsonParser.parseFaqs(in);

            urlConnection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return faqs;
    }

    @Override
    protected void onPostExecute(List faqs) {
        this.storeFaqs(faqs);
    }

    protected void storeFaqs(List faqs) {
        if(faqs != null) {
            // An empty list saves nothing but still advances the sync time below.
            if(faqs.size() >= 1) {
                DatabaseHandler.getInstance().saveFaqs(faqs);
            }

            long currentTimestamp = System.currentTimeMillis();

            // commit writes synchronously on the UI thread, and doInBackground reads this
            // millisecond value back on the next run.
            activity.getSharedPreferences("settings.xml", Context.MODE_PRIVATE).edit().putLong("lastUpdatedFaqs", currentTimestamp).commit();

            Log.v("StartActivity", "+++++++++++++ Faqs: " + DatabaseHandler.getInstance().getFaqs().toString());
        }
    }
}
