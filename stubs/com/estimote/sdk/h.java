// Stand-in for the Estimote SDK's ranging listener: a(region, beacons) the beacons seen in a ranged region.
package com.estimote.sdk;

import java.util.List;

public interface h {
    void a(Region region, List beacons);
}
