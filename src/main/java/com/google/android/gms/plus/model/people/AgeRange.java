/*
 * Declares getters for an age range's integer minimum and maximum, extending Freezable.
 */
package com.google.android.gms.plus.model.people;

public interface AgeRange extends com.google.android.gms.common.data.Freezable {
    public int getMax();

    public int getMin();
}
