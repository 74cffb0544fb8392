/*
 * Builds each row of the offer list from an Offer. The first image name picks a remote small image
 * or a placeholder, and beacon offers also show stored loyalty progress against their maximum.
 * Rows handed back for reuse are refilled in place rather than inflated again.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.model.BeaconOffer;
import com.fenrefen.metzingen.metzingenoutlets.model.Offer;

import java.util.List;

public class OfferListAdapter extends ArrayAdapter {
	final OfferListFragment fragment;
	int layoutResId;

	public OfferListAdapter(OfferListFragment offerListing, Context context, int resource, List objects) {
		super(context, resource, objects);
		this.fragment = offerListing;
		layoutResId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;

		// A null convertView means no row can be reused, so one is inflated from the layout given
		// to the constructor.
		if (convertView == null) {
			LayoutInflater inflater = fragment.activity.getLayoutInflater();
			row = inflater.inflate(layoutResId, parent, false);
		} else {
			row = convertView;
			Log.v("OfferListingActivity", "reusing old list entry from: " + position);
		}

		Offer offer = (Offer) getItem(position);
		fragment.getLoaderManager();

		// Rows of type OfferListEntry also record which position and first image they now show.
		if (row instanceof OfferListEntry) {
			OfferListEntry offerRow = (OfferListEntry) row;
			offerRow.position = position;
			// an offer without images has no image to cache
			offerRow.imageUrl = offer.getImages().isEmpty() ? null : offer.getImages().get(0);
		}

		ImageView offerImage = (ImageView) row.findViewById(R.id.offerEntry_image);
		TextView addressName = (TextView) row.findViewById(R.id.offerEntry_addressName);
		TextView shortDescription = (TextView) row.findViewById(R.id.offerEntry_shortDescription);
		ProgressBar progress = (ProgressBar) row.findViewById(R.id.offerProgressBar);
		// Both are reset because a reused row may still show the previous offer's image; an offer
		// with no images keeps the image hidden.
		progress.setVisibility(View.INVISIBLE);
		offerImage.setVisibility(View.INVISIBLE);
		if (!offer.getImages().isEmpty()) {

			String filename = offer.getImages().get(0);
			// The name 0.jpg gets the local placeholder drawable instead of a download.
			if (!"0.jpg".equals(filename)) {
				ImageLoader.getInstance().displayImage("http://backend.example/app/global/img/offer-webp-small/" + filename, offerImage, fragment.imageOptions);
				offerImage.setVisibility(View.VISIBLE);
				progress.setVisibility(View.INVISIBLE);
			} else {
				offerImage.setImageResource(R.drawable.no_image_liste);
				offerImage.setVisibility(View.VISIBLE);
			}
		}
		
		TextView lValue = (TextView)row.findViewById(R.id.textLoyalty);
		// Type 5 offers are cast to BeaconOffer. A stored value of max is replaced by the offer's
		// maximum, so with a maximum of 10 a stored 3 shows as " 3 / 10 " and max as " 10 / 10 ".
		if(offer.getOfferType() == 5) {
			BeaconOffer loyaltyBeaconOffer = (BeaconOffer) offer;
			
			String loyaltyString = OfferFragment.getStoredLoyalty(fragment.activity, offer.getOfferId());
			if(loyaltyString.equals("max")) loyaltyString = loyaltyBeaconOffer.getLoyaltyMax() + "";
			loyaltyString = " " + loyaltyString + " / " + loyaltyBeaconOffer.getLoyaltyMax() + " ";
			lValue.setText(loyaltyString);
			lValue.setVisibility(View.VISIBLE);
		} else {
			lValue.setVisibility(View.GONE);
		}

		addressName.setText(offer.getAddressName());
		shortDescription.setText(offer.getShortDescr());

		return row;
	}
}
