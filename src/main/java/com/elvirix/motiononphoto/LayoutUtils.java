/*
 * Turns sizes given for the design screen into this screen's pixels: widths are scaled by screen
 * width over 1080 and heights by screen height over 1920. The results are wrapped in FrameLayout
 * or RelativeLayout params. The create methods return the same as the get ones.
 */
package com.elvirix.motiononphoto;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Layout params from sizes given for a 1080 x 1920 design screen, in this screen's pixels.
 */
public class LayoutUtils {

    private static int scaledWidth(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Multiplying before dividing means integer division truncates only once. For example, 540
        // on a 720-pixel-wide screen gives 540 × 720 / 1080 = 360.
        return width * metrics.widthPixels / 1080;
    }

    private static int scaledHeight(Context context, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Heights scale on their own, so proportions change when the screen is not 9:16.
        return height * metrics.heightPixels / 1920;
    }

    /**
     * For views whose parent is a FrameLayout.
     */
    public static FrameLayout.LayoutParams getParams(Context context, int width, int height) {
        return new FrameLayout.LayoutParams(scaledWidth(context, width), scaledHeight(context, height));
    }

    public static RelativeLayout.LayoutParams getRelativeParams(Context context, int width, int height) {
        return new RelativeLayout.LayoutParams(scaledWidth(context, width), scaledHeight(context, height));
    }

    public static FrameLayout.LayoutParams createParams(Context context, int width, int height) {
        return getParams(context, width, height);
    }

    public static RelativeLayout.LayoutParams createRelativeParams(Context context, int width, int height) {
        return getRelativeParams(context, width, height);
    }
}
