/*
 * Sets the light typeface on the coupon dialog's positive and negative buttons when it is shown,
 * matching the two buttons CouponDialogFragment adds; the buttons are read from the stored dialog
 * because they exist only once it is created.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.Button;

class CouponShowListener implements DialogInterface.OnShowListener {
    final CouponDialogFragment owner;
	private final AlertDialog d;
	private final Typeface tf;

	CouponShowListener(CouponDialogFragment couponDialogFragment, AlertDialog d, Typeface tf) {
		this.owner = couponDialogFragment;
		this.d = d;
		this.tf = tf;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		Button b = d.getButton(DialogInterface.BUTTON_POSITIVE);
		b.setTypeface(tf);
		b = d.getButton(DialogInterface.BUTTON_NEGATIVE);
		b.setTypeface(tf);
	}
};
