/*
 * Declares a cover photo's integer height and width and string URL, extending Freezable.
 */
package com.google.android.gms.plus.model.people;

public interface CoverPhoto extends com.google.android.gms.common.data.Freezable {
    public int getHeight();

    public java.lang.String getUrl();

    public int getWidth();
}
