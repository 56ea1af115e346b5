package com.tordezo.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Size conversions: dp to pixels, dimension values to whole pixels, and the status bar height.
 */
public class DimenUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /** A dimension already in pixels (Resources.getDimension) rounded to an int. */
    public static int dimenToInt(Context context, float dimen) {
        return (int) (dimen + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
