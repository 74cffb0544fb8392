// Stand-in for Google Play services' instance id (a(Context) gives the app's instance).
package com.google.android.gms.b;

import android.content.Context;

public class a {
    public static a a(Context context) {
        return new a();
    }
}
