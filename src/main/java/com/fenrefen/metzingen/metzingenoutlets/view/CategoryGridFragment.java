/*
 * Shows product categories in a grid. After the activity exists, loadItems starts loader id 1, and
 * its result reaches showCategories, which binds an adapter and makes this fragment the grid's
 * click listener. A tapped category is passed on through the activity's intent to the category
 * products screen, and the menu item opens the menu screen.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.loader.ProductCategoryLoader;
import com.fenrefen.metzingen.metzingenoutlets.model.ProductCategory;

import java.util.List;

public class CategoryGridFragment extends BaseListingFragment implements LoaderManager.LoaderCallbacks {
	String logTag = "Productcategory Activtiy";
	private GridView gridView;

	

	/**
	 * Only loader id 1 looks the grid up in the activity's views. The adapter is rebuilt from the
	 * full list on every call, so a reload replaces the grid's contents.
	 */
	public void showCategories(Loader loader, List data) {
		switch (loader.getId()) {
		case 1:
			gridView = (GridView) activity.findViewById(R.id.gridview);
			break;
		}

		gridView.setAdapter(new ProductListAdapter(this, getActivity(),
				R.layout.cat_list_entry, data));
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		loadItems();
	}

	@Override
	public Loader onCreateLoader(int id, Bundle b) {
		// Returns null for any id but 1, the only id this fragment starts.
		Loader loader = null;
		switch (id) {
		case 1:
			loader = new ProductCategoryLoader(activity);
			break;
		}

		return loader;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.cat_list_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		// The title is set before the base class builds the view, and the options menu is enabled
		// so onCreateOptionsMenu runs.
		title = getResources().getString(R.string.title_activity_product_category_listing);
		inflater.inflate(R.layout.grids, null);
		setHasOptionsMenu(true);
		return super.onCreateView(inflater, container, b);
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		Log.v(logTag, "Category Clicked: " + position);
		ProductCategory category = (ProductCategory) parent.getItemAtPosition(position);
		int catId = category.getCatId();
		String catTitle = category.getTitle();

		
		Log.v(logTag, "Show Address for Product: " + catTitle);
		// Extras are wiped first so values left by earlier screens are no longer on the intent.
		// Only catId and the title then remain, both written to the same intent object that
		// getIntent returns.
		Intent intent = activity.getIntent();
		intent.replaceExtras((Bundle)null);
		intent.putExtra("catId", catId);
		activity.getIntent().putExtra("addressListTitle", catTitle);
		Log.v(logTag, "CatTitle: " + catTitle);
		activity.loadFragment(CategoryProductsFragment.class.getName(), "AddressListing");
		

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the menu item is handled here; any other item goes to the base class.
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.menue:

			Log.v(logTag, "Menue Clicked");
			activity.loadFragment(MenueFragment.class.getName(), "Menue");
			

			handled = true;
			break;

		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onLoaderReset(Loader loader) {
		
	}

	@Override
	protected void loadItems() {
		// initLoader reuses an existing loader with id 1, so a recreated fragment gets the last
		// result instead of loading again.
		getLoaderManager().initLoader(1, null, this);
		
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		showCategories(loader, (List)data);
	}

}
