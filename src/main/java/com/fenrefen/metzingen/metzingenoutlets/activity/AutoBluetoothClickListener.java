/*
 * Handles a dialog button: it records the auto-Bluetooth choice in ApplicationData, cancels the
 * dialog, then calls enableBluetooth on the activity again. The choice is stored before that call,
 * so it is already saved when enabling runs a second time.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.content.DialogInterface;

import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;

class AutoBluetoothClickListener implements DialogInterface.OnClickListener {
    final AppActivity activity;
    private final AppActivity appActivity;

    AutoBluetoothClickListener(AppActivity activity, AppActivity appActivity) {
        this.activity = activity;
        this.appActivity = appActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)  {
        // Set autobluetooth not to override user preferences in future
        ApplicationData.setAutoBluetoothActivated(appActivity);

        dialog.cancel();

        // Restart enabling process
        appActivity.enableBluetooth();
    }
}
