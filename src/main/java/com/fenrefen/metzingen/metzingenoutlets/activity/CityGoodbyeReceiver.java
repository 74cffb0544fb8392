/*
 * Broadcast receiver tied to one AppActivity that logs each intent it receives and then asks that
 * activity to show its city goodbye dialog.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class CityGoodbyeReceiver extends BroadcastReceiver {
    private final AppActivity activity;

    CityGoodbyeReceiver(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("AppActivity", "Reciever :" + intent);

        // The intent's action and extras are not read; any broadcast this receiver is registered
        // for opens the dialog.
        activity.showCityGoodbyeDialog();
    }
}
