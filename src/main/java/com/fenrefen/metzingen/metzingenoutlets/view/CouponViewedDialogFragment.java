/*
 * Builds the notice for a coupon that was already viewed: an AlertDialog with a Roboto Light
 * title, the coupon_viewed message and a single back button handled by CouponBackClickListener. As
 * in CouponDialogFragment, the dialog is shown inside onCreateDialog so that the message and title
 * divider can be restyled, and CouponViewedShowListener styles the button on show.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrefen.metzingen.metzingenoutlets.R;

public class CouponViewedDialogFragment extends DialogFragment

{
    final OfferFragment owner;

	CouponViewedDialogFragment(OfferFragment offerFragment) {
		this.owner = offerFragment;
	}

	/**
	 * Leaves owner null; onCreate hands it to OwnerlessDialogs before onCreateDialog reads
	 * owner.activity.
	 */
	public CouponViewedDialogFragment() {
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
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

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

		builder.setCustomTitle(tv)
				.setMessage(R.string.coupon_viewed)
				.setNegativeButton(
						owner.activity.getResources().getString(
								R.string.coupon_back), new CouponBackClickListener(this));

		// Create the AlertDialog object and return it
		AlertDialog alert = builder.create();

		alert.setOnShowListener(new CouponViewedShowListener(this, alert, light));

		// change font...
		alert.show();

		// The message view exists only after show(), which is why the dialog is shown before it is
		// returned.
		TextView txt = (TextView) alert.findViewById(android.R.id.message);
		txt.setTypeface(light);

		// A missing titleDivider id yields 0 and a null view, so the colour is set only when the
		// platform provides that divider.
		int dividerId = getResources().getIdentifier("titleDivider",
				"id", "android");
		View v = alert.findViewById(dividerId);
		if (v != null) {
			v.setBackgroundColor(getResources().getColor(
					R.color.fav_orange));
		}

		return alert;
	}

}
