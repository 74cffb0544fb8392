package com.google.android.gms.plus.model.people;

/**
 * Width, height and URL, each read through its own getter.
 */
public interface e extends com.google.android.gms.common.data.d {
    public int getHeight();

    public java.lang.String getUrl();

    public int getWidth();
}
