/*
 * Button handler that cancels the dialog it is attached to; cancelling runs any cancel listener
 * and then dismisses it.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final OfferFragment owner;

	CancelClickListener(OfferFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
};
