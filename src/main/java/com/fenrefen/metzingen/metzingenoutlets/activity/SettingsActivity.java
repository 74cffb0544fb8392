/*
 * Preference screen for push notifications, language and automatic Bluetooth, with a custom action
 * bar title. onCreate applies the stored language before inflating the layout and preferences,
 * then fills the About summary with the version name and the language summary with the matching
 * display name. Changes go to onSharedPreferenceChanged, which is registered only between onResume
 * and onPause. There, push toggles LocationTracker, Bluetooth toggles the ApplicationData flag,
 * and language applies the new locale and relaunches the app. setLocale is static and
 * StartActivity also calls it at launch.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;
import com.fenrefen.metzingen.metzingenoutlets.util.LocationTracker;

import java.util.Locale;

public class SettingsActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static String logTag = "settingsActivity";
    private View actionBarView;

    /**
     * Linear search in pref_languages_values that returns -1 when lang is absent, which onCreate
     * treats as no summary. The index only names the right entry in pref_languages if both arrays
     * share the same order.
     */
    private int indexOfLanguage(String lang) {

        String[] langValues = getResources().getStringArray(R.array.pref_languages_values);
        int index = -1;
        for(int i = 0; i < langValues.length; i++) {
            if(langValues[i].equals(lang)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Sets both the JVM default locale and the resource configuration of the given context, so
     * strings loaded through it afterwards use langString. Only a language is set; for example,
     * "de" gives a locale with no country.
     */
    public static void setLocale(Context context, String langString) {
        Locale newLocale = new Locale(langString);
        Log.v(logTag, "new locale Object: " + newLocale.getLanguage());

        Locale.setDefault(newLocale);
        Configuration config = new Configuration();
        config.locale = newLocale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Relaunches the package's launch activity. CLEAR_TOP removes activities above it in its task,
     * and NEW_TASK allows starting it from this context. Result code 9999 is set for a caller that
     * started this screen for a result.
     */
    private void restartApp() {

        DatabaseHandler.getInstance().invalidateOffers();

        Intent restartIntent = getApplicationContext().
                getPackageManager().
                getLaunchIntentForPackage(
                        getApplicationContext().getPackageName()
                );

        setResult(9999);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(restartIntent);
    }

    /**
     * Must run before setTitle(int), which writes into actionBarView. The built-in title is hidden
     * so that only the custom one shows.
     */
    public void setupActionBar() {

        Log.i(logTag, "custom Action Bar");
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);

        actionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar, null);
        Typeface robotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

        TextView title = (TextView) actionBarView.findViewById(R.id.customTitle);
        title.setTypeface(robotoMedium);

        getActionBar().setCustomView(actionBarView);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so the closing transition slides out to the right.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Typeface robotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        setupActionBar();

        getActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to the device language when no choice has been stored.
        String lang = sp.getString(getResources().getString(R.string.pref_key_language), Locale.getDefault().getLanguage());

        // Applied before setContentView and addPreferencesFromResource so that their text resolves
        // in the chosen language.
        setLocale(this, lang);

        setTitle(R.string.title_activity_settings);
        setContentView(R.layout.settings);

        addPreferencesFromResource(R.xml.preferences);

        String versName = ApplicationData.getVersionName(SettingsActivity.this);
        Preference about = findPreference(getResources().getString(R.string.pref_key_about));

        about.setSummary(versName);
        about.setOnPreferenceClickListener(new AboutClickListener(SettingsActivity.this));

        String[] langNames = getResources().getStringArray(R.array.pref_languages);
        int langIndex = indexOfLanguage(lang);
        Preference langPref = findPreference(getResources().getString(R.string.pref_key_language));
        // the device language may not be one of the supported languages
        if (langIndex >= 0) {
            langPref.setSummary(langNames[langIndex]);
        }

        Preference btPref = findPreference(getResources().getString(R.string.pref_key_bluetooth));

        // The Bluetooth preference is only ever enabled here, never disabled; otherwise it keeps
        // the state it has from the preferences XML.
        if (ApplicationData.isBluetoothEnabled(SettingsActivity.this)) btPref.setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so changes are handled only while this screen is in front.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Push on starts location tracking and off stops it. The default of true applies only if
        // the key is missing.
        if(key.equals(getResources().getString(R.string.pref_key_push_notifcation))) {
            boolean pushActive = sharedPreferences.getBoolean(key, true);
            if (pushActive) {
                LocationTracker.startTracking(this);
            } else {
                LocationTracker.stopTracking(this);
            }

        } else if (key.equals(getResources().getString(R.string.pref_key_language))) {
            // Applies the same steps as setLocale to this activity's resources, then relaunches so
            // other screens load their text in the new language. "en" is used only if the key is
            // missing.
            String locale = sharedPreferences.getString(key, "en");
            Log.v(logTag, "new locale: "+locale);
            Locale newLocale = new Locale(locale);
            Log.v(logTag, "new locale Object: " + newLocale.getLanguage());

            Locale.setDefault(newLocale);

            Configuration config = new Configuration();
            config.locale = newLocale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());

            restartApp();

        } else if (key.equals(getResources().getString(R.string.pref_key_bluetooth))) {

            boolean autoBluetooth = sharedPreferences.getBoolean(key, true);
            if (autoBluetooth) {
                ApplicationData.setAutoBluetoothActivated(SettingsActivity.this);
            } else {
                ApplicationData.setAutoBluetoothDeactivated(SettingsActivity.this);
            }
        }
    }

    /**
     * Routes title changes into the custom action bar view, so calling it before setupActionBar
     * would hit a null actionBarView.
     */
    @Override
    public void setTitle(int titleId) {
        TextView text = (TextView) actionBarView.findViewById(R.id.customTitle);

        text.setText(titleId);
    }
}
