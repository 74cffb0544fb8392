// Stand-in for Google Play services' plus Image (a profile image): only so interface Person in this package compiles.
package com.google.android.gms.plus.model.people;

public interface Image {
}
