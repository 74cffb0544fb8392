/*
 * Starts the beacon notification service on any broadcast it receives, whatever the intent's
 * action, so region monitoring can begin without opening the app.
 */
package com.fenrefen.metzingen.metzingenoutlets.beacon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BeaconBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("BeaconBootReceirver", "startBeaconBootReceiver");
		context.startService(new Intent(context, BeaconNotificationService.class));
	}

}
