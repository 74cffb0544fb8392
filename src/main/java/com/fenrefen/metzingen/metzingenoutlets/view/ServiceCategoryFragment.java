/*
 * Reuses the category product list to show the services from the local DatabaseHandler, followed
 * by two extra rows that open the FAQ and the settings. A click dispatches on the row's id. An
 * ordinary id is stored in the intent under extraKey, which onViewCreated sets to "serviceId", the
 * same key ServiceAddressFragment reads, and then ServiceAddressFragment is loaded.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.activity.SettingsActivity;
import com.fenrefen.metzingen.metzingenoutlets.model.ProductTitle;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;

import java.util.List;

public class ServiceCategoryFragment extends CategoryProductsFragment
{
	protected static String serviceLogTag = "Servicecategory Fragment";
	@Override
	protected void loadListing()
	{
		DatabaseHandler instance = DatabaseHandler.getInstance();
		instance.initialize(getActivity());
		List services = instance.getServices();
		ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.list_entry, services);
		setListAdapter(adapter);
		// extra entries with negative ids: -1 opens the FAQ, -2 the settings
		String faqTop = getResources().getString(R.string.faq) + " - " + getResources().getString(R.string.faqtop);
		// These are appended after all services, so they are the last two rows.
		services.add(new ProductTitle(-1, ApplicationData.getLanguage(), faqTop));
		services.add(new ProductTitle(-2, ApplicationData.getLanguage(), getResources().getString(R.string.title_activity_settings)));
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// The menu is cleared after the parent call, which leaves this screen with no options
		// items.
		menu.clear();
	}
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		ProductTitle product = (ProductTitle) l.getItemAtPosition(position);
		if (product.getProductId() == -2)
		{
			Intent i = new Intent(activity, SettingsActivity.class);
			// CLEAR_TOP brings an existing SettingsActivity forward and closes the activities
			// above it, instead of stacking another copy.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		else if (product.getProductId() == -1)
		{
			activity.loadFragment(FaqFragment.class.getName(), "FAQ");
		}
		else
		{
			// Old extras are cleared so that only the service id and the title reach the address
			// list.
			activity.getIntent().replaceExtras((Bundle) null);
			getActivity().getIntent().putExtra(extraKey, product.getProductId());
			getActivity().getIntent().putExtra("addressListTitle", product.getTitle());
			activity.loadFragment(ServiceAddressFragment.class.getName(), "ProductListing");
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Log.v(serviceLogTag, "Clicked Options Menu");
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState)
	{
		super.onViewCreated(v, savedInstanceState);
		// Setting the key here means clicks send "serviceId" rather than the parent's "productId".
		extraKey = "serviceId";
		title = getResources().getString(R.string.title_activity_service);
		activity.setTitle(R.string.title_activity_service);
	}
}
