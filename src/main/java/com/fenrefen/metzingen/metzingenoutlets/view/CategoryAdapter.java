/*
 * Adapter that shows each entry of a list as one TextView holding that entry's title, styled with
 * a light Roboto font and a highlight background. The count comes from the supplied list. getView
 * casts each entry to ProductCategory, so the list must hold only that type.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.model.ProductCategory;

import java.util.List;

public class CategoryAdapter extends BaseAdapter
{
	final AddressFragment addressFragment;
	private Context context;
	private List categories;
	public CategoryAdapter(AddressFragment addressFragment, Context c, List categoryList)
	{
		super();
		this.addressFragment = addressFragment;
		context = c;
		categories = categoryList;
		// Logging the list's toString means a null list fails here, at construction.
		Log.v(addressFragment.TAG, "Categories: " + categoryList.toString());
	}
	@Override
	public int getCount()
	{
		return categories.size();
	}
	@Override
	public Object getItem(int position)
	{
		// getItem and getItemId return fixed placeholders, so callers cannot use them to identify
		// a row.
		return null;
	}
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView textView;
		Typeface fontRoboto = Typeface.createFromAsset(addressFragment.activity.getAssets(), "fonts/Roboto-Light.ttf");
		// New TextViews get their size, background and font once. Recycled views keep those
		// settings and only have their text replaced.
		if (convertView == null)
		{
			textView = new TextView(context);
			textView.setTextSize(16);
			textView.setBackgroundResource(R.drawable.text_highlight);
			textView.setTypeface(fontRoboto);
		}
		else
			textView = (TextView) convertView;
		Log.v(addressFragment.TAG, "Cat for position: " + position + " = " + ((ProductCategory) categories.get(position)).getTitle());
		textView.setText(((ProductCategory) categories.get(position)).getTitle());
		return textView;
	}
}
