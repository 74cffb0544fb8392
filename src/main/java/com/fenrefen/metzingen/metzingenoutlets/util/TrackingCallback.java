package com.fenrefen.metzingen.metzingenoutlets.util;

/**
 * Implementers must define all four methods; none has a default.
 */
public interface TrackingCallback {
    public void onRetry();
    public void onRecommend();
    public void onShowOnMap();
    public void onGoToAddress();
}
