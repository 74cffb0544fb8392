/*
 * Handles the coupon dialog's show button: marks the offer's coupon as viewed in the local
 * database, puts the short description and end time on the activity's intent as "desc" and "exp",
 * then loads CouponFragment under the tag "coupon".
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.DialogInterface;

import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;

class CouponShowClickListener implements DialogInterface.OnClickListener {
    final CouponDialogFragment owner;

    CouponShowClickListener(CouponDialogFragment couponDialogFragment) {
		this.owner = couponDialogFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// store the coupon as viewed in local database
		DatabaseHandler.getInstance().setCouponViewed(
				owner.owner.offerId);

		// call the coupon fragment with the arguments
		owner.owner.activity
				.getIntent()
				.putExtra("desc", owner.owner.offer.getShortDescr());
		owner.owner.activity
				.getIntent()
				.putExtra("exp",
						owner.owner.offer.getExpirationPeriod()
								.getTimeEndString());

		// The extras are set first, so they are already on the intent when the coupon fragment is
		// loaded.
		owner.owner.activity.loadFragment(
				CouponFragment.class.getName(), "coupon");
	}
};
