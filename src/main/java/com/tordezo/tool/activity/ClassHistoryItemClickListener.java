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
     * All six arguments reach openCommentPage in the same order. avatar, teacherName and teacherId
     * are not checked for null or empty here.
     */
    @Override
    public void onClick(View v, int section, int pos, String avatar, String teacherName, String teacherId) {
        activity.openCommentPage(v, section, pos, avatar, teacherName, teacherId);
    }
}
