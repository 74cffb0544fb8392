/*
 * Lists addresses for one product, taking its id from saved state or the activity intent and
 * building the backend url from it.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;

public class ProductAddressListFragment extends AddressListingFragment {

	private int productId;

	public ProductAddressListFragment() {
	
	}

	@Override
	protected void openAddressDetail() {
		
		activity.loadFragment(AddressFragment.class.getName(), "Address");
	}

	
	
	@Override
	protected String getUrl() {

		
		// An id of 0 or below, such as the -1 used when the intent has no productId extra, stops
		// the listing with a RuntimeException.
		if (productId <=0) throw new RuntimeException("no productId put in Intent");
		String url = "http://backend.example/app/phone/productaddresses/"
				+ productId + "/" + ApplicationData.getUdid() + "/android";
		
		return url;
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Saved state wins; the intent is read only while productId is still 0.
		if (savedInstanceState != null) {
			productId = savedInstanceState.getInt("productId");
		}
		
		if (productId == 0) {
			productId = (getActivity().getIntent().getIntExtra("productId", -1));
			
		}
		
		return super.onCreateView(inflater, container, savedInstanceState);

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {

		outState.putInt("productId", productId);
		super.onSaveInstanceState(outState);

	}
}
