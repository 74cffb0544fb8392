package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.content.DialogInterface;

class DialogCancelListenerTwo implements DialogInterface.OnClickListener {
    final AppActivity activity;
    private final AppActivity appActivity;

    DialogCancelListenerTwo(AppActivity activity, AppActivity appActivity) {
        this.activity = activity;
        this.appActivity = appActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

        appActivity.enableBluetooth();
    }
}
