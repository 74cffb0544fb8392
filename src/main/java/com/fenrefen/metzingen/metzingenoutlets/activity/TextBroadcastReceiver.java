/*
 * Broadcast receiver that takes the text extra from an incoming intent and shows it in a message
 * dialog on the activity.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class TextBroadcastReceiver extends BroadcastReceiver {
    private final AppActivity activity;
    TextBroadcastReceiver(AppActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("AppActivity","Reciever :"+intent);
        // getExtras returns null for an intent without extras, so senders must attach a bundle
        // carrying the text extra.
        Log.v("AppActivity","Text :"+intent.getExtras().getString("text"));
        activity.showMessageDialog(intent.getExtras().getString("text"));
    }
}
