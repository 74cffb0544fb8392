/*
 * Schedules and cancels location polling through AlarmManager. startTracking sets a one-shot
 * wake-up alarm that broadcasts to LocationPoller after a short delay. The broadcast carries
 * settings for which providers to try, how long to wait and which action to broadcast when polling
 * is done. stopTracking rebuilds a matching PendingIntent to cancel that alarm, and also cancels
 * any pending connection-timeout alarm.
 */
package com.fenrefen.metzingen.metzingenoutlets.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.commonsware.cwac.locpoll.LocationPoller;
import com.commonsware.cwac.locpoll.LocationPollerParameter;

public class LocationTracker {
    /**
     * Delay before the alarm fires, in milliseconds: 3 * 1000 gives 3 seconds after startTracking.
     */
    private static int pollIntervalMs = 3 * 1000;

    public static void startTracking(Context ctx) {
        Intent intent = new Intent(ctx.getApplicationContext(),
                LocationPoller.class);
        // The parameter object writes its settings into this Bundle, which is then copied onto the
        // intent as extras.
        Bundle extras = new Bundle();
        LocationPollerParameter traceConfig = new LocationPollerParameter(
                extras);

        traceConfig.setIntentToBroadcastOnCompletion(new Intent(
                "com.fenrefen.metzingen.metzingenoutlets.action.LOCATION_UPDATE"));
        traceConfig.setProviders(new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER});
        traceConfig.setTimeout(30000L);

        intent.putExtras(extras);

        // Request code 0 and the LocationPoller class must match the lookup in stopTracking;
        // FLAG_UPDATE_CURRENT swaps in the new extras if such a pending intent already exists.
        PendingIntent pi = PendingIntent.getBroadcast(ctx.getApplicationContext(),
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // set, not setRepeating, so each call schedules a single broadcast.
        mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + pollIntervalMs, pi);
        Log.v("LocationTracker", "start tracking");
    }

    public static void stopTracking(Context ctx) {
        AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE returns the existing pending intent or null and never makes a new one;
        // intent matching ignores extras, so this finds the alarm set in startTracking.
        PendingIntent pi = PendingIntent.getBroadcast(ctx.getApplicationContext(),
                0, new Intent(ctx.getApplicationContext(), LocationPoller.class),
                PendingIntent.FLAG_NO_CREATE);

        Log.v("LocationTracker", "alarm up? " + (pi != null));

        // cancel the location poll alarm
        if (pi != null) {
            mgr.cancel(pi);
        }

        // cancel the connection timeout alarm
        PendingIntent timeout = PendingIntent.getBroadcast(ctx.getApplicationContext(),
                0, new Intent("com.fenrefen.metzingen.metzingenoutlets.action.CONNECTION_TIMEOUT"), PendingIntent.FLAG_NO_CREATE);
        if (timeout != null) {
            mgr.cancel(timeout);
        }

        Log.v("LocationTracker", "stop tracking");
    }
}
