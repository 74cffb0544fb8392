package com.google.android.gms.plus.a.b;

/**
 * Combines a d, an e and an int layout value.
 */
public interface c extends com.google.android.gms.common.data.d {
    public com.google.android.gms.plus.a.b.d getCoverInfo();

    public com.google.android.gms.plus.a.b.e getCoverPhoto();

    public int getLayout();
}
