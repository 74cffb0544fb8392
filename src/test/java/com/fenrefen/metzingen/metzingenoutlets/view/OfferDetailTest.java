/*
 * Tests the offer detail screen, an OfferFragment inside AppActivity. The tests cover content and
 * the offer button by offer type, the coupon dialog and coupon screen, the 12-hour lock on daily
 * coupons, loyalty visits counted by beacon ranging, sharing, the rate dialog, connection failures
 * and process restarts. open() puts the offer id into the activity's intent before loading the
 * fragment. loaded() then waits until the offer has arrived or the offline text shows.
 * clickOfferButton and beacons return the newest dialog by comparing it with the one shown before.
 * Tests read and set the fragment's offer, pager, video, timestamp and beacon manager fields
 * directly.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.Region;
import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.TestSupport;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;
import com.fenrefen.metzingen.metzingenoutlets.model.Offer;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: the offer detail screen, opened from the offers tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.NoPackageMonitor.class)
public class OfferDetailTest {
    /**
     * Kept so that the restart test can take the same activity through its lifecycle.
     */
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.freshDatabase();
    }

    /**
     * Builds a new activity on each call. Every open() in a test therefore starts from a fresh
     * main screen with the offers tab selected.
     */
    private AppActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("defaultTab", "offers");
        controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** Opens the offer the way the offers list does, and waits for the offer call. */
    private OfferFragment open(int offerId) {
        start();
        // The offer id must be in the intent before loadFragment, because that is where the screen
        // takes it from.
        activity.getIntent().putExtra("offerId", offerId);
        activity.loadFragment(OfferFragment.class.getName(), "Offer");
        return loaded();
    }

    private OfferFragment loaded() {
        // The tag is the title passed to loadFragment.
        final OfferFragment f = (OfferFragment) activity.getFragmentManager().findFragmentByTag("Offer");
        // The wait ends on either result, success or the offline text, so each caller checks which
        // one it got.
        assertTrue(TestSupport.idleUntil(() -> f.offer != null
                || text(R.id.loadingText).equals(activity.getString(R.string.offer_offline))));
        return f;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private Dialog clickOfferButton() {
        // Records the newest dialog before the click so a new one can be told apart. If none
        // appears, idleUntil's result is ignored and the previous dialog is returned.
        Dialog before = ShadowDialog.getLatestDialog();
        view(R.id.buttonOffer).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        // Idles the main looper so the work posted by the button's handler runs before the test
        // continues.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void couponOfferFromOffersTabOpensCouponScreen() {
        start();
        final ListView list = activity.findViewById(android.R.id.list);
        // Waits for more than three entries before searching. The scan matches by offer id because
        // the list can hold items that are not Offers.
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3));
        int position = -1;
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Offer && ((Offer) item).getOfferId() == 1003) position = i;
        }
        list.performItemClick(null, position, 0);
        OfferFragment f = loaded();

        assertEquals("Alpha Mode", text(R.id.customTitle));
        assertEquals("Free bag", text(R.id.offerImage_shortDescription));
        assertEquals("A bag with every purchase.", text(R.id.offer_longDescription));
        assertEquals("Once a day per person.", text(R.id.offer_legallyText));
        assertEquals(View.VISIBLE, view(R.id.offer_expirationPeriod).getVisibility());
        assertEquals(activity.getString(R.string.offer_show_coupon), text(R.id.buttonOffer));

        // Offer 1003 is a daily coupon. Its dialog uses the daily title, and the positive button
        // opens the coupon screen with the image, the title, and the validity text built as
        // expire_at plus the end time.
        Dialog coupon = clickOfferButton();
        assertEquals(activity.getString(R.string.couponActionsheetTitleDaily), message(coupon));
        press(coupon, DialogInterface.BUTTON_POSITIVE);
        final ImageView image = activity.findViewById(R.id.couponImage);
        assertTrue(TestSupport.idleUntil(() -> image.getVisibility() == View.VISIBLE));
        assertNotNull(image.getDrawable());
        assertEquals("Free bag", text(R.id.textTitle));
        assertEquals(activity.getString(R.string.expire_at) + " " + f.offer.getExpirationPeriod().getTimeEndString(),
                text(R.id.textValid));
        assertEquals("Alpha Mode", text(R.id.customTitle));
    }

    @Test
    public void offerButtonByTypeAndAddress() {
        // INVISIBLE, not GONE: the button keeps its space but is not shown. The indicator is
        // visible because this offer has two images.
        open(1001);   // type 1, two images
        assertEquals(View.INVISIBLE, view(R.id.buttonOffer).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.imageIndicator).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.offer_goToAddress).getVisibility());
        assertEquals(View.GONE, view(R.id.offer_legallyText).getVisibility());

        OfferFragment f = open(1002);   // type 2, a video page first
        assertEquals(View.INVISIBLE, view(R.id.buttonOffer).getVisibility());
        assertEquals(2, f.imagePager.getAdapter().getCount());
        assertEquals("http://backend.example/app/global/video/bergwerk-clip/bergwerk-clip.mp4", f.videoUrl);
        assertNotNull(f.playImage);
        // onPrepared is called directly with a new MediaPlayer, which puts the adapter in the
        // state of a loaded stream.
        f.imagePagerAdapter.onPrepared(new MediaPlayer());   // the stream is ready: a tap plays, the next pauses
        f.playImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(f.videoView.isPlaying());
        assertEquals(View.GONE, f.playImage.getVisibility());
        // Zeroing the stored time makes the next touch count as coming long after the first one.
        f.timestamp = 0;   // a second later
        f.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(f.videoView.isPlaying());
        assertEquals(View.VISIBLE, f.playImage.getVisibility());

        open(1004);   // type 3, once
        assertEquals(activity.getString(R.string.offer_show_coupon), text(R.id.buttonOffer));
        assertEquals(View.VISIBLE, view(R.id.imageQr).getVisibility());
        assertEquals(activity.getString(R.string.offer_show_coupon), message(clickOfferButton()));

        open(1008);   // type 5
        assertEquals(activity.getString(R.string.offer_check_loyalty), text(R.id.buttonOffer));
        // Zero of three visits is recorded for this offer so far.
        assertTrue(text(R.id.textLocation).contains(" 0 / 3 "));

        open(1012);   // address 870: no validity, no way to the address
        assertEquals(View.GONE, view(R.id.offer_expirationPeriod).getVisibility());
        assertEquals(View.GONE, view(R.id.offer_goToAddress).getVisibility());
        open(1013);   // address 828
        assertEquals(View.GONE, view(R.id.offer_goToAddress).getVisibility());

        // An id the backend does not know ends in the offline text, the second way loaded() stops
        // waiting.
        open(9999);   // unknown
        assertEquals(activity.getString(R.string.offer_offline), text(R.id.loadingText));
    }

    /** The coupon image does not come (the backend does not answer): connection failed, and no crash in the background. */
    @Test
    public void couponImageUnreachableShowsConnectionFailed() throws InterruptedException {
        // Only the work started by the coupon's positive button is captured. It then runs on its
        // own thread with the backend silent, and any exception is recorded.
        open(1004);
        Dialog coupon = clickOfferButton();
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        press(coupon, DialogInterface.BUTTON_POSITIVE);
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        List<Throwable> crashes = new ArrayList<>();
        Thread task = new Thread(() -> background.forEach(Runnable::run));
        task.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Replies are off only while the captured tasks run, and the finally block turns them back
        // on even if the join is interrupted.
        TestSupport.backendAnswers(false);
        try {
            task.start();
            task.join();
        } finally {
            TestSupport.backendAnswers(true);
        }
        assertEquals(Collections.emptyList(), crashes);
        assertTrue(TestSupport.idleUntil(() -> BrowseRulesTest.shows(activity, "No connection to the internet.")));
    }

    /** The process ends in the background with the coupon dialog, then the coupon screen, open. */
    @Test
    public void processEndedOnCouponDialogThenScreen() {
        open(1004);
        Dialog coupon = clickOfferButton();
        // After the restart while the coupon dialog was open, no CouponDialogFragment is found
        // under the "coupon" tag.
        assertFalse(ShopDetailTest.restartUnloaded(controller, "Offer").getFragmentManager()
                .findFragmentByTag("coupon") instanceof CouponDialogFragment);

        controller.start().resume();
        press(coupon, DialogInterface.BUTTON_POSITIVE);
        // Read before the restart and compared afterwards. The coupon screen must show the same
        // title and validity after it is recreated.
        String title = text(R.id.textTitle), valid = text(R.id.textValid);
        View screen = ShopDetailTest.restart(controller).getFragmentManager().findFragmentByTag("coupon").getView();
        assertEquals(title, ((TextView) screen.findViewById(R.id.textTitle)).getText().toString());
        assertEquals(valid, ((TextView) screen.findViewById(R.id.textValid)).getText().toString());
    }

    @Test
    public void dailyCouponViewedWithin12HoursShowsViewedDialog() {
        open(1003);
        Dialog first = clickOfferButton();
        assertEquals(activity.getString(R.string.couponActionsheetTitleDaily), message(first));
        press(first, DialogInterface.BUTTON_POSITIVE);   // marks it viewed, opens the coupon screen
        activity.onBackPressed();

        // A second click soon after viewing shows the viewed message instead of the coupon dialog.
        assertEquals(activity.getString(R.string.coupon_viewed), message(clickOfferButton()));

        // viewed 13 hours ago: the coupon dialog again
        android.database.sqlite.SQLiteDatabase db = activity.openOrCreateDatabase("ocm.sqlite.db", Context.MODE_PRIVATE, null);
        // Worked example: 13 * 3600 * 1000L is 46,800,000 ms, one hour past a 12-hour window of
        // 43,200,000 ms. The L makes the last step a long multiplication.
        db.execSQL("UPDATE couponviewed SET lastviewed=? WHERE offerid=1003",
                new Object[]{System.currentTimeMillis() - 13 * 3600 * 1000L});
        db.close();
        assertEquals(activity.getString(R.string.couponActionsheetTitleDaily), message(clickOfferButton()));
    }

    @Test
    public void loyaltyAnswersCountNegativeAndMax() {
        // The backend keeps loyalty counts under offer id, a slash and the device id. Removing the
        // entry starts the count from zero.
        String key = "1008/" + ApplicationData.getUdid();
        BackendServer.LOYALTY.remove(key);
        Context app = RuntimeEnvironment.getApplication();

        OfferFragment f = open(1008);
        // Bluetooth off: the Bluetooth error
        assertEquals(activity.getString(R.string.loyaltyBluetoothError), message(clickOfferButton()));

        // With Bluetooth LE present and the adapter on, the next button press starts ranging
        // instead of showing the Bluetooth error.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);

        // no beacon in range: the location error
        assertEquals(activity.getString(R.string.loyaltyLocationError), message(beacons(f, Collections.emptyList())));

        // the offer's beacon: the visit counts
        Dialog found = beacons(f, Collections.singletonList(new Beacon(100, 2)));
        assertEquals(activity.getString(R.string.loyaltyFoundLocation), message(found));
        assertEquals("1", OfferFragment.getStoredLoyalty(activity, 1008));
        assertTrue(text(R.id.textLocation).contains(" 1 / 3 "));
        // to the shop and back: the answer is not shown again
        activity.onGoToAddressClicked(null);
        activity.onBackPressed();
        // Waits until the offer screen is back and its button exists.
        TestSupport.idleUntil(() -> f.offer != null && view(R.id.buttonOffer) != null);
        // The very same dialog object is still the newest, so no answer was shown again.
        assertSame(found, ShadowDialog.getLatestDialog());

        // again at once: minus the seconds to wait, nothing stored
        assertEquals(activity.getString(R.string.loyaltyWait), message(beacons(f, Collections.singletonList(new Beacon(100, 2)))));
        assertEquals("1", OfferFragment.getStoredLoyalty(activity, 1008));

        // the last visit: max turns the button into the coupon
        BackendServer.LOYALTY.put(key, new long[]{2, System.currentTimeMillis() / 1000 - 20000});
        beacons(f, Collections.singletonList(new Beacon(100, 2)));
        assertTrue(TestSupport.idleUntil(() -> "max".equals(OfferFragment.getStoredLoyalty(activity, 1008))));
        assertEquals(activity.getString(R.string.offer_show_coupon), text(R.id.buttonOffer));
        assertTrue(view(R.id.buttonOffer).isClickable());
        assertEquals(activity.getString(R.string.offer_show_coupon), message(clickOfferButton()));
        // The backend's loyalty records are kept in order, and the last one ends with " max".
        List<String> visits = BackendServer.RECORDS.get("loyalty");
        assertTrue(visits.get(visits.size() - 1).endsWith(" max"));
    }

    /** Taps the loyalty button, plays the ranging result and returns the dialog shown. */
    private Dialog beacons(OfferFragment f, List<Beacon> seen) {
        // The click starts ranging. The region is checked against a fixed string, the listener is
        // called directly with the given beacons, and the ranged-region list must be empty
        // afterwards.
        Dialog before = ShadowDialog.getLatestDialog();
        view(R.id.buttonOffer).performClick();
        Region region = f.beaconManager.getRangedRegions().get(0);
        assertEquals("Region[regionId, 0F37F27C-949E-4E6D-8733-4A4F380906EF, major=100, minor=2]", region.toString());
        f.beaconManager.getRangingListener().onBeaconsDiscovered(region, seen);
        assertTrue(f.beaconManager.getRangedRegions().isEmpty());
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void shareGoToAddressRecommendAndRateDialog() {
        // Ten startups counted from zero make the rate dialog appear when the offer opens. Showing
        // it resets the count to 0.
        ApplicationData.resetStartupCount(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 10; i++) ApplicationData.incrementStartupCount(RuntimeEnvironment.getApplication());
        open(1001);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.rate_app_text), message(rate));
        assertEquals(0, ApplicationData.getStartupCount(activity));
        press(rate, DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());

        activity.onRecommendClicked(null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser, and the share intent it wraps is read from
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Have a look at Alpha Mode in the outlet city!", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.onGoToAddressClicked(null);
        AddressFragment shop = (AddressFragment) activity.getFragmentManager().findFragmentByTag("Address");
        // Offer 1001 leads to address 101.
        assertEquals(101, shop.addressId);
        open(1002);   // shown once: not again
        // Identity comparison: no new dialog appeared, because the startup count was reset when
        // the first one was shown.
        assertTrue(ShadowDialog.getLatestDialog() == rate);
    }

    /** No network: the offer shows connection failed and back leaves it; an unreachable backend: Retry loads it. */
    @Test
    public void offlineOrUnreachableShowsConnectionFailed() {
        start();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no network the failure text is checked without idling, so it must already be
        // showing once loadFragment returns.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.getIntent().putExtra("offerId", 1001);
        activity.loadFragment(OfferFragment.class.getName(), "Offer");
        assertTrue(BrowseRulesTest.shows(activity, "No connection to the internet."));
        activity.onBackPressed();
        // Back returns to the main screen, where the pager exists again.
        assertNotNull(activity.findViewById(R.id.pager));

        shadowOf(cm).setActiveNetworkInfo(network);
        // The network is restored but the backend is silent, so the failure shows again. Retry
        // after that helper has turned replies back on loads offer 1001.
        BrowseRulesTest.loadWithoutBackend(activity, OfferFragment.class, "Offer");
        activity.onRetryClicked(null);
        assertEquals(1001, loaded().offer.getOfferId());
    }

    /** Turning the phone on an offer without a video: sideways before it has loaded, then upside down and back. */
    @Test
    public void turningThePhoneWithoutVideo() {
        // Registered before start() so the screens can find an accelerometer.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        start();
        activity.getIntent().putExtra("offerId", 1001);
        activity.loadFragment(OfferFragment.class.getName(), "Offer");
        // Worked example: x = 9.8 is the phone on its side, y = -9.8 upside down, y = 9.8 upright
        // again.
        float[][] turns = {{9.8f, 0f, 0f}, {0f, -9.8f, 0f}, {0f, 9.8f, 0f}};
        for (int i = 0; i < turns.length; i++) {
            // The first turn is sent before the offer has loaded. The wait only comes before the
            // second turn.
            if (i == 1) loaded();
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(turns[i])
                    .setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
        }
        // After all three turns the offer has still loaded with the requested id.
        assertEquals(1001, loaded().offer.getOfferId());
    }
}
