package com.fenrefen.metzingen.metzingenoutlets.util;

/**
 * AppActivity hands the clicks of its retry, recommend, show-on-map and go-to-address buttons
 * to the fragment shown, through these methods.
 * Implementers must define all four methods; none has a default.
 */
public interface ButtonClickCallback {
    public void onRetry();
    public void onRecommend();
    public void onShowOnMap();
    public void onGoToAddress();
}
