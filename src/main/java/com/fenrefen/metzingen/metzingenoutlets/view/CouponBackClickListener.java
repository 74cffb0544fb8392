/*
 * Closes the coupon-viewed dialog from its back button by cancelling the dialog held by the owning
 * fragment rather than the one passed in.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.DialogInterface;

class CouponBackClickListener implements DialogInterface.OnClickListener {
    final CouponViewedDialogFragment owner;

    CouponBackClickListener(CouponViewedDialogFragment couponViewedDialogFragment) {
		this.owner = couponViewedDialogFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.getDialog().cancel();
	}
};
