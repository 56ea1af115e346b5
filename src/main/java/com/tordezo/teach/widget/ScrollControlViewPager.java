/*
 * A ViewPager whose paging is frozen while the latest EventFlag has enabled set, so touches reach
 * the page content instead of turning pages. Only the constructor that takes attributes registers
 * with EventBus, so a pager built with the context alone never receives the flag.
 */
package com.tordezo.teach.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tordezo.teach.event.EventFlag;

import de.greenrobot.event.EventBus;

public class ScrollControlViewPager extends ViewPager {
    private static final String TAG = "ScrollControlViewPager";

    private boolean scrollLocked = false;

    public ScrollControlViewPager(Context context) {
        super(context);
    }

    public ScrollControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(EventFlag eventFlag) {
        scrollLocked = eventFlag.enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollLocked) {
            // Not intercepting leaves the gesture with the child views.
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollLocked) {
            // Touches that reach the pager itself are consumed without scrolling.
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }
}
