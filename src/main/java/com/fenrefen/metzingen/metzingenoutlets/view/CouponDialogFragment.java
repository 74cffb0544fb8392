/*
 * Builds the coupon prompt for an OfferFragment: an AlertDialog with a Roboto Light title, a
 * message chosen by the offer's coupon use, a show button handled by CouponShowClickListener and a
 * cancel button handled by CouponCancelClickListener. The dialog is shown inside onCreateDialog so
 * that its message view and title divider exist and can be restyled before it is returned.
 * CouponShowListener styles both buttons once the dialog is shown.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenrefen.metzingen.metzingenoutlets.R;

public class CouponDialogFragment extends DialogFragment {
    final OfferFragment owner;

    CouponDialogFragment(OfferFragment fragment) {
		this.owner = fragment;
	}

	/**
	 * Leaves owner null; onCreate passes it to OwnerlessDialogs before onCreateDialog runs, and
	 * onCreateDialog reads owner.activity and owner.offer.
	 */
	public CouponDialogFragment() {
		this(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OwnerlessDialogs.closeIfOwnerGone(this, owner);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);

		Typeface light = Typeface.createFromAsset(
				owner.activity.getAssets(),
				"fonts/Roboto-Light.ttf");
		Typeface regular = Typeface.createFromAsset(
				owner.activity.getAssets(),
				"fonts/Roboto-Regular.ttf");

		// setting the title with custom font & color
		TextView tv = new TextView(owner.activity);
		tv.setText(R.string.coupon);

		tv.setTypeface(light);
		tv.setTextSize(25f);
		tv.setPaddingRelative(20, 10, 10, 10);

		Log.v(owner.logTag,"OFFERCOUPON"+owner.offer.getCouponuses());
		String msg;
		// Only the exact string "daily" selects the daily title; any other value falls back to
		// offer_show_coupon.
		if (owner.offer.getCouponuses().equals("daily")) {
			msg = owner.activity.getString(R.string.couponActionsheetTitleDaily);
		} else {
			msg = owner.activity.getString(R.string.offer_show_coupon);
		}

		builder.setCustomTitle(tv)
				.setMessage(msg)
				.setPositiveButton(
						owner.activity.getResources().getString(
								R.string.coupon_show), new CouponShowClickListener(this))
				.setNegativeButton(
						owner.activity.getResources().getString(
								R.string.coupon_cancel), new CouponCancelClickListener(this));

		// Create the AlertDialog object and return it
		AlertDialog alert = builder.create();

		alert.setOnShowListener(new CouponShowListener(this, alert, light));

		// change font...
		alert.show();

		// The message view is looked up only after show(), because the dialog's content views are
		// set up when it is first shown.
		TextView txt = (TextView) alert.findViewById(android.R.id.message);
		txt.setTypeface(light);

		// getIdentifier returns 0 when the platform has no titleDivider id, findViewById then
		// gives null, so the colour is applied only when the divider is found.
		int dividerId = getResources().getIdentifier("titleDivider",
				"id", "android");
		View v = alert.findViewById(dividerId);
		if (v != null) {
			v.setBackgroundColor(getResources().getColor(
					R.color.fav_orange));
		}

		return alert;
	}

};
