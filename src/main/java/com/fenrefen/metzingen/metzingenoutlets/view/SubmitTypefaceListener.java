/*
 * Show listener for the rating submission dialog. It sets the given typeface on the positive and
 * negative buttons, which can only be fetched from the created dialog held at construction.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;

class SubmitTypefaceListener implements DialogInterface.OnShowListener
{
	final RatingSubmitDialogFragment submitDialog;
	private final AlertDialog dialog;
	private final Typeface typeface;
	SubmitTypefaceListener(RatingSubmitDialogFragment submitDialog, AlertDialog dialog, Typeface typeface)
	{
		this.submitDialog = submitDialog;
		this.dialog = dialog;
		this.typeface = typeface;
	}
	@Override
	public void onShow(DialogInterface dialogInterface)
	{
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeface);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typeface);
	};
}
