/*
 * Robolectric tests drive the shop detail screen (AddressFragment) inside AppActivity against the
 * test backend, each starting from setUp's newly opened database and a main screen built with the
 * "offers" tab. A shop is opened by putting its addressId into the activity's intent and loading
 * the fragment under the tag "Address"; the tests then run the main looper until the shop's info
 * text view exists. Helpers read views by id, press dialog buttons, and end the process and make
 * the screen anew from saved state. The tests share the BackendServer.RECORDS lists, the
 * DatabaseHandler and ApplicationData singletons and the proxy system properties, so a test that
 * changes them restores them in a finally block.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.TestSupport;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;
import com.fenrefen.metzingen.metzingenoutlets.activity.GoogleMapActivity;
import com.fenrefen.metzingen.metzingenoutlets.ar.CameraActivity;
import com.fenrefen.metzingen.metzingenoutlets.model.Address;
import com.fenrefen.metzingen.metzingenoutlets.sensor.Orientation;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: the shop detail screen, opened from a brand's shop list, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.NoPackageMonitor.class)
public class ShopDetailTest {
    /**
     * Kept beside the activity so that restart can pause, save and stop the same instance, and the
     * rating test can start and resume it again afterwards.
     */
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void setUp() {
        // The backend must be running before setup, because building the main screen can already
        // make http calls; the database is then opened again in this test's own app folder.
        TestSupport.startBackend();
        TestSupport.freshDatabase();
        // setup() runs create, start and resume, so views and menus exist once it returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("defaultTab", "offers");
        controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        activity = controller.get();
    }

    /** The process ends in the background; the system makes the main screen anew from its saved state. */
    static AppActivity restart(ActivityController<AppActivity> c) {
        // pause, saveInstanceState and stop follow the order the system uses before ending a
        // process; the old controller is left stopped, not destroyed, so the test can resume it
        // afterwards.
        Bundle saved = new Bundle();
        c.pause().saveInstanceState(saved).stop();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("defaultTab", "offers");
        // setup(saved) hands the bundle to onCreate and onRestoreInstanceState of a new
        // AppActivity, as when the system makes the screen anew.
        return Robolectric.buildActivity(AppActivity.class, launch).setup(saved).get();
    }

    /** Made anew with the backend not answering: the main screen made anew puts no sub-screen back, so a load would find no views. */
    static AppActivity restartUnloaded(ActivityController<AppActivity> c, String screen) {
        // Routing http through a closed local port makes the restored fragment's load fail; the
        // finally block clears the proxy again so later calls and tests reach the backend.
        TestSupport.backendAnswers(false);
        try {
            AppActivity again = restart(c);
            // The restored fragment must exist under the given tag, or getView() throws; the wait
            // ends once its view shows the connection message, or the assertion fails after 10 s.
            View failed = again.getFragmentManager().findFragmentByTag(screen).getView();
            assertTrue(TestSupport.idleUntil(() -> BrowseRulesTest.find(failed, "No connection to the internet.") != null));
            return again;
        } finally {
            TestSupport.backendAnswers(true);
        }
    }

    /** Opens the shop the way the shop lists do, and waits for the address call. */
    private AddressFragment open(int addressId) {
        // Clearing every extra first drops brandId, addressListTitle and any earlier addressId, so
        // the fragment sees only the shop asked for.
        activity.getIntent().replaceExtras((android.os.Bundle) null);
        activity.getIntent().putExtra("addressId", addressId);
        activity.loadFragment(AddressFragment.class.getName(), "Address");
        return loaded();
    }

    private AddressFragment loaded() {
        AddressFragment f = (AddressFragment) activity.getFragmentManager().findFragmentByTag("Address");
        // idleUntil gives up after 200 rounds of 50 ms, about 10 s; assertTrue turns a load that
        // never finished into a test failure.
        assertTrue(TestSupport.idleUntil(() -> activity.findViewById(R.id.addressInfoText) != null));
        return f;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Waits until a dialog other than d is the latest one; if none opens within the time, d itself
     * is returned, because the wait's result is not checked.
     */
    private Dialog press(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != d);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void shopFromBrandListTogglesFavouriteAndOpensCategory() {
        // The shop list reads brandId and addressListTitle from the activity's intent when it
        // loads.
        activity.getIntent().putExtra("brandId", 1).putExtra("addressListTitle", "Alpha");
        activity.loadFragment(BrandAddressListingFragment.class.getName(), "AddressListing");
        final ListView list = activity.findViewById(android.R.id.list);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        // The row of shop 101 is looked up rather than assumed, since the test does not rely on
        // the order the backend lists shops in.
        int position = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (((Address) list.getItemAtPosition(i)).getAddressId() == 101) position = i;
        }
        list.performItemClick(null, position, 0);
        loaded();

        assertEquals("Alpha Mode", text(R.id.customTitle));
        assertTrue(text(R.id.addressInfoText).contains("Lindenplatz 4"));
        assertEquals("Women's and men's fashion on two floors.", text(R.id.addressDescription));
        assertEquals(View.VISIBLE, visibility(R.id.imageLogo));
        // The offer label is the string "offers" followed by the shop's offer count in
        // parentheses, here 3.
        assertEquals(activity.getString(R.string.offers) + " (3)", text(R.id.offerText));

        ImageView heart = activity.findViewById(R.id.imageLike);
        // Each click flips the favourite in the database and swaps the heart's drawable: the first
        // click stores 101 and shows like_black, the second removes it and shows like_white.
        heart.performClick();
        assertTrue(DatabaseHandler.getInstance().isFavorite(101));
        assertEquals(R.drawable.like_black, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertFalse(DatabaseHandler.getInstance().isFavorite(101));
        assertEquals(R.drawable.like_white, shadowOf(heart.getDrawable()).getCreatedFromResId());

        GridView grid = activity.findViewById(R.id.gridCat);
        // Shop 101 has two categories; clicking the first opens the category listing, whose list
        // holds that category's two products in the order Dresses, Shoes.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertTrue(TestSupport.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("CatListing") != null));
        assertEquals("Women", text(R.id.textCat));
        ListView products = activity.findViewById(R.id.listSubcat);
        assertEquals(2, products.getAdapter().getCount());
        assertEquals("Dresses", products.getAdapter().getItem(0));
        assertEquals("Shoes", products.getAdapter().getItem(1));

        // back to the shop and out of it: it no longer listens for categories
        activity.onBackPressed();
        // The first back press leaves the category listing, the second leaves the shop; afterwards
        // no receiver may remain registered for the SUBCAT action, so the shop must unregister it
        // on the way out.
        activity.onBackPressed();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent("com.fenrefen.metzingen.metzingenoutlets.action.SUBCAT")).size());
    }

    @Test
    public void providerOffersMapShareAndCamera() {
        // a share app on the phone
        ResolveInfo messenger = new ResolveInfo();
        // An ACTION_SEND text/plain target is registered with the package manager so that the
        // share item's submenu has an entry; exported and applicationInfo are filled so it can be
        // resolved and started.
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.example.messenger";
        messenger.activityInfo.name = "com.example.messenger.Share";
        messenger.activityInfo.exported = true;
        messenger.activityInfo.applicationInfo = new ApplicationInfo();
        messenger.activityInfo.applicationInfo.packageName = "com.example.messenger";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
        AddressFragment f = open(101);
        // The offers row opens the filtered offer listing and leaves addressId 101 in the intent,
        // where that listing reads it.
        activity.findViewById(R.id.offerContainer).performClick();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("FilteredOfferListing"));
        assertEquals(101, activity.getIntent().getIntExtra("addressId", 0));
        activity.onBackPressed();

        // Showing the shop on the map starts GoogleMapActivity with the shop's name as title,
        // after putting the shop first in ApplicationData's address list; the map menu item must
        // do the same.
        activity.onShowOnMapClicked(null);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Alpha Mode", map.getStringExtra("title"));
        assertEquals(101, ((Address) ApplicationData.getInstance().getAddresses().get(0)).getAddressId());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.map));
        assertEquals(GoogleMapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the share item offers the phone's share app with the shop's text; choosing it counts the share
        Menu options = shadowOf(activity).getOptionsMenu();
        // Performing the share item builds its submenu of share targets; item 0 is the messenger
        // registered above.
        options.performIdentifierAction(R.id.menu_item_shareA, 0);
        SubMenu targets = options.findItem(R.id.menu_item_shareA).getSubMenu();
        // The count before sharing is taken so that the check below looks only at the entry this
        // share adds, in the form "addressId udid", e.g. "101 <udid>".
        int shares = BackendServer.RECORDS.get("share").size();
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.messenger.Share", sent.getComponent().getClassName());
        assertEquals(String.format(activity.getString(R.string.recommendation), "Alpha Mode"), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(TestSupport.idleUntil(() -> BackendServer.RECORDS.get("share").size() > shares));
        assertEquals("101 " + ApplicationData.getUdid(), BackendServer.RECORDS.get("share").get(shares));

        // Turning the device to landscape while the shop is shown starts the camera screen.
        f.onOrientationChanged(Orientation.LANDSCAPE);
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openingTimeText() {
        open(101);
        assertEquals("Monday - Friday\nSaturday", text(R.id.openingTimesDays));
        assertEquals("10:00 - 20:00\n09:30 - 20:00", text(R.id.openingTimesHours));
        // Shop 828 has no opening times, so the whole opening-times block is hidden.
        open(828);   // no opening times
        assertEquals(View.GONE, visibility(R.id.businessHoursText));
    }

    @Test
    public void ratingGoesToBackendInServicePriceStaffOrder() {
        // This is the backend's live list of rating lines; the finally block removes the line
        // added here so later tests find the list as before.
        List<String> ratings = BackendServer.RECORDS.get("rating");
        open(828);
        activity.findViewById(R.id.ratingContainer).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertNotNull(rating.findViewById(R.id.progressBar_staff));
        // The first dialog shows the current averages; its positive button opens the entry dialog
        // with one seek bar per criterion.
        Dialog submit = press(rating, DialogInterface.BUTTON_POSITIVE);
        ((SeekBar) submit.findViewById(R.id.seekBar_service)).setProgress(10);
        ((SeekBar) submit.findViewById(R.id.seekBar_price)).setProgress(20);
        ((SeekBar) submit.findViewById(R.id.seekBar_staff)).setProgress(30);
        // With service 10, price 20 and staff 30, the backend must record the address id, the
        // device id, then 30, 20 and 10 in that order.
        String line = "828 " + ApplicationData.getUdid() + " 30 20 10";
        try {
            Dialog done = press(submit, DialogInterface.BUTTON_POSITIVE);
            assertTrue(ratings.contains(line));
            assertEquals(activity.getString(R.string.submitted_dialog_message),
                    ((TextView) done.findViewById(android.R.id.message)).getText().toString());

            activity.onBackPressed();
            // Reopening the shop loads the ratings again; the bars must show exactly the values
            // just submitted.
            open(828);   // the backend's new average, bar by bar
            activity.findViewById(R.id.ratingContainer).performClick();
            TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != done);
            Dialog again = ShadowDialog.getLatestDialog();
            assertEquals(10, ((ProgressBar) again.findViewById(R.id.progressBar_service)).getProgress());
            assertEquals(20, ((ProgressBar) again.findViewById(R.id.progressBar_price)).getProgress());
            assertEquals(30, ((ProgressBar) again.findViewById(R.id.progressBar_staff)).getProgress());
        } finally {
            ratings.remove(line);
        }
    }

    /** The process ends in the background while the rating, then the rating entry, is open: no crash, the dialog is closed. */
    @Test
    public void processEndedWithRatingDialogOpen() {
        open(828);
        activity.findViewById(R.id.ratingContainer).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog rating = ShadowDialog.getLatestDialog();
        // After the process ends with the rating dialog open, the main screen made anew must hold
        // no fragment tagged "rating".
        assertNull(restartUnloaded(controller, "Address").getFragmentManager().findFragmentByTag("rating"));

        // The original activity is brought back to the front so its still-shown rating dialog can
        // be pressed, which opens the entry dialog for the second round.
        controller.start().resume();
        press(rating, DialogInterface.BUTTON_POSITIVE);
        assertNull(restartUnloaded(controller, "Address").getFragmentManager().findFragmentByTag("submit_rating"));
    }

    @Test
    public void nonProviderLayoutAndProviderImages() {
        // Shop 201 does not provide offers: offers, favourite heart, categories, rating and logo
        // are all hidden, and the pager holds only the static map, with its page indicator
        // invisible for that single page.
        open(201);
        assertEquals(View.GONE, visibility(R.id.offerContainer));
        assertEquals(View.GONE, visibility(R.id.imageLike));
        assertEquals(View.GONE, visibility(R.id.gridCat));
        assertEquals(View.GONE, visibility(R.id.catTitleText));
        assertEquals(View.GONE, visibility(R.id.ratingContainer));
        assertEquals(View.GONE, visibility(R.id.imageLogo));
        final android.support.v4.view.ViewPager pager = activity.findViewById(R.id.imagePager);
        assertTrue(TestSupport.idleUntil(() -> pager.getAdapter() instanceof ImagePagerAdapter
                && visibility(R.id.imageIndicator) == View.INVISIBLE));
        assertEquals(1, pager.getAdapter().getCount());   // the static map

        activity.onBackPressed();
        // Shop 101 has two images, so the pager shows two pages and the indicator becomes visible.
        open(101);
        final android.support.v4.view.ViewPager images = activity.findViewById(R.id.imagePager);
        assertTrue(TestSupport.idleUntil(() -> images.getAdapter() != null && images.getAdapter().getCount() == 2));
        assertEquals(View.VISIBLE, visibility(R.id.imageIndicator));
    }

    @Test
    public void offlineOrUnreachableShowsConnectionFailedAndRetryReloads() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the fragment shows the connection message at once, before any
        // looper idle, as the first child of its view.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.getIntent().putExtra("addressId", 101);
        activity.loadFragment(AddressFragment.class.getName(), "Address");
        android.view.ViewGroup failed = (android.view.ViewGroup) activity.getFragmentManager().findFragmentByTag("Address").getView();
        assertEquals("No connection to the internet.", ((TextView) failed.getChildAt(0)).getText().toString());
        // The map menu item still reports the click as handled, but with no shop loaded no
        // activity may start.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.map));   // no shop loaded: no map
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A connected wifi network is restored before Retry, so the retried load goes to the
        // backend and fills the shop.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ApplicationData.getInstance().setBrandsUpdated(true);
        activity.onRetryClicked(null);
        loaded();
        assertEquals("Alpha Mode", text(R.id.customTitle));

        // online, but the backend does not answer: Retry loads again
        activity.onBackPressed();
        BrowseRulesTest.loadWithoutBackend(activity, AddressFragment.class, "Address");
        activity.onRetryClicked(null);
        loaded();
        assertEquals("Alpha Mode", text(R.id.customTitle));
    }
}
