/*
 * Abstract base for list fragments that show the listings layout and leave filling it to
 * loadListing, which onActivityCreated calls once the activity and view exist. onCreateView keeps
 * the host as an AppActivity and picks the list title from saved state, falling back to the
 * intent's addressListTitle. It shows that title in the action bar except on the activity's root
 * page. onDestroyView clears the activity field, so subclasses can use it only between view
 * creation and destruction.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.app.ListFragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.activity.AppActivity;

public abstract class ListingFragment extends ListFragment {
    public AppActivity activity;
    private String listTitle;
    protected String title;
    String tag = "DefaultListingFragment";

    protected abstract void loadListing();

    public boolean isConnected() {
        // Reads the host through getActivity rather than the activity field, so the check does not
        // depend on that field being set.
        NetworkInfo myNetwork = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (myNetwork == null || !myNetwork.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle sInstance) {
        super.onActivityCreated(sInstance);
        loadListing();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activity = (AppActivity) getActivity();
        // Without a container no view is made and the title stays unset, though activity is
        // already stored.
        if (container == null) {
            return null;
        }
        View result = inflater.inflate(R.layout.listings, null);
        if (savedInstanceState != null) {
            this.listTitle = savedInstanceState.getString("addressListTitle");
        }
        // A title kept from an earlier view or from restored state wins over the intent; if
        // neither source has one, title ends up null.
        if (this.listTitle == null) {
            this.listTitle = getActivity().getIntent().getStringExtra("addressListTitle");
        }
        this.title = this.listTitle;
        if (!this.activity.isRootPage()) {
            this.activity.setTitle(this.title);
            Log.v(this.tag, "Create: set actionbartitle to: " + this.title);
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v(this.tag, "ondestroyview");
        this.activity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
