package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.content.DialogInterface;

class DismissClickListenerTwo implements DialogInterface.OnClickListener {
    final AppActivity activity;

    DismissClickListenerTwo(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
