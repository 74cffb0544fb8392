// Stand-in for CWAC-Locpoll's LocationPoller: the receiver the poll alarms fire. It asks LocationManager's given
// providers for a fix and broadcasts the completion intent with the first fix, or, after the timeout, with the
// newest last known fix and an error text.
package com.commonsware.cwac.locpoll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationPoller extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LocationPollerParameter parameter = new LocationPollerParameter(intent.getExtras());
        Poll poll = new Poll(context.getApplicationContext(), parameter, goAsync());
        for (String provider : parameter.getProviders()) {
            poll.locationManager.requestLocationUpdates(provider, 0, 0, poll, Looper.getMainLooper());
        }
        poll.handler.postDelayed(poll, parameter.getTimeout());
    }

    /** One poll: it ends at the first fix (onLocationChanged) or at the timeout (run). */
    private static class Poll implements LocationListener, Runnable {
        final Context context;
        final LocationPollerParameter parameter;
        final PendingResult pendingResult;
        final LocationManager locationManager;
        final Handler handler = new Handler(Looper.getMainLooper());

        Poll(Context context, LocationPollerParameter parameter, PendingResult pendingResult) {
            this.context = context;
            this.parameter = parameter;
            this.pendingResult = pendingResult;
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        @Override
        public void onLocationChanged(Location location) {
            complete(location, null, null);
        }

        @Override
        public void run() {
            Location lastKnown = null;
            for (String provider : parameter.getProviders()) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (lastKnown == null || l.getTime() > lastKnown.getTime())) {
                    lastKnown = l;
                }
            }
            complete(null, lastKnown, "Timeout when polling for location");
        }

        private void complete(Location location, Location lastKnown, String error) {
            locationManager.removeUpdates(this);
            handler.removeCallbacks(this);
            Intent completion = new Intent(parameter.getIntentToBroadcastOnCompletion());
            completion.putExtra(LocationPollerResult.LOCATION, location);
            completion.putExtra(LocationPollerResult.LAST_KNOWN_LOCATION, lastKnown);
            completion.putExtra(LocationPollerResult.ERROR, error);
            // Addressed to this app, so its manifest receiver gets it.
            completion.setPackage(context.getPackageName());
            context.sendBroadcast(completion);
            pendingResult.finish();
        }
    }
}
