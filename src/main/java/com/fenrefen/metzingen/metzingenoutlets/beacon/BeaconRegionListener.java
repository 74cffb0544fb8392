/*
 * Reacts to monitoring events for the main region and for single-beacon store regions. On entering
 * the main region (major null), the first beacon found in the database makes its major the current
 * store: the listener updates the service's store fields, starts an offer task and begins
 * monitoring a region for that one beacon. While in a store, each beacon of the same major starts
 * another offer task, and a known beacon of a different major switches stores in the same way. On
 * leaving a store region, the listener fetches an offer for that major, stops monitoring the
 * region and clears inStore only when the major is still the current store's.
 */
package com.fenrefen.metzingen.metzingenoutlets.beacon;

import android.os.RemoteException;
import android.util.Log;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;

import java.util.Iterator;
import java.util.List;

class BeaconRegionListener implements BeaconManager.MonitoringListener {
	final BeaconNotificationService service;

	BeaconRegionListener(BeaconNotificationService service) {
		this.service = service;
	}

	// region left
	@Override
	public void onExitedRegion(Region region) {
		Log.v("BeaconNotificationService", "beacon exit found: "
				+ region.getMajor() + ", " + region.getMinor());
		// Only store regions carry a major, so leaving the main region does nothing.
		if (region.getMajor() != null) {
			new BeaconOffersTask(service).execute(region.getMajor(), 3);
			try {
				service.beaconManager.stopMonitoring(region);
				// inStore is cleared only if stopMonitoring(region) did not throw, and only when the region left
				// is the current store's, not that of a store left for another one.
				if (region.getMajor() == service.storeMajor) {
					service.inStore = false;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	// region entered with the beacons found in it
	@Override
	public void onEnteredRegion(Region region, List beaconList) {
		Log.v("BeaconNotificationService", "Enter Region:" + region
				+ ", Beacons" + beaconList.toString());

		// main monitoring service entered region

		if (region.getMajor() == null) {

			// Store regions have a major, so their enter events are ignored; only the main
			// region's enter event walks the beacons found.
			Iterator<Beacon> iterator = beaconList.iterator();
			while (iterator.hasNext()) {
				Beacon beacon = iterator.next();
				if (service.inStore) {
					// entered in store
					if (beacon.getMajor() == service.storeMajor) {
						Log.v("BeaconNotificationService", "Stay in Store "
								+ service.storeMajor + ", inside Location: "
								+ beacon.toString());
						// A beacon of the current store starts an offer fetch for its own minor
						// and leaves monitoring unchanged.
						new BeaconOffersTask(service).execute(
								beacon.getMajor(), beacon.getMinor());
					} else {
						Log.v("BeaconNotificationService",
								"New Store ! " + beacon.getMajor());

						// Beacons not found in the local database are skipped, so an unknown
						// beacon never changes the store state.
						if (DatabaseHandler.getInstance().hasBeacon(
								beacon.getMajor(), beacon.getMinor())) {
							Log.v("BeaconNotificationService",
									"+ Entered Region of known Beacon: "
											+ beacon.toString());
							// Switching stores overwrites the store fields; the old store region
							// stays monitored, and its later exit leaves inStore alone because its
							// major no longer matches.
							service.storeBeacons = DatabaseHandler.getInstance()
									.getBeaconsByMajor(beacon.getMajor());
							service.storeMajor = beacon.getMajor();
							service.inStore = true;
							new BeaconOffersTask(service).execute(
									beacon.getMajor(), beacon.getMinor());
							// The region uses both major and minor, so it matches this single
							// beacon, not every beacon of the store.
							service.storeRegion = new Region("storeRegion",
									"0F37F27C-949E-4E6D-8733-4A4F380906EF",
									beacon.getMajor(), beacon.getMinor());
							// If startMonitoring throws, the store state has already switched and
							// the offer task has already started; the failure is only logged.
							try {
								service.beaconManager
										.startMonitoring(service.storeRegion);
								Log.v("BeaconNotificationService",
										"Start Monitoring: " + region.toString());
							} catch (RemoteException e) {
								Log.d("BeaconNotificationService",
										"Error while starting monitoring");
							}
						}
					}

				} else {

					// main region monitoring found a beacon
					Log.v("BeaconNotificationService", "beacon found: "
								+ beacon.getMajor() + ", " + beacon.getMinor());

						// Outside a store, the first known beacon in the list sets the current
						// store, and later beacons in the same list go through the inStore branch.
						if (DatabaseHandler.getInstance().hasBeacon(
								beacon.getMajor(), beacon.getMinor())) {
							Log.v("BeaconNotificationService",
									"+ Entered Region of known Beacon: "
											+ beacon.toString());
							service.storeBeacons = DatabaseHandler.getInstance()
									.getBeaconsByMajor(beacon.getMajor());
							service.storeMajor = beacon.getMajor();
							service.inStore = true;
							new BeaconOffersTask(service).execute(
									beacon.getMajor(), beacon.getMinor());
						
							
							service.storeRegion = new Region("storeRegion",
									"0F37F27C-949E-4E6D-8733-4A4F380906EF",
									beacon.getMajor(), beacon.getMinor());
							try {
								service.beaconManager
										.startMonitoring(service.storeRegion);
								Log.v("BeaconNotificationService",
										"Start Monitoring: " + region.toString());
							} catch (RemoteException e) {
								Log.d("BeaconNotificationService",
										"Error while starting monitoring");
							}
						}
				}
			}
		}
	}
}
