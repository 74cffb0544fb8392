// Stand-in for CWAC-Locpoll's LocationPollerResult: reads a poll's outcome from the completion intent's extras.
package com.commonsware.cwac.locpoll;

import android.location.Location;
import android.os.Bundle;

public class LocationPollerResult {
    public static final String LOCATION = "com.commonsware.cwac.locpoll.LOCATION";
    public static final String LAST_KNOWN_LOCATION = "com.commonsware.cwac.locpoll.LAST_KNOWN_LOCATION";
    public static final String ERROR = "com.commonsware.cwac.locpoll.ERROR";

    private final Bundle bundle;

    public LocationPollerResult(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The fix, or null when none came within the timeout. */
    public Location getLocation() {
        return bundle.getParcelable(LOCATION);
    }

    public Location getLastKnownLocation() {
        return bundle.getParcelable(LAST_KNOWN_LOCATION);
    }

    public String getError() {
        return bundle.getString(ERROR);
    }
}
