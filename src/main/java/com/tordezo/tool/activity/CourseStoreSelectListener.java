/*
 * Sends clicks on the course store view it is attached to to the activity's onBuyIntroClicked.
 */
package com.tordezo.tool.activity;

import android.view.View;

final class CourseStoreSelectListener implements View.OnClickListener {
    private final CourseStoreActivity activity;
    
    private CourseStoreSelectListener(CourseStoreActivity activity) {
        this.activity = activity;
    }
    
    public static View.OnClickListener create(CourseStoreActivity activity) {
        return new CourseStoreSelectListener(activity);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed unchanged to onBuyIntroClicked, which does all the handling.
        activity.onBuyIntroClicked(v);
    }
}
