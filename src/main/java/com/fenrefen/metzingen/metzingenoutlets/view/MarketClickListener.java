/*
 * Sends the user from a rate dialog to this app's store page and records that the rating prompt
 * was handled.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;

class MarketClickListener implements DialogInterface.OnClickListener {
    final OfferFragment owner;

    MarketClickListener(OfferFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PackageInfo info = null;
		try {
			info = owner.activity.getPackageManager().getPackageInfo(
					owner.activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(owner.activity,
					R.string.failed_launching_market,
					Toast.LENGTH_LONG).show();
		}
		Uri uri = Uri.parse("market://details?id=" + info.packageName);
		Intent googlePlay = new Intent(Intent.ACTION_VIEW, uri);

		try {
			owner.startActivity(googlePlay);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(owner.activity,
					R.string.failed_launching_market,
					Toast.LENGTH_LONG).show();
		}
		// The flag is set and the dialog cancelled even when the store could not be opened.
		ApplicationData.setRateAppSubmitted(owner.activity, true);
		dialog.cancel();
	}

}
