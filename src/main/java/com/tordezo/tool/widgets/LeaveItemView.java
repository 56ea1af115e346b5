/*
 * Wraps the leave_item layout in a LinearLayout and exposes setters for its title, subtitle and
 * button click listener; the inflated layout is added as this view's single child.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordezo.tool.R;

public class LeaveItemView extends LinearLayout {

    private Context context;
    private LinearLayout itemView;
    private TextView titleView;
    private TextView subtitleView;
    private Button button;
    private LayoutInflater inflater;
    ViewGroup parent;

    public LeaveItemView(Context context, ViewGroup parent) {
        super(context);
        this.context = context;
        // parent only supplies layout params during inflation; with attachToRoot false the item is
        // not added to it.
        this.parent = parent;
        inflateItem();
    }

    private void inflateItem() {
        // In the layout editor nothing is inflated, so the view fields stay null and the setters
        // below cannot be used there.
        if (isInEditMode()) {
        } else {
            inflater = LayoutInflater.from(context);
            itemView = (LinearLayout) inflater.inflate(R.layout.leave_item, parent, false);
            titleView = (TextView) itemView.findViewById(R.id.leave_item_title);
            subtitleView = (TextView) itemView.findViewById(R.id.leave_item_subtitle);
            button = (Button) itemView.findViewById(R.id.leave_item_btn);
            this.addView(itemView);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    public void setButtonListenter(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

}
