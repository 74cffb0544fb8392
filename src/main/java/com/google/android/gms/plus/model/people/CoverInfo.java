/*
 * Declares integer left and top image offsets for cover info, extending Freezable.
 */
package com.google.android.gms.plus.model.people;

public interface CoverInfo extends com.google.android.gms.common.data.Freezable {
    public int getLeftImageOffset();

    public int getTopImageOffset();
}
