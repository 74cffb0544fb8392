package com.google.android.gms.plus.a.b;

/**
 * Two int offsets, left and top, each read separately.
 */
public interface d extends com.google.android.gms.common.data.d {
    public int getLeftImageOffset();

    public int getTopImageOffset();
}
