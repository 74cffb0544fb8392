/*
 * Robolectric tests of the main screen and the title screen. open starts AppActivity the way
 * StartActivity does, with defaultTab "offers", and keeps the controller for lifecycle steps. page
 * makes the pager adapter produce a page's fragment. settings reads the preference file that holds
 * updateShown. setUp starts the backend and reopens the database for each test, and tearDown calls
 * StartSyncTest.settle. The tests cover page order and titles, the menu sub-screen and back, the
 * update dialog's buttons and conditions, broadcast dialogs and the five title-screen buttons.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.TestSupport;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.view.BrandListingFragment;
import com.fenrefen.metzingen.metzingenoutlets.view.CategoryGridFragment;
import com.fenrefen.metzingen.metzingenoutlets.view.OfferListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 main screen (pages, titles, back, update dialog, broadcasts) and J21 title screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The field is read when each test instance is built, so it holds that test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startBackend();
        // Each test has a new app folder, so the database singleton is opened again there before
        // the screen loads its lists.
        TestSupport.freshDatabase();
    }

    @After
    public void tearDown() {
        StartSyncTest.settle();
    }

    /**
     * Set by open, so a test can drive steps such as configurationChange on the screen it opened
     * last.
     */
    private ActivityController<AppActivity> controller;

    /** The main screen as StartActivity opens it. */
    private AppActivity open() {
        // defaultTab "offers" selects the third page, index 2, as pagesTitlesAndBack asserts.
        Intent intent = new Intent(app, AppActivity.class).putExtra("defaultTab", "offers");
        controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        return controller.get();
    }

    private static String title(Activity activity) {
        // Throws NullPointerException on a screen whose window has no customTitle view.
        return ((TextView) activity.getWindow().getDecorView().findViewById(R.id.customTitle)).getText().toString();
    }

    /** The fragment of a page. */
    private static Fragment page(ViewPager pager, int position) {
        // instantiateItem and finishUpdate are the pager's own sequence for creating a page.
        // Calling both means the returned fragment is in place before its view is read.
        Object fragment = pager.getAdapter().instantiateItem(pager, position);
        pager.getAdapter().finishUpdate(pager);
        return (Fragment) fragment;
    }

    private SharedPreferences settings() {
        // updateShown is read back from this file, and the file is cleared between rounds of the
        // button test.
        return app.getSharedPreferences("settings.xml", Context.MODE_PRIVATE);
    }

    @Test
    public void pagesTitlesAndBack() {
        AppActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Three pages: 0 Brands, 1 Products, 2 Offers.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Offers", title(activity));
        assertTrue(page(pager, 2) instanceof OfferListFragment);
        // the page transformer fades the pages beside the one shown
        assertEquals(1f, page(pager, 2).getView().getAlpha(), 0f);
        // Page 1 sits one page left of the page shown, at position -1. max(0, 1 - |position|) then
        // gives alpha 0, while the page shown, at position 0, gets 1.
        assertEquals(0f, page(pager, 1).getView().getAlpha(), 0f);

        // swiping sets the title
        pager.setCurrentItem(1);
        assertEquals("Products", title(activity));
        assertTrue(page(pager, 1) instanceof CategoryGridFragment);
        pager.setCurrentItem(0);
        assertEquals("Brands", title(activity));
        assertTrue(page(pager, 0) instanceof BrandListingFragment);
        shadowOf(Looper.getMainLooper()).idle();

        // a sub-screen (the menu) shows the back arrow
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menue));
        // Opening the menu replaces the pager, so R.id.pager is no longer found. The action bar
        // gains the home-as-up arrow.
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertNull(activity.findViewById(R.id.pager));
        // turning the phone sideways (the AR camera's cue) keeps the screen
        Configuration sideways = new Configuration(activity.getResources().getConfiguration());
        sideways.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric keeps the same instance only when the activity handles the change itself
        // instead of being recreated. assertSame checks exactly that.
        controller.configurationChange(sideways);
        assertSame(activity, controller.get());
        // The sub-screen fragment in realcontent must still have its view after the change.
        assertNotNull(activity.getFragmentManager().findFragmentById(R.id.realcontent).getView());

        // back: the pages again, on the page that was showing, with its brand cells
        activity.onBackPressed();
        pager = activity.findViewById(R.id.pager);
        // Back returns to page 0 because Brands was showing when the menu opened.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Brands", title(activity));
        assertEquals(0, activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // The brand grid is checked at once after back, with no idle wait.
        assertTrue(((GridView) pager.findViewById(R.id.gridsearch)).getCount() > 0);

        // the menu's page buttons: that page, with its category cells
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menue));
        activity.findViewById(R.id.menueProduct).performClick();
        ViewPager categories = activity.findViewById(R.id.pager);
        assertEquals(1, categories.getCurrentItem());
        // The category grid may fill later, so the looper is pumped until it has cells, within
        // idleUntil's limit.
        assertTrue(TestSupport.idleUntil(() -> ((GridView) categories.findViewById(R.id.gridview)).getCount() > 0));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // Back with no sub-screen open, from the pages themselves, finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateDialogButtons() {
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
        // Expected updateShown after each button, read with default -1. Positive and negative
        // store version 1, the installed code, while neutral stores nothing.
        int[] shownVersion = {1, -1, 1};
        for (int i = 0; i < buttons.length; i++) {
            // Cleared each round so the previous button's record does not suppress the dialog.
            settings().edit().clear().commit();
            ApplicationData.setUpdateAvailable(app, true);
            AppActivity activity = open();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(R.string.update_app_text), shadowOf(dialog).getMessage().toString());

            dialog.getButton(buttons[i]).performClick();
            // Idling lets the dismissal and any started activity take effect before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertEquals(shownVersion[i], settings().getInt("updateShown", -1));
            Intent market = shadowOf(activity).getNextStartedActivity();
            if (buttons[i] == DialogInterface.BUTTON_POSITIVE) {
                assertEquals(Intent.ACTION_VIEW, market.getAction());
                assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
            } else {
                assertNull(market);
            }
        }

        // "later" (no version recorded): not shown again within a day
        settings().edit().clear().commit();
        ApplicationData.setUpdateAvailable(app, true);
        open();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        open();
        // assertSame shows that the second open created no newer AlertDialog.
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateDialogConditions() {
        // installed version code 1
        assertFalse(ApplicationData.shouldShowUpdateDialog(app));
        // With nothing shown before, "available" alone is enough.
        ApplicationData.setUpdateAvailable(app, true);
        assertTrue(ApplicationData.shouldShowUpdateDialog(app));
        // updateShown equal to the installed code 1 blocks the dialog, while 0, an older code,
        // lets it through again.
        ApplicationData.setUpdateShown(app, 1);
        assertFalse(ApplicationData.shouldShowUpdateDialog(app));
        ApplicationData.setUpdateShown(app, 0);
        assertTrue(ApplicationData.shouldShowUpdateDialog(app));
        long hour = 60 * 60 * 1000;
        // The last-shown time blocks for a day: 23 hours ago blocks, 25 hours ago allows. hour is
        // 3,600,000 ms.
        ApplicationData.setUpdateLastTime(app, System.currentTimeMillis() - 23 * hour);
        assertFalse(ApplicationData.shouldShowUpdateDialog(app));
        ApplicationData.setUpdateLastTime(app, System.currentTimeMillis() - 25 * hour);
        assertTrue(ApplicationData.shouldShowUpdateDialog(app));
        // With every other value allowing it, turning "available" off blocks the dialog.
        ApplicationData.setUpdateAvailable(app, false);
        assertFalse(ApplicationData.shouldShowUpdateDialog(app));
    }

    @Test
    public void broadcastsReachTheScreenInFront() {
        open();
        // GOOGLE_PUSH shows the broadcast's "text" extra. IN_CITY and OUT_CITY show fixed strings,
        // so for them the extra plays no part.
        Map<String, String> shown = Map.of(
                "GOOGLE_PUSH", "Hello from the outlet city",
                "IN_CITY", app.getString(R.string.city_welcome_text_bluetooth),
                "OUT_CITY", app.getString(R.string.city_goodby_text));
        for (Map.Entry<String, String> e : shown.entrySet()) {
            // Each action is the package's action prefix plus the key, and every broadcast carries
            // the same "text" extra.
            app.sendBroadcast(new Intent("com.fenrefen.metzingen.metzingenoutlets.action." + e.getKey())
                    .putExtra("text", "Hello from the outlet city"));
            // Receivers get the broadcast only when the main looper runs.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(e.getKey(), dialog.isShowing());
            assertEquals(e.getKey(), e.getValue(), shadowOf(dialog).getMessage().toString());
            // Each dialog is dismissed before the next broadcast, so each round checks its own
            // dialog.
            dialog.dismiss();
        }
    }

    @Test
    public void titleScreenButtonsOpenTheMainScreen() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Maps each button label to the defaultTab extra it should send. The Favourites button
        // sends "favorites".
        Map<String, String> tabs = Map.of("Brands", "brands", "Products", "products", "Offers", "offers",
                "Favourites", "favorites", "Service", "service");
        // The buttons are the children of the first view in the content frame.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(5, buttons.getChildCount());
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            // performClick returns true only when a click listener ran.
            assertTrue(button.performClick());
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(tabs.get(button.getText().toString()), intent.getStringExtra("defaultTab"));
        }
    }
}
