// Stand-in for the ad service's banner view: no ad service is reached from here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A banner slot that layouts can hold. Asking it for a banner shows nothing.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here, unlike the real AdView, which requests a banner and shows it once it
     * loads.
     */
    public void loadAd(AdRequest request) {
    }
}
