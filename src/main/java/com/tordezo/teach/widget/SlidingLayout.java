/*
 * A RelativeLayout that can be dragged downward to dismiss it. On a downward move of more than 10
 * px the layout takes over the gesture and follows the finger with a translation. On release it
 * either animates back to its initial top or slides off the bottom of the screen, and tells the
 * SlidingListener which. The down position recorded in onInterceptTouchEvent is the reference for
 * every later distance, and initialTop comes from the last size change.
 */
package com.tordezo.teach.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.tordezo.util.LogUtil;
import com.tordezo.util.ScreenUtil2;

public class SlidingLayout extends RelativeLayout {
    private static final String TAG = SlidingLayout.class.getName();
    /**
     * Raw screen coordinates are used so distances stay fixed while the layout itself is being
     * translated.
     */
    private float downRawX;
    private float downRawY;
    private float moveRawX;
    private float moveRawY;
    private int initialTop;
    private SlidingListener slidingListener;
    private int layoutWidth;
    private int layoutHeight;
    public SlidingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordDownPosition(ev);
                // Each down passes through here, so downRawX and downRawY are set before
                // onTouchEvent measures from them. Returning the default lets children keep the
                // gesture until a downward swipe is seen.
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                // Intercepts once the finger moves more than 10 px down with under 10 px horizontal
                // drift. After that, this layout handles the gesture.
                return isSwipingDown(ev);
            case MotionEvent.ACTION_UP:
                onTouchUp(ev);
                return false;
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    private void onTouchUp(MotionEvent ev) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Captures the top at the moment of a size change as the resting position that recover
        // returns to.
        initialTop = getTop();
        layoutWidth = w;
        layoutHeight = h;
    }

    private boolean isSwipingDown(MotionEvent ev) {
        moveRawX = ev.getRawX();
        moveRawY = ev.getRawY();
        if (moveRawY - downRawY > 10 && Math.abs(moveRawX - downRawX) < 10) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.log(TAG, "onTouchEvent  action_down  y=" + event.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downRawY;
                if (dy > 0) {
                    // Upward drags clamp to 0, so the layout never moves above its resting place.
                    setTranslationY(dy);
                } else {
                    setTranslationY(0);
                }
                break;
            case MotionEvent.ACTION_UP:
                LogUtil.log(TAG, "onTouchEvent ACTION_UP x=" + event.getRawX() + ",xdown=" + downRawX);
                dy = event.getRawY() - downRawY;
                // The threshold is the integer third of the height. For a 900 px layout, a release
                // 250 px below the down point recovers and one 400 px below hides.
                if (dy < layoutHeight / 3) {
                    recover();
                } else {
                    hide();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                recover();
                break;
        }
        return true;
    }

    public void setSlidingListener(SlidingListener listener) {
        this.slidingListener = listener;
    }

    private void hide() {
        LogUtil.log(TAG, "hide  getX=" + getX());
        // Animating the y property changes the translation, sliding the layout down to the screen
        // height within 200 ms. The listener then learns it is no longer visible.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "y", getY(), ScreenUtil2.getScreenHeight());
        animator.setDuration(200).start();
        if (slidingListener != null) {
            slidingListener.onSlidingChanged(false);
        }
    }

    private void recover() {
        LogUtil.log(TAG, "recover   curLeft=" + getX() + ",inittop =" + initialTop);
        // Returns y to initialTop over 500 ms, slowing near the end, and reports visible. A
        // cancelled gesture lands here too.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "y", getY(), initialTop);
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        if (slidingListener != null) {
            slidingListener.onSlidingChanged(true);
        }
    }

    private void recordDownPosition(MotionEvent ev) {
        downRawX = ev.getRawX();
        downRawY = ev.getRawY();
        LogUtil.log(TAG, "actionDown  xDown=" + downRawX + ",yDown=" + downRawY);
    }

    public interface SlidingListener {
        void onSlidingChanged(boolean visible);
    }
}
