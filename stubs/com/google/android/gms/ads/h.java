// Stand-in for the ad service's interstitial ad: no ad service is reached from here.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * An interstitial that loads at once. Showing it shows nothing: it is no longer loaded and its
 * listener is told at once that it closed.
 */
public class h {

    private String unitId;
    private boolean loaded;
    private b_2 listener;

    public h(Context context) {
    }

    public void a(String unitId) {
        this.unitId = unitId;
    }

    public void a(d_2 request) {
        loaded = true;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    public boolean a() {
        return loaded;
    }

    public void b() {
        loaded = false;
        if (listener != null) {
            listener.a();
        }
    }
}
