/*
 * Pre-draw hook that lets BizListenDialogActivity decide each frame: onPreDraw returns whatever
 * onViewPagerPreDraw returns, and under ViewTreeObserver's contract a false result cancels the
 * current drawing pass.
 */
package com.tordezo.business.activity;

import android.view.ViewTreeObserver;

final class ListenDialogPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    private final BizListenDialogActivity activity;

    private ListenDialogPreDrawListener(BizListenDialogActivity activity) {
        this.activity = activity;
    }

    public static ViewTreeObserver.OnPreDrawListener newListener(BizListenDialogActivity activity) {
        return new ListenDialogPreDrawListener(activity);
    }

    @Override
    public boolean onPreDraw() {
        return activity.onViewPagerPreDraw();
    }
}
