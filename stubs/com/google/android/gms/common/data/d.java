// Stand-in for a Google Play services data interface: only so the plus interfaces in com.google.android.gms.plus.model.people compile.
package com.google.android.gms.common.data;

public interface d {
}
