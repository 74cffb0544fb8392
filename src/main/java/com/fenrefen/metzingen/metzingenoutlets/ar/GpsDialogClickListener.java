/*
 * Dialog button handler that forwards every press, whatever the which value, to the owning
 * GpsDisabledDialog's enableGps.
 */
package com.fenrefen.metzingen.metzingenoutlets.ar;

import android.content.DialogInterface;

class GpsDialogClickListener implements android.content.DialogInterface.OnClickListener {
	final GpsDisabledDialog gpsDialog;

	GpsDialogClickListener(final GpsDisabledDialog gpsDialog) {
		this.gpsDialog = gpsDialog;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		gpsDialog.enableGps();
	}
}
