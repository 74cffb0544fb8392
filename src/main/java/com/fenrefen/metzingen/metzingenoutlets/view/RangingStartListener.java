package com.fenrefen.metzingen.metzingenoutlets.view;

import android.os.RemoteException;
import android.util.Log;

class RangingStartListener implements com.estimote.sdk.i {
    final OfferFragment owner;

    RangingStartListener(OfferFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public void a() {
		try {
			Log.v(owner.logTag,
					"start Ranging: " + owner.beaconRegion);
			owner.beaconManager.a(owner.beaconRegion);
			Log.v(owner.logTag,
					"Start Ranging: " + owner.beaconRegion.toString());
		} catch (RemoteException e) {
			Log.d(owner.logTag,
					"Error while starting monitoring");
		}
	}
};
