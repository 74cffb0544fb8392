/*
 * Positive-button handler of the rating submission dialog. It reads the progress of the service,
 * price and staff seek bars from the fragment's contentView and passes the three ints to the
 * owning AddressFragment's submitRating.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.DialogInterface;
import android.widget.SeekBar;

import com.fenrefen.metzingen.metzingenoutlets.R;

class SubmitRatingClickListener implements DialogInterface.OnClickListener
{
	final RatingSubmitDialogFragment submitDialog;
	SubmitRatingClickListener(RatingSubmitDialogFragment submitDialog)
	{
		this.submitDialog = submitDialog;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		int service = ((SeekBar) submitDialog.contentView.findViewById(R.id.seekBar_service)).getProgress();
		int price = ((SeekBar) submitDialog.contentView.findViewById(R.id.seekBar_price)).getProgress();
		int staff = ((SeekBar) submitDialog.contentView.findViewById(R.id.seekBar_staff)).getProgress();
		submitDialog.addressFragment.submitRating(service, price, staff);
	}
}
