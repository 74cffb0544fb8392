/*
 * Robolectric tests of the map screen. open puts the given addresses into ApplicationData and
 * builds GoogleMapActivity with a "title" extra. It can also set a theme before setup. map reaches
 * the GoogleMap through the MapFragment with id map. The first test checks markers, camera bounds,
 * the route choice and markers restored after recreation. The second checks a single address: its
 * zoom, its open info window, the title fallback and the navigation choice. tearDown clears the
 * shared address list, so no test sees another test's addresses.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.app.*;
import android.content.*;
import com.fenrefen.metzingen.metzingenoutlets.*;
import com.fenrefen.metzingen.metzingenoutlets.geo.*;
import com.fenrefen.metzingen.metzingenoutlets.model.*;
import com.fenrefen.metzingen.metzingenoutlets.util.*;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J12: the map screen, with the addresses handed over in ApplicationData as the lists do. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapActivityTest {
    /**
     * OUTLET lies south-west of SHOP on both axes (48.537 < 48.540, 9.283 < 9.290). The expected
     * bounds therefore take OUTLET's latitude for the south-west corner and SHOP's longitude for
     * the north-east one.
     */
    private static final Address OUTLET = new Address(1, "Outlet A", new Coordinate(48.537f, 9.283f));
    private static final Address SHOP = new Address(2, "Shop B", new Coordinate(48.540f, 9.290f));

    @After
    public void tearDown() {
        ApplicationData.getInstance().setAddresses(null);
    }

    private static ActivityController<GoogleMapActivity> open(String title, Address... addresses) {
        return open(0, title, addresses);
    }

    private static ActivityController<GoogleMapActivity> open(int theme, String title, Address... addresses) {
        // The addresses are handed over as a new ArrayList rather than the fixed-size view that
        // Arrays.asList returns.
        ApplicationData.getInstance().setAddresses(new ArrayList<Address>(Arrays.asList(addresses)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleMapActivity.class).putExtra("title", title);
        ActivityController<GoogleMapActivity> controller = Robolectric.buildActivity(GoogleMapActivity.class, intent);
        // The theme is set on the activity before setup, so it is in place when onCreate inflates
        // the views. A value of 0 keeps the manifest theme.
        if (theme != 0) {
            controller.get().setTheme(theme);
        }
        return controller.setup();
    }

    private static GoogleMap map(GoogleMapActivity activity) {
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void showsEveryAddressAndOffersRouteAndNavigation() {
        ActivityController<GoogleMapActivity> controller = open("Shoes", OUTLET, SHOP);
        GoogleMapActivity activity = controller.get();
        assertEquals("Shoes", activity.getTitle().toString());
        List<Marker> markers = map(activity).getMarkers();
        assertEquals(2, markers.size());
        assertEquals("Shop B", markers.get(1).getTitle());
        // With two addresses no info window opens by itself, unlike the single-address case.
        assertFalse(markers.get(0).isInfoWindowShown());
        CameraUpdate camera = map(activity).getCamera();
        // The camera fits all markers with 50 px padding. South-west takes the smallest latitude
        // (OUTLET's 48.537) and north-east the largest longitude (SHOP's 9.290).
        assertEquals(50, camera.padding);
        assertEquals(48.537f, camera.bounds.southwest.latitude, 0);
        assertEquals(9.290f, camera.bounds.northeast.longitude, 0);

        // An info-window click opens the choice dialog; item 0 shows the route.
        map(activity).getOnInfoWindowClickListener().onInfoWindowClick(markers.get(0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.show_route), shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(0);
        // The coordinates are floats widened to double when the URI is built, so the expected
        // string uses (double) 48.537f. Its text carries float rounding digits rather than plain
        // 48.537.
        assertEquals("http://maps.google.com/maps?daddr=" + (double) 48.537f + "," + (double) 9.283f,
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Recreated (e.g. turned) after the shared list is gone: the markers come from the saved state.
        ApplicationData.getInstance().setAddresses(null);
        // recreate destroys the activity and builds it again with its saved instance state. The
        // shared list was cleared just before, so the two markers can only come from that saved
        // state.
        activity = controller.recreate().get();
        // Idling runs the work the new activity posted to the main looper before the markers are
        // counted.
        ShadowLooper.idleMainLooper();
        assertEquals(2, map(activity).getMarkers().size());
        assertEquals("Outlet A", map(activity).getMarkers().get(0).getTitle());
    }

    /** One address zooms to it and opens its info window; without a title the screen says "show on map". */
    @Test
    public void oneAddressIsZoomedToAndTheTitleFallsBack() {
        // an action bar without the platform title view (a toolbar one)
        GoogleMapActivity activity = open(android.R.style.Theme_Material_Light, null, SHOP).get();
        // A null title extra makes the screen fall back to the show_on_map string.
        assertEquals(activity.getString(R.string.show_on_map), activity.getTitle().toString());
        Marker marker = map(activity).getMarkers().get(0);
        assertTrue(marker.isInfoWindowShown());
        CameraUpdate camera = map(activity).getCamera();
        // A single address is centred at zoom 17 instead of being fitted to bounds.
        assertEquals(17f, camera.zoom, 0f);
        assertEquals(48.540f, camera.target.latitude, 0);

        map(activity).getOnInfoWindowClickListener().onInfoWindowClick(marker);
        // Item 1 starts turn-by-turn navigation through a google.navigation:q= URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("google.navigation:q=" + (double) 48.540f + "," + (double) 9.290f,
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
