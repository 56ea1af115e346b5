/*
 * Passes the date chosen in the class history DatePickerDialog to the activity's onDateSelected,
 * which does any filtering.
 */
package com.tordezo.tool.activity;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

final class ClassHistoryDateListener implements DatePickerDialog.OnDateSetListener {
    private final ClassHistoryActivity activity;
    
    private ClassHistoryDateListener(ClassHistoryActivity activity) {
        this.activity = activity;
    }
    
    public static DatePickerDialog.OnDateSetListener create(ClassHistoryActivity activity) {
        return new ClassHistoryDateListener(activity);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        // The values arrive as the picker reports them, and this listener converts none of them.
        activity.onDateSelected(view, year, month, day);
    }
}
