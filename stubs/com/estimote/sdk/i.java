// Stand-in for the Estimote SDK's service-ready callback: a() the manager is connected.
package com.estimote.sdk;

public interface i {
    void a();
}
