/*
 * On show, sets the stored typeface on the negative button, which is the only button
 * CouponViewedDialogFragment adds; the button is read from the stored dialog d, so the listener
 * must be registered on that dialog.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.Button;

class CouponViewedShowListener implements DialogInterface.OnShowListener {
    final CouponViewedDialogFragment owner;
	private final AlertDialog d;
	private final Typeface tf;

	CouponViewedShowListener(CouponViewedDialogFragment couponViewedDialogFragment,
			AlertDialog d, Typeface tf) {
		owner = couponViewedDialogFragment;
		this.d = d;
		this.tf = tf;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		Button b = d.getButton(DialogInterface.BUTTON_NEGATIVE);
		b.setTypeface(tf);
	}
};
