/*
 * Drives the main screen the way a notification tap launches it, with a pushaddressId, title and
 * text in the intent, and checks which dialog appears and what its buttons do. Each test sets the
 * Bluetooth adapter's state, calls tap to build the activity and read the newest alert dialog, and
 * presses buttons with click. Afterwards it checks three things: the adapter, the beacon service
 * start queue drained by beaconServiceStarted, and the welcome timestamp in shared preferences.
 * The -1 id gives the welcome dialog, -2 the goodbye dialog, -3 and -5 the pushed title and text,
 * and 103 no dialog.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.TestSupport;
import com.fenrefen.metzingen.metzingenoutlets.beacon.BeaconNotificationService;
import com.fenrefen.metzingen.metzingenoutlets.geo.LocationReceiver;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: the main screen opened from a notification (pushaddressId) and its city and Bluetooth dialogs. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapDialogTest {
    /**
     * The application that every helper reads preferences, started services and strings from.
     */
    Application app;
    /**
     * The default Bluetooth adapter, whose enabled state each test sets through its shadow before
     * tapping.
     */
    BluetoothAdapter adapter;

    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.freshDatabase();
        app = RuntimeEnvironment.getApplication();
        // Declares BLE support so the screen treats the device as able to run the beacon system.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** Opens the main screen as the notification's intent does; returns the dialog it shows, or null. */
    AlertDialog tap(int pushaddressId, String title, String text) {
        // Clears the dialogs recorded so far, so a tap that shows nothing returns null rather than
        // an earlier dialog.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(AppActivity.class, new Intent(app, AppActivity.class)
                .putExtra("pushaddressId", pushaddressId).putExtra("title", title).putExtra("text", text)).setup();
        // Runs the work the activity posted to the main looper, so a dialog shown from posted code
        // exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Presses one of the dialog's buttons (BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL),
     * then idles the main looper so the handler's posted effects are done.
     */
    void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes started services off the shadow's queue one by one and stops at the first beacon
     * service. Because the queue is consumed, a later call only sees services started after this
     * one.
     */
    boolean beaconServiceStarted() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (BeaconNotificationService.class.getName().equals(started.getComponent().getClassName())) return true;
        }
        return false;
    }

    /**
     * Returns the welcome timestamp as a string of epoch seconds, or null when no welcome dialog
     * has stored one.
     */
    String welcomeTime() {
        return app.getSharedPreferences("WelcomeCityTimestamp", Context.MODE_PRIVATE).getString("timestamp", null);
    }

    @Test
    public void welcomeTapWithBluetoothOnStartsTheBeaconSystem() {
        shadowOf(adapter).setEnabled(true);
        // Seconds, matching the unit of the stored welcome timestamp.
        long before = System.currentTimeMillis() / 1000;
        AlertDialog dialog = tap(-1, null, null);
        assertEquals(app.getString(R.string.city_welcome_text), shadowOf(dialog).getMessage().toString());
        long welcomed = Long.parseLong(welcomeTime());
        // The stored time has to fall between the test's start and now. For example, a tap at
        // second 1000 has to store 1000 or a later second within the test.
        assertTrue(welcomed >= before && welcomed <= System.currentTimeMillis() / 1000);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        // The positive button with Bluetooth already on starts BeaconNotificationService directly.
        assertTrue(beaconServiceStarted());
    }

    @Test
    public void welcomeWithBluetoothOffOffersNoThanksAutoAndActivate() {
        shadowOf(adapter).setEnabled(false);
        AlertDialog dialog = tap(-1, null, null);
        assertEquals(app.getString(R.string.city_welcome_text_bluetooth), shadowOf(dialog).getMessage().toString());
        // Declining leaves Bluetooth off and starts nothing. The drain here also empties the queue
        // before the second tap.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(adapter.isEnabled());
        assertFalse(beaconServiceStarted());

        // "activate": Bluetooth on, then the beacon system; the auto flag stays off
        dialog = tap(-1, null, null);
        // The neutral button switches the adapter on once, without setting the stored flag that
        // marks Bluetooth as switched on automatically.
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(adapter.isEnabled());
        assertTrue(beaconServiceStarted());
        assertFalse(ApplicationData.isBluetoothEnabled(app));
    }

    @Test
    public void autoActivatedBluetoothGoesOffAtGoodbye() {
        shadowOf(adapter).setEnabled(false);
        AlertDialog dialog = tap(-1, null, null);
        // With Bluetooth off, the positive button switches the adapter on and also stores the auto
        // flag.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(ApplicationData.isBluetoothEnabled(app));
        assertTrue(adapter.isEnabled());
        assertTrue(beaconServiceStarted());

        // leaving the city while the screen is in front
        app.sendBroadcast(new Intent(LocationReceiver.ACTION_OUT_CITY));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog goodbye = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.city_goodby_text), shadowOf(goodbye).getMessage().toString());
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void goodbyeStoreWelcomePushAndOfferTaps() {
        shadowOf(adapter).setEnabled(true);
        // A goodbye tap alone keeps the adapter on here, because the test switched Bluetooth on
        // itself and never set the auto flag.
        AlertDialog dialog = tap(-2, null, null);
        assertEquals(app.getString(R.string.city_goodby_text), shadowOf(dialog).getMessage().toString());
        assertTrue(adapter.isEnabled());

        dialog = tap(-3, "Welcome to Alpha Mode", "Nice to see you!\nFree Wi-Fi: Alpha-Guest");
        assertEquals("Welcome to Alpha Mode", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
        assertEquals("Nice to see you!\nFree Wi-Fi: Alpha-Guest", shadowOf(dialog).getMessage().toString());

        dialog = tap(-5, null, "Late night shopping until 22:00");
        assertEquals("Late night shopping until 22:00", shadowOf(dialog).getMessage().toString());

        // an offer's shop: the main screen as usual
        assertNull(tap(103, null, null));
        assertNull(welcomeTime());
    }
}
