package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.DialogFragment;

/**
 * A dialog fragment that the system makes anew after the process ended has lost the screen that
 * opened it (its owner is null): it is closed without being shown.
 */
final class OwnerlessDialogs {
	private OwnerlessDialogs() {
	}

	static void closeIfOwnerGone(DialogFragment dialog, Object owner) {
		if (owner == null) {
			dialog.setShowsDialog(false);
			dialog.dismiss();
		}
	}
}
