package com.google.android.gms.plus.model.people;

/**
 * Two int offsets, left and top, each read separately.
 */
public interface d extends com.google.android.gms.common.data.d {
    public int getLeftImageOffset();

    public int getTopImageOffset();
}
