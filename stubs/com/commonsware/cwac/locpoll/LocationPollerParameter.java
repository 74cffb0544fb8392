// Stand-in for CWAC-Locpoll's LocationPollerParameter: writes and reads a poll's settings in the given extras bundle.
package com.commonsware.cwac.locpoll;

import android.content.Intent;
import android.os.Bundle;

public class LocationPollerParameter {
    private static final String KEY_INTENT = "com.commonsware.cwac.locpoll.INTENT";
    private static final String KEY_PROVIDERS = "com.commonsware.cwac.locpoll.PROVIDERS";
    private static final String KEY_TIMEOUT = "com.commonsware.cwac.locpoll.TIMEOUT";

    private final Bundle bundle;

    public LocationPollerParameter(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setIntentToBroadcastOnCompletion(Intent intent) {
        bundle.putParcelable(KEY_INTENT, intent);
    }

    public Intent getIntentToBroadcastOnCompletion() {
        return bundle.getParcelable(KEY_INTENT);
    }

    public void setProviders(String[] providers) {
        bundle.putStringArray(KEY_PROVIDERS, providers);
    }

    public String[] getProviders() {
        return bundle.getStringArray(KEY_PROVIDERS);
    }

    /** In milliseconds. */
    public void setTimeout(long timeout) {
        bundle.putLong(KEY_TIMEOUT, timeout);
    }

    public long getTimeout() {
        return bundle.getLong(KEY_TIMEOUT);
    }
}
