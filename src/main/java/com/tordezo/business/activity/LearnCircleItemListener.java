/*
 * Adapter from CircleLayout's item-click callback to BizLearnCircleActivity: every item click
 * hands the clicked view to the activity's openStep. Instances come only from newListener, since
 * the constructor is private.
 */
package com.tordezo.business.activity;

import android.view.View;

import com.tordezo.business.widgets.CircleLayout;

final class LearnCircleItemListener implements CircleLayout.OnItemClickListener {

    private final BizLearnCircleActivity activity;

    private LearnCircleItemListener(BizLearnCircleActivity activity) {
        this.activity = activity;
    }

    public static CircleLayout.OnItemClickListener newListener(BizLearnCircleActivity activity) {
        return new LearnCircleItemListener(activity);
    }

    @Override
    public void onItemClick(View v) {
        activity.openStep(v);
    }
}
