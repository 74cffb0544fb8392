// Stand-in for Google Play services' Freezable data interface: only so the plus interfaces in
// com.google.android.gms.plus.model.people compile.
package com.google.android.gms.common.data;

public interface Freezable {
}
