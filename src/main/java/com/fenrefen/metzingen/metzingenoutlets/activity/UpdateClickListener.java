/*
 * Dialog button handler that records the installed version code as the one whose update prompt was
 * shown, then closes the dialog.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.content.DialogInterface;

import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;

class UpdateClickListener implements DialogInterface.OnClickListener {
    final AppActivity activity;

    UpdateClickListener(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ApplicationData.setUpdateShown(activity, ApplicationData.getVersionCode(activity));

        dialog.cancel();
    }
}
