/*
 * Called by the beacon manager once its service is ready, and starts ranging for the
 * OfferFragment's beaconRegion at that point. A RemoteException is only logged, and ranging then
 * stays off.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.os.RemoteException;
import android.util.Log;

class RangingStartListener implements com.estimote.sdk.BeaconManager.ServiceReadyCallback {
    final OfferFragment owner;

    RangingStartListener(OfferFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public void onServiceReady() {
		try {
			Log.v(owner.logTag,
					"start Ranging: " + owner.beaconRegion);
			owner.beaconManager.startRanging(owner.beaconRegion);
			Log.v(owner.logTag,
					"Start Ranging: " + owner.beaconRegion.toString());
		} catch (RemoteException e) {
			Log.d(owner.logTag,
					"Error while starting monitoring");
		}
	}
};
