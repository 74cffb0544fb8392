/*
 * Reacts to one ranging result for the offer screen. When at least one beacon was seen, it asks
 * the fragment to load loyalty; otherwise it shows the location error. Either way it stops ranging
 * the fragment's region and clears its rangingInProgress flag.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.os.RemoteException;
import android.util.Log;

import com.estimote.sdk.Region;

import java.util.List;

class BeaconRangingListener implements com.estimote.sdk.BeaconManager.RangingListener {
	final OfferFragment activity;

	BeaconRangingListener(OfferFragment offerFragment) {
		activity = offerFragment;
	}

	@Override
	public void onBeaconsDiscovered(Region region, List beacons) {
		Log.v(activity.logTag, "found Beacon:" + beacons.size());
		if (beacons.size() > 0) {
			activity.loadLoyalty();

		} else {
			activity.showErrorDialog(OfferFragment.LOCATION_ERROR);
		}

		try {
			activity.beaconManager.stopRanging(activity.beaconRegion);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		activity.rangingInProgress = false;
	}

}
