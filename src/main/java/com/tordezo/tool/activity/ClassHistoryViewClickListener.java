/*
 * Sends a tap on a class record in the HistoryCourseAdapter list to the activity's onRecordClick,
 * together with the record that was tapped.
 */
package com.tordezo.tool.activity;

import android.view.View;

import com.tordezo.tool.widgets.ClassRecord;
import com.tordezo.tool.widgets.HistoryCourseAdapter;

final class ClassHistoryViewClickListener implements HistoryCourseAdapter.ItemClickListener {
    private final ClassHistoryActivity activity;
    
    private ClassHistoryViewClickListener(ClassHistoryActivity activity) {
        this.activity = activity;
    }
    
    public static HistoryCourseAdapter.ItemClickListener create(ClassHistoryActivity activity) {
        return new ClassHistoryViewClickListener(activity);
    }

    @Override
    public void onClick(View v, ClassRecord classRecord) {
        // The ClassRecord comes from the adapter. It is not checked for null here, so the activity
        // must accept whatever the adapter supplies.
        activity.onRecordClick(v, classRecord);
    }
}
