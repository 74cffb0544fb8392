package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * receiver that refreshes the tracker activity and prints the received message to the log.
 */
class GpsLogUpdateReceiver extends BroadcastReceiver {
	final LocationTrackerActivity trackerActivity;

	GpsLogUpdateReceiver(final LocationTrackerActivity trackerActivity) {
		this.trackerActivity = trackerActivity;
	}

	/**
	 * Refreshes the view before logging; a broadcast without the "msg" extra logs the text "null".
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		trackerActivity.updateLog();
		Log.v("LocationTrackerActivity", "received message: " + intent.getStringExtra("msg"));
	}

}
