package com.tordezo.tool.activity;

import com.tordezo.util.BaseListUtil;

/**
 * Each list request from BaseListUtil calls loadStudyCircleList on the activity. This listener holds
 * no other state.
 */
final class StudyCircleCallback implements BaseListUtil.ListListener {
    private final StudyCircleActivity activity;
    
    private StudyCircleCallback(StudyCircleActivity activity) {
        this.activity = activity;
    }
    
    public static BaseListUtil.ListListener create(StudyCircleActivity activity) {
        return new StudyCircleCallback(activity);
    }

    @Override
    public void onRequest() {
        activity.loadStudyCircleList();
    }
}
