/*
 * Lists the offers of one address as a variant of OfferListFragment. getUrl builds the request
 * from the address id, the current language and any push offer ids stored for that address.
 * handleOffersLoaded keeps only the offers that belong to the address, deletes the offers the
 * reply marks as removed and hands the filtered result to the parent. The address id comes from
 * saved state first and from the activity intent otherwise, and onSaveInstanceState saves it
 * again.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;
import com.fenrefen.metzingen.metzingenoutlets.loader.OfferListLoader;
import com.fenrefen.metzingen.metzingenoutlets.loader.OfferListLoaderResult;
import com.fenrefen.metzingen.metzingenoutlets.loader.Releasable;
import com.fenrefen.metzingen.metzingenoutlets.model.Offer;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class FilteredOfferListingFragment extends OfferListFragment {
    private int addressId;

    @Override
    public void handleOffersLoaded(Loader loader, Releasable result) {
        // Only the loader with id -1 is handled, and others are ignored; a failed load shows the
        // connection error and touches neither the database nor the list.
        if (loader.getId() == -1) {
            if (((OfferListLoader) loader).getException() == null) {
                List<Offer> pushOffers = ((OfferListLoaderResult) result).getOffers();
                List delete = ((OfferListLoaderResult) result).getDeletedOffers();
                ArrayList<Offer> offerRes = new ArrayList();
                // For addressId 5, offers with address ids 5, 9 and 5 keep the first and the
                // third.
                for (Offer offer : pushOffers) {
                    if (offer.getAddressId() == this.addressId) {
                        offerRes.add(offer);
                    }
                }
                DatabaseHandler.getInstance().deleteOffers(delete);
                // A new result holding only the filtered offers is passed up, so the parent never
                // sees the deleted-offer list.
                super.handleOffersLoaded(loader, new OfferListLoaderResult(offerRes));
                return;
            }
            showConnectionFailed();
        }
    }

    @Override
    protected void loadListing() {
        super.loadListing();
    }

    @Override
    protected String getUrl() {
        List<Integer> pushOfferIds = DatabaseHandler.getInstance().getPushOfferIdsForAddress(this.addressId);
        String url = "http://api.example/app/offers/filter/json/" + this.addressId + "/" + ApplicationData.getLanguage();
        // The ids form one extra path segment, so ids [3, 8] add "/3,8"; with none, the URL ends
        // at the language.
        if (!pushOfferIds.isEmpty()) {
            String offerIds = "/";
            for (int i = 0; i < pushOfferIds.size(); i++) {
                offerIds = offerIds + pushOfferIds.get(i);
                if (i < pushOfferIds.size() - 1) {
                    offerIds = offerIds + ",";
                }
            }
            url = url + offerIds;
        }
        Log.v("FilteredOfferListingFragment", "filtered offer url: " + url);
        return url;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu on both sides of the parent call removes anything the parent adds, so
        // this screen shows no menu items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activity = (AppActivity) getActivity();
        if (savedInstanceState != null) {
            this.addressId = savedInstanceState.getInt("addressId", -1);
        }
        // A saved id of 0 or -1 falls back to the intent, and -1 remains when the intent has no
        // addressId extra.
        if (this.addressId <= 0) {
            this.addressId = this.activity.getIntent().getIntExtra("addressId", -1);
        }
        View result = super.onCreateView(inflater, container, savedInstanceState);
        this.title = this.activity.getIntent().getStringExtra("addressName");
        if (this.addressId == 870) {
            this.activity.setPageTitle(3);
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("addressId", this.addressId);
    }
}
