/*
 * Opens the about screen when the preference this listener is attached to is tapped, starting
 * AboutActivity from the held settings activity.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.content.Intent;
import android.preference.Preference;

class AboutClickListener implements Preference.OnPreferenceClickListener {
    private final SettingsActivity activity;

    AboutClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning true after the launch tells the preference framework that the click was
        // handled.
        this.activity.startActivity(new Intent(this.activity, AboutActivity.class));
        return true;
    }
}
