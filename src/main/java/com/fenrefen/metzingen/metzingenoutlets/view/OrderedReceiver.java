/*
 * Receives a broadcast for AddressFragment, stops it from reaching further receivers and opens the
 * fragment's category listing.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class OrderedReceiver extends BroadcastReceiver {
	final AddressFragment owner;

	OrderedReceiver(AddressFragment addressFragment) {
		this.owner = addressFragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(owner.TAG, "Reciever :" + intent + ", " + isOrderedBroadcast());
		// abortBroadcast only takes effect for ordered broadcasts, whose status is logged above.
		abortBroadcast();
		owner.openCategoryListing();
		abortBroadcast();
	}
}
