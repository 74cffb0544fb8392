/*
 * On show, sets the stored typeface on the positive button of the stored dialog; that button can
 * only be fetched once the dialog exists, so this runs as a show listener on that same dialog.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.Button;

class TypefaceShowListener implements DialogInterface.OnShowListener {
    final OfferFragment owner;
	private final AlertDialog d;
	private final Typeface tf;

	TypefaceShowListener(OfferFragment fragment, AlertDialog d, Typeface tf) {
		this.owner = fragment;
		this.d = d;
		this.tf = tf;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		Button b = d.getButton(DialogInterface.BUTTON_POSITIVE);
		b.setTypeface(tf);
	}
};
