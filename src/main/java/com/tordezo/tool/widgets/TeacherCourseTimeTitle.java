/*
 * Header row of equal-width day labels. The constructor inflates the layout into this view and
 * fills titles from DateUtil.getNextDaysFormatted, and setTimeArrays can replace them later.
 * updateTitleViews rebuilds the bar from titles on each call and derives isFive, which getIsFive
 * exposes.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordezo.tool.R;
import com.tordezo.util.DateUtil;
import com.tordezo.util.DensityUtil;

import java.util.ArrayList;

public class TeacherCourseTimeTitle extends LinearLayout {

    private boolean isFive = false;
    private String[] titles = new String[0];

    private LinearLayout rootLayout;

    private LinearLayout titleBar;

    public TeacherCourseTimeTitle(Context context) {
        this(context, null);
    }

    public TeacherCourseTimeTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout's content to this LinearLayout, so the
        // lookups below search this view's own children.
        LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_teacher_titme_title, this);
        rootLayout = (LinearLayout) root.findViewById(R.id.rootLayout);
        titleBar = (LinearLayout) root.findViewById(R.id.ll_title_bar_layout);
        titleBar.removeAllViews();
        titles = DateUtil.getNextDaysFormatted("yyyy-MM-dd EE");
        updateTitleViews();
    }

    private void updateTitleViews(){
        String today = getContext().getString(R.string.teacher_today);
        titleBar.removeAllViews();
        if(titles != null){
            // True for five or more titles, e.g. 5 gives true and 4 false.
            isFive = titles.length > 4;
            for(int i = 0; i < titles.length; i ++){
                TextView text = new TextView(getContext());
                // Only the first title (i == 0) is flagged for formatDateSlot, which also receives
                // the localized today string.
                text.setText(DateUtil.formatDateSlot(titles[i], today, i==0));
                LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(getContext(), 56));
                // Width 0 with weight 1 splits the bar equally, e.g. five titles each take a
                // fifth; the height is 56 dp converted to pixels.
                params.width = 0;
                params.weight = 1;
                text.setGravity(Gravity.CENTER);
                titleBar.addView(text, params);
            }
        }
    }

    public void  setTimeArrays(ArrayList<String> arrays){
        titles = arrays.toArray(new String[0]);
        updateTitleViews();
    }

    public boolean getIsFive(){
        return isFive;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public String[] getTitleArrays(){
        return titles;
    }

    public void resetBackground(){
        rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
    }
}
