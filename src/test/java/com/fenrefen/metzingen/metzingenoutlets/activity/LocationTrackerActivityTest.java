/*
 * Drives the GPS test screen through one shared sequence on a single activity. It checks the
 * stored log shown at start, then Start clearing the log and scheduling a LocationPoller alarm,
 * then an UPDATE broadcast refreshing the view. It goes on to the period field writing
 * periodMillis, Stop cancelling the alarms, and a paused screen ignoring updates. periodMillis is
 * static, so the test puts it back to 30000 at the end.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.app.*;
import android.content.*;
import android.widget.*;
import com.fenrefen.metzingen.metzingenoutlets.*;
import com.fenrefen.metzingen.metzingenoutlets.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J20: the GPS test screen. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackerActivityTest {

    @Test
    public void startStopAndLiveLog() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationData.getInstance().appendGpsLog(app, "48.5,9.2");
        ActivityController<LocationTrackerActivity> controller = Robolectric.buildActivity(LocationTrackerActivity.class).setup();
        LocationTrackerActivity activity = controller.get();
        TextView log = (TextView) activity.findViewById(R.id.textGPSLog);
        // Each log entry is shown after a newline, so the one entry reads "\n48.5,9.2".
        assertEquals("\n48.5,9.2", log.getText().toString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.buttonStart).performClick();
        // Start clears the stored log as well as the view, which is why the next append later
        // shows alone.
        assertEquals("", log.getText().toString());
        ShadowAlarmManager.ScheduledAlarm poll = alarms.getNextScheduledAlarm();
        // before is taken ahead of the click, so the check that the first poll is due 3 s or more
        // later holds whatever the scheduling delay.
        assertTrue(poll.getTriggerAtMs() >= before + 3000);
        Intent pollIntent = shadowOf(poll.operation).getSavedIntent();
        // The alarm's PendingIntent targets the LocationPoller component of the cwac-locpoll
        // library.
        assertEquals("com.commonsware.cwac.locpoll.LocationPoller", pollIntent.getComponent().getClassName());

        ApplicationData.getInstance().appendGpsLog(app, "48.6,9.3");
        app.sendBroadcast(new Intent("com.fenrefen.metzingen.metzingenoutlets.view.UPDATE"));
        // Broadcasts reach registered receivers only when the main looper runs, hence the idle
        // before the check.
        ShadowLooper.idleMainLooper();
        assertEquals("each update refreshes the log", "\n48.6,9.3", log.getText().toString());

        EditText period = (EditText) activity.findViewById(R.id.editTextPeriod);
        assertEquals("30000", period.getText().toString());
        // setText calls PeriodTextWatcher at once, so periodMillis changes without idling.
        period.setText("60000");
        assertEquals(60000, LocationTrackerActivity.periodMillis);
        period.setText("6x");
        assertEquals("not a number keeps the period", 60000, LocationTrackerActivity.periodMillis);

        // A second Start, so that a poll alarm is pending again for Stop to cancel.
        activity.findViewById(R.id.buttonStart).performClick();
        // A connection timeout pending, made as the location receiver makes it.
        PendingIntent timeout = PendingIntent.getBroadcast(app, 0,
                new Intent("com.fenrefen.metzingen.metzingenoutlets.action.CONNECTION_TIMEOUT").putExtra("timeout", 300000),
                PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, before + 30000, timeout);
        // Stop also cancels this timeout, which it never scheduled. PendingIntents match on
        // action, component, data and request code but not on extras, so the "timeout" extra plays
        // no part.
        activity.findViewById(R.id.buttonStop).performClick();
        assertTrue("stop cancels the poll and the timeout", alarms.getScheduledAlarms().isEmpty());

        controller.pause();
        ApplicationData.getInstance().appendGpsLog(app, "48.7,9.4");
        app.sendBroadcast(new Intent("com.fenrefen.metzingen.metzingenoutlets.view.UPDATE"));
        ShadowLooper.idleMainLooper();
        // The empty text is what the second Start left. Once paused, the screen no longer takes
        // the UPDATE.
        assertEquals("paused, it no longer listens", "", log.getText().toString());
        // Restored because the static value would otherwise carry over into later tests in the
        // same class loader.
        LocationTrackerActivity.periodMillis = 30000;
    }
}
