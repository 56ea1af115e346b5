/*
 * Click listener that remembers one position and, on every click, passes that position and the
 * clicked view to BizLearnCircleActivity's reloadLesson. Instances come only from newListener,
 * since the constructor is private.
 */
package com.tordezo.business.activity;

import android.view.View;

final class LearnCircleClickListener implements View.OnClickListener {

    private final BizLearnCircleActivity activity;
    private final int position;

    private LearnCircleClickListener(BizLearnCircleActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    public static View.OnClickListener newListener(BizLearnCircleActivity activity, int position) {
        return new LearnCircleClickListener(activity, position);
    }

    @Override
    public void onClick(View v) {
        activity.reloadLesson(position, v);
    }
}
