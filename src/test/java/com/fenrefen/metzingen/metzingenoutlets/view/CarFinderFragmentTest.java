/*
 * Opens the car finder the way a user does, through AppActivity's menu, and checks its behaviour.
 * The tests cover the map set-up, the camera jump on the first GPS fix, storing and clearing the
 * parked-car location in the "settings.xml" preferences, the car marker, the navigation intent,
 * and the switch to CameraActivity when the accelerometer reports the phone held sideways. setUp
 * registers an accelerometer so the screen has one to listen to. openCarFinder must run before
 * fix() or settings(), because both use the activity it creates.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.*;
import android.content.*;
import android.hardware.*;
import android.location.*;
import android.widget.*;
import com.fenrefen.metzingen.metzingenoutlets.*;
import com.fenrefen.metzingen.metzingenoutlets.activity.*;
import com.fenrefen.metzingen.metzingenoutlets.ar.*;
import com.fenrefen.metzingen.metzingenoutlets.model.Address;
import com.fenrefen.metzingen.metzingenoutlets.util.*;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J11: the car finder, opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class CarFinderFragmentTest {
    /**
     * Kept so the first test can take the activity through pause, save, stop and destroy at the
     * end.
     */
    private org.robolectric.android.controller.ActivityController<AppActivity> controller;
    private AppActivity activity;
    private GoogleMap map;
    private ToggleButton park;
    private SensorManager sensors;

    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.freshDatabase();
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's SensorManager starts with no sensors. Adding one lets getDefaultSensor
        // return an accelerometer, and the sensor events below reach the listeners.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** Main screen, menu item "menu", then the car finder button, as the user goes. */
    private void openCarFinder() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("defaultTab", "offers");
        controller = Robolectric.buildActivity(AppActivity.class, start).setup();
        activity = controller.get();
        // clickMenuItem returns false when the item is not found or not handled, so a missing menu
        // entry fails here.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menue));
        activity.findViewById(R.id.menuePark).performClick();
        // The fragment is looked up by its "CarFinder" tag, and the map by id in its child
        // fragment manager.
        CarFinderFragment fragment = (CarFinderFragment) activity.getFragmentManager().findFragmentByTag("CarFinder");
        map = ((MapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        park = (ToggleButton) activity.findViewById(R.id.parkButton);
    }

    /** A fix from the phone's GPS, through its LocationManager. */
    private void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // Delivers the fix to the location listeners registered with the GPS provider. Idling then
        // runs the main-thread work that this posts.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private SharedPreferences settings() {
        // Mode 0 is Context.MODE_PRIVATE. The park location is read back from this file as floats.
        return activity.getSharedPreferences("settings.xml", 0);
    }

    @Test
    public void parkHereMarksTheCarAndNavigatesOrShowsItInTheCamera() {
        openCarFinder();
        TextView title = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.customTitle);
        assertEquals(activity.getString(R.string.title_car_finder), title.getText().toString());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertTrue(map.isMyLocationEnabled());
        // Before any fix the camera is at zoom 10.
        assertEquals(10f, map.getCamera().zoom, 0f);

        // Worked example: the first fix at 48.49 centres the camera at zoom 17. The second fix at
        // 48.50 leaves the camera where it is but becomes the position that is stored.
        fix(48.49, 9.21);
        assertEquals(48.49, map.getCamera().target.latitude, 1e-9);
        assertEquals(17f, map.getCamera().zoom, 0f);
        fix(48.50, 9.22);
        assertEquals("later fixes leave the camera", 48.49, map.getCamera().target.latitude, 1e-9);

        park.performClick();
        assertTrue(park.isChecked());
        // Compared with tolerance 0 against float literals, because the location is stored as
        // floats.
        assertEquals(48.50f, settings().getFloat("parkLocLat", 0), 0f);
        assertEquals(9.22f, settings().getFloat("parkLocLon", 0), 0f);
        List<Marker> markers = map.getMarkers();
        assertEquals(1, markers.size());
        assertEquals(activity.getString(R.string.my_car), markers.get(0).getTitle());
        assertTrue(markers.get(0).isInfoWindowShown());

        // The info-window listener is called directly. The dialog's item at index 1 is the
        // navigation entry.
        map.getOnInfoWindowClickListener().onInfoWindowClick(markers.get(0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.start_navigation), shadowOf(dialog).getItems()[1].toString());
        shadowOf(dialog).clickOnItem(1);
        // Built from the stored floats widened to double. 48.50f widens to exactly 48.5, while
        // 9.22f widens to 9.220000267028809, so the URI carries the float precision.
        assertEquals("google.navigation:q=" + (double) 48.50f + "," + (double) 9.22f,
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Turned sideways: the accelerometer's X reading settles above the landscape threshold.
        for (int i = 0; i < 3; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[] {9.8f, 0f, 0f}).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
        }
        // The first address in ApplicationData is the car, named with the my_car string and
        // carrying the stored latitude.
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Address car = (Address) ApplicationData.getInstance().getAddresses().get(0);
        assertEquals(activity.getString(R.string.my_car), car.getName());
        assertEquals(48.50f, car.getCoord().getLat(), 0f);

        // in the camera the main screen is stopped with its state saved, and the system may end it
        controller.pause().saveInstanceState(new android.os.Bundle()).stop().destroy();
    }

    /** The park location: no fix turns the toggle off, a stored one checks it, turning it off clears it. */
    @Test
    public void parkLocationNeedsAFixAndIsClearedWhenTurnedOff() {
        // With no fix yet, pressing the toggle leaves it unchecked, shows the no-location toast,
        // and stores no key and no marker.
        openCarFinder();
        park.performClick();
        assertFalse(park.isChecked());
        assertEquals(activity.getString(R.string.currently_nolocation), ShadowToast.getTextOfLatestToast());
        assertFalse(settings().contains("parkLocLat"));
        assertTrue(map.getMarkers().isEmpty());

        // Stored directly, then a fresh activity is opened. It reads the stored location back and
        // starts with the toggle checked and one marker.
        ApplicationData.getInstance().setParkLocation(activity, new LatLng(48.5, 9.2));
        openCarFinder();
        assertTrue("a stored car checks the toggle", park.isChecked());
        assertEquals(1, map.getMarkers().size());
        // Turning the toggle off removes both keys and the marker.
        park.performClick();
        assertFalse(settings().contains("parkLocLat") || settings().contains("parkLocLon"));
        assertTrue(map.getMarkers().isEmpty());

        // android.R.id.home is the action bar's up item.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertNull("up leaves the car finder", activity.getFragmentManager().findFragmentByTag("CarFinder"));
    }
}
