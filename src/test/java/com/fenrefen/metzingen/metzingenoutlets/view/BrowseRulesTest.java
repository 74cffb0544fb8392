/*
 * Drives AppActivity under Robolectric through brand search, the offers request and its answers,
 * the no-connection screen with Retry, favourites, the services list and touches on the vertical
 * pager. Starting the activity and working its menus and lists is done by statically imported
 * helpers. The helpers here find views by their text, read the offers loader's request URL, and
 * switch the device network and the backend replies off and back on. setUp keeps the network that
 * was active at start so that online() and tearDown can put that same object back. Two tests catch
 * background work by redirecting the AsyncTask executor into a list, then run it on a plain thread
 * to record any exception.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.PagerAdapter;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.TestSupport;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;
import com.fenrefen.metzingen.metzingenoutlets.loader.OfferListLoader;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;
import com.fenrefen.metzingen.metzingenoutlets.util.VerticalViewPager;

import eu.erikw.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static com.fenrefen.metzingen.metzingenoutlets.view.BrowseJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules J3, J5, J9 and J10 rest on: brand search, the offers call and its answers, favourites, services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.NoPackageMonitor.class)
public class BrowseRulesTest {
    /**
     * Filled in setUp and never replaced, so online() restores the network that existed before any
     * test changed it.
     */
    private ConnectivityManager connectivity;
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        prepare();
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // offline() sets the active network to null, and this saved object is what online()
        // reinstates.
        network = connectivity.getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        // The default Locale is JVM-wide and outlives a single test, so it is reset to US here
        // along with the network and backend replies.
        online();
        Locale.setDefault(Locale.US);
    }

    /** No network: the device reports none and nothing answers. */
    void offline() {
        // A null active NetworkInfo is how ConnectivityManager reports no connection. The backend
        // is silenced as well, so the app sees neither a network nor a reply.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TestSupport.backendAnswers(false);
    }

    void online() {
        shadowOf(connectivity).setActiveNetworkInfo(network);
        TestSupport.backendAnswers(true);
    }

    /** The language as the settings screen stores it. */
    static void language(String lang) {
        Context c = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the stored language is already in place when the
        // test's next start() creates the activity.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString(c.getString(R.string.pref_key_language), lang).commit();
    }

    /**
     * Returns the first attached fragment whose class is exactly OfferListFragment (the ==
     * comparison rejects subclasses), or null if there is none.
     */
    static OfferListFragment offersPage(AppActivity a) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f.getClass() == OfferListFragment.class) return (OfferListFragment) f;
        }
        return null;
    }

    static String url(OfferListFragment f) {
        // Takes the loader registered under id -1. The cast passes through Loader<?> so it can
        // reach OfferListLoader, and a missing loader fails with a NullPointerException on
        // getRequestUrl.
        return ((OfferListLoader) (android.content.Loader<?>) f.getLoaderManager().getLoader(-1)).getRequestUrl();
    }

    /**
     * Depth-first search returning the first TextView, Buttons included, whose whole text equals
     * the string. contentEquals compares CharSequence content, so styled text also matches.
     * Returns null when nothing matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // The loop condition repeats the instanceof check, so a leaf view never enters the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static boolean shows(AppActivity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        // isShown is false if this view or any ancestor is not visible, so text in a hidden layout
        // does not count as shown.
        return v != null && v.isShown();
    }

    /** Loads a screen while the backend does not answer, until it shows the connection failure. */
    static void loadWithoutBackend(AppActivity a, Class<?> screen, String title) {
        // The finally block turns replies back on even when the assertion fails, so a timeout does
        // not leave a silent backend for the caller's next steps.
        TestSupport.backendAnswers(false);
        try {
            a.loadFragment(screen.getName(), title);
            assertTrue(TestSupport.idleUntil(() -> shows(a, "No connection to the internet.")));
        } finally {
            TestSupport.backendAnswers(true);
        }
    }

    /**
     * Sets the search text, then waits until the grid holds the expected number of entries. The
     * query is the assertion message, so a timeout names it.
     */
    static void type(AppActivity a, String text, int expected) {
        GridView grid = a.findViewById(R.id.gridsearch);
        ((AutoCompleteTextView) a.findViewById(R.id.inputSearch)).setText(text);
        assertTrue(text, TestSupport.idleUntil(() -> grid.getCount() == expected));
    }

    @Test
    public void brandSearchFilter() {
        AppActivity a = start();
        page(a, 0);
        menu(a, R.id.search);
        GridView grid = a.findViewById(R.id.gridsearch);
        type(a, "MODE", 1);
        assertEquals(Arrays.asList("Alpha Mode"), titles(grid));
        type(a, "r", 3);
        assertEquals(Arrays.asList("Bergwerk", "Cordula", "Delta Sport"), titles(grid));
        // No brand contains "xyz". Only the count is checked, because an empty grid has no titles
        // to compare.
        type(a, "xyz", 0);
        type(a, "", 4);
        assertEquals(Arrays.asList("Alpha Mode", "Bergwerk", "Cordula", "Delta Sport"), titles(grid));

        // to a brand and back: the first tap on search shows the field again
        type(a, "berg", 1);
        // Position 0 is the one brand left after "berg", Bergwerk. Back returns to the search
        // screen that was open before.
        tap(a, R.id.gridsearch, 0);
        a.onBackPressed();
        menu(a, R.id.search);
        assertEquals(View.VISIBLE, a.findViewById(R.id.inputSearch).getVisibility());
    }

    /**
     * Joins the short descriptions of the first n rows, each followed by '|'. A contains check
     * that ends in '|' therefore matches a whole description and not just its beginning.
     */
    static String shortTexts(AppActivity a, int n) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < n; i++) {
            texts.append(((TextView) row(a, android.R.id.list, i).findViewById(R.id.offerEntry_shortDescription)).getText()).append('|');
        }
        return texts.toString();
    }

    @Test
    public void offersUrlCarriesPushIdsAndDropsDeleted() throws Exception {
        AppActivity a = start();
        OfferListFragment offers = offersPage(a);
        // The first answer gives eight rows, and the entry whose text is "Expired" is not among
        // them.
        assertEquals(8, rows(a, android.R.id.list, 8).size());
        assertEquals("http://backend.example/app/offers/json/en", url(offers));
        assertFalse("deleted offer", shortTexts(a, 8).contains("Expired"));
        // offers pushed to the device: a region offer (type 1), a service offer (4), a store welcome (6)
        push(1006);
        push(1007);
        push(1009);
        // A finished reload puts a new adapter on the list, so comparing against this reference
        // shows that the update has completed.
        ListAdapter before = offers.getListAdapter();
        menu(a, R.id.update);
        assertTrue(TestSupport.idleUntil(() -> offers.getListAdapter() != before));
        // Worked example: the pushed ids 1006 and 1007 are joined by a comma after the language
        // segment, and 1009, the store welcome, is left out. The list then grows from 8 to 10
        // rows.
        assertEquals("http://backend.example/app/offers/json/en/1006,1007", url(offers));
        assertEquals(10, rows(a, android.R.id.list, 10).size());
        String texts = shortTexts(a, 10);
        assertTrue(texts, texts.contains("Running shoes -30 %|") && texts.contains("Free coffee|"));
        assertFalse(texts.contains("Welcome to Alpha Mode") || texts.contains("Expired"));

        // a pull on the list loads it again and ends the refresh
        PullToRefreshListView list = a.findViewById(android.R.id.list);
        ListAdapter shown = offers.getListAdapter();
        long t = SystemClock.uptimeMillis();
        // A down at y=10, a move to y=300 and an up at y=400, 100 ms apart, make a downward pull
        // starting at the top of the list.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
        // Refreshing is already true on release. It is false again once the reloaded adapter has
        // replaced the one shown.
        assertTrue(list.isRefreshing());
        assertTrue(TestSupport.idleUntil(() -> offers.getListAdapter() != shown));
        assertFalse(list.isRefreshing());
    }

    @Test
    public void emptyAnswerShowsNoOffers() {
        language("it"); // the fashion offers have no Italian text
        AppActivity a = start();
        menu(a, R.id.menue);
        button(a, R.id.menueFashion);
        assertTrue(TestSupport.idleUntil(() -> shows(a, "There are no offers at the moment.")));
    }

    /** No network, or a network on which the backend does not answer: the offers page, the fashion offers, the favourites. */
    @Test
    public void offlineOrUnreachableOffersThenRetry() throws InterruptedException {
        // First pass: no network at all. Second pass: a network whose backend does not reply. Both
        // must show the same message, and Retry must then load the eight offers.
        for (boolean networkUp : new boolean[] {false, true}) {
            if (networkUp) TestSupport.backendAnswers(false); else offline();
            AppActivity a = start();
            assertTrue(TestSupport.idleUntil(() -> shows(a, "No connection to the internet.")));
            online();
            ((Button) find(a.getWindow().getDecorView(), "Retry")).performClick();
            assertEquals(8, rows(a, android.R.id.list, 8).size());
            assertFalse(shows(a, "No connection to the internet."));
        }
        TestSupport.backendAnswers(false);
        AppActivity a = start();
        menu(a, R.id.menue);
        button(a, R.id.menueFashion);
        assertTrue(TestSupport.idleUntil(() -> shows(a, "No connection to the internet.")));
        online();
        ((Button) find(a.getWindow().getDecorView(), "Retry")).performClick();
        assertEquals(Arrays.asList("Fashion"), rows(a, android.R.id.list, 1));

        // the favourites, as the backend does not answer: no crash in the background
        DatabaseHandler.getInstance().addFavorite(101);
        TestSupport.backendAnswers(false);
        List<Runnable> background = new ArrayList<>();
        // The paused AsyncTask shadow hands each task to this executor, so the screen's background
        // work is collected here instead of being run.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        menu(a, R.id.menue);
        button(a, R.id.menueFav);
        // One second of main-looper time lets the screen lay out before any background work has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the screen is drawn before the answer
        // Puts the normal executor back, so the AsyncTasks started later, for example by Retry,
        // run as usual.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        List<Throwable> crashes = new ArrayList<>();
        // On their own thread, the collected tasks run while the backend is still silent. Any
        // exception they throw reaches the uncaught handler and is recorded instead of ending the
        // test thread.
        Thread task = new Thread(() -> background.forEach(Runnable::run));
        task.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        task.start();
        task.join();
        assertEquals(Arrays.asList(), crashes);
        assertTrue(TestSupport.idleUntil(() -> shows(a, "No connection to the internet.")));
        online();
        ((Button) find(a.getWindow().getDecorView(), "Retry")).performClick();
        // Once online, Retry lists favourite 101, whose title is Alpha Mode.
        assertEquals(Arrays.asList("Alpha Mode"), rows(a, android.R.id.list, 1));
    }

    @Test
    public void favouritesUrlAndChangesOnReturn() {
        // With no favourites stored, the screen shows the empty message and the map item in the
        // options menu is disabled.
        AppActivity none = start();
        menu(none, R.id.menue);
        button(none, R.id.menueFav);
        assertTrue(shows(none, "You have no favourites yet."));
        assertFalse(shadowOf(none).getOptionsMenu().findItem(R.id.map).isEnabled());

        // The three ids produce three rows, in the order Alpha Mode, Delta Sport, Parkhaus Nord.
        for (int id : new int[]{101, 103, 301}) DatabaseHandler.getInstance().addFavorite(id);
        AppActivity a = start();
        menu(a, R.id.menue);
        button(a, R.id.menueFav);
        assertEquals(Arrays.asList("Alpha Mode", "Delta Sport", "Parkhaus Nord"), rows(a, android.R.id.list, 3));
        assertFalse(shows(a, "You have no favourites yet."));
        // Row 1 (zero-based) is Delta Sport, as the title check below confirms.
        tap(a, android.R.id.list, 1);
        assertTrue(TestSupport.idleUntil(() -> "Delta Sport".equals(title(a))));
        button(a, R.id.imageLike); // the heart: no longer a favourite
        a.onBackPressed();
        // The list reflects the removed favourite on return without a manual reload: three rows
        // become two.
        assertEquals(Arrays.asList("Alpha Mode", "Parkhaus Nord"), rows(a, android.R.id.list, 2));
    }

    @Test
    public void servicesListInTheLanguageWithTwoExtraEntries() {
        language("de");
        AppActivity a = start();
        menu(a, R.id.menue);
        button(a, R.id.menueService);
        assertEquals(Arrays.asList("Gastronomie", "Information", "Parken", "FAQ - Questions and answers", "Settings"),
                rows(a, android.R.id.list, 5));
        tap(a, android.R.id.list, 3);
        assertEquals(Arrays.asList("Wo kann ich parken?", "Wann haben die Geschäfte geöffnet?"), rows(a, R.id.listViewFaq, 2));
    }

    /** A touch on a page of the vertical pager reaches the page where the finger is. */
    @Test
    public void verticalPagerPageGetsTheTouchWhereItIs() {
        // A plain Activity hosts the pager, so no app screen takes part in the touch.
        android.app.Activity screen = Robolectric.setupActivity(android.app.Activity.class);
        VerticalViewPager pager = new VerticalViewPager(screen);
        View page = new View(pager.getContext());
        // Index 0 and 1 receive the x and y of the event as the page's own listener sees it.
        float[] seen = new float[2];
        page.setOnTouchListener((v, e) -> { seen[0] = e.getX(); seen[1] = e.getY(); return true; });
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 1; }
            public boolean isViewFromObject(View v, Object o) { return v == o; }
            // The page is added to the container here. isViewFromObject then matches it against
            // the same object returned.
            public Object instantiateItem(ViewGroup c, int i) { c.addView(page); return page; }
        });
        // The pager is laid out at 200 by 200, so the touch at (20, 150) falls inside it.
        screen.setContentView(pager, new ViewGroup.LayoutParams(200, 200));
        // Idling runs the layout pass, which gives the page its bounds before the touch is sent.
        shadowOf(Looper.getMainLooper()).idle();
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 150, 0));
        // The page must receive the coordinates exactly as sent, with tolerance 0: x stays 20 and
        // y stays 150.
        assertArrayEquals(new float[] {20, 150}, seen, 0);
    }
}
