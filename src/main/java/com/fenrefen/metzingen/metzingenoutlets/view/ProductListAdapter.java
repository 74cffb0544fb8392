/*
 * ArrayAdapter for CategoryGridFragment that fills a given row layout with each ProductCategory's
 * title, subtitle and picture. The picture is found by name among the app's drawable resources,
 * and a placeholder is used when no drawable has that name. A row is inflated only when no
 * recycled view is passed in.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.model.ProductCategory;

import java.util.List;

public class ProductListAdapter extends ArrayAdapter
{
	/**
	 * Row layout id. The layout must contain the productTitle, productSubTitle and product_image
	 * views that getView looks up.
	 */
	int layoutId;
	final CategoryGridFragment listFragment;

	public ProductListAdapter(CategoryGridFragment categories, Context applicationContext, int layoutId, List categoryList)
	{
		super(applicationContext, layoutId, categoryList);
		listFragment = categories;
		this.layoutId = layoutId;
		Log.v(listFragment.logTag, " initialize adapter :" + getCount());
		Log.v(listFragment.logTag, "and with data :" + categoryList);
	}
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		if (view == null)
			view = listFragment.activity.getLayoutInflater().inflate(layoutId, parent, false);
		TextView title = (TextView) view.findViewById(R.id.productTitle);
		TextView subTitle = (TextView) view.findViewById(R.id.productSubTitle);
		ImageView productImage = (ImageView) view.findViewById(R.id.product_image);
		ProductCategory productCategory = (ProductCategory) getItem(position);
		Resources res = listFragment.getResources();
		String res_name = productCategory.getImage();
		String pName = listFragment.activity.getPackageName();
		// getIdentifier returns 0 for an unknown name. For example, an image name with no matching
		// drawable gives 0 and leads to the fallback below.
		int identifier = res.getIdentifier(res_name, "drawable", pName);
		// fall back to a placeholder image when the drawable is not bundled
		if (identifier == 0)
			identifier = R.drawable.angebote_dummy;
		productImage.setImageResource(identifier);
		title.setText(productCategory.getTitle());
		subTitle.setText(productCategory.getSubtitle());
		return view;
	}
}
