/*
 * Applies one typeface to the positive, neutral and negative buttons of an AlertDialog at show
 * time, because getButton only returns them once the dialog has been created.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.Button;

class ButtonsTypefaceListener implements DialogInterface.OnShowListener {
    final OfferFragment owner;
	private final AlertDialog d;
	private final Typeface tf;

	ButtonsTypefaceListener(OfferFragment fragment, AlertDialog d, Typeface light) {
		this.owner = fragment;
		this.d = d;
		this.tf = light;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// The buttons come from the stored dialog d, not the callback argument, so the listener
		// must be registered on that same dialog.
		Button b = d.getButton(DialogInterface.BUTTON_POSITIVE);
		b.setTypeface(tf);
		b = d.getButton(DialogInterface.BUTTON_NEUTRAL);
		b.setTypeface(tf);
		b = d.getButton(DialogInterface.BUTTON_NEGATIVE);
		b.setTypeface(tf);
	}
};
