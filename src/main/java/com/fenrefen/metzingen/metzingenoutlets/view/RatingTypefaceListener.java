/*
 * When the dialog is shown, puts the given typeface on both the positive and negative buttons of
 * the rating display dialog. The buttons are looked up on the created dialog held at construction.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;

class RatingTypefaceListener implements DialogInterface.OnShowListener
{
	final RatingDialogFragment ratingDialog;
	private final AlertDialog dialog;
	private final Typeface typeface;
	RatingTypefaceListener(RatingDialogFragment ratingDialog, AlertDialog dialog, Typeface typeface)
	{
		this.ratingDialog = ratingDialog;
		this.dialog = dialog;
		this.typeface = typeface;
	}
	@Override
	public void onShow(DialogInterface dialogInterface)
	{
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeface);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typeface);
	}
}
