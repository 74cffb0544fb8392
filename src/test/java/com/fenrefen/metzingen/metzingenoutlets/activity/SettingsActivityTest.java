/*
 * Exercises the settings screen and the about screen in Robolectric. It checks that each
 * preference acts as soon as it changes: the push switch schedules or cancels the location-poll
 * alarm, the Bluetooth switch sets the stored flag, and a language change marks stored offers
 * invalid and restarts StartActivity. It also checks how the language entry's summary is chosen.
 * Tests store the language preference with storeLanguage before building the activity, and
 * tearDown restores the JVM default locale, which a test may change.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.app.*;
import android.content.*;
import android.database.sqlite.*;
import android.preference.*;
import android.widget.*;
import com.fenrefen.metzingen.metzingenoutlets.*;
import com.fenrefen.metzingen.metzingenoutlets.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J15: settings and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Captures the default locale before any test runs, because
     * languageSummaryFollowsTheValueIndex sets it and later tests would otherwise see Italian.
     */
    private final Locale locale = Locale.getDefault();
    private Context app;

    @Before
    public void setUp() {
        // Starts from a fresh app database, so the offers table exists for the direct insert
        // below.
        TestSupport.freshDatabase();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * A null language stores nothing, which leaves the preference unset so the screen falls back
     * to the device language.
     */
    private void storeLanguage(String language) {
        if (language != null) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(app.getString(R.string.pref_key_language), language).commit();
        }
    }

    /**
     * Looks a preference up by the string stored in the given key resource.
     */
    private static Preference pref(SettingsActivity activity, int key) {
        return activity.findPreference(activity.getString(key));
    }

    @Test
    public void settingsTakeEffectAtOnce() {
        storeLanguage("de");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView title = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.customTitle);
        assertEquals(activity.getString(R.string.title_activity_settings), title.getText().toString());
        assertEquals("Deutsch", pref(activity, R.string.pref_key_language).getSummary());

        Preference about = pref(activity, R.string.pref_key_about);
        assertEquals("Version 1.0", about.getSummary());
        // Clicking About starts AboutActivity, and the next line builds it from the exact intent
        // the settings screen started.
        about.performClick(activity.getPreferenceScreen());
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Version 1.0", ((TextView) aboutActivity.findViewById(R.id.textVersion)).getText().toString());
        // The home menu item finishes About.
        shadowOf(aboutActivity).clickMenuItem(android.R.id.home);
        assertTrue(aboutActivity.isFinishing());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        SwitchPreference push = (SwitchPreference) pref(activity, R.string.pref_key_push_notifcation);
        // Switching off first makes the following switch-on a real change, whatever the stored
        // default was.
        push.setChecked(false);
        push.setChecked(true);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The one alarm's PendingIntent targets LocationPoller.
        Intent poll = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        assertEquals("com.commonsware.cwac.locpoll.LocationPoller", poll.getComponent().getClassName());
        push.setChecked(false);
        assertTrue("push off cancels the poll", alarms.getScheduledAlarms().isEmpty());

        SwitchPreference bluetooth = (SwitchPreference) pref(activity, R.string.pref_key_bluetooth);
        bluetooth.setChecked(true);
        assertTrue(ApplicationData.isBluetoothEnabled(activity));
        bluetooth.setChecked(false);
        assertFalse(ApplicationData.isBluetoothEnabled(activity));

        // Opens the app's database directly and inserts one valid offer, so the language change
        // below can be seen to clear the valid flag.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("ocm.sqlite.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO offers (offerid, valid) VALUES (?, 1)", new Object[] {424242});
        ((ListPreference) pref(activity, R.string.pref_key_language)).setValue("en");
        // A language change sets result code 9999 and restarts StartActivity with
        // FLAG_ACTIVITY_CLEAR_TOP.
        assertEquals(9999, shadowOf(activity).getResultCode());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("the stored offers are invalidated", 0,
                android.database.DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM offers WHERE valid != 0", null));
        db.close();

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** With an action bar that has no such title view (a toolbar one), About still opens. */
    @Test
    public void aboutOpensWithAToolbarActionBar() {
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class);
        // Sets the theme before setup, so About is created under a Material theme whose action bar
        // lacks the custom title view.
        controller.get().setTheme(android.R.style.Theme_Material_Light);
        TextView version = (TextView) controller.setup().get().findViewById(R.id.textVersion);
        assertEquals("Version 1.0", version.getText().toString());
    }

    /** The language entry shows the name at the stored value's index; the device language if none; nothing if unknown. */
    @Test
    public void languageSummaryFollowsTheValueIndex() {
        // With no stored language, the summary comes from this default locale.
        Locale.setDefault(Locale.ITALIAN);
        assertEquals("Italiano", languageSummary(null));
        assertEquals("Русский", languageSummary("ru"));
        // A stored value without a matching entry yields a null summary.
        assertNull(languageSummary("fr"));
    }

    /**
     * Builds a full settings screen for the given stored language and reads the language summary.
     * It then pauses, stops and destroys the activity, so each call starts from a newly created
     * screen.
     */
    private CharSequence languageSummary(String language) {
        storeLanguage(language);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        CharSequence summary = pref(controller.get(), R.string.pref_key_language).getSummary();
        controller.pause().stop().destroy();
        return summary;
    }
}
