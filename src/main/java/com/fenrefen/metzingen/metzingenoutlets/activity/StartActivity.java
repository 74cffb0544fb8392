/*
 * Launch screen that prepares app state and starts background work while showing the loading
 * layout. onCreate applies the stored language, resets the brands flag, initializes
 * DatabaseHandler and counts fresh starts. It schedules one network location poll when push is on
 * and no poll is active, and checks Google Play services before starting GCM registration. It then
 * starts four update tasks. storeRegistrationId keeps a registration ID with the app version in a
 * private preference file named after this class.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;

import com.commonsware.cwac.locpoll.LocationPoller;
import com.commonsware.cwac.locpoll.LocationPollerParameter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.geo.LocationReceiver;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;

import java.util.Locale;

public class StartActivity extends Activity {
    /**
     * Static reference to the last StartActivity created, set in onCreate.
     */
    static Context appContext;
    String senderId = "YOUR_SENDER_ID";
    String token;
    com.google.android.gms.iid.InstanceID instanceId;
    com.google.android.gms.gcm.GoogleCloudMessaging gcm;

    /**
     * Opens the preference file named "StartActivity" in private mode.
     */
    private SharedPreferences getPrefs(Context context) {
        return getSharedPreferences(StartActivity.class.getSimpleName(), MODE_PRIVATE);
    }

    /**
     * Stores the ID together with the current versionCode; commit writes before returning.
     */
    final void storeRegistrationId(Context context, String regid) {
        final SharedPreferences prefs = getPrefs(context);
        int appVersion = getAppVersion(context);
        Log.i("StartActivity", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regid);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    /**
     * NameNotFoundException is rethrown unchecked, so a failed lookup ends in a crash rather than
     * a default value.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns true only for SUCCESS. A problem the user can fix shows the Play services error
     * dialog with request code 9000, and any other failure finishes this activity; both failure
     * paths return false.
     */
    private boolean checkPlayServices() {
        int resultCode =
                GooglePlayServicesUtil
                        .isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.
                    isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.
                        getErrorDialog(resultCode, this,
                                9000).show();
            } else {
                Log.i("StartActivity", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void registerInBackground() {
        new GcmRegisterTask(this).execute(null, null, null);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = this;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        String lang = sp.getString(getResources().getString(R.string.pref_key_language), Locale.getDefault().getLanguage());
        SettingsActivity.setLocale(this, lang);

        // Must be requested before setContentView, which the platform enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_screen);

        ApplicationData appData = ApplicationData.getInstance();
        appData.setBrandsUpdated(false);
        // Initialized here, before the update tasks below start.
        DatabaseHandler.getInstance().initialize(this);

        boolean pushActive = sp.getBoolean(getResources().getString(R.string.pref_key_push_notifcation), true);

        // Only a fresh start is counted. Recreation after a configuration change passes a saved
        // state and is skipped.
        if(savedInstanceState == null) {
            ApplicationData.incrementStartupCount(this);
        }

        boolean isPollerRunning = LocationReceiver.isPollingActive(StartActivity.this);

        Log.v("StartActivity", "push activated: "+pushActive);
        // The poll is scheduled only when push is on and LocationReceiver reports no active
        // polling. With push off and no poller, nothing is logged or scheduled.
        if(!isPollerRunning && pushActive) {

            Log.v("StartActivity", "start locationpoller");
            // Schedule a single location poll shortly after start
            String[] provs = { LocationManager.NETWORK_PROVIDER };
            Intent i = new Intent(getApplicationContext(), LocationPoller.class);
            Bundle extras = new Bundle();
            LocationPollerParameter helper = new LocationPollerParameter(extras);

            helper.setIntentToBroadcastOnCompletion(new Intent("com.fenrefen.metzingen.metzingenoutlets.action.LOCATION_UPDATE"));
            helper.setProviders(provs);
            helper.setTimeout(30000);

            i.putExtras(extras);

            // Request code 0 and the LocationPoller component make this the same PendingIntent
            // that LocationTrackerActivity uses, so FLAG_UPDATE_CURRENT overwrites its extras with
            // this network-only setup.
            PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager =
                    (AlarmManager) getSystemService(ALARM_SERVICE);

            // Fires once, 5 s after start, waking the device if needed.
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + (5 * 1000),
                    pi);
        } else if(isPollerRunning) {
            Log.v("StartActivity", "locationpoller is running.");
        }

        // Check device for Play Services APK.
        if (checkPlayServices()) {
            Log.i("StartActivity", "Google play Service OK.");
            instanceId = com.google.android.gms.iid.InstanceID.getInstance(this);
            // With the token set to empty just above, registration starts every time this branch
            // runs.
            token= "";

            if(token.isEmpty()) {
                registerInBackground();
            }

            Log.i("StartActivity", "Google token: "+token);
        } else {
            Log.i("StartActivity", "No valid Google Play Services APK found.");
        }

        // Started one after another without waiting, and none of their results are read in this
        // method.
        new BeaconUpdateTask(this).execute();

        new AppVersionCheckTask(this).execute();

        new BrandUpdateTask(this).execute();

        new FaqUpdateTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("StartActivity", "start activity destroyed?");
    }
}
