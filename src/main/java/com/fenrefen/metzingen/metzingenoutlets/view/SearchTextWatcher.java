package com.fenrefen.metzingen.metzingenoutlets.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the brand grid through the adapter's filter as the search text changes.
 */
class SearchTextWatcher implements TextWatcher {

	final BrandListingFragment fragment;

	SearchTextWatcher(BrandListingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		fragment.adapter.getFilter().filter(s);
	}
}
