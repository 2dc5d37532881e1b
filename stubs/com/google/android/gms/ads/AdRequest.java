// Stand-in for the ad service's ad request: no ad service is reached from here.
package com.google.android.gms.ads;

/**
 * An ad request, built with AdRequest.Builder.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
