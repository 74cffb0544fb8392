/*
 * Address list for one service. Its data URL ends with the service id, taken from saved state or
 * else from the activity intent's "serviceId" extra, and choosing an address loads
 * AddressFragment.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ServiceAddressFragment extends AddressListingFragment
{
	private int serviceId;
	@Override
	protected void openAddressDetail()
	{
		activity.loadFragment(AddressFragment.class.getName(), "Service");
	}
	@Override
	protected String getUrl()
	{
		// An id of zero or less, including the -1 default when no extra was set, makes getUrl
		// throw.
		if (serviceId > 0)
		{
			return "http://backend.example/app/phone/cataddresses/" + serviceId;
		}
		else
			throw new RuntimeException("no serviceId put in Intent");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			serviceId = savedInstanceState.getInt("serviceId", -1);
		}
		if (serviceId <= 0)
		{
			Intent intent = getActivity().getIntent();
			serviceId = intent.getIntExtra("serviceId", -1);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Saving the id keeps it across recreation even if the intent's extras are replaced later.
		outState.putInt("serviceId", serviceId);
		super.onSaveInstanceState(outState);
	}
}
