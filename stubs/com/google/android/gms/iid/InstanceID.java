// Stand-in for Google Play services' InstanceID (getInstance(Context) gives the app's instance).
package com.google.android.gms.iid;

import android.content.Context;

public class InstanceID {
    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }
}
