/*
 * Lists the addresses saved as favorites. loadFavorites reads the favorite ids from
 * DatabaseHandler, joins them into one request URL and runs a FavoriteLoadTask, which parses the
 * reply and sets the list adapter; with no favorites it shows an empty list and the no_favorites
 * view and makes no request. The instance is retained, so its fields outlive a recreated activity.
 * onStart loads only when there are no addresses and no task, onStop cancels the task, and
 * onResume reloads when the stored favorites differ from the database. hasFavorites enables or
 * dims the map item, and the map action hands addresses to ApplicationData before opening
 * GoogleMapActivity.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;
import com.fenrefen.metzingen.metzingenoutlets.activity.GoogleMapActivity;
import com.fenrefen.metzingen.metzingenoutlets.model.Address;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;
import com.fenrefen.metzingen.metzingenoutlets.util.DatabaseHandler;
import com.fenrefen.metzingen.metzingenoutlets.util.ButtonClickCallback;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FavoriteListingFragment extends ListingFragment implements ButtonClickCallback {
    /**
     * Set by FavoriteLoadTask: null until a reply arrives, and null again after a failed one.
     */
    List addresses;
    private List favorites;
    private FavoriteLoadTask loadTask;
    private boolean hasFavorites = false;

    @Override
    public void onRetry() {
        if (isConnected()) {
            // Without updated brand data the whole app restarts instead of reattaching this
            // fragment; offline, the tap does nothing.
            if (!ApplicationData.getInstance().isBrandsUpdated()) {
                this.activity.restartApp();
            } else {
                this.activity.reattachFragment();
            }
        }
    }

    @Override
    public void onRecommend() {
    }

    @Override
    public void onShowOnMap() {
    }

    @Override
    public void onGoToAddress() {
    }

    @Override
    protected void loadListing() {
        if (isConnected()) {
            loadFavorites();
        } else {
            this.activity.inflateLayoutInto(R.layout.connection_failed, (ViewGroup) getView());
        }
    }

    protected void loadFavorites() {
        // onResume calls this directly, not only through loadListing, so it checks the network
        // itself.
        if (isConnected()) {
            this.favorites = DatabaseHandler.getInstance().getFavorites();
            if (this.favorites.isEmpty()) {
                ArrayAdapter<Address> adapter = new ArrayAdapter<>(this.activity, R.layout.list_entry, new ArrayList());
                setListAdapter(adapter);
                // Both views are looked up on the activity, not the fragment's view, so they must
                // be part of the current activity layout.
                this.activity.findViewById(R.id.no_favorites).setVisibility(View.VISIBLE);
                this.activity.findViewById(android.R.id.empty).setVisibility(View.INVISIBLE);
                // No request is made here, and addresses keeps whatever value it had.
                this.hasFavorites = false;
                return;
            }
            this.hasFavorites = true;
            String url = "http://api.example/app/phone/favorites/";
            // Ids are comma-joined in the order the database returns them; favorites [12, 7] end
            // the URL with "12,7".
            for (int i = 0; i < this.favorites.size(); i++) {
                if (i > 0) {
                    url = url + ",";
                }
                url = url + this.favorites.get(i);
            }
            URL adUrl = null;
            try {
                adUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Kept in loadTask so onStart skips a second load and onStop can cancel it.
            this.loadTask = new FavoriteLoadTask(this);
            this.loadTask.execute(adUrl);
            return;
        }
        showConnectionError();
    }

    public void showConnectionError() {
        this.activity.inflateLayoutInto(R.layout.connection_failed, (ViewGroup) getView());
    }

    @Override
    public void onActivityCreated(Bundle sInstance) {
        super.onActivityCreated(sInstance);
        setHasOptionsMenu(true);
        // Being retained, the fields survive a configuration change, which is why onStart and
        // onResume check existing data before loading.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        Log.v("FavoriteListingFragment", "oncreateoptionsmenu");
        inflater.inflate(R.menu.address_list_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activity = (AppActivity) getActivity();
        if (container == null) {
            return null;
        }
        this.activity.setTitle(getResources().getString(R.string.title_activity_favorite_listing));
        View result = inflater.inflate(R.layout.favorite_listings, null);
        this.title = getResources().getString(R.string.title_activity_favorite_listing);
        return result;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Address addr = (Address) l.getItemAtPosition(position);
        // Old extras are cleared so the next fragment reads only this addressId from the shared
        // activity intent.
        this.activity.getIntent().replaceExtras((Bundle) null);
        this.activity.getIntent().putExtra("addressId", addr.getAddressId());
        this.activity.loadFragment(AddressFragment.class.getName(), "Address");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean z = true;
        if (item.getItemId() == R.id.map) {
            // The address list reaches the map screen through ApplicationData, not through the
            // intent.
            ApplicationData.getInstance().setAddresses(this.addresses);
            Intent intent = new Intent(getActivity(), GoogleMapActivity.class);
            intent.putExtra("title", this.activity.getTitle());
            startActivity(intent);
        } else {
            z = super.onOptionsItemSelected(item);
        }
        return z;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem mapItem = menu.findItem(R.id.map);
        // The state follows the last loadFavorites result; alpha 255 is fully opaque, while 120
        // dims the icon to about half.
        if (this.hasFavorites) {
            mapItem.setEnabled(true);
            mapItem.getIcon().setAlpha(255);
            return;
        }
        mapItem.setEnabled(false);
        mapItem.getIcon().setAlpha(120);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("FavoriteListingFragment", "onresume");
        // favorites is null only before the first loadFavorites. List.equals compares element by
        // element in order, so an added, removed or reordered favorite triggers a new request.
        if (this.favorites != null) {
            Log.v("FavoriteListingFragment", "address list was not null, restoring view");
            List favoritesCompare = DatabaseHandler.getInstance().getFavorites();
            if (!this.favorites.equals(favoritesCompare)) {
                loadFavorites();
            }
        }
    }

    /**
     * Same rule as onRetry, in the form of a click handler; the sender is not used.
     */
    public void onRetryClicked(View sender) {
        if (isConnected()) {
            if (!ApplicationData.getInstance().isBrandsUpdated()) {
                this.activity.restartApp();
            } else {
                this.activity.reattachFragment();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onActivityCreated has already called loadListing, so a live loadTask here stops a second
        // request; after onStop, loaded addresses keep the list from being fetched again.
        if (this.addresses == null && this.loadTask == null) {
            loadListing();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }
}
