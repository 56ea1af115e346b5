/*
 * A RecyclerView that cuts vertical fling speed to 70%, can swallow all touch input, and scrolls
 * to an item either at once or by animation. An animated scroll stores the target in
 * pendingPosition and lets an ObjectAnimator call setScrollToPositionWithOffset. Both scroll
 * methods cast the layout manager, so it must be a LinearLayoutManager.
 */
package com.tordezo.business.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.tordezo.util.LogUtil;

public class SlowFlingRecylerView extends RecyclerView {
    private static final String TAG = "SlowFlingRecylerView";

    private int pendingPosition;

    private ObjectAnimator scrollAnimator;
    private boolean scrollingDisabled;

    public SlowFlingRecylerView(Context context) {
        super(context);
    }

    public SlowFlingRecylerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlowFlingRecylerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Property setter driven by the "ScrollToPositionWithOffset" animator
    public void setScrollToPositionWithOffset(int offset) {
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(pendingPosition, offset);
    }

    /**
     * The animator finds the setter from the property name. Each frame places the item at an
     * offset easing from offset to 0, e.g. 300 px down sliding up to the top over the duration.
     * Any earlier animation is cancelled first, so two never compete.
     */
    public void animateToPosition(int position, int offset, int duration) {
        LogUtil.log(TAG, "scrollToPositionWithOffset position:" + position + ", offset:" + offset + ", duration:" + duration);
        cancelAnimation();
        // Set before start, so the setter reads this target from the first frame.
        pendingPosition = position;
        scrollAnimator = ObjectAnimator.ofInt(this, "ScrollToPositionWithOffset", offset, 0);
        scrollAnimator.setDuration(duration);
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.start();
    }

    public void cancelAnimation() {
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
    }

    public void jumpToPosition(int position) {
        LogUtil.log(TAG, "scrollToPositionWithOffset position:" + position);
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // The compound assignment truncates back to int: 1000 becomes 700, and 1001 also becomes
        // 700.
        velocityY *= 0.7;
        return super.fling(velocityX, velocityY);
    }

    public boolean isScrollingDisabled() {
        return scrollingDisabled;
    }

    public void setScrollingDisabled(boolean scrollingDisabled) {
        LogUtil.log(TAG, "ar.setScrollingDisabled " + scrollingDisabled);
        this.scrollingDisabled = scrollingDisabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, every touch event is consumed without reaching RecyclerView, so drags and
        // flings on the list do nothing. The scroll methods above still work.
        if (isScrollingDisabled()) {
            LogUtil.log(TAG, "ar.onTouch scrolling disabled");
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }
}
