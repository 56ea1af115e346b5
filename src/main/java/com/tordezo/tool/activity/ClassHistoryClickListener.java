/*
 * Opens the class history date picker by sending each click to the activity's showDatePicker.
 */
package com.tordezo.tool.activity;

import android.view.View;

final class ClassHistoryClickListener implements View.OnClickListener {
    private final ClassHistoryActivity activity;
    
    private ClassHistoryClickListener(ClassHistoryActivity activity) {
        this.activity = activity;
    }
    
    public static View.OnClickListener create(ClassHistoryActivity activity) {
        return new ClassHistoryClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed on, so one listener can serve several triggers.
        activity.showDatePicker(v);
    }
}
