package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;
import com.fenrefen.metzingen.metzingenoutlets.loader.OfferListLoader;
import com.fenrefen.metzingen.metzingenoutlets.loader.OfferListLoaderResult;
import com.fenrefen.metzingen.metzingenoutlets.loader.Releasable;
import com.fenrefen.metzingen.metzingenoutlets.model.Offer;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.util.CacheFileManager;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;
import com.fenrefen.metzingen.metzingenoutlets.util.TrackingCallback;

import eu.erikw.PullToRefreshListView;

import java.util.List;

/**
 * Pull-to-refresh list of offers, fetched by OfferListLoader under loader id -1.
 */
public class OfferListFragment extends ListingFragment implements LoaderManager.LoaderCallbacks, TrackingCallback {

	protected List offers;
	DisplayImageOptions imageOptions;
	
	private OfferListAdapter offerAdapter;



	public OfferListFragment() {
	}


	

	
	/**
	 * Handles only loader -1. A loader exception shows the connection-failed layout and keeps the
	 * previous adapter.
	 */
	public void handleOffersLoaded(Loader loader, Releasable data) {
		switch (loader.getId()) {
		case -1:

			if (((OfferListLoader) loader).getException() != null) {
				showConnectionFailed();
				break;
			}

			offers = ((OfferListLoaderResult) data).getOffers();
			this.offerAdapter = new OfferListAdapter(this, activity, R.layout.offer_list_entry, offers);
			setListAdapter(this.offerAdapter);

			// An empty result shows the no_offers layout and hides the list's default empty view.
			if (offers.isEmpty()) {
				activity.inflateLayoutInto(R.layout.no_offers, (ViewGroup)getView());
				activity.findViewById(android.R.id.empty)
						.setVisibility(View.GONE);
			}

			// getListView throws IllegalStateException when the content view is not yet created.
			// That case is ignored here.
			try {
				PullToRefreshListView view = (PullToRefreshListView) getListView();
				if (view.a())
					view.b();
			} catch (IllegalStateException e) {
				// do nothing
			}

			break;

		default:
			break;
		}
	}


	public void showConnectionFailed() {
		activity.inflateLayoutInto(R.layout.connection_failed, (ViewGroup) getView());
		// the failed load is dropped, so that Retry loads again
		getLoaderManager().destroyLoader(-1);
	}

	


	/**
	 * restartLoader drops the previous loader and its data, so a refresh always fetches again with
	 * a freshly built URL.
	 */
	public void refreshList() {
		Bundle theArgs = new Bundle();
		theArgs.putString("url", getUrl());
		Log.v("OfferListingActivity", "Refresh List:" + getUrl());
		this.getLoaderManager().restartLoader(-1, theArgs, this);
	}

	/**
	 * Push offer ids are appended comma-separated. Ids 3, 7, 9 give ".../json/<language>/3,7,9",
	 * and no ids give the bare language URL.
	 */
	protected String getUrl() {
		List pushOffersIds = DatabaseHandler.getInstance().getPushOffersIds();
		String url = "http://backend.example/app/offers/json/" + ApplicationData.getLanguage();
		if (!pushOffersIds.isEmpty()) {
			String ids = "/";
			for (int i = 0; i < pushOffersIds.size(); i++) {
				ids = ids + pushOffersIds.get(i);
				if (i < pushOffersIds.size() - 1) {

					ids += ",";
				}
			}
			return url + ids;
		}
		return url;
	}

	@Override
	public boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) activity
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Any id other than -1 yields no loader.
		Loader loader = null;
		if (id == -1) {
			loader = new OfferListLoader(activity);
			((OfferListLoader) loader).setRequestUrl(args.getString("url"));
			Log.v("OfferListingActivity", "create offerlist loader");
		}
		return loader;

	}

	@Override
	public void onLoaderReset(Loader loader) {
		switch (loader.getId()) {
		case -1:
			if (offerAdapter != null) {
				offerAdapter.clear();
			}
			break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		menu.clear();
		inflater.inflate(R.menu.offerlisting_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
		
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.showImageForEmptyUri(R.drawable.no_image_liste).showImageOnFail(R.drawable.no_image_liste)
		.build();
		title = getResources().getString(R.string.title_activity_offer_listing);
		activity = (AppActivity) this.getActivity();
		
		View view;
		// Without a container no view is made, no loader starts and the options menu stays off.
		if (container == null) {
			// without a container there is nothing to show
			view = null;

		} else {

			// The loader starts even when offline, while the connection_failed layout is shown.
			if (isConnected()) {
				view = inflater.inflate(R.layout.listings_pull, null);
			} else {
				view = inflater.inflate(R.layout.connection_failed, null);
			}

			Bundle theArgs = new Bundle();
			theArgs.putString("url", getUrl());
			this.getLoaderManager().initLoader(-1, theArgs, this);
			CacheFileManager.clearOldCache(activity);
			setHasOptionsMenu(true);
		} return view;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.menue:
			Log.v("OfferListingActivity", "Offer Menue Clicked");
			activity.loadFragment(MenueFragment.class.getName(), "Menue");
			handled = true;
			break;
		case R.id.update:
			Log.v("OfferListingActivity", "Offer Refresh Clicked");
			refreshList();

			handled = true;
			break;
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
		ListView listView = getListView();

		// Only a PullToRefreshListView gets the refresh listener.
		if ((listView instanceof PullToRefreshListView)) {
			PullToRefreshListView pullListView = (PullToRefreshListView) listView;
			
			if (pullListView != null)
				pullListView.setOnRefreshListener(new OfferListRefreshListener(this));
		}
		
	
	}

	@Override
	 public void onListItemClick(ListView l, View v, int position, long id) {
		Offer offerClicked = (Offer) l.getItemAtPosition(position+1);
		Log.v("OfferListingActivity", "position: " + position);
		Log.v("OfferListingActivity", "offer: " + offerClicked);
		// The chosen offer reaches OfferFragment through the activity's intent extra "offerId".
		activity.getIntent().putExtra("offerId", offerClicked.getOfferId());
		activity.loadFragment(OfferFragment.class.getName(), "Offer");
	}

	@Override
	protected void loadListing() {
		
	}

	/*
	 * SDK Methods
	 */
	@Override
	public void onStart() {super.onStart();}
	@Override
	public void onStop() {super.onStop();}
	@Override
	public void onResume() {super.onResume();}
	

	public void onRetryClicked(View view) {
		onRetry();
	}

	/**
	 * Does nothing offline. Online, brands are updated first if not yet done; otherwise content is
	 * reloaded.
	 */
	@Override
	public void onRetry() {
		if (isConnected()) {
			if (!ApplicationData.getInstance().isBrandsUpdated()) {
				this.activity.restartApp();
			} else {
				this.activity.reattachFragment();
			}
		}		
	}

	@Override
	public void onRecommend() {
		// do nothing
	}

	@Override
	public void onShowOnMap() {
		// do nothing
	}

	@Override
	public void onGoToAddress() {
		// do nothing
	}

	
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		handleOffersLoaded(loader, (Releasable) data);
	}
}
