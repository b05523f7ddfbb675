/*
 * Stand-in for the ad network's ad request and its builder (a_2, built by d()).
 */
package com.google.android.gms.ads;

public class f_2 {
    public static class a_2 {
        public f_2 d() {
            return new f_2();
        }
    }
}
