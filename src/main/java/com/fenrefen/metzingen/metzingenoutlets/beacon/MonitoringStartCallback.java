package com.fenrefen.metzingen.metzingenoutlets.beacon;

import android.os.RemoteException;
import android.util.Log;

import com.estimote.sdk.i;

/**
 * Its a() passes the service's beaconRegion to c(), so beaconRegion must already be set.
 */
class MonitoringStartCallback implements i {
		final BeaconNotificationService service;
	  MonitoringStartCallback(BeaconNotificationService beaconNotificationService) {
		  this.service = beaconNotificationService;
	}

	@Override
		public void a() {
			try {
				service.beaconManager.c(service.beaconRegion);
				Log.v("BeaconNotificationService", "Start Monitoring: " + service.beaconRegion.toString());
			} catch (RemoteException e) {
				Log.d("BeaconNotificationService",
						"Error while starting monitoring");
			}
		}
	}
