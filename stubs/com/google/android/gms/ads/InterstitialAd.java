// Stand-in for the ad service's interstitial ad: no ad service is reached from here.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * An interstitial that loads at once. Showing it shows nothing: it is no longer loaded and its
 * listener is told at once that it closed.
 */
public class InterstitialAd {

    private String adUnitId;
    private boolean loaded;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // Counts as loaded at once, unlike the real ad, which loads over the network later.
        loaded = true;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Unlike the real interstitial, nothing appears: onAdClosed runs right away, inside show,
     * without waiting for the user to dismiss a full-screen ad.
     */
    public void show() {
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
