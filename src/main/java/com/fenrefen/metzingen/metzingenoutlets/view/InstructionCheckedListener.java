/*
 * Saves the state of the dialog's do-not-show checkbox through ApplicationData on each change;
 * AddressListingFragment checks that setting before showing the dialog.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.widget.CompoundButton;

import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;

class InstructionCheckedListener implements CompoundButton.OnCheckedChangeListener{

	final InstructionDialogFragment dialog;

	InstructionCheckedListener(InstructionDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ApplicationData.setDoNotShow(dialog.getActivity(), isChecked);
		
	}

}
