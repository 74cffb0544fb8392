package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;

class AlertPositiveTypefaceListenerTwo implements DialogInterface.OnShowListener {
    final AppActivity activity;
    private final AlertDialog dialog;
    private final Typeface typeface;

    AlertPositiveTypefaceListenerTwo(AppActivity activity, AlertDialog dialog, Typeface typeface) {
        this.activity = activity;
        this.dialog = dialog;
        this.typeface = typeface;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeface);
    }
}
