/*
 * Lists the addresses of one brand. onCreateView takes the brand id from saved state, or else from
 * the "brandId" extra that BrandListingFragment sets, before the superclass's onCreateView calls
 * getUrl. getUrl throws when the id is not positive, and a tapped row opens AddressFragment.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;

public class BrandAddressListingFragment extends AddressListingFragment {


	private int brandId;

	@Override
	protected void openAddressDetail() {
		activity.loadFragment(AddressFragment.class.getName(), "Address");
	}
	
	@Override
	protected String getUrl() {
		String url = "";
		if(brandId>0)
			url = "http://app-backend.example/app/phone/brandaddresses/"+brandId+"/"+ApplicationData.getUdid()+"/android";   
		else
			throw new RuntimeException("no BrandId put in Intent");
		return url;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(savedInstanceState!=null)
			brandId = savedInstanceState.getInt("brandId");
		if(brandId<=0)
			brandId = getActivity().getIntent().getIntExtra("brandId", -1);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("brandId", brandId);
		super.onSaveInstanceState(outState);
	}
	
}
