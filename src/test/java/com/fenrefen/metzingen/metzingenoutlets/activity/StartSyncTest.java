/*
 * Runs the app's start path against the local backend that TestSupport starts, and checks what
 * reaches the database, the preferences, the backend's records and the alarm manager. The start
 * helper launches StartActivity with an optional saved-state Bundle. The settle helper then waits
 * for the AsyncTask pool to drain and runs the main looper, so the tasks' results are stored
 * before the assertions run. Other tests call the update tasks' doInBackground and store methods
 * directly on the test thread, or fake an offline network with a ProxySelector. tearDown restores
 * the proxy selector and the locale that the tests change.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.commonsware.cwac.locpoll.LocationPoller;
import com.commonsware.cwac.locpoll.LocationPollerParameter;
import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.TestSupport;
import com.fenrefen.metzingen.metzingenoutlets.model.Beacon2;
import com.fenrefen.metzingen.metzingenoutlets.model.Brand;
import com.fenrefen.metzingen.metzingenoutlets.model.Faq;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the start (StartActivity, MyApplication, the update tasks) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Saved because offlineTheMainScreenStillOpens replaces the JVM-wide proxy selector, and every
     * later test would otherwise run offline.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.freshDatabase();
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(proxies);
        Locale.setDefault(locale);
    }

    /** Waits until the background tasks are done and their results delivered. */
    static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        TestSupport.idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Launches StartActivity with the app's launcher intent and an explicit lifecycle. A non-null
     * savedState is passed to create and postCreate, which makes the start look like a recreation.
     */
    private ActivityController<StartActivity> start(Bundle savedState) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, launcher)
                .create(savedState).start().postCreate(savedState).resume().visible();
        settle();
        return controller;
    }

    /**
     * The app's own settings file, which holds lastUpdated and updateAvailable, separate from the
     * default preferences.
     */
    private SharedPreferences settings() {
        return app.getSharedPreferences("settings.xml", Context.MODE_PRIVATE);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void startSyncsAndOpensOffers() {
        // Milliseconds, the unit of the alarm trigger time checked below.
        long before = System.currentTimeMillis();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_key_language), "de").commit();
        StartActivity activity = start(null).get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("offers", next.getStringExtra("defaultTab"));
        assertTrue(activity.isFinishing());

        // MyApplication set the device id; the stored language applied; the token reached the backend and
        // StartActivity's preferences
        assertNotNull(ApplicationData.getUdid());
        SharedPreferences registration = activity.getSharedPreferences("StartActivity", Context.MODE_PRIVATE);
        String token = registration.getString("registration_id", null);
        // The backend records each token registration as token, device id and language joined by
        // spaces. The "de" comes from the language stored just above.
        assertTrue(backend.BackendServer.RECORDS.get("token").contains(token + " " + ApplicationData.getUdid() + " de"));
        assertEquals(1, registration.getInt("appVersion", 0));

        // brands 1-4 stored, brand 5 (seeded, deleted in the backend) removed; beacons and FAQ stored
        List<Integer> ids = new ArrayList<>();
        for (Object brand : DatabaseHandler.getInstance().getBrands()) {
            ids.add(((Brand) brand).getBrandId());
        }
        Collections.sort(ids);
        // Sorted before comparing because getBrands' order is not asserted. The beacon ids, by
        // contrast, are compared in the order returned.
        assertEquals(List.of(1, 2, 3, 4), ids);
        ids.clear();
        for (Object beacon : DatabaseHandler.getInstance().getBeacons()) {
            ids.add(((Beacon2) beacon).getId());
        }
        assertEquals(List.of(1, 2, 3, 4), ids);
        assertEquals(10, DatabaseHandler.getInstance().getFaqs().size());
        assertEquals(1, ((Faq) DatabaseHandler.getInstance().getFaqs().get(0)).getId());
        assertTrue(settings().getLong("lastUpdated", 0) > 0);
        assertTrue(ApplicationData.getInstance().isBrandsUpdated());
        // the store's version 2 is higher than this one's 1
        assertTrue(settings().getBoolean("updateAvailable", false));
        // A start without saved state counts one startup, starting from the fresh count.
        assertEquals(1, ApplicationData.getStartupCount(app));

        // one location poll: network provider, 30 s timeout, 5 s ahead
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).getType());
        long at = scheduled.get(0).getTriggerAtMs();
        // The trigger has to be 5 s after some moment between the start of the test and now. For
        // example, a start at 1000 ms has to schedule a trigger at or after 6000 ms.
        assertTrue(at >= before + 5000 && at <= System.currentTimeMillis() + 5000);
        Intent poll = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals(LocationPoller.class.getName(), poll.getComponent().getClassName());
        LocationPollerParameter parameter = new LocationPollerParameter(poll.getExtras());
        assertEquals(List.of("network"), List.of(parameter.getProviders()));
        assertEquals(30000, parameter.getTimeout());
        assertEquals("com.fenrefen.metzingen.metzingenoutlets.action.LOCATION_UPDATE",
                parameter.getIntentToBroadcastOnCompletion().getAction());
    }

    @Test
    public void offlineTheMainScreenStillOpens() {
        // every connection fails: the requests go to a closed port
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        // Each request goes through the proxy, fails, and still leads to the offers tab being
        // opened.
        StartActivity activity = start(null).get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("offers", next.getStringExtra("defaultTab"));
        assertTrue(activity.isFinishing());
        assertFalse(ApplicationData.getInstance().isBrandsUpdated());
        assertFalse(settings().contains("lastUpdated"));
        // The default true means this passes only if the offline version check stored false.
        assertFalse(settings().getBoolean("updateAvailable", true));
        // Only the seeded brand remains, because no brand update was applied.
        assertEquals(1, DatabaseHandler.getInstance().getBrands().size());
        assertTrue(DatabaseHandler.getInstance().getFaqs().isEmpty());

        AppActivity main = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        // The main screen starts tasks of its own, so settle again before checking that it stayed
        // open.
        settle();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.title_activity_offer_listing),
                ((TextView) main.getWindow().getDecorView().findViewById(R.id.customTitle)).getText().toString());
    }

    @Test
    public void startCountAndPollAlarm() {
        // Resets the count and raises it to 8, so the next counted start lands on 9.
        ApplicationData.resetStartupCount(app);
        for (int i = 0; i < 8; i++) {
            ApplicationData.incrementStartupCount(app);
        }
        // push off: counted, no poll
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_push_notifcation), false).commit();
        start(null);
        assertEquals(9, ApplicationData.getStartupCount(app));
        // Nine starts do not reach the threshold, while ten do, at the end of this test.
        assertFalse(ApplicationData.isStartupCountReached(app));
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // push on, a recreation with saved state: not counted, the poll scheduled
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_push_notifcation), true).commit();
        // A non-null Bundle marks this start as a recreation: the count stays at 9, but the poll
        // is still scheduled because push is on.
        start(new Bundle());
        assertEquals(9, ApplicationData.getStartupCount(app));
        assertEquals(1, alarms().getScheduledAlarms().size());

        // a poll pending (its PendingIntent lives on): no second one
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .cancel(alarms().getScheduledAlarms().get(0).operation);
        start(null);
        assertEquals(10, ApplicationData.getStartupCount(app));
        assertTrue(ApplicationData.isStartupCountReached(app));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    /** Each update asks for what changed since its own last run: FAQ apart from beacons, a second run gets nothing. */
    @Test
    public void updatesAskForChangesSinceTheirOwnLastRun() {
        // The activity is only constructed, so the tasks run synchronously on the test thread and
        // never through AsyncTask.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).get();
        BeaconUpdateTask beacons = new BeaconUpdateTask(activity);
        // Storing the result is what records the last run. Without it, the second round below
        // would fetch everything again.
        beacons.storeBeacons(beacons.doInBackground());
        FaqUpdateTask faqs = new FaqUpdateTask(activity);
        List faqList = faqs.doInBackground();
        assertFalse("a beacon update leaves the FAQ to fetch", faqList.isEmpty());
        faqs.storeFaqs(faqList);
        BrandUpdateTask brands = new BrandUpdateTask(activity);
        brands.storeBrands(brands.doInBackground());

        // Each update now asks for changes since the moment its own store recorded, and the
        // backend returns none.
        assertTrue(new BeaconUpdateTask(activity).doInBackground().isEmpty());
        assertTrue(new FaqUpdateTask(activity).doInBackground().isEmpty());
        assertTrue(new BrandUpdateTask(activity).doInBackground().isEmpty());
    }

    @Test
    public void versionCheckComparesWithTheStoreVersion() {
        // the backend's store version is 2
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).get();
        // With the backend's version at 2, only installed version 1 should flag an available
        // update.
        int[] installed = {1, 2, 3};
        boolean[] expected = {true, false, false};
        for (int i = 0; i < installed.length; i++) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = installed[i];
            AppVersionCheckTask task = new AppVersionCheckTask(activity);
            task.applyVersionCheck(task.doInBackground());
            // The default is the opposite of the expected value, so the assertion also fails if
            // the check stored nothing.
            assertEquals("installed " + installed[i], expected[i], settings().getBoolean("updateAvailable", !expected[i]));
        }
    }
}
