/*
 * Dialog fragment, made through newInstance, that tells the user GPS is off. Its OK button's
 * listener receives this fragment. enableGps opens the system location-source settings screen.
 */
package com.fenrefen.metzingen.metzingenoutlets.ar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.fenrefen.metzingen.metzingenoutlets.R;

public class GpsDisabledDialog extends DialogFragment {

	static GpsDisabledDialog newInstance() {
		return new GpsDisabledDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog is built anew on each onCreateDialog, so a restored fragment shows it again.
		// The message is fixed English text, while the title and button text come from resources.
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_name)
				.setMessage("GPS is off. Turn it on in the location settings.")
				.setPositiveButton(R.string.ok, new GpsDialogClickListener(this))
				.create();
	}

	void enableGps() {
		// Fragment.startActivity needs the fragment attached to an activity, or it throws
		// IllegalStateException.
		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
