/*
 * Click listener that dismisses the instruction dialog it was built with.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.view.View;

class DialogCloseListener implements View.OnClickListener{


	final InstructionDialogFragment dialog;

	DialogCloseListener(InstructionDialogFragment dialog){
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();		
	}

}
