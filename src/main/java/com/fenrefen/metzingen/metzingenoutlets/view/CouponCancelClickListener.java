/*
 * Cancels the coupon dialog from its cancel button, reaching it through the owning
 * CouponDialogFragment instead of the dialog argument.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.DialogInterface;

class CouponCancelClickListener implements DialogInterface.OnClickListener {
    final CouponDialogFragment owner;

    CouponCancelClickListener(CouponDialogFragment couponDialogFragment) {
		this.owner = couponDialogFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.getDialog().cancel();
	}
};
