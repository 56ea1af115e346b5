package com.tordezo.tool.activity;

import android.view.View;

import com.tordezo.tool.widgets.HistoryCourseAdapter;

final class ClassHistoryItemClickListener implements HistoryCourseAdapter.ItemActionListener {
    private final ClassHistoryActivity activity;
    
    private ClassHistoryItemClickListener(ClassHistoryActivity activity) {
        this.activity = activity;
    }
    
    public static HistoryCourseAdapter.ItemActionListener create(ClassHistoryActivity activity) {
        return new ClassHistoryItemClickListener(activity);
    }

    /**
     * All six arguments reach openCommentPage in the same order. classId, labRecordId and videoUrl
     * are not checked for null or empty here.
     */
    @Override
    public void onClick(View v, int position, int type, String classId, String labRecordId, String videoUrl) {
        activity.openCommentPage(v, position, type, classId, labRecordId, videoUrl);
    }
}
