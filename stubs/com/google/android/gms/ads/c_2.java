/*
 * Stand-in for the ad network's ad listener, under the name the app calls: M() loaded,
 * D(n) failed to load, A() closed.
 */
package com.google.android.gms.ads;

public abstract class c_2 {
    public void M() {
    }

    public void D(n error) {
    }

    public void A() {
    }
}
