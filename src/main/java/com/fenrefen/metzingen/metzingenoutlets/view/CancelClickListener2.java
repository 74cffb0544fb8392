/*
 * Click handler for an address-fragment dialog button that cancels whichever dialog is passed to
 * the callback.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener
{
	final AddressFragment addressFragment;
	CancelClickListener2(AddressFragment fragment)
	{
		addressFragment = fragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
