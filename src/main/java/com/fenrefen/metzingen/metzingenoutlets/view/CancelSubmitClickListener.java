/*
 * Negative-button handler for the rating submission dialog. It cancels the Dialog held by the
 * stored RatingSubmitDialogFragment, not the interface passed to onClick.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.DialogInterface;

class CancelSubmitClickListener implements DialogInterface.OnClickListener
{
	final RatingSubmitDialogFragment submitDialog;
	CancelSubmitClickListener(RatingSubmitDialogFragment submitDialog)
	{
		this.submitDialog = submitDialog;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		submitDialog.getDialog().cancel();
	}
}
