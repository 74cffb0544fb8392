/*
 * Dialog fragment that shows an address's current rating as three progress bars, for service,
 * price and staff, with a button to rate and one to cancel. It is built with the owning
 * AddressFragment and a Rating, and onCreate passes itself and that owner to
 * OwnerlessDialogs.closeIfOwnerGone. onCreateDialog assembles the dialog: its positive button
 * hands over to the submit dialog, and a show listener restyles both buttons.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.model.Rating;

public class RatingDialogFragment extends DialogFragment
{
	final AddressFragment addressFragment;
	private Rating rating;
	RatingDialogFragment(AddressFragment fragment, Rating rating)
	{
		super();
		this.addressFragment = fragment;
		this.rating = rating;
	}
	/**
	 * The public no-argument form is what the framework uses to recreate the fragment. Both fields
	 * stay null in that case.
	 */
	public RatingDialogFragment()
	{
		this(null, null);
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
		AlertDialog.Builder ratingBuilder = new AlertDialog.Builder(getActivity());
		// This reads the owner's activity, so onCreateDialog depends on addressFragment being
		// non-null.
		Typeface fontRoboto = Typeface.createFromAsset(addressFragment.activity.getAssets(), "fonts/Roboto-Light.ttf");
		Typeface fontRobotoRegular = Typeface.createFromAsset(addressFragment.activity.getAssets(), "fonts/Roboto-Regular.ttf");
		TextView title = new TextView(addressFragment.activity);
		title.setText(R.string.rating);
		title.setTypeface(fontRoboto);
		title.setTextSize(25);
		title.setPaddingRelative(20, 10, 10, 10);
		ratingBuilder.setCustomTitle(title);
		LayoutInflater inflater = this.getActivity().getLayoutInflater();
		View ratingFrame = inflater.inflate(R.layout.rating_display, null);
		ratingBuilder.setView(ratingFrame).setPositiveButton(R.string.rate_now, new OpenSubmitDialogListener(this))
				.setNegativeButton(R.string.rating_cancel, new CancelRatingClickListener(this));
		ProgressBar serviceRating = (ProgressBar) ratingFrame.findViewById(R.id.progressBar_service);
		// Rating values are rounded to the nearest int because setProgress takes an int. For
		// example, 3.5 becomes 4.
		serviceRating.setProgress((int) Math.round(rating.getService()));
		ProgressBar priceRating = (ProgressBar) ratingFrame.findViewById(R.id.progressBar_price);
		priceRating.setProgress((int) Math.round(rating.getPrice()));
		ProgressBar staffRating = (ProgressBar) ratingFrame.findViewById(R.id.progressBar_staff);
		staffRating.setProgress((int) Math.round(rating.getPersonal()));
		final AlertDialog dialog = ratingBuilder.create();
		dialog.setOnShowListener(new RatingTypefaceListener(this, dialog, fontRoboto));
		// Showing the dialog first means its window views exist when the divider is looked up
		// below.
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
