package com.google.android.gms.plus.model.people;

/**
 * A pair of int bounds, read through getMin and getMax.
 */
public interface b extends com.google.android.gms.common.data.d {
    public int getMax();

    public int getMin();
}
