/*
 * Sets the given typeface on the positive button when the dialog is shown. It uses the stored
 * AlertDialog's getButton and ignores the dialog passed to onShow.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;

class DialogPositiveTypefaceListener implements DialogInterface.OnShowListener {
    final AppActivity activity;
    private final AlertDialog dialog;
    private final Typeface typeface;

    DialogPositiveTypefaceListener(AppActivity activity, AlertDialog dialog, Typeface typeface) {
        this.activity = activity;
        this.dialog = dialog;
        this.typeface = typeface;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeface);
    }
}
