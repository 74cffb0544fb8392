/*
 * Reports whether the active network is connected or still connecting.
 */
package com.fenrefen.metzingen.metzingenoutlets.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtils {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and the && then makes the
        // result false.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A link that is still connecting counts as available, so a request can still fail while
        // it comes up.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
