// Stand-in for the ad service's ad listener: no ad service is reached from here.
package com.google.android.gms.ads;

/**
 * Told when an interstitial closes.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
