/*
 * Robolectric tests for BeaconNotificationService, run against a local backend started by
 * TestSupport and a fresh database, with Bluetooth LE reported present and switched on. setUp
 * stores the beacons the backend's beacon update call returns. It notes how many "ack" records the
 * backend already holds, so each test counts only the acknowledgements it caused. Tests call the
 * service's monitoring listener directly with entered or exited regions. They then check the acks,
 * the posted notification and its tap intent, which offers were kept, and the monitored regions
 * list, which grows and shrinks under the same reference. A boot broadcast starting the service
 * and a disabled adapter are covered too.
 */
package com.fenrefen.metzingen.metzingenoutlets.beacon;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.Region;
import com.fenrefen.metzingen.metzingenoutlets.TestSupport;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;
import com.fenrefen.metzingen.metzingenoutlets.util.OutletJsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17: beacon offers through BeaconNotificationService and the Estimote stand-in played as the device. */
@RunWith(RobolectricTestRunner.class)
public class BeaconOfferNotificationTest {
    Application app;
    /**
     * The backend's record list read live; acksBefore is its size before the test, so only entries
     * added during this test are counted.
     */
    List<String> acks;
    int acksBefore;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        TestSupport.freshDatabase();
        app = RuntimeEnvironment.getApplication();
        // The LE feature and an enabled adapter are set up front; noMonitoringWithoutBluetoothOn
        // turns the adapter off again.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the beacons the start's sync stores
        try (InputStream in = new URL("http://api.backend.example/app/phone/beaconsupdates/0").openStream()) {
            // Parsed from the backend stream and saved in the fresh database before any service
            // starts.
            DatabaseHandler.getInstance().saveBeacons(new OutletJsonParser(app).parseBeacons(in));
        }
        acks = backend.BackendServer.RECORDS.get("ack");
        acksBefore = acks.size();
    }

    /** The service as the system runs it for the start request the app made. */
    ServiceController<BeaconNotificationService> run(Intent started) {
        // Creates the service and delivers one start command for the given Intent, with flags 0
        // and start id 1.
        return Robolectric.buildService(BeaconNotificationService.class, started).create().startCommand(0, 1);
    }

    void awaitAcks(int n) {
        // Succeeds only when exactly n new acks exist; a count that overshoots n never matches.
        assertTrue(TestSupport.idleUntil(() -> acks.size() - acksBefore == n));
    }

    /** AsyncTasks run one after another: once a later one ran, the earlier ones are done and posted their results. */
    void awaitBackgroundTasks() {
        AtomicBoolean done = new AtomicBoolean();
        // Idling the main looper afterwards runs the result callbacks those earlier tasks posted.
        AsyncTask.execute(() -> done.set(true));
        assertTrue(TestSupport.idleUntil(done::get));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The first posted notification, or null when none was posted.
        return all.isEmpty() ? null : all.get(0);
    }

    @Test
    public void bootStartsMonitoringAndAKnownBeaconBringsTheStoreWelcome() {
        // The boot broadcast is handled on the main looper, and idling it lets the receiver start
        // the service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BeaconNotificationService.class.getName(), started.getComponent().getClassName());
        ServiceController<BeaconNotificationService> controller = run(started);
        BeaconNotificationService service = controller.get();
        // A second start command (start id 2) still leaves one monitored region, so repeated
        // starts do not add regions.
        controller.startCommand(0, 2);
        List<Region> regions = service.beaconManager.getMonitoredRegions();
        assertEquals(1, regions.size());
        // The main region has no major, so it matches beacons of any major.
        assertNull(regions.get(0).getMajor());

        // Major 100, minor 1 is among the stored beacons; the ack's leading number is the offer
        // id, 1009 here.
        service.beaconManager.getMonitoringListener().onEnteredRegion(regions.get(0), Arrays.asList(new Beacon(100, 1)));
        awaitAcks(1);
        assertTrue(acks.get(acksBefore).startsWith("1009 "));
        Notification n = notification();
        assertEquals("Welcome to Alpha Mode", shadowOf(n).getContentTitle().toString());
        assertEquals("Nice to see you!", shadowOf(n).getContentText().toString());
        // the tap opens the store-welcome dialog with the title and the text plus the free wifi line
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(-3, tap.getIntExtra("pushaddressId", 0));
        assertEquals("Welcome to Alpha Mode", tap.getStringExtra("title"));
        assertEquals("Nice to see you!\nFree Wi-Fi: Alpha-Guest", tap.getStringExtra("text"));
        // welcome offers are not kept; the store's region is now monitored
        assertFalse(DatabaseHandler.getInstance().offerExists(1009));
        // The same regions reference now holds two entries, the second limited to major 100.
        assertEquals(2, regions.size());
        assertEquals(Integer.valueOf(100), regions.get(1).getMajor());
    }

    @Test
    public void unknownBeaconsChangeNothingKnownOnesFetchTheirStoresOffers() {
        BeaconNotificationService service = run(new Intent(app, BeaconNotificationService.class)).get();
        List<Region> regions = service.beaconManager.getMonitoredRegions();
        Region main = regions.get(0);
        // Major 999, minor 9 matches nothing stored: the service stays out of a store and no
        // region is added.
        service.beaconManager.getMonitoringListener().onEnteredRegion(main, Arrays.asList(new Beacon(999, 9)));
        assertFalse(service.inStore);
        assertEquals(1, regions.size());

        // a welcome offer whose wifi is "None": no wifi line
        service.beaconManager.getMonitoringListener().onEnteredRegion(main, Arrays.asList(new Beacon(200, 1)));
        awaitAcks(1);
        assertTrue(acks.get(acksBefore).startsWith("1011 "));
        assertEquals("Ask for our offers.", shadowOf(notification().contentIntent).getSavedIntent().getStringExtra("text"));
        // another store, then another beacon of that store: its offer, kept, opening its shop
        service.beaconManager.getMonitoringListener().onEnteredRegion(main, Arrays.asList(new Beacon(100, 1)));
        awaitAcks(2);
        // Entering major 100 makes it the current store and adds its region, the third after the
        // main region and major 200's.
        assertEquals(100, service.storeMajor);
        assertEquals(3, regions.size());
        // Minor 3 of the same store brings offer 1010, which is saved unlike welcome offers, and
        // its tap intent carries pushaddressId 101.
        service.beaconManager.getMonitoringListener().onEnteredRegion(main, Arrays.asList(new Beacon(100, 3)));
        awaitAcks(3);
        assertTrue(acks.get(acksBefore + 2).startsWith("1010 "));
        Notification n = notification();
        assertEquals("See you soon", shadowOf(n).getContentTitle().toString());
        assertEquals(101, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("pushaddressId", 0));
        assertTrue(DatabaseHandler.getInstance().offerExists(1010));

        // leaving the store: minor 3's offer is asked for with the offers already had (nothing new), monitoring ends
        Region store = regions.get(2);
        // Region index 2 is major 100's. Leaving it runs background tasks, so the test waits for
        // them before checking that no ack was added and the region is gone.
        service.beaconManager.getMonitoringListener().onExitedRegion(store);
        awaitBackgroundTasks();
        assertEquals(3, acks.size() - acksBefore);
        assertFalse(regions.contains(store));
        assertFalse(service.inStore);

        // stopping the service stops monitoring
        service.onDestroy();
        // onDestroy, called directly above, empties the same live regions list.
        assertTrue(regions.isEmpty());
    }

    @Test
    public void noMonitoringWithoutBluetoothOn() {
        // The adapter is off before the service starts, so nothing is monitored.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BeaconNotificationService service = run(new Intent(app, BeaconNotificationService.class)).get();
        assertTrue(service.beaconManager.getMonitoredRegions().isEmpty());
    }
}
