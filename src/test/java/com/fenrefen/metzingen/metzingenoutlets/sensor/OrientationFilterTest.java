package com.fenrefen.metzingen.metzingenoutlets.sensor;

import android.hardware.*;
import android.view.Surface;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.*;

import static org.junit.Assert.*;

/** The orientation filter's thresholds and the compass's low-pass filter. */
@RunWith(RobolectricTestRunner.class)
public class OrientationFilterTest {
    private final List<Orientation> seen = new ArrayList<Orientation>();
    private final OrientationSensorListener2 filter = new OrientationSensorListener2(seen::add);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    private void tilt(int accuracy, float x, float y) {
        filter.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {x, y, 0f}).setAccuracy(accuracy).build());
    }

    private void tilt(float x, float y) {
        tilt(SensorManager.SENSOR_STATUS_ACCURACY_HIGH, x, y);
    }

    @Test
    public void orientationChangesOnlyPastTheThresholds() {
        // From the start value 4.5 each reading halves the gap: 9.8 gives 7.15, 8.475, then 9.14 (over 8.81).
        tilt(9.8f, 0f);
        tilt(SensorManager.SENSOR_STATUS_UNRELIABLE, 9.8f, 0f);
        tilt(9.8f, 0f);
        assertEquals("unreliable readings are skipped", Arrays.asList(), seen);
        tilt(9.8f, 0f);
        assertEquals(Arrays.asList(Orientation.LANDSCAPE), seen);
        tilt(9.8f, 0f);
        tilt(5f, 5f);
        assertEquals("told once; between 1.5 and 8.81 nothing changes", 1, seen.size());
        // X falls below 1.5 while Y climbs only to 4.7: portrait also needs Y over 5.
        tilt(0f, 5f);
        tilt(0f, 5f);
        tilt(0f, 5f);
        assertEquals(1, seen.size());
        tilt(0f, 9f);
        assertEquals(Arrays.asList(Orientation.LANDSCAPE, Orientation.PORTRAIT), seen);

        // Sideways the other way round (X negative) is never landscape, however large.
        for (int i = 0; i < 5; i++) {
            tilt(-9.8f, 0f);
        }
        assertEquals(2, seen.size());
    }

    @Test
    public void compassHeadingFollowsTheScreensTop() {
        final double[] azimuth = new double[1];
        OrientationSensorListener compass = new OrientationSensorListener(new CompassCallback() {
            public void onOrientationChanged(Orientation orientation) {}
            public void setAccurate(boolean accurate) {}
            public void setAzimuth(double value) { azimuth[0] = value; }
            public float getMagneticDeclination() { return 0f; }
        }, RuntimeEnvironment.getApplication());
        // Flat, magnetic north along the device's x axis: its top faces west.
        compass.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {0f, 0f, 9.81f}).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
        // Turned clockwise into landscape, the screen's top is the device's left side: south.
        Shadows.shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        compass.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
                .setValues(new float[] {30f, 0f, -40f}).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
        assertEquals(180, azimuth[0], 0.5);
    }

    @Test
    public void lowPassMovesAFifthOfTheWay() {
        float[] first = {1f, 2f};
        float[] state = OrientationSensorListener.lowPass(first, null);
        first[0] = 99f; // the platform reuses an event's array
        assertArrayEquals("no history: a copy of the input", new float[] {1f, 2f}, state, 0f);
        float[] history = {10f, -10f};
        assertSame(history, OrientationSensorListener.lowPass(new float[] {20f, 10f}, history));
        assertArrayEquals(new float[] {12f, -6f}, history, 1e-5f);
        try {
            OrientationSensorListener.lowPass(new float[] {1f}, history);
            fail("lengths differ");
        } catch (IllegalArgumentException expected) {
            // wanted
        }
    }
}
