/*
 * Binds brand rows from a cursor into grid_entry cells. A cell shows a logo through Universal
 * Image Loader when the row has one, and the title text when it does not. Section indexing is
 * passed on to the fragment's AlphabetIndexer, and the image display options also come from the
 * fragment.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrefen.metzingen.metzingenoutlets.R;

public class BrandCursorAdapter extends SimpleCursorAdapter implements SectionIndexer{



	final BrandListingFragment fragment;

	public BrandCursorAdapter(BrandListingFragment fragment, Context context, int layout, Cursor c) {
		super(context, layout, c, new String[]{"title"}, new int[]{android.R.id.text1},SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		this.fragment = fragment;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater
				.inflate(R.layout.grid_entry, parent, false);


		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {			

		String logoName = cursor.getString(cursor.getColumnIndex("listlogo"));

		ImageView image = (ImageView)view.findViewById(R.id.brand_image);
		TextView text = (TextView)view.findViewById(R.id.BrandTitle);

		// A null or empty listlogo takes the text branch. Exactly one of image and title is
		// visible, and INVISIBLE keeps the hidden view's space in the layout.
		if(logoName!=null && !logoName.equals("")){	
			Log.v(fragment.TAG, "setLogo: "+logoName);
			image.setVisibility(View.VISIBLE);
			// The logo name is appended to a fixed base path; the fragment's options cache the
			// image in memory and on disk.
			ImageLoader.getInstance().displayImage("http://app-backend.example/app/global/img/logo/"+logoName, image, fragment.imageOptions);
			text.setVisibility(View.INVISIBLE);
		}
		else{
			text.setVisibility(View.VISIBLE);
			String title = cursor.getString(cursor.getColumnIndex("title"));
			text.setText(title);
			image.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public int getPositionForSection(int section) {
		return fragment.indexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return fragment.indexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return fragment.indexer.getSections();
	}

}
