/*
 * Global layout callback that runs initMap on the map activity whenever the view tree reports a
 * layout pass, when view sizes are available.
 */
package com.fenrefen.metzingen.metzingenoutlets.activity;

import android.view.ViewTreeObserver;

class MapLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final GoogleMapActivity activity;

    MapLayoutListener(GoogleMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Preload bounds to center map correctly
        activity.initMap();
    }
}
