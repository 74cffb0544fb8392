/*
 * Dialog button handler that switches on the Bluetooth adapter of the activity and closes the
 * dialog. It then runs enableBluetooth on appActivity again to recheck the state.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.content.DialogInterface;

class BluetoothAdapterEnableListener implements DialogInterface.OnClickListener {
    final AppActivity activity;
    private final AppActivity appActivity;

    BluetoothAdapterEnableListener(AppActivity activity, AppActivity appActivity) {
        this.activity = activity;
        this.appActivity = appActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The adapter comes from activity's bluetoothManager, while the recheck goes through the
        // separate appActivity reference.
        activity.bluetoothManager.getAdapter().enable();

        dialog.cancel();

        // Restart enabling process (just to check if it really is enabled now)
        appActivity.enableBluetooth();
    }
}
