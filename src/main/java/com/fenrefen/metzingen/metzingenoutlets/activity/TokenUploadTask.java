/*
 * Sends a push registration token to the backend with a GET request. The path carries the token,
 * the device id from ApplicationData and the language. Only the first token argument is used and
 * nothing is returned. URL and I/O failures are printed and swallowed.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.os.AsyncTask;
import android.util.Log;

import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class TokenUploadTask extends AsyncTask<String, Void, Void> {
    private final StartActivity activity;

    TokenUploadTask(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... tokens) {
        HttpURLConnection urlConnection;

        try {
            String udid = ApplicationData.getUdid();
            String urlString = "http://api.backend.example/app/phone/token/android/" + tokens[0] + "/" + udid + "/" + ApplicationData.getLanguage();
            URL url = new URL(urlString);

            Log.v("StartActivity", "Android Token url: " + urlString);

            urlConnection = (HttpURLConnection)url.openConnection();
            // Opening the input stream makes the connection send the request, and the response
            // body is not read.
            new BufferedInputStream(urlConnection.getInputStream());

            urlConnection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


}
