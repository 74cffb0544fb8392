/*
 * Drives the main screen, AppActivity, under Robolectric through brands and search, product
 * categories, offers, the blurred menu, favourites and the service list. It also covers an
 * instruction dialog that must come back after the process ends. prepare resets the backend and
 * the database, parses the brand and FAQ answers, and stores them as the start's sync would, so
 * screens have data without running that sync. The static helpers wrap the user actions: open,
 * page, menu, button, tap. They also read views: rows, row, titles, resId. Each action ends with
 * TestSupport.idleUntil, so loaders and fragment transactions settle before a test asserts
 * anything.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.TestSupport;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;
import com.fenrefen.metzingen.metzingenoutlets.activity.GoogleMapActivity;
import com.fenrefen.metzingen.metzingenoutlets.activity.SettingsActivity;
import com.fenrefen.metzingen.metzingenoutlets.model.Offer;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;
import com.fenrefen.metzingen.metzingenoutlets.util.OutletJsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J3, J4, J5, J8, J9, J10 from the main screen, against the backend stand-in and the shipped database. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.NoPackageMonitor.class)
public class BrowseJobsTest {
    /**
     * The setup lives in a static method so it can be called without an instance of this class.
     */
    @Before
    public void setUp() throws Exception {
        prepare();
    }

    /**
     * Order matters here: the backend must answer before get opens its URLs, and the database must
     * be fresh before saveBrands and saveFaqs write to it.
     */
    static void prepare() throws Exception {
        TestSupport.startBackend();
        TestSupport.freshDatabase();
        // This flag is set through a static call, so it outlives one test. Clearing it lets the
        // rotate-for-AR instruction appear as on a first start.
        ApplicationData.setDialogShown(false); // a new process
        // what the start's sync stores, as BrandUpdateTask and FaqUpdateTask store it
        OutletJsonParser parser = new OutletJsonParser(RuntimeEnvironment.getApplication());
        // The parsed brand answer is stored directly, so the brand grid has rows without any
        // update task running.
        DatabaseHandler.getInstance().saveBrands(parser.parseStores(get("http://api.backend.example/app/phone/brandupdates/0")));
        DatabaseHandler.getInstance().saveFaqs(parser.parseFaqs(get("http://api.backend.example/app/phone/faqsupdates/0")));
        // Leaves the flag as the start's sync leaves it once brands are stored.
        ApplicationData.getInstance().setBrandsUpdated(true);
    }

    static InputStream get(String url) throws Exception {
        return new URL(url).openStream();
    }

    /** Stores a pushed offer as the location and beacon receivers do. */
    static void push(int offerId) throws Exception {
        // The URL is built from the offer id and the device's UDID; the parsed offer is then saved
        // like any other.
        Offer o = new OutletJsonParser(RuntimeEnvironment.getApplication()).parseOffer(
                get("http://backend.example/app/offer/json/" + offerId + "/" + ApplicationData.getUdid() + "/x/en/android"));
        DatabaseHandler.getInstance().saveOffer(o);
    }

    /** The main screen as StartActivity opens it. */
    static AppActivity start() {
        // The "offers" default tab makes the screen open on the offers page, as
        // offersListOpensAnOffer checks through its title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("defaultTab", "offers");
        // setup takes the activity through create, start and resume to a visible state.
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    static void page(AppActivity a, int n) {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(n, false);
        // The condition is true at once, so the call only lets queued work run; its result is
        // ignored.
        TestSupport.idleUntil(() -> true);
    }

    static String title(AppActivity a) {
        return ((TextView) a.findViewById(R.id.customTitle)).getText().toString();
    }

    static Fragment content(AppActivity a) {
        return a.getFragmentManager().findFragmentById(R.id.realcontent);
    }

    static void menu(AppActivity a, int item) {
        shadowOf(a).clickMenuItem(item);
        TestSupport.idleUntil(() -> true);
    }

    static void button(AppActivity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.idleUntil(() -> true);
    }

    /**
     * Only a ListView has header rows; any other adapter view counts none, so its row indexes are
     * not shifted.
     */
    static int headers(AdapterView<?> l) {
        return l instanceof ListView ? ((ListView) l).getHeaderViewsCount() : 0;
    }

    /** A row as the list draws it (header rows not counted). */
    static View row(AppActivity a, int listId, int row) {
        AdapterView<?> l = a.findViewById(listId);
        // With a null convertView the adapter builds a new row on each call, so later changes to
        // the data show up. For example, row 0 in a list with one header asks for adapter position
        // 1.
        return l.getAdapter().getView(row + headers(l), null, l);
    }

    /** The rows' texts (the shop name on offer rows), once the list has at least min rows. */
    static List<String> rows(AppActivity a, int listId, int min) {
        // Polls until the list exists, has an adapter, and has at least min rows besides the
        // headers. If that never happens the test fails with the message "rows".
        assertTrue("rows", TestSupport.idleUntil(() -> {
            AdapterView<?> l = a.findViewById(listId);
            return l != null && l.getAdapter() != null && l.getCount() - headers(l) >= min;
        }));
        AdapterView<?> l = a.findViewById(listId);
        List<String> texts = new ArrayList<>();
        // Every row is read, not just the first min, so an unexpected extra row makes the equality
        // checks fail.
        for (int i = 0; i < l.getCount() - headers(l); i++) {
            View v = row(a, listId, i);
            int id = listId == R.id.listViewFaq ? R.id.question : R.id.offerEntry_addressName;
            // A row that is itself a TextView is read directly. Other rows are searched for the
            // question view in the FAQ list, or for the shop name in any other list.
            texts.add(((TextView) (v instanceof TextView ? v : v.findViewById(id))).getText().toString());
        }
        return texts;
    }

    static void tap(AppActivity a, int listId, int row) {
        AdapterView<?> l = a.findViewById(listId);
        // Adds the header count so callers can count rows from 0. The item id is taken from the
        // adapter at that same position.
        int p = row + headers(l);
        shadowOf(a).setCurrentFocus(l); // a list takes the focus when touched
        l.performItemClick(l.getAdapter().getView(p, null, l), p, l.getAdapter().getItemId(p));
        TestSupport.idleUntil(() -> true);
    }

    static List<String> titles(GridView grid) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // The grid's items are Cursors, and the title column is looked up by name for each
            // row.
            android.database.Cursor c = (android.database.Cursor) grid.getAdapter().getItem(i);
            t.add(c.getString(c.getColumnIndex("title")));
        }
        return t;
    }

    static int resId(ImageView v) {
        // Robolectric records which resource a drawable was built from, so images can be compared
        // with R.drawable ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void brandsSearchShopsMapAndInstruction() {
        AppActivity a = start();
        page(a, 0);
        assertEquals("Brands", title(a));
        GridView grid = a.findViewById(R.id.gridsearch);
        // The brands stored by prepare fill the grid in this order.
        assertEquals(Arrays.asList("Alpha Mode", "Bergwerk", "Cordula", "Delta Sport"), titles(grid));
        View alpha = grid.getAdapter().getView(0, null, grid), cordula = grid.getAdapter().getView(2, null, grid);
        // A brand with a logo hides its title, while Cordula, which has no logo, hides the image
        // and shows its name instead.
        assertEquals(View.INVISIBLE, alpha.findViewById(R.id.BrandTitle).getVisibility());
        assertTrue("logo from the backend", TestSupport.idleUntil(() -> ((ImageView) alpha.findViewById(R.id.brand_image)).getDrawable() != null));
        assertEquals(View.INVISIBLE, cordula.findViewById(R.id.brand_image).getVisibility());
        assertEquals("Cordula", ((TextView) cordula.findViewById(R.id.BrandTitle)).getText().toString());

        AutoCompleteTextView search = a.findViewById(R.id.inputSearch);
        // Two presses show the field and hide it again; the third press leaves it visible for
        // typing.
        menu(a, R.id.search);   // shown and hidden again, no view holding the focus (touch mode)
        menu(a, R.id.search);
        assertEquals(View.GONE, search.getVisibility());
        menu(a, R.id.search);
        assertEquals(View.VISIBLE, search.getVisibility());
        shadowOf(a).setCurrentFocus(search); // the user taps into the field
        search.setText("berg");
        // Filtering is asynchronous, so the test waits until "berg" leaves a single match.
        assertTrue(TestSupport.idleUntil(() -> grid.getCount() == 1));
        assertEquals(Arrays.asList("Bergwerk"), titles(grid));
        menu(a, R.id.search);
        assertEquals(View.GONE, search.getVisibility());

        shadowOf(a).setCurrentFocus(null);   // the hidden field has lost the focus; a grid takes none in touch mode
        // Position 0 of the filtered grid is Bergwerk, the only match.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        TestSupport.idleUntil(() -> true);
        assertTrue(content(a) instanceof BrandAddressListingFragment);
        assertEquals("Bergwerk", title(a));
        assertEquals(Arrays.asList("Bergwerk"), rows(a, android.R.id.list, 1));
        // the rotate-for-AR instruction, the first time
        assertTrue(a.getFragmentManager().findFragmentByTag("instruction") instanceof InstructionDialogFragment);
        // Ticking "do not show" before closing is the choice that the end of this test checks
        // still holds.
        CheckBox doNotShow = ShadowDialog.getLatestDialog().findViewById(R.id.doNotShowCheckBox);
        doNotShow.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogCloseButton).performClick();
        TestSupport.idleUntil(() -> true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        menu(a, R.id.map);
        // The map item starts GoogleMapActivity and leaves the listed shops in ApplicationData,
        // with Bergwerk first.
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(GoogleMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Bergwerk", ((com.fenrefen.metzingen.metzingenoutlets.model.Address) ApplicationData.getInstance().getAddresses().get(0)).getName());
        tap(a, android.R.id.list, 0);
        assertTrue(content(a) instanceof AddressFragment);
        // Opening the shop writes its id into the activity's intent, where the test reads 102.
        assertEquals(102, a.getIntent().getIntExtra("addressId", 0));

        // a new start of the app: "do not show" holds
        ApplicationData.setDialogShown(false);
        // Back shows the shop listing again. Even with the shown flag cleared, no instruction
        // fragment appears, because the "do not show" choice was stored.
        a.onBackPressed();
        TestSupport.idleUntil(() -> true);
        assertTrue(content(a) instanceof BrandAddressListingFragment);
        assertNull(a.getFragmentManager().findFragmentByTag("instruction"));
    }

    /** The process ends in the background with the rotate-for-AR instruction open: the system shows it again. */
    @Test
    public void processEndedWithInstructionOpen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("defaultTab", "offers");
        // The controller is kept rather than just the activity, because the restart below needs
        // it.
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class, intent).setup();
        page(c.get(), 0);
        // Tapping the first brand opens its shop listing, which shows the instruction on a first
        // start.
        tap(c.get(), R.id.gridsearch, 0);
        // The field is static, which is why set can take a null instance. Clearing it matches the
        // state of a new process before the restart.
        java.lang.reflect.Field activity = InstructionDialogFragment.class.getDeclaredField("activity");
        activity.setAccessible(true);
        activity.set(null, null);   // a new process
        // restart returns the recreated activity; the instruction must be restored there and
        // showing.
        Fragment instruction = ShopDetailTest.restart(c).getFragmentManager().findFragmentByTag("instruction");
        assertTrue(((InstructionDialogFragment) instruction).getDialog().isShowing());
    }

    @Test
    public void categoriesProductsAndShops() {
        AppActivity a = start();
        page(a, 1);
        assertEquals("Products", title(a));
        GridView grid = a.findViewById(R.id.gridview);
        assertTrue(TestSupport.idleUntil(() -> grid.getAdapter() != null));
        // Three categories are listed. The first shows its title and subtitle, and angebote_dummy
        // as its image.
        assertEquals(3, grid.getCount());
        View men = grid.getAdapter().getView(0, null, grid);
        assertEquals("Men", ((TextView) men.findViewById(R.id.productTitle)).getText().toString());
        assertEquals("Fashion for him", ((TextView) men.findViewById(R.id.productSubTitle)).getText().toString());
        assertEquals(R.drawable.angebote_dummy, resId(men.findViewById(R.id.product_image)));

        // Position 2 is Women, whose products are Dresses and Shoes; row 1 below is Shoes.
        tap(a, R.id.gridview, 2);
        assertTrue(content(a) instanceof CategoryProductsFragment);
        assertEquals("Women", title(a));
        assertEquals(Arrays.asList("Dresses", "Shoes"), rows(a, android.R.id.list, 2));
        tap(a, android.R.id.list, 1);
        assertTrue(content(a) instanceof ProductAddressListFragment);
        assertEquals("Shoes", title(a));
        assertEquals(Arrays.asList("Alpha Mode"), rows(a, android.R.id.list, 1));
        tap(a, android.R.id.list, 0);
        assertTrue(content(a) instanceof AddressFragment);
        assertEquals(101, a.getIntent().getIntExtra("addressId", 0));
    }

    @Test
    public void offersListOpensAnOffer() {
        AppActivity a = start();
        assertEquals("Offers", title(a));
        // Offer rows show shop names, so a shop with several offers appears several times.
        assertEquals(Arrays.asList("Alpha Mode", "Bergwerk", "Alpha Mode", "Delta Sport", "Bergwerk", "Alpha Mode", "Fashion", "Stadtzentrum"),
                rows(a, android.R.id.list, 8));
        View first = row(a, android.R.id.list, 0);
        assertEquals("New collection", ((TextView) first.findViewById(R.id.offerEntry_shortDescription)).getText().toString());
        assertTrue("image from the backend", TestSupport.idleUntil(() -> ((ImageView) first.findViewById(R.id.offerEntry_image)).getDrawable() != null));
        assertEquals(View.GONE, first.findViewById(R.id.textLoyalty).getVisibility());
        // An offer with no images in its data gets the no_image_liste drawable in row 3.
        assertEquals(R.drawable.no_image_liste, resId(row(a, android.R.id.list, 3).findViewById(R.id.offerEntry_image)));
        TextView loyalty = row(a, android.R.id.list, 5).findViewById(R.id.textLoyalty);
        assertEquals(View.VISIBLE, loyalty.getVisibility());
        // Row 5 shows a loyalty counter; its text is compared exactly, spaces included.
        assertEquals(" 0 / 3 ", loyalty.getText().toString());
        // an offer without images: its row shows none
        ListView list = a.findViewById(android.R.id.list);
        ((Offer) list.getItemAtPosition(list.getHeaderViewsCount())).setImages(new ArrayList());
        // The first offer's images are emptied through the list's own item. Because row builds a
        // new view, the image is hidden at once.
        assertEquals(View.INVISIBLE, row(a, android.R.id.list, 0).findViewById(R.id.offerEntry_image).getVisibility());

        tap(a, android.R.id.list, 1);
        assertTrue(content(a) instanceof OfferFragment);
        // Row 1 opens the offer with id 1002, which is written into the activity's intent.
        assertEquals(1002, a.getIntent().getIntExtra("offerId", 0));
    }

    @Test
    public void menuOverBlurredScreen() {
        AppActivity a = start();
        // Waits for the offers to load so the menu opens over a filled list.
        rows(a, android.R.id.list, 1);
        menu(a, R.id.menue);
        assertTrue(content(a) instanceof MenueFragment);
        assertEquals("Menu", title(a));
        // assertSame checks that the menu's background is the very bitmap held in
        // blurredBackground.
        assertSame(a.blurredBackground, ((BitmapDrawable) content(a).getView().getBackground()).getBitmap());
        button(a, R.id.menueFashion);
        assertTrue(content(a) instanceof FilteredOfferListingFragment);
        assertEquals("Fashion", title(a));
        assertEquals(Arrays.asList("Fashion"), rows(a, android.R.id.list, 1));
        a.onBackPressed();
        menu(a, R.id.menue);
        button(a, R.id.menuePark);
        assertTrue(content(a) instanceof CarFinderFragment);
        a.onBackPressed();
        menu(a, R.id.menue);
        button(a, R.id.menueBrand);
        // The brand button removes the content fragment and switches the pager to page 0 instead
        // of opening a new screen.
        assertNull(content(a));
        assertEquals(0, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Brands", title(a));
    }

    @Test
    public void favouritesListedOpenedAndMapped() {
        // Favourites are stored before the screen starts, so the listing reads them on first load.
        DatabaseHandler.getInstance().addFavorite(101);
        DatabaseHandler.getInstance().addFavorite(103);
        AppActivity a = start();
        menu(a, R.id.menue);
        button(a, R.id.menueFav);
        assertTrue(content(a) instanceof FavoriteListingFragment);
        assertEquals("Favourites", title(a));
        assertEquals(Arrays.asList("Alpha Mode", "Delta Sport"), rows(a, android.R.id.list, 2));
        assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.map).isEnabled());
        menu(a, R.id.map);
        assertEquals(GoogleMapActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The map receives the two favourite shops.
        assertEquals(2, ApplicationData.getInstance().getAddresses().size());
        tap(a, android.R.id.list, 1);
        assertTrue(content(a) instanceof AddressFragment);
        // Row 1 is Delta Sport, with id 103.
        assertEquals(103, a.getIntent().getIntExtra("addressId", 0));
    }

    @Test
    public void servicesPlacesFaqAndSettings() {
        AppActivity a = start();
        menu(a, R.id.menue);
        button(a, R.id.menueService);
        assertTrue(content(a) instanceof ServiceCategoryFragment);
        assertEquals("Service", title(a));
        assertEquals(Arrays.asList("Food & drink", "Information", "Parking", "FAQ - Questions and answers", "Settings"),
                rows(a, android.R.id.list, 5));
        // Row 2 is Parking, which lists its places as shop rows.
        tap(a, android.R.id.list, 2);
        assertTrue(content(a) instanceof ServiceAddressFragment);
        assertEquals("Parking", title(a));
        assertEquals(Arrays.asList("Parkhaus Nord"), rows(a, android.R.id.list, 1));
        a.onBackPressed();
        tap(a, android.R.id.list, 3);
        assertTrue(content(a) instanceof FaqFragment);
        assertEquals("FAQ - Questions and answers", title(a));
        // The FAQ rows come from the answers that prepare stored, read through their question
        // views.
        assertEquals(Arrays.asList("Where can I park?", "When are the shops open?"), rows(a, R.id.listViewFaq, 2));
        a.onBackPressed();
        tap(a, android.R.id.list, 4);
        // Settings opens SettingsActivity rather than a fragment, so the started activity is
        // checked.
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
