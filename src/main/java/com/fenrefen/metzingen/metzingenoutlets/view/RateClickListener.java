/*
 * Records the rating prompt as answered without opening the store, setting the same flag as
 * MarketClickListener, then cancels the dialog.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.DialogInterface;

import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;

class RateClickListener implements DialogInterface.OnClickListener {
    final OfferFragment owner;

    RateClickListener(OfferFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ApplicationData.setRateAppSubmitted(owner.activity, true);
		dialog.cancel();
	}
};
