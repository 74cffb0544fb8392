/*
 * Counts each chosen share target by starting a CountShareTask for the offer's address id; the
 * share intent is not changed, and false is returned.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.Intent;
import android.util.Log;
import android.widget.ShareActionProvider;

import com.fenrefen.metzingen.metzingenoutlets.util.CountShareTask;

class ShareTargetListener implements ShareActionProvider.OnShareTargetSelectedListener {
    final OfferFragment owner;

    ShareTargetListener(OfferFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public boolean onShareTargetSelected(ShareActionProvider provider, Intent intent) {
		Log.v(owner.logTag, "share clicked, count up now?");

		// count up the thing...
		new CountShareTask().execute(owner.offer.getAddressId());

		return false;
	}
};
