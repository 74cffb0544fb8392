/*
 * Connects the beacon manager's connect step to monitoring: once the manager's service is ready,
 * the callback starts monitoring the service's main region. A RemoteException is only logged, and
 * the service's monitoring flag stays true, so later start commands do not try again.
 */
package com.fenrefen.metzingen.metzingenoutlets.beacon;

import android.os.RemoteException;
import android.util.Log;

import com.estimote.sdk.BeaconManager;

/**
 * Its onServiceReady() passes the service's beaconRegion to startMonitoring(), so beaconRegion must already be set.
 */
class MonitoringStartCallback implements BeaconManager.ServiceReadyCallback {
		final BeaconNotificationService service;
	  MonitoringStartCallback(BeaconNotificationService beaconNotificationService) {
		  this.service = beaconNotificationService;
	}

	@Override
		public void onServiceReady() {
			try {
				service.beaconManager.startMonitoring(service.beaconRegion);
				Log.v("BeaconNotificationService", "Start Monitoring: " + service.beaconRegion.toString());
			} catch (RemoteException e) {
				Log.d("BeaconNotificationService",
						"Error while starting monitoring");
			}
		}
	}
