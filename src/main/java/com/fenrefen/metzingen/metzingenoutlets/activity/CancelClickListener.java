/*
 * Dialog button handler whose only action is cancelling the dialog that was clicked.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final AppActivity activity;

    CancelClickListener(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
