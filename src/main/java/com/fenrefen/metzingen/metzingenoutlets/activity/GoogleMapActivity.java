/*
 * Shows the addresses held by ApplicationData, or those restored from saved state, as markers on a
 * Google map, and lets the user pick a navigation mode for a tapped marker. onCreate copies the
 * address list and attaches a MapLayoutListener to the map fragment's view. initMap obtains the
 * map once, sets the start camera and listeners, and calls addMarkers. addMarkers places one
 * marker per address and hands the positions to setupCamera for the final framing. Tapping an info
 * window opens a dialog whose choice goes to NavigationChoiceListener together with the marker
 * position; the my-location layer is switched off in onPause and back on in onResume.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenrefen.metzingen.metzingenoutlets.R;
import com.fenrefen.metzingen.metzingenoutlets.model.Address;
import com.fenrefen.metzingen.metzingenoutlets.util.ApplicationData;

import java.util.ArrayList;
import java.util.List;

public class GoogleMapActivity extends Activity implements GoogleMap.OnInfoWindowClickListener {

    /**
     * Stays null until initMap obtains it, and the lifecycle methods check for null because they
     * may run before that.
     */
    protected GoogleMap map;
    /**
     * Rebuilt on each addMarkers call and holds the marker positions in the same order as
     * addresses.
     */
    private List<LatLng> coordinates = new ArrayList<LatLng>();
    /**
     * Null when ApplicationData had no address list and nothing was restored; addMarkers then
     * places no markers and leaves the camera alone.
     */
    private ArrayList<Address> addresses;

    /**
     * Does its setup only while map is still null, so calls after a map exists do nothing. The
     * start view is a fixed position at zoom 10, and addMarkers then reframes the camera for the
     * loaded addresses.
     */
    final void initMap() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (map == null) {
            MapFragment mapFrag = (MapFragment) getFragmentManager().findFragmentById(R.id.map);

            // getMap can return null when the map is not ready; everything below is then skipped
            // and map stays null, so a later call tries again.
            map = mapFrag.getMap();
            // Check if we were successful in obtaining the map.
            if (map != null) {
                // The Map is verified. It is now safe to manipulate the map.
                map.getUiSettings().setZoomControlsEnabled(false);

                Log.v("GoogleMapActivity", "set listener");
                map.setOnInfoWindowClickListener(GoogleMapActivity.this);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.54366, 9.28688), 10.0f));
                map.setMyLocationEnabled(true);
                addMarkers();
            }
        }
    }

    /**
     * One position zooms to 17 with a 2000 ms animation, and several positions are fitted into
     * their bounding box with 50 px padding. An empty list leaves the initial view unchanged. For
     * example, two addresses give a bounds box spanning both points.
     */
    private void setupCamera(List<LatLng> locations) {

        if(locations.size() == 1) {
            Log.v("GoogleMapActivity","size1: "+locations);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(locations.get(0), 17.0f), 2000, null);
        } else if(locations.size() > 1) {
            Log.v("GoogleMapActivity","size>1: "+locations);
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (LatLng ll: locations) {
                builder.include(ll);
            }

            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50), null);
        }
    }

    /**
     * Requires map to be non-null. With exactly one address its info window opens at once, so the
     * name shows without a tap.
     */
    protected void addMarkers() {
        List<LatLng> locations = new ArrayList<LatLng>();
        coordinates = new ArrayList<LatLng>();

        Log.v("GoogleMapActivity","address list: "+addresses);

        if(addresses != null) {
            for (Address addr : addresses) {
                LatLng coordinate = addr.getCoord().toLatLng();
                locations.add(coordinate);

                Marker marker = map.addMarker(new MarkerOptions().position(coordinate).title(addr.getName()));
                if (addresses.size() == 1) {
                    marker.showInfoWindow();
                }
                coordinates.add(coordinate);
            }
        }

        setupCamera(coordinates);
    }

    /**
     * The dialog lists show_route at index 0 and start_navigation at index 1.
     * NavigationChoiceListener gets the clicked index through onClick, together with the marker
     * position it was built with.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        Log.v("GoogleMapActivity", "info clicked");
        LatLng targetLocation = marker.getPosition();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String choiceList[] = {getString(R.string.show_route),getString(R.string.start_navigation)};

        DialogInterface.OnClickListener actionListener = new NavigationChoiceListener(GoogleMapActivity.this,targetLocation);

        builder.setTitle(R.string.choose_navigation)
                .setItems(choiceList, actionListener);

        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The system action bar title is looked up by its framework resource id, which may not
        // exist; hence the null check.
        Typeface robotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        int actionBarTitleId = getResources().getIdentifier("action_bar_title", "id", "android");
        TextView title = (TextView) findViewById(actionBarTitleId);
        if (title != null) {
            title.setTextColor(getResources().getColor(R.color.black));
            title.setTypeface(robotoMedium);
        }

        setContentView(R.layout.google_map);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The title comes from the launching intent first, then from saved state, and otherwise
        // falls back to the show_on_map string.
        String headline = getIntent().getStringExtra("title");
        if(headline == null && savedInstanceState != null) {
            headline = savedInstanceState.getString("title");
        }

        headline = (headline == null) ? getResources().getString(R.string.show_on_map) : headline;
        setTitle(headline);

        ApplicationData appData = ApplicationData.getInstance();
        List address = appData.getAddresses();

        if(address != null) {
            // Copied into a new list, so adding to or removing from this activity's list leaves
            // ApplicationData's list unchanged.
            addresses = new ArrayList<Address>(appData.getAddresses());
        }

        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // onCreate does not call initMap itself; the MapLayoutListener attached here is given this
        // activity and is notified on layout of the fragment's view.
        mapFragment.getView().getViewTreeObserver().
                addOnGlobalLayoutListener(new MapLayoutListener(GoogleMapActivity.this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up finishes the activity, and the item is still passed on to the superclass.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                break;
            default: break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The location layer is off while paused, and onResume turns it back on once a map exists.
        if(map != null)
            map.setMyLocationEnabled(false);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // Runs after onCreate, so a saved list replaces the copy taken from ApplicationData.
        addresses = savedState.getParcelableArrayList("key_addresslist");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(map != null)
            map.setMyLocationEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onRestoreInstanceState reads.
        outState.putParcelableArrayList("key_addresslist", addresses);
    }
}
