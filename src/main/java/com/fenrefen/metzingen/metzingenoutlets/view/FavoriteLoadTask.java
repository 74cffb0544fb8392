/*
 * Fetches the address records for a favorites URL off the main thread and shows them in the owning
 * FavoriteListingFragment. doInBackground opens the URL and parses the JSON body with
 * OutletJsonParser. onPostExecute stores the list on the owner and either sets it as the list
 * adapter or, when it is null, puts the connection_failed layout into the fragment's view.
 */
package com.fenrefen.metzingen.metzingenoutlets.view;

import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.util.OutletJsonParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class FavoriteLoadTask extends AsyncTask<URL, Void, List> {
    final FavoriteListingFragment owner;

    protected FavoriteLoadTask(FavoriteListingFragment favoritesListingFragment) {
        this.owner = favoritesListingFragment;
    }

    protected List fetchFavorites(URL... params) {
        Log.v("FavoriteListingFragment", "task do in background");
        OutletJsonParser parser = new OutletJsonParser(this.owner.getActivity());
        List result = null;
        try {
            HttpURLConnection con = (HttpURLConnection) params[0].openConnection();
            result = parser.parseAddresses(new BufferedInputStream(con.getInputStream()));
            con.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void showFavorites(List addresses) {
        // Stored even when null, so the owner's onStart tries again after the next stop and start.
        this.owner.addresses = addresses;
        if (addresses != null) {
            this.owner.setListAdapter(new ArrayAdapter<>(this.owner.getActivity(), R.layout.list_entry, addresses));
        } else {
            // on the main thread: a view may not be changed from the background
            this.owner.activity.inflateLayoutInto(R.layout.connection_failed, (ViewGroup) this.owner.getView());
        }
    }

    @Override
    protected List doInBackground(URL... params) {
        return fetchFavorites(params);
    }

    @Override
    protected void onPostExecute(List favorites) {
        showFavorites(favorites);
    }
}
