/*
 * Registers the device for push messages in the background and logs the outcome. doInBackground
 * creates the activity's shared GoogleCloudMessaging instance if it is still null, then registers
 * with the activity's sender id and keeps the token on the activity. It then starts
 * TokenUploadTask and persists the token through storeRegistrationId. onPostExecute logs the
 * returned message.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

class GcmRegisterTask extends AsyncTask {
    final StartActivity activity;

    GcmRegisterTask(StartActivity activity) {
        this.activity = activity;
    }

    protected Object doInBackground(Object... params) {

        String msg = "";
        try {
            if (activity.gcm == null) {
                activity.gcm = GoogleCloudMessaging.getInstance(StartActivity.appContext);
            }
            activity.token = activity.gcm.register(activity.senderId);

            msg = "Device registered, registration ID=" + activity.token;

            // Send the registration ID to the backend (via GET)
            new TokenUploadTask(activity).execute(activity.token);

            // Persist the regID - no need to register again.
            activity.storeRegistrationId(StartActivity.appContext, activity.token);
        } catch (IOException ex) {
            // On failure, neither the upload nor the persisting step runs, and the error text
            // becomes the logged message.
            msg = "Error :" + ex.getMessage();
        }
        return msg;
    }

    @Override
    protected void onPostExecute(Object msg) {
        Log.i("StartActivity", msg + "\n");
    }

}
