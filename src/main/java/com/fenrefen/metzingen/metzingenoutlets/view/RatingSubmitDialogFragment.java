/*
 * Dialog fragment where the user enters a new rating for an AddressFragment's address, using the
 * rating_submit layout. The inflated layout is kept in contentView so that
 * SubmitRatingClickListener can read its seek bars when the positive button is pressed; the
 * negative button cancels. The owner check in onCreate, the custom title, the button typefaces and
 * the divider tint follow the same steps as the rating display dialog.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenrefen.metzingen.metzingenoutlets.R;

public class RatingSubmitDialogFragment extends DialogFragment
{
	/**
	 * Set in onCreateDialog and null until then, so the submit listener works only after the
	 * dialog has been built.
	 */
	View contentView;
	final AddressFragment addressFragment;
	public RatingSubmitDialogFragment(AddressFragment addressFragment)
	{
		super();
		this.addressFragment = addressFragment;
	}
	/**
	 * Used when the framework recreates the fragment; addressFragment is null then.
	 */
	public RatingSubmitDialogFragment()
	{
		this(null);
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		OwnerlessDialogs.closeIfOwnerGone(this, addressFragment);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder submitBuilder = new AlertDialog.Builder(getActivity());
		Typeface fontRoboto = Typeface.createFromAsset(addressFragment.activity.getAssets(), "fonts/Roboto-Light.ttf");
		Typeface fontRobotoRegular = Typeface.createFromAsset(addressFragment.activity.getAssets(), "fonts/Roboto-Regular.ttf");
		TextView title = new TextView(addressFragment.activity);
		title.setText(R.string.rating);
		title.setTypeface(fontRoboto);
		title.setTextSize(25);
		title.setPaddingRelative(20, 10, 10, 10);
		submitBuilder.setCustomTitle(title);
		LayoutInflater inflater = this.getActivity().getLayoutInflater();
		contentView = inflater.inflate(R.layout.rating_submit, null);
		submitBuilder.setView(contentView).setPositiveButton(R.string.rating_addrating, new SubmitRatingClickListener(this))
				.setNegativeButton(R.string.rating_cancel, new CancelSubmitClickListener(this));
		final AlertDialog dialog = submitBuilder.create();
		dialog.setOnShowListener(new SubmitTypefaceListener(this, dialog, fontRoboto));
		dialog.show();
		// tint the platform's title divider, if present
		int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
		View divider = dialog.findViewById(dividerId);
		if (divider != null)
		{
			divider.setBackgroundColor(getResources().getColor(R.color.fav_orange));
		}
		return dialog;
	}
}
