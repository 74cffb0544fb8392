/*
 * Negative-button handler for the rating display dialog. It cancels the Dialog held by the stored
 * RatingDialogFragment, not the interface passed in.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.DialogInterface;

class CancelRatingClickListener implements DialogInterface.OnClickListener
{
	final RatingDialogFragment ratingDialog;
	CancelRatingClickListener(RatingDialogFragment ratingDialog)
	{
		this.ratingDialog = ratingDialog;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		ratingDialog.getDialog().cancel();
	}
}
