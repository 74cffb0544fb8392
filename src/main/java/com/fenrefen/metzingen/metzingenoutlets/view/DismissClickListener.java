/*
 * Button handler that cancels the dialog it belongs to, which runs any cancel listener and then
 * dismisses it.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final OfferFragment owner;

    DismissClickListener(OfferFragment offerFragment) {
		this.owner = offerFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
};
