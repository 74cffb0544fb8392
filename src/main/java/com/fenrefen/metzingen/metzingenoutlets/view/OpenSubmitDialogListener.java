/*
 * Positive-button handler of the rating display dialog. It opens a new RatingSubmitDialogFragment
 * for the same AddressFragment, shown through that fragment's activity's FragmentManager under the
 * tag "submit_rating".
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.DialogFragment;
import android.content.DialogInterface;

class OpenSubmitDialogListener implements DialogInterface.OnClickListener
{
	final RatingDialogFragment ratingDialog;
	OpenSubmitDialogListener(RatingDialogFragment ratingDialog)
	{
		this.ratingDialog = ratingDialog;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		DialogFragment submitDialog = new RatingSubmitDialogFragment(ratingDialog.addressFragment);
		submitDialog.show(ratingDialog.addressFragment.activity.getFragmentManager(), "submit_rating");
	}
}
