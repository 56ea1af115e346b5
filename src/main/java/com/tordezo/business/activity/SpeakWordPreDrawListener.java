/*
 * Pre-draw callback bound to one activity and one LinearLayout; it returns the activity's
 * onLayoutReady result for that layout. A false return cancels the pending frame, as
 * ViewTreeObserver defines. One listener per layout lets the activity tell which layout is ready.
 */
package com.tordezo.business.activity;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

final class SpeakWordPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final BizSpeakWordActivity activity;
    private final LinearLayout layout;

    private SpeakWordPreDrawListener(BizSpeakWordActivity activity, LinearLayout layout) {

        this.activity = activity;
        this.layout = layout;
    }

    public static ViewTreeObserver.OnPreDrawListener create(BizSpeakWordActivity activity, LinearLayout layout) {
        return new SpeakWordPreDrawListener(activity, layout);
    }

    private static ViewTreeObserver.OnPreDrawListener createInstance(BizSpeakWordActivity activity, LinearLayout layout) {
        return new SpeakWordPreDrawListener(activity, layout);
    }

    @Override
    public boolean onPreDraw() {
        return activity.onLayoutReady(layout);
    }
}
