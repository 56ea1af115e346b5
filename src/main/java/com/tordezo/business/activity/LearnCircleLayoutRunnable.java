/*
 * Runnable that captures a RelativeLayout, a CircleLayout and LinearLayout parameters, and when
 * run calls BizLearnCircleActivity's static addCircleToLayout with exactly those three. Capturing
 * them at construction lets the call happen later, whenever the Runnable is run, with the same
 * arguments.
 */
package com.tordezo.business.activity;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tordezo.business.widgets.CircleLayout;

final class LearnCircleLayoutRunnable implements Runnable {

    private final RelativeLayout layout;
    private final CircleLayout widget;
    private final LinearLayout.LayoutParams params;

    private LearnCircleLayoutRunnable(RelativeLayout layout, CircleLayout widget, LinearLayout.LayoutParams params) {
        this.layout = layout;
        this.widget = widget;
        this.params = params;
    }

    public static Runnable newRunnable(RelativeLayout layout, CircleLayout widget, LinearLayout.LayoutParams params) {
        return new LearnCircleLayoutRunnable(layout, widget, params);
    }

    @Override
    public void run() {
        BizLearnCircleActivity.addCircleToLayout(layout, widget, params);
    }
}
