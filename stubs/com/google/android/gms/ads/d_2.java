// Stand-in for the ad service's ad request: no ad service is reached from here.
package com.google.android.gms.ads;

/**
 * An ad request, built with d_2.a.
 */
public class d_2 {

    public static class a {
        public d_2 a() {
            return new d_2();
        }
    }
}
