package com.fenrefen.metzingen.metzingenoutlets.util;

/**
 * Implementers must define all four methods; none has a default.
 */
public interface TrackingCallback {
    public void onStart2();
    public void onStop2();
    public void onSuccess();
    public void onFailure();
}
