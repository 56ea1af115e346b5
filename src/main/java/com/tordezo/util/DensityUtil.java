/*
 * Converts dp to pixels by multiplying by the display density of the given context; dp2px, dip2px
 * and toPx are aliases that all call dpToPx.
 */
package com.tordezo.util;

import android.content.Context;

/**
 * dp to pixels for the screen's density.
 */
public class DensityUtil {

    /**
     * The result stays an unrounded float, e.g. 10 dp at density 2.0 gives 20.0.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float toPx(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
