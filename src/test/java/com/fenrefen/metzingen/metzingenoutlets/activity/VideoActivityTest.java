/*
 * Robolectric tests that build VideoActivity from an Intent carrying a video path, a start
 * position of 1500 and a play flag. They call the VideoView's prepared listener by hand and push
 * accelerometer readings through the shadow SensorManager. They check the full-screen window
 * without an action bar, the seek to the start position, paused or started playback, the play
 * button's visibility and looping. Gravity along x (sideways) or z (flat) keeps the activity open,
 * and gravity along y (upright) finishes it. Leaving through back and destroy leaves no sensor
 * listener registered.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.content.*;
import android.hardware.*;
import android.media.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.fenrefen.metzingen.metzingenoutlets.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J14: the full-screen video. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    private static final String PATH = "http://backend.example/videos/offer.mp4";
    private SensorManager sensors;

    @Before
    public void setUp() {
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The shadow SensorManager holds no sensors until one is added; without this,
        // getDefaultSensor in hold would return null.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * setup() runs the activity through create, start and resume, so its views exist when the
     * helper returns; the parameter becomes the "play" extra.
     */
    private ActivityController<VideoActivity> play(boolean play) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("path", PATH).putExtra("index", 1500).putExtra("play", play);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    /**
     * Sends one reading to every registered listener; 9.81 on one axis puts gravity along it, with
     * Android's device axes x across the screen, y along it and z out of it.
     */
    private void hold(float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, z}).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
    }

    @Test
    public void pausedAtIndexStartsOnTouchRepeatsAndClosesUpright() {
        VideoActivity activity = play(false).get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNull("no title bar", activity.getActionBar());
        VideoView video = (VideoView) activity.findViewById(R.id.offerVideo);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(PATH, shadow.getVideoURIString());

        // A real MediaPlayer is handed to the prepared callback, so the looping flag the activity
        // sets on it can be read back with isLooping below.
        MediaPlayer player = new MediaPlayer();
        shadow.getOnPreparedListener().onPrepared(player);
        // The shadow reports 1500 only if the activity seeked to the "index" extra while
        // preparing.
        assertEquals(1500, video.getCurrentPosition());
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        View playButton = activity.findViewById(R.id.playVideo);
        assertEquals(View.VISIBLE, playButton.getVisibility());
        assertTrue("it repeats", player.isLooping());

        // Only ACTION_DOWN is dispatched, so playback must start on the down event alone.
        long now = SystemClock.uptimeMillis();
        playButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0));
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        // Sideways comes first, then upright: only the second reading finishes the activity.
        hold(9.81f, 0f, 0f);
        assertFalse("sideways it plays on", activity.isFinishing());
        hold(0f, 9.81f, 0f);
        assertTrue("upright closes it", activity.isFinishing());
    }

    @Test
    public void withPlayItRunsWithoutTheButton() {
        VideoActivity activity = play(true).get();
        VideoView video = (VideoView) activity.findViewById(R.id.offerVideo);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(View.GONE, activity.findViewById(R.id.playVideo).getVisibility());
    }

    /** Laid flat from sideways (no orientation) it plays on; left with the back key, it stops listening to the sensor. */
    @Test
    public void flatPlaysOnAndBackReleasesTheSensor() {
        ActivityController<VideoActivity> controller = play(true);
        hold(9.81f, 0f, 0f);
        hold(0f, 0f, 9.81f);
        assertFalse(controller.get().isFinishing());
        // Back is pressed, then the lifecycle is ended; the empty listener list shows the sensor
        // listener was unregistered on the way out.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
