/*
 * At process start, sets the device id, loads preference defaults, applies the stored language and
 * initializes the database; the language is applied again after every configuration change.
 */
package com.fenrefen.metzingen.metzingenoutlets.util;

import android.app.Application;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.activity.SettingsActivity;

import java.util.Locale;

public class MyApplication extends Application {
	private static String TAG = MyApplication.class.getSimpleName();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.v(TAG,"onconfigchanged");
		// re-apply the language stored in the preferences
		String lang = PreferenceManager.getDefaultSharedPreferences(this)
				.getString(getResources().getString(R.string.pref_key_language),
						Locale.getDefault().getLanguage());
		// Falls back to the system language when no language preference is stored.
		SettingsActivity.setLocale(this, lang);
	}

	@Override
	public void onCreate() {
		Log.v(TAG,"oncreate");
		// Runs first so that ApplicationData.getUdid is set before the rest of the app reads it.
		ApplicationData.setUdid(new DeviceUuidFactory(this).getDeviceUuid());
		// With readAgain set to false, the defaults from R.xml.preferences are applied only the
		// first time, so values the user has stored are not overwritten.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		// set language from preferences
		String lang = PreferenceManager.getDefaultSharedPreferences(this)
				.getString(getResources().getString(R.string.pref_key_language),
						Locale.getDefault().getLanguage());
		SettingsActivity.setLocale(this, lang);
		// initialize Database
		DatabaseHandler.getInstance().initialize(this);
		super.onCreate();
	}
}
