/*
 * Robolectric tests for CameraActivity and the helpers it draws with. The activity tests put two
 * addresses into the ApplicationData singleton and enable the shadow GPS provider. They raise the
 * camera surface callbacks by hand and push location readings and accelerometer or magnetic-field
 * events. Labels are read back by drawing them onto a Canvas that records their text and x. They
 * cover the preview surviving a small surface, the position text, label distance and placement,
 * the compass warning, closing when upright, running with no addresses, and the GPS-settings
 * dialog with last known positions. Two tests call CameraLocationListener.isBetterLocation and
 * FloatingLabel directly, without running the activity.
 */
package com.fenrefen.metzingen.metzingenoutlets.ar;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.hardware.*;
import android.hardware.Camera;
import android.location.*;
import android.os.Bundle;
import android.provider.*;
import android.view.*;
import android.widget.*;
import com.fenrefen.metzingen.metzingenoutlets.*;
import com.fenrefen.metzingen.metzingenoutlets.geo.*;
import com.fenrefen.metzingen.metzingenoutlets.model.Address;
import com.fenrefen.metzingen.metzingenoutlets.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import org.robolectric.util.*;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J13: the AR camera, and its rules (isBetterLocation, bearing and label placement). */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    // Seen from HERE, NORTH lies due north (1.1 km) and EAST due east (0.7 km).
    private static final Coordinate HERE = new Coordinate(48.50f, 9.20f);
    private static final Address NORTH = new Address(1, "North", new Coordinate(48.51f, 9.20f));
    private static final Address EAST = new Address(2, "East", new Coordinate(48.50f, 9.21f));
    /**
     * Shared by setUp and the sense helper; locations is the manager whose shadow receives
     * simulated and last known positions.
     */
    private SensorManager sensors;
    private LocationManager locations;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensor types are added so getDefaultSensor in sense returns a sensor for
        // accelerometer and compass readings alike.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fixed-size list from Arrays.asList is copied into a resizable ArrayList, in the
        // order North, East that later label lookups rely on.
        ApplicationData.getInstance().setAddresses(new ArrayList<Address>(Arrays.asList(NORTH, EAST)));
    }

    @After
    public void tearDown() {
        // ApplicationData is a process-wide singleton, so clearing it keeps this test's addresses
        // out of the next test.
        ApplicationData.getInstance().setAddresses(null);
    }

    /**
     * Longitude is always HERE's; only latitude, timestamp and accuracy vary between the readings
     * the tests build.
     */
    private static Location fix(String provider, float lat, long time, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(HERE.getLon());
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    private void sense(int type, int accuracy, float... values) {
        // The event goes only to listeners registered for this sensor, so an accelerometer reading
        // is never taken for a compass reading.
        Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setAccuracy(accuracy).build(), sensor);
    }

    private void compass(int accuracy) {
        // Flat, with magnetic north along the device's x axis: it faces west.
        sense(Sensor.TYPE_MAGNETIC_FIELD, accuracy, 30f, 0f, -40f);
    }

    /** The text of a drawn label and the x it is drawn at. */
    private static Object[] drawn(FloatingLabel label) {
        // seen stays {null, null} if drawLabel draws no text, and holds the last drawText call if
        // it draws several; only text and x are kept.
        final Object[] seen = new Object[2];
        label.drawLabel(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                seen[0] = text;
                seen[1] = x;
            }
        }, new Paint());
        return seen;
    }

    @Test
    public void labelsFollowPositionAndCompassAndUprightCloses() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraView cameraView = (CameraView) ((ViewGroup) activity.findViewById(R.id.camera_preview)).getChildAt(0);
        // Robolectric creates no real surface, so each registered callback is told by hand that
        // the surface exists, which gets the camera preview running.
        for (SurfaceHolder.Callback callback : shadowOf(cameraView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(cameraView.getHolder());
        }
        // The camera is read from CameraView's private field by reflection.
        Camera camera = ReflectionHelpers.getField(cameraView, "camera");
        assertTrue("the preview runs", shadowOf(camera).isPreviewing());
        Surface surface = new Surface(new SurfaceTexture(0));
        // A dynamic proxy whose getSurface returns a real Surface and whose other methods return
        // null; it replaces CameraView's private holder so surfaceChanged at 100 by 100 pixels has
        // a surface to use.
        SurfaceHolder holder = (SurfaceHolder) java.lang.reflect.Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
        ReflectionHelpers.setField(cameraView, "holder", holder);
        cameraView.surfaceChanged(holder, PixelFormat.RGBA_8888, 100, 100);
        assertTrue("a surface smaller than every preview size keeps the preview", shadowOf(camera).isPreviewing());
        List<FloatingLabel> labels = ((FloatingTextView) activity.findViewById(R.id.floatingText)).getLabels();
        assertEquals(2, labels.size());

        // A GPS reading at HERE, timestamped now with 10 m accuracy; idling the main looper lets
        // the posted location callback run before the views are read.
        shadowOf(locations).simulateLocation(fix("gps", HERE.getLat(), System.currentTimeMillis(), 10f));
        ShadowLooper.idleMainLooper();
        // The expected text uses the floats widened to double: 48.5f prints as 48.5, but 9.2f
        // widened prints as 9.199999809265137.
        assertEquals("location: " + (double) HERE.getLat() + "," + (double) HERE.getLon() + "(1)",
                ((TextView) activity.findViewById(R.id.currentPositionText)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.locatingContainer).getVisibility());
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Label order is not assumed, so North is found by name.
        FloatingLabel north = labels.get(labels.get(0).getName().equals("North") ? 0 : 1);
        // 0.01 degree of latitude is about 1112 m at 111.2 km per degree; the pattern accepts 1110
        // to 1119 m to allow for float rounding of the coordinates.
        assertTrue(drawn(north)[0].toString().matches("North \\(111[0-9]m\\)"));

        // Gravity along z: the device lies flat, screen up.
        sense(Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 0f, 0f, 9.81f);
        compass(SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        float heading = 270f + activity.getMagneticDeclination();
        // North's bearing 0 is taken as 360, so with zero declination x = (360 − 270 + 90) × width
        // / 180 = width, the right edge; the int cast truncates and the 1-pixel tolerance covers
        // that.
        assertEquals("facing west, north is on the right", (int) ((360f - heading + 90) * width / 180f),
                (Float) drawn(north)[1], 1f);

        View warning = activity.findViewById(R.id.warningContainer);
        // An unreliable reading raises the warning, and the reliable reading right after does not
        // hide it at once.
        compass(SensorManager.SENSOR_STATUS_UNRELIABLE);
        compass(SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        assertEquals("the warning shows at least 3 s", View.VISIBLE, warning.getVisibility());
        // Each check resends a reliable compass reading, so the warning can hide once its minimum
        // time is over; idleUntil must report success.
        assertTrue(TestSupport.idleUntil(() -> {
            compass(SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
            return warning.getVisibility() == View.INVISIBLE;
        }));

        assertFalse("lying flat keeps it open", activity.isFinishing());
        // Gravity along y: the device is held upright.
        sense(Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 0f, 9.81f, 0f);
        assertTrue("held upright, the screen closes", activity.isFinishing());
    }

    @Test
    public void withoutAddressesFixCompassAndLeavingKeepWorking() {
        // Cleared before the activity is built, so it starts with no addresses at all.
        ApplicationData.getInstance().setAddresses(null);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        shadowOf(locations).simulateLocation(fix("gps", HERE.getLat(), System.currentTimeMillis(), 10f));
        sense(Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 0f, 0f, 9.81f);
        compass(SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        // Pause, state saving and stop must run with no addresses without throwing, and no labels
        // are built.
        controller.pause().saveInstanceState(new Bundle()).stop();
        assertEquals(0, ((FloatingTextView) controller.get().findViewById(R.id.floatingText)).getLabels().size());
    }

    /** Without GPS: the dialog leads to the location settings, the newer last fix is used, addresses survive. */
    @Test
    public void withoutGpsAskForSettingsUseLastFixAndKeepAddresses() {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        long now = System.currentTimeMillis();
        // The gps position (latitude 1, 5 m) is 600 s old and the network one (HERE, 50 m) is 599
        // s old; the text starting with HERE's latitude shows the newer one wins despite worse
        // accuracy.
        shadowOf(locations).setLastKnownLocation("gps", fix("gps", 1f, now - 600000, 5f));
        shadowOf(locations).setLastKnownLocation("network", fix("network", HERE.getLat(), now - 599000, 50f));
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        assertTrue(((TextView) activity.findViewById(R.id.currentPositionText)).getText().toString()
                .startsWith("location: " + (double) HERE.getLat()));
        // Without GPS the labels view stays invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.floatingText).getVisibility());
        // A non-cancelable dialog is not closed by back or an outside tap, only by its buttons.
        assertFalse(((DialogFragment) activity.getFragmentManager().findFragmentByTag("enable_gps_dialog")).isCancelable());
        // The positive button starts the location-source settings; idling runs the click's posted
        // work first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        ApplicationData.getInstance().setAddresses(null);
        // With the singleton emptied, the recreated activity still has East as its second label
        // with the same longitude, so its labels do not depend on ApplicationData after
        // recreation.
        List<FloatingLabel> labels = ((FloatingTextView) controller.recreate().get().findViewById(R.id.floatingText)).getLabels();
        assertEquals("East", labels.get(1).getName());
        assertEquals(EAST.getCoord().getLon(), labels.get(1).getCoord().getLon(), 0f);
    }

    @Test
    public void isBetterLocationWeighsAgeAccuracyAndProvider() {
        // The activity is only built, not created, because isBetterLocation is called directly and
        // needs no lifecycle.
        CameraLocationListener listener = new CameraLocationListener(Robolectric.buildActivity(CameraActivity.class).get());
        // Reference position: time 1,000,000 ms, accuracy 20 m, GPS.
        Location current = fix("gps", 48.5f, 1_000_000, 20f);
        assertTrue(listener.isBetterLocation(current, null));
        // Two minutes is 120,000 ms. 1,120,001 is 1 ms past that and wins even at 900 m from
        // another provider. 879,999 is 1 ms past it the other way and loses even at 1 m.
        assertTrue("> 2 min newer", listener.isBetterLocation(fix("network", 0, 1_120_001, 900f), current));
        assertFalse("> 2 min older", listener.isBetterLocation(fix("gps", 0, 879_999, 1f), current));
        // Exactly 120,000 ms newer is not enough on its own, so accuracy decides, and 280 m worse
        // loses.
        assertFalse("exactly 2 min newer, much worse", listener.isBetterLocation(fix("gps", 0, 1_120_000, 300f), current));
        // 60 s older but 10 m better wins.
        assertTrue("more accurate, older", listener.isBetterLocation(fix("gps", 0, 940_000, 10f), current));
        // 0.9 m worse and 1 ms newer wins; the same accuracy and 1 ms older loses.
        assertTrue("newer, under 1 m worse", listener.isBetterLocation(fix("network", 0, 1_000_001, 20.9f), current));
        assertFalse("older, as accurate", listener.isBetterLocation(fix("gps", 0, 999_999, 20f), current));
        // 200 m worse (220 against 20) still wins when newer and from the same provider. It loses
        // from another provider, and 201 m worse loses outright.
        assertTrue("newer, 200 m worse, same provider", listener.isBetterLocation(fix("gps", 0, 1_000_001, 220f), current));
        assertFalse("other provider", listener.isBetterLocation(fix("network", 0, 1_000_001, 220f), current));
        assertFalse("newer, 201 m worse", listener.isBetterLocation(fix("gps", 0, 1_000_001, 221f), current));
    }

    @Test
    public void bearingAndLabelPlacement() {
        // A 0.01-degree step along one axis gives the four compass bearings, each within 0.001
        // degree.
        assertEquals(0f, FloatingLabel.bearingBetween(HERE, NORTH.getCoord()), 1e-3f);
        assertEquals(90f, FloatingLabel.bearingBetween(HERE, EAST.getCoord()), 1e-3f);
        assertEquals(180f, FloatingLabel.bearingBetween(NORTH.getCoord(), HERE), 1e-3f);
        assertEquals(270f, FloatingLabel.bearingBetween(EAST.getCoord(), HERE), 1e-3f);

        // The second argument is the width used for x. The expected values fit x = (bearing −
        // heading + 90) × 1000 / 180 with East's bearing of 90. Heading 45 gives 135 × 1000 / 180
        // = 750, and heading 270 gives −500, off-screen left.
        FloatingLabel east = new FloatingLabel(EAST, 1000);
        // Before any position is set the label draws no text, so seen stays null.
        assertNull("no label before the first fix", drawn(east)[0]);
        east.setLocation(HERE);
        // Heading -> x: facing north it is at the right edge, facing it in the middle, then left edge, then behind.
        float[][] placements = {{0, 1000}, {45, 750}, {90, 500}, {180, 0}, {270, -500}};
        for (float[] placement : placements) {
            east.setHeading(placement[0]);
            assertEquals("heading " + placement[0], placement[1], (Float) drawn(east)[1], 1f);
        }
    }
}
