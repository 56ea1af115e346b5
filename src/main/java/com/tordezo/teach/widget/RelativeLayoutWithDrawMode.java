/*
 * A RelativeLayout that, while the latest EventFlag has enabled set, intercepts every touch so its
 * children get none and the events go to this layout's own onTouchEvent. It registers with
 * EventBus when built and unregisters when detached from the window.
 */
package com.tordezo.teach.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.tordezo.teach.event.EventFlag;

import de.greenrobot.event.EventBus;

public class RelativeLayoutWithDrawMode extends RelativeLayout {
    private boolean drawModeEnabled = false;

    public RelativeLayoutWithDrawMode(Context context, AttributeSet attrs) {
        super(context, attrs);
        EventBus.getDefault().register(this);
    }

    public void onEvent(EventFlag eventFlag) {
        drawModeEnabled = eventFlag.enabled;
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (drawModeEnabled) {
            // Intercepting from the down event on means the children never see the gesture at all.
            return true;
        } else {
            return super.onInterceptTouchEvent(motionEvent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }


}
