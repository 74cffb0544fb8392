// Stand-in for the Google Maps UiSettings.
package com.google.android.gms.maps;

/**
 * Keeps the zoom-controls flag, on by default as in Google Maps, but draws no controls.
 */
public class UiSettings {
    private boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
