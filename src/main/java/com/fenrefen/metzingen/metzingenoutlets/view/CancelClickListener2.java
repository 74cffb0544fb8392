package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.DialogInterface;

/**
 * Cancels the dialog, which also fires any cancel listener it has.
 */
class CancelClickListener2 implements DialogInterface.OnClickListener
{
	final AddressFragment outer;
	CancelClickListener2(AddressFragment address)
	{
		outer = address;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
