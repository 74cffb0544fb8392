/*
 * PagerAdapter that pages through a list of bitmaps for an AddressFragment, one ImageView per
 * page. It starts with at least one image: the single-argument constructor uses a spare
 * placeholder, and the list constructor substitutes a start image when it gets null or an empty
 * list. instantiateItem adds each page, destroyItem removes it, and the ImageView itself serves as
 * the page key.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrefen.metzingen.metzingenoutlets.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter
{
	final AddressFragment addressFragment;
	private List bitmaps;
	public ImagePagerAdapter(AddressFragment addressFragment)
	{
		super();
		this.addressFragment = addressFragment;
		Bitmap dummyBitmap = ((BitmapDrawable) addressFragment.getResources().getDrawable(R.drawable.spareaddressimg)).getBitmap();
		bitmaps = new ArrayList();
		bitmaps.add(dummyBitmap);
		Log.v(addressFragment.TAG, "created dummy image");
	}
	public ImagePagerAdapter(AddressFragment fragment, List bitmaps)
	{
		super();
		addressFragment = fragment;
		// For example, a null list and an empty list both give a count of 1, showing the start
		// image.
		if (bitmaps == null || bitmaps.isEmpty())
		{
			Bitmap dummyBitmap = ((BitmapDrawable) fragment.activity.getResources().getDrawable(R.drawable.startbild)).getBitmap();
			this.bitmaps = new ArrayList();
			this.bitmaps.add(dummyBitmap);
			Log.v(addressFragment.TAG, "created dummy image");
		}
		else
			this.bitmaps = bitmaps;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((ImageView) object);
	}
	@Override
	public int getCount()
	{
		return bitmaps.size();
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		ImageView result = new ImageView(addressFragment.activity);
		result.setImageBitmap((Bitmap) bitmaps.get(position));
		container.addView(result);
		return result;
	}
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Identity comparison works because instantiateItem returns the very view it added to the
		// container.
		return view == (ImageView) object;
	}
}
