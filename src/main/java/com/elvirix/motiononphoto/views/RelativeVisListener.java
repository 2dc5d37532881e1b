/*
 * A RelativeLayout that calls its listener after every setVisibility, so another object can follow
 * when it is shown or hidden.
 */
package com.elvirix.motiononphoto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells its listener each visibility set on it.
 */
public class RelativeVisListener extends RelativeLayout {

    private VisibilityChangeListener listener;

    /**
     * The two-argument constructor is the one used when the layout is inflated from XML.
     */
    public RelativeVisListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisibilityChangeListener(VisibilityChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // The listener runs after the change on every call, even when the value is the same. With
        // no listener set, only the visibility changes.
        super.setVisibility(visibility);
        if (listener != null) {
            listener.onVisibilityChanged(visibility);
        }
    }

    public interface VisibilityChangeListener {
        void onVisibilityChanged(int i);
    }
}
