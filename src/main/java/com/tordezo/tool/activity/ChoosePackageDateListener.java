/*
 * Passes the date picked in the package chooser's DatePickerDialog on to the activity's onDateSet.
 */
package com.tordezo.tool.activity;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

final class ChoosePackageDateListener implements DatePickerDialog.OnDateSetListener {
    private final ChooseBuyEuropePackageActivity activity;
    
    private ChoosePackageDateListener(ChooseBuyEuropePackageActivity activity) {
        this.activity = activity;
    }
    
    public static DatePickerDialog.OnDateSetListener create(ChooseBuyEuropePackageActivity activity) {
        return new ChoosePackageDateListener(activity);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        // Year, month and day reach the activity exactly as the picker reports them, with no
        // conversion or range check here.
        activity.onDateSet(view, year, month, day);
    }
}
