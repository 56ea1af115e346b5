/*
 * Sends clicks on a month view to the activity's onMonthViewClick, together with the LinearLayout
 * captured at creation, which the activity's handler needs alongside the clicked view.
 */
package com.tordezo.tool.activity;

import android.view.View;
import android.widget.LinearLayout;

final class ChoosePackageLayoutListener implements View.OnClickListener {
    private final ChooseBuyEuropePackageActivity activity;
    private final LinearLayout linearLayout;
    
    private ChoosePackageLayoutListener(ChooseBuyEuropePackageActivity activity, LinearLayout linearLayout) {
        this.activity = activity;
        this.linearLayout = linearLayout;
    }
    
    public static View.OnClickListener create(ChooseBuyEuropePackageActivity activity, LinearLayout linearLayout) {
        return new ChoosePackageLayoutListener(activity,linearLayout);
    }

    @Override
    public void onClick(View v) {
        // The captured layout goes first and the clicked view second, matching onMonthViewClick's
        // parameter order.
        activity.onMonthViewClick(linearLayout, v);
    }
}
