/*
 * Handles a click on one option view in the package chooser by passing the clicked view, plus the
 * flow layout, linear layout and list fixed at creation, to the activity's onOptionViewClick. Each
 * option group gets its own instance, because these three objects differ per group.
 */
package com.tordezo.tool.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.tordezo.prepare.widget.FlowLayout;

import java.util.List;

final class ChoosePackageClickListener implements View.OnClickListener {
    private final ChooseBuyEuropePackageActivity activity;
    private final FlowLayout flowLayout;
    private final LinearLayout linearLayout;
    /**
     * Raw List with no element type, so its contents are unchecked here and the activity alone
     * decides how to read them.
     */
    private final List list;
    
    private ChoosePackageClickListener(ChooseBuyEuropePackageActivity activity, FlowLayout flowLayout, LinearLayout linearLayout, List list) {
        this.activity = activity;
        this.flowLayout = flowLayout;
        this.linearLayout = linearLayout;
        this.list = list;
    }
    
    public static View.OnClickListener create(ChooseBuyEuropePackageActivity activity, FlowLayout flowLayout, LinearLayout linearLayout, List list) {
        return new ChoosePackageClickListener(activity,flowLayout,linearLayout,list);
    }

    @Override
    public void onClick(View v) {
        // The captured objects come first and the clicked view last, matching the order of
        // onOptionViewClick's parameters.
        activity.onOptionViewClick(flowLayout, linearLayout, list, v);
    }
}
