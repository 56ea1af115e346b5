/*
 * Provides a floating RelativeLayout that the user can drag inside its parent and tap to switch
 * between a saved normal rectangle and full parent size. onSizeChanged captures the first bounds
 * once; moveBy updates that rectangle while dragging, restoreNormal rebuilds LayoutParams from it,
 * and enterFullScreen sets match-parent params. A separate multi-video mode forces full size and
 * stops touch handling, and both kinds of change are reported through OnInvalidateListener.
 * Outside that mode, touches in the lower-right region reach child views, and all others are
 * intercepted and handled here as a drag or a tap.
 */
package com.tordezo.teach.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tordezo.util.LogUtil;

public class MyMoveableLayout extends RelativeLayout {

    public static final int VIDEO_MODE_MATERIAL = 0;
    public static final int VIDEO_MODE_MULTI = 1;
    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_FULL = 1;
    private static final String TAG = "MyMoveableLayout";
    private float preX;
    private float preY;

    /**
     * Drag limits, recomputed on each ACTION_DOWN from the parent's size minus this view's size.
     */
    private int maxLeft;
    private int maxTop;
    /**
     * The normal-mode rectangle: set from the first layout, updated by moveBy and read by
     * restoreNormal, so restoring returns to the last dragged position.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;
    /**
     * Captured once at the first layout; moveBy adds them to left and top, so dragging never
     * changes the size.
     */
    private int width;
    private int height;

    private int videoMode = VIDEO_MODE_MATERIAL;
    private View btnSwitch;

    public interface OnInvalidateListener {
        void onScaleChanged(int scale);
        void onVideoModeChanged(int video);
    }

    private OnInvalidateListener listener;
    /**
     * Starts as SIZE_NORMAL because an int field defaults to 0.
     */
    private int sizeNow;
    private boolean initilized = false;

    /**
     * Multi mode goes full screen and material mode restores the normal rectangle; the size change
     * is reported only through onVideoModeChanged, and btnSwitch is not updated here.
     */
    public void switchVideoMode() {
        if (videoMode == VIDEO_MODE_MATERIAL) {
            setMultiVideoMode();
        } else {
            setMaterialVideoMode();
        }
        if (listener != null) {
            listener.onVideoModeChanged(videoMode);
        }
    }

    private void setMaterialVideoMode() {
        LogUtil.debug(TAG, "changeToMaterialVideoMode");
        videoMode = VIDEO_MODE_MATERIAL;
        restoreNormal();
    }

    private void setMultiVideoMode() {
        LogUtil.debug(TAG, "changeToMultiVideoMode");
        videoMode = VIDEO_MODE_MULTI;
        enterFullScreen();
    }

    public void setOnInvalidateListener(OnInvalidateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size change is recorded, so later full-screen resizes do not overwrite
        // the normal rectangle.
        if (!initilized) {
            left = getLeft();
            top = getTop();
            right =  getRight();
            bottom = getBottom();
            width = getWidth();
            height = getHeight();
            minLeft = 0;
            minTop = 0;
            initilized = true;
        }
    }

    public MyMoveableLayout(Context context) {
        super(context);
    }

    public MyMoveableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyMoveableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Press position in raw screen pixels, compared with the last move position on release.
     */
    int touchDownX, touchDownY;
    private int minLeft;
    private int minTop;
    private long lastClickTime;

    /**
     * Returning false without calling super means neither the children nor this view's
     * onTouchEvent see the gesture, so its handling is left to the parent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 多人视频模式下禁用子控件的点击事件
        return videoMode == VIDEO_MODE_MULTI ? false : super.dispatchTouchEvent(ev);
    }

    /**
     * Example with a 300x300 layout: a touch at (250, 250) goes to the children, while (100, 250)
     * or (250, 100) is intercepted and handled here.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 只有右下角区域的触摸交给子控件
        return videoMode == VIDEO_MODE_MULTI || !(ev.getX() > getWidth() * (2 / 3.0)) || !(ev.getY() >= getHeight() * (2 / 3.0));
    }

    public void setBtnSwitch(View btnSwitch) {
        this.btnSwitch = btnSwitch;
    }

    /**
     * Returns the new size; btnSwitch is shown only outside multi mode and at full size.
     */
    public int toggleSize() {
        LogUtil.debug(TAG, "changeScale,  before change sizeNow=" + sizeNow);
        if (sizeNow == SIZE_FULL) {
            restoreNormal();
        } else if (sizeNow == SIZE_NORMAL) {
            enterFullScreen();
        }
        updateBtnSwitch();
        if (listener != null) {
            listener.onScaleChanged(sizeNow);
        }

        return sizeNow;
    }

    private void updateBtnSwitch() {
        if (btnSwitch != null) {
            btnSwitch.setVisibility(videoMode != VIDEO_MODE_MULTI && sizeNow != SIZE_NORMAL? View.VISIBLE : View.GONE);
        }
    }

    /**
     * -1 is MATCH_PARENT for both dimensions, and no margins are set, so the view fills its
     * parent.
     */
    private void enterFullScreen() {
        LogUtil.debug(TAG, "changeToFullScreen");
        LayoutParams lp = new LayoutParams(-1, -1);
        setLayoutParams(lp);
        invalidate();
        sizeNow = SIZE_FULL;
    }

    /**
     * Example: after a drag to left 120, top 40 with an initial 200x150 size, the params become
     * 200x150 with margins 120 and 40.
     */
    private void restoreNormal() {
        LogUtil.debug(TAG, "changeToNormal");
        LayoutParams layoutParams = new LayoutParams(right - left, bottom - top);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        setLayoutParams(layoutParams);
        invalidate();
        sizeNow = SIZE_NORMAL;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 多人视频模式下不处理自己的触摸事件
        if (videoMode == VIDEO_MODE_MULTI) {
            return true;
        }
        // Raw screen coordinates are used because getX and getY are relative to this view, which
        // moves under the finger while dragging.
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                preX = touchDownX = x;
                preY = touchDownY = y;
                lastClickTime = System.currentTimeMillis();

                ViewGroup parent = (ViewGroup) (getParent());
                // Recomputed on every press because the parent or this view may have changed size
                // since the last drag.
                maxLeft = parent.getWidth() - getWidth();
                maxTop = parent.getHeight() - getHeight();

                break;
            case MotionEvent.ACTION_MOVE:
                // In full screen the view is not dragged, so preX and preY stay at the press
                // point.
                if (sizeNow == SIZE_FULL) {
                    break;
                }
                int deltaX = (int) (x - preX);
                int deltaY = (int) (y - preY);
                moveBy(deltaX, deltaY);
                preX = x;
                preY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Measured against the last move position, not the release point. Example: 3 px of
                // travel released after 150 ms counts as a tap and toggles the size, while 6 px or
                // 250 ms does not.
                float upX = Math.abs(preX - touchDownX);
                float upY = Math.abs(preY - touchDownY);
                float time = System.currentTimeMillis() - lastClickTime;
                if (upX < 5 && upY < 5 && time < 200) { // 控件没有移动,并且时间小于200毫秒,允许点击事件, 否则不允许
                    toggleSize();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Clamps to [minLeft, maxLeft] and [minTop, maxTop]; example: with maxLeft 800, getLeft 780
     * and deltaX 50 the sum is 830, clamped to 800. The view is positioned with layout() and its
     * LayoutParams are left unchanged.
     */
    private void moveBy(int deltaX, int deltaY) {
        left = getLeft() + deltaX;
        top = getTop() + deltaY;

        // 横向X轴边界检测
        if (left < minLeft) {// 左侧检测
            left = minLeft;
        } else if (left > maxLeft) {// 右侧检测
            left = maxLeft;
        }

        // 纵向Y轴边界检测
        if (top < minTop) {// 上方检测
            top = minTop;
        } else if (top > maxTop) {// 下方检测
            top = maxTop;
        }

        right = left + width;
        bottom = top + height;

        layout(left, top, right, bottom);
    }
}
