/*
 * Shows the brands from the local database in a searchable grid. onCreateView inflates the layout
 * and builds the image options; onActivityCreated then runs loadItems, which opens a new brand
 * cursor, attaches the search watcher and sets a BrandCursorAdapter whose filter goes through
 * BrandFilterQueryProvider. The filter provider replaces the cursor on each search, and it is
 * closed when the view is destroyed. Tapping a brand puts its id and title in the activity intent
 * and opens BrandAddressListingFragment.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;

public class BrandListingFragment extends BaseListingFragment {

	/**
	 * Package-visible so BrandFilterQueryProvider can swap in search results; closed in loadItems
	 * before a new one is opened, and in onDestroyView.
	 */
	Cursor brandsCursor;
	AlphabetIndexer indexer;
	/**
	 * Built in onCreateView and read by BrandCursorAdapter for each logo.
	 */
	DisplayImageOptions imageOptions;
	String TAG = "BrandListingFragment";
	private GridView gridView;
	private AutoCompleteTextView searchInput;
	BrandCursorAdapter adapter;
	/**
	 * Recomputed from the field's actual visibility on each search tap before it decides the
	 * toggle.
	 */
	private boolean searchVisible =false;


	@Override
	protected void loadItems() {

		DatabaseHandler dbHandler = DatabaseHandler.getInstance();
		// Runs with the activity on every load, before the cursor is requested.
		dbHandler.initialize(activity);			
		// the cursor of an earlier load is replaced: closed first
		if (brandsCursor != null) brandsCursor.close();
		brandsCursor = dbHandler.getBrandsCursor();	

		Typeface myTypeFace = Typeface.createFromAsset(activity.getAssets(),  "fonts/Roboto-Light.ttf");

		// Looked up on the activity, not this fragment's root, so the search field and grid must
		// be in the activity's layout by the time onActivityCreated runs.
		searchInput = (AutoCompleteTextView)activity.findViewById(R.id.inputSearch);
		searchInput.setTypeface(myTypeFace);
		searchInput.addTextChangedListener(new SearchTextWatcher(this));

		gridView = (GridView)activity.findViewById(R.id.gridsearch);
		adapter = new BrandCursorAdapter(this, activity, 
				R.layout.grid_entry,
				brandsCursor);

		// Typing ends up in the provider's runQuery, which also replaces brandsCursor.
		adapter.setFilterQueryProvider(new BrandFilterQueryProvider(this));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		searchInput = (AutoCompleteTextView)activity.findViewById(R.id.inputSearch);
		loadItems();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.brand_list_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		title = getResources().getString(R.string.title_activity_brand_listing);

		activity = (AppActivity)this.getActivity();
		setHasOptionsMenu(true);

		View rootView = null;

		// With no container, no view and no image options are made; title and options menu are set
		// before this check.
		if(container==null){
			return null;
		}

		imageOptions =  new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();

		rootView = inflater.inflate(R.layout.grids_search, null);
		searchInput = (AutoCompleteTextView)activity.findViewById(R.id.inputSearch);   

		return rootView;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// the grid is gone with the view; the next view loads a new cursor
		if (brandsCursor != null) brandsCursor.close();
	}

	@Override
	public void onItemClick(AdapterView adapter, View v, int position, long id) {

		Log.v(TAG,"Brand Clicked: "+position);
		// The adapter's cursor is the one behind the positions currently shown, including filtered
		// results.
		Cursor c = ((BrandCursorAdapter)adapter.getAdapter()).getCursor();

		// Grid position 3 reads cursor row 3; its _id becomes brandId and its title becomes the
		// list title.
		c.moveToPosition(position);

		int brandId = c.getInt(c.getColumnIndex("_id"));
		String brandTitle = c.getString(c.getColumnIndex("title"));

		Log.v(TAG,"Show Address for Brand: "+brandTitle);
		InputMethodManager inpManager = (InputMethodManager)  activity.getSystemService(Activity.INPUT_METHOD_SERVICE); 
		if (inpManager != null)
		{
			// the grid's window: in touch mode no view may hold the focus
			inpManager.hideSoftInputFromWindow(adapter.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// Clearing all extras first means only brandId and addressListTitle reach the address
		// list, which reads both in onCreateView.
		activity.getIntent().replaceExtras((Bundle)null);
		activity.getIntent().putExtra("brandId", brandId);
		activity.getIntent().putExtra("addressListTitle", brandTitle);
		activity.loadFragment(BrandAddressListingFragment.class.getName(),"AddressListing");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menue:
			Log.v(TAG, "Menue Clicked");
			activity.loadFragment(MenueFragment.class.getName(),"Menue");

			return true;

		case R.id.search:			
			Log.v(TAG, "Searchbar Visible: "+searchVisible);

			searchInput = (AutoCompleteTextView)activity.findViewById(R.id.inputSearch);
			// a page made anew shows the field hidden
			searchVisible = searchInput.getVisibility() == View.VISIBLE;

			if(!searchVisible){
				Log.v(TAG, "Show Search");
				searchInput.setVisibility(View.VISIBLE);
				searchVisible = true;
			}
			else{
				Log.v(TAG, "Hide Search");
				// GONE, unlike INVISIBLE, frees the field's space in the layout.
				searchInput.setVisibility(View.GONE);
				InputMethodManager inpManager = (InputMethodManager)  activity.getSystemService(Activity.INPUT_METHOD_SERVICE); 
				if (inpManager != null)
				{
					// the field's window: no view may hold the focus
					inpManager.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				searchVisible = false;
			}

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();	
	}


}
