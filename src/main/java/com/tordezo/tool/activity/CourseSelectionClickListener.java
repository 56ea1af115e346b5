/*
 * Sends clicks on the course selection screen's back control to the activity's onBackClicked.
 */
package com.tordezo.tool.activity;

import android.view.View;

final class CourseSelectionClickListener implements View.OnClickListener {
    private final CourseSelectionActivity activity;
    
    private CourseSelectionClickListener(CourseSelectionActivity activity) {
        this.activity = activity;
    }
    
    public static View.OnClickListener create(CourseSelectionActivity activity) {
        return new CourseSelectionClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        // The clicked view goes to the activity unchanged, and this listener keeps no state.
        activity.onBackClicked(v);
    }
}
