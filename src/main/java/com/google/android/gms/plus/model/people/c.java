package com.google.android.gms.plus.model.people;

/**
 * Combines a d, an e and an int layout value.
 */
public interface c extends com.google.android.gms.common.data.d {
    public com.google.android.gms.plus.model.people.d getCoverInfo();

    public com.google.android.gms.plus.model.people.e getCoverPhoto();

    public int getLayout();
}
