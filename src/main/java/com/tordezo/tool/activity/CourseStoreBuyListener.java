/*
 * Sends clicks on the course store view it is attached to to the activity's onBackClicked.
 */
package com.tordezo.tool.activity;

import android.view.View;

final class CourseStoreBuyListener implements View.OnClickListener {
    private final CourseStoreActivity activity;
    
    private CourseStoreBuyListener(CourseStoreActivity activity) {
        this.activity = activity;
    }
    
    public static View.OnClickListener create(CourseStoreActivity activity) {
        return new CourseStoreBuyListener(activity);
    }

    @Override
    public void onClick(View v) {
        // This forwards to onBackClicked, so the attached view acts as a back control.
        activity.onBackClicked(v);
    }
}
