/*
 * Shows the GPS log kept by ApplicationData and drives alarms for the LocationPoller. onCreate
 * builds the PendingIntent that asks LocationPoller to fix a position with GPS or network and
 * broadcast LOCATION_UPDATE, and it binds start and stop buttons to listeners that receive this
 * activity. startAlarm must not run before onCreate has set alarmManager and pollIntent. The log
 * view is refreshed on resume and through a receiver that is registered only between onResume and
 * onPause.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.commonsware.cwac.locpoll.LocationPoller;
import com.commonsware.cwac.locpoll.LocationPollerParameter;
import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;

public class LocationTrackerActivity extends Activity {
    private TextView gpsLogView;
    private AlarmManager alarmManager;
    private PendingIntent pollIntent;
    /**
     * Static, so the value shown in periodEdit survives recreation of this activity within the
     * same process.
     */
    static int periodMillis = 30000;
    private EditText periodEdit;

    public BroadcastReceiver updateReceiver = new GpsLogUpdateReceiver(this);

    public void updateLog() {
        gpsLogView.setText(ApplicationData.getInstance().getGpsLog(this));
    }

    /**
     * One-shot alarm that fires 3 s after the call, and RTC_WAKEUP wakes the device for it.
     * Because the same PendingIntent is reused, a second call replaces the pending alarm.
     */
    public void startAlarm() {
        alarmManager.set(AlarmManager.RTC_WAKEUP,

                System.currentTimeMillis() + (3 * 1000),
                pollIntent);
    }

    public void cancelAlarms() {
        alarmManager.cancel(pollIntent);
        Log.v("LocationTrackerActivity","app context: "+getApplicationContext());
        // FLAG_NO_CREATE only looks up a matching PendingIntent and yields null when none exists,
        // so the log shows whether a poll alarm was still registered. Extras are not part of
        // intent matching, so this finds the one built in onCreate or by StartActivity.
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(),
                0,
                new Intent(getApplicationContext(), LocationPoller.class),
                PendingIntent.FLAG_NO_CREATE);
        Log.v("LocationTrackerActivity","alarm up? "+(pi != null));
        alarmManager.cancel(pi);
        // for connection timeout
        PendingIntent timeoutIntent = PendingIntent.getBroadcast(getApplicationContext(),
                0,
                new Intent("com.fenrefen.metzingen.metzingenoutlets.action.CONNECTION_TIMEOUT"),
                PendingIntent.FLAG_NO_CREATE);
        // The timeout broadcast is cancelled only if such a PendingIntent exists.
        if (timeoutIntent != null) {
            alarmManager.cancel(timeoutIntent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gps_test);

        gpsLogView = (TextView) findViewById(R.id.textGPSLog);
        alarmManager=
                (AlarmManager) getSystemService(ALARM_SERVICE);

        periodEdit = (EditText) findViewById(R.id.editTextPeriod);
        periodEdit.setText(""+periodMillis);
        periodEdit.addTextChangedListener(new PeriodTextWatcher(LocationTrackerActivity.this));

        Intent i = new Intent(getApplicationContext(), LocationPoller.class);
        Bundle extras = new Bundle();
        LocationPollerParameter helper = new LocationPollerParameter(extras);

        helper.setIntentToBroadcastOnCompletion(new Intent("com.fenrefen.metzingen.metzingenoutlets.action.LOCATION_UPDATE"));
        helper.setProviders(new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER });
        helper.setTimeout(30000);

        i.putExtras(extras);

        // Request code 0 with the LocationPoller component matches the PendingIntent StartActivity
        // builds. FLAG_UPDATE_CURRENT replaces its extras with the GPS-and-network setup made
        // here.
        pollIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        updateLog();

        Button buttonStart = (Button) findViewById(R.id.buttonStart);
        buttonStart.setOnClickListener(new StartTrackingListener(LocationTrackerActivity.this));

        Button buttonStop = (Button) findViewById(R.id.buttonStop);
        buttonStop.setOnClickListener(new StopTrackingListener(LocationTrackerActivity.this));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Must pair with the registration in onResume, because unregistering a receiver that is
        // not registered throws.
        unregisterReceiver(updateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the log first, since broadcasts sent while paused were not received.
        updateLog();
        registerReceiver(updateReceiver, new IntentFilter("com.fenrefen.metzingen.metzingenoutlets.view.UPDATE"));
    }

}
