/*
 * Sets a typeface on the positive button of an AlertDialog when the dialog is shown, because its
 * buttons are fetched from the created dialog. The negative button keeps its default face.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;

class ButtonTypefaceListener implements DialogInterface.OnShowListener
{
	private final Typeface typeface;
	final AddressFragment addressFragment;
	private final AlertDialog dialog;
	ButtonTypefaceListener(AddressFragment fragment, AlertDialog dialog, Typeface typeface)
	{
		this.addressFragment = fragment;
		this.dialog = dialog;
		this.typeface = typeface;
	}
	@Override
	public void onShow(DialogInterface dialogInterface)
	{
		// Only the positive button is restyled. The stored dialog is used, not the callback
		// argument.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeface);
	}
}
