// Stand-in for the Estimote SDK's monitoring listener: a(region, beacons) region entered, a(region) region left.
package com.estimote.sdk;

import java.util.List;

public interface g {
    void a(Region region, List beacons);

    void a(Region region);
}
