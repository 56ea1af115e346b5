/*
 * Forwards every size change of the root layout to a new SizeChangedRunnable posted on the
 * activity's guidance frame, so the response runs on a later turn of its message queue.
 */
package com.tordezo.teach.activity;

import com.tordezo.teach.widget.ResizeRelativeLayout;

class SizeChangeListener implements ResizeRelativeLayout.ResizeSizeListener {

    final TeachingActivityFT activity;

    SizeChangeListener(TeachingActivityFT activity) {
        this.activity = activity;
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        activity.guidanceFrame.post(new SizeChangedRunnable(this, oldHeight, oldWidth, height, width));
    }
}
