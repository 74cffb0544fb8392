/*
 * Background task that sends one GET to the backend share endpoint. The URL is built from the
 * first id passed to execute and the device id from ApplicationData. The response is closed
 * unread.
 */
package com.fenrefen.metzingen.metzingenoutlets.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells the backend that the address with the given id was shared.
 */
public class CountShareTask extends AsyncTask<Integer, Void, Void> {

    @Override
    protected Void doInBackground(Integer... params) {
        try {
            // Only params[0] is used; any further ids are ignored.
            String urlString = "http://api.backend.example/app/phone/share/" + params[0] + "/" + ApplicationData.getUdid();
            Log.v("CountShareTask", "share url: " + urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
            // Opening the input stream is what sends the request. The body is never read.
            urlConnection.getInputStream().close();
            urlConnection.disconnect();
        } catch (IOException e) {
            // IOException is printed and swallowed. The task returns null and has no
            // onPostExecute, so the caller never learns whether the count was sent.
            e.printStackTrace();
        }
        return null;
    }
}
