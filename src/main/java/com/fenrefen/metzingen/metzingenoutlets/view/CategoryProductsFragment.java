/*
 * List fragment that shows the products of one category, read from the local DatabaseHandler, and
 * opens the address list for a tapped product. The category id comes from saved state first,
 * otherwise from the hosting activity's intent under "catId", and it is saved again in
 * onSaveInstanceState. A click rewrites the activity intent's extras, which carry the choice to
 * the next fragment, then asks AppActivity to load ProductAddressListFragment.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;
import com.fenrefen.metzingen.metzingenoutlets.model.ProductTitle;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;

import java.util.List;

public class CategoryProductsFragment extends ListingFragment
{
	protected static String logTag = "productlistingActivity";
	private int categoryId;
	/**
	 * Subclasses may overwrite this key to pass the chosen id under another extra name.
	 */
	protected String extraKey = "productId";
	@Override
	protected void loadListing()
	{
		DatabaseHandler instance = DatabaseHandler.getInstance();
		instance.initialize(activity);
		List productsInCategory = instance.getProductsInCategory(categoryId);
		ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.list_entry, productsInCategory);
		setListAdapter(adapter);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Log.v(logTag, "onactivity created");
		setHasOptionsMenu(true);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			Log.v(logTag, "restoring");
			categoryId = savedInstanceState.getInt("catId", 0);
		}
		// Zero or less means nothing usable was restored, so the intent is read instead. For
		// example, a fresh start with catId=7 in the intent yields 7, while a missing extra leaves
		// 0.
		if (categoryId <= 0)
		{
			Log.v(logTag, "catid -1");
			Intent intent = getActivity().getIntent();
			categoryId = intent.getIntExtra("catId", 0);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		ProductTitle product = (ProductTitle) l.getItemAtPosition(position);
		// Old extras are dropped first so that values from an earlier screen do not reach the
		// address list.
		activity.getIntent().replaceExtras((Bundle) null);
		getActivity().getIntent().putExtra(extraKey, product.getProductId());
		getActivity().getIntent().putExtra("addressListTitle", product.getTitle());
		((AppActivity) getActivity()).loadFragment(ProductAddressListFragment.class.getName(), "ProductListing");
	}
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("catId", categoryId);
		super.onSaveInstanceState(outState);
	}
}
