// Stand-in for a Google Play services plus profile type (the image): only so interface a in this package compiles.
package com.google.android.gms.plus.model.people;

public interface f {
}
