/*
 * Checks in the background whether a newer app build is published and records the answer.
 * doInBackground fetches one line from the update endpoint, parses it as an integer version code
 * and compares it with the installed code from ApplicationData. onPostExecute hands the boolean to
 * applyVersionCheck, which stores it through ApplicationData on the UI thread.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.os.AsyncTask;
import android.util.Log;

import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppVersionCheckTask extends AsyncTask<Void, Void, Boolean> {
    private final StartActivity activity;

    protected AppVersionCheckTask(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Log.v("StartActivity", "task do in background");
        HttpURLConnection urlConnection;
        int storeVersionCodeInt = 0;

        try {
            URL url = new URL("http://api.backend.example/app/phone/appupdate/android");

            urlConnection = (HttpURLConnection) url.openConnection();

            // read from our buffered reader
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            // Only the first response line is read. A blank or non-numeric line throws
            // NumberFormatException, and so does a missing line, because readLine then returns
            // null.
            storeVersionCodeInt = Integer.valueOf(reader.readLine());

            reader.close();

            urlConnection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            // Any failure leaves the store code at 0, so a failed check counts as no update: for
            // example, installed 12 against 0 gives false.
            storeVersionCodeInt = 0;
        }

        int currentVersionCodeInt = ApplicationData.getVersionCode(activity);
        Log.v("StartActivity", "oldversion / new Version :" + currentVersionCodeInt + "/" + storeVersionCodeInt);

        // An update is reported only when the store code is strictly greater. Installed 12 with
        // store 13 gives true, while equal codes give false.
        if(currentVersionCodeInt < storeVersionCodeInt) {
            // Update available
            return true;
        } else {
            // No update available
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean showUpdate) {
        this.applyVersionCheck(showUpdate);
    }

    /**
     * Writes the flag through ApplicationData. When reached from onPostExecute, this runs on the
     * UI thread.
     */
    protected void applyVersionCheck(Boolean showUpdate) {
        ApplicationData.setUpdateAvailable(activity, showUpdate);
    }
}
