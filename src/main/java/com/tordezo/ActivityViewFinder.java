/*
 * Adapts a BaseToolBarActivity to StatusViewHelper.ViewFinder: create wraps the activity, and each
 * findViewById call is passed to the activity's $ method with the same id.
 */
package com.tordezo;

import android.view.View;

import com.tordezo.util.StatusViewHelper;

/**
 * 通过 Activity 查找视图
 */
final class ActivityViewFinder implements StatusViewHelper.ViewFinder {

    private final BaseToolBarActivity activity;
    
    private ActivityViewFinder(BaseToolBarActivity activity) {
        this.activity = activity;
    }
    
    public static StatusViewHelper.ViewFinder create(BaseToolBarActivity activity) {
        return new ActivityViewFinder(activity);
    }
    
    @Override
    public View findViewById(int id) {
        return activity.$(id);
    }
}
