package com.google.android.gms.plus.model.people;

/**
 * Combines a CoverInfo, a CoverPhoto and an int layout value.
 */
public interface Cover extends com.google.android.gms.common.data.Freezable {
    public com.google.android.gms.plus.model.people.CoverInfo getCoverInfo();

    public com.google.android.gms.plus.model.people.CoverPhoto getCoverPhoto();

    public int getLayout();
}
