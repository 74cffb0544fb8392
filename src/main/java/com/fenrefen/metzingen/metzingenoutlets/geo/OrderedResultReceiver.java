/*
 * Final receiver of the ordered status broadcast from LocationReceiver.postStatusMessage; it only
 * logs the result code, whether or not the result was RESULT_CANCELED.
 */
package com.fenrefen.metzingen.metzingenoutlets.geo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class OrderedResultReceiver extends BroadcastReceiver  {
	final LocationReceiver receiver;
	OrderedResultReceiver(LocationReceiver loReceiver) {
		this.receiver=loReceiver;
	}
	@Override
	public void onReceive(Context context, Intent intent) {

		if (getResultCode() != Activity.RESULT_CANCELED) {
			Log.v(LocationReceiver.TAG,"LocationTrackerActivity caught the broadcast, result " + getResultCode());
		} 
		else
			Log.v(LocationReceiver.TAG,"LocationTrackerActivity caught the broadcast, result " + getResultCode());

	}
}
