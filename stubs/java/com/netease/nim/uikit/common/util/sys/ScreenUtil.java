// Stand-in for the NetEase NIM UIKit's ScreenUtil: dp to pixels on this screen.
package com.netease.nim.uikit.common.util.sys;

import android.content.res.Resources;

public class ScreenUtil {
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
