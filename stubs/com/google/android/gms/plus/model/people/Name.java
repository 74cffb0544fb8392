// Stand-in for Google Play services' plus Name (a profile name): only so interface Person in this package compiles.
package com.google.android.gms.plus.model.people;

public interface Name {
}
