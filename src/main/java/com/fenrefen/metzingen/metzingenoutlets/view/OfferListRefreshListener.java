/*
 * Forwards a pull-to-refresh gesture to the offer list fragment, whose refreshList restarts its
 * loader with a newly built url.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import eu.erikw.PullToRefreshListView;

class OfferListRefreshListener implements PullToRefreshListView.OnRefreshListener {

	final OfferListFragment offerFragment;

	OfferListRefreshListener(OfferListFragment offerListing) {
		offerFragment = offerListing;
	}

	@Override
	public void onRefresh() {
		offerFragment.refreshList();
	}
}
