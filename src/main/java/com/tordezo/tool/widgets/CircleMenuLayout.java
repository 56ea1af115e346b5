package com.tordezo.tool.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.tordezo.model.QuadrantChangeEvent;

import de.greenrobot.event.EventBus;

/**
 * The classroom's tool menu in the bottom-right corner. The first child is the centre button, the
 * others are the items; each item gets its index (0, 1, 2...) as an Integer tag. A tap on the
 * centre opens or closes the menu. When open, three items at a time sit on a quarter circle around
 * the centre: items 0-2 in quadrant 1, items 3-5 in quadrant 2. A swipe over the open menu turns it
 * to the other quadrant and posts a QuadrantChangeEvent.
 */
public class CircleMenuLayout extends ViewGroup {

    public interface CenterClickListener {
        /**
         * needTrack is true when the tap opens the menu. Returning true keeps the menu open.
         */
        boolean onClick(boolean needTrack);
    }

    public interface ItemListener {
        boolean onClick(View v);

        boolean onItemLongPress(View v);
    }

    private static final int ITEMS_PER_QUADRANT = 3;

    private CenterClickListener centerListener;
    private ItemListener itemListener;
    private boolean opened;
    private boolean centerEnabled = true;
    private int quadrant = 1;
    private float downX, downY;
    private final int swipeSlop;

    public CircleMenuLayout(Context context) {
        this(context, null);
    }

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (centerEnabled) {
                    boolean kept = centerListener != null && centerListener.onClick(!opened);
                    setOpened(kept || !opened);
                }
            }
        });
        for (int i = 1; i < getChildCount(); i++) {
            View item = getChildAt(i);
            item.setTag(i - 1);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onClick(v);
                    }
                }
            });
            item.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return itemListener != null && itemListener.onItemLongPress(v);
                }
            });
        }
        updateItems();
    }

    /**
     * The item with this tag, or null.
     */
    public CircleMenuItemView getItem(int index) {
        View item = getChildAt(index + 1);
        return item instanceof CircleMenuItemView ? (CircleMenuItemView) item : null;
    }

    public void setCenterMenuListener(CenterClickListener listener) {
        this.centerListener = listener;
    }

    public void setOnClickListener(ItemListener listener) {
        this.itemListener = listener;
    }

    public void setCenterMenuEnable(boolean enable) {
        this.centerEnabled = enable;
    }

    private void setOpened(boolean open) {
        opened = open;
        updateItems();
    }

    private void updateItems() {
        for (int i = 1; i < getChildCount(); i++) {
            boolean inQuadrant = (i - 1) / ITEMS_PER_QUADRANT == quadrant - 1;
            getChildAt(i).setVisibility(opened && inQuadrant ? VISIBLE : GONE);
        }
        requestLayout();
    }

    private void turnQuadrant() {
        quadrant = quadrant == 1 ? 2 : 1;
        updateItems();
        EventBus.getDefault().post(new QuadrantChangeEvent(quadrant));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // Only an open menu turns; a drag longer than the slop takes the gesture.
                return opened && Math.hypot(ev.getX() - downX, ev.getY() - downY) > swipeSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP
                && opened && Math.hypot(ev.getX() - downX, ev.getY() - downY) > swipeSlop) {
            turnQuadrant();
        }
        return opened;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View center = getChildAt(0);
        int cw = center.getMeasuredWidth();
        int ch = center.getMeasuredHeight();
        int cx = width - cw / 2;
        int cy = height - ch / 2;
        center.layout(cx - cw / 2, cy - ch / 2, cx + cw / 2, cy + ch / 2);
        int slot = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View item = getChildAt(i);
            if (item.getVisibility() == GONE) {
                continue;
            }
            int iw = item.getMeasuredWidth();
            int ih = item.getMeasuredHeight();
            int radius = Math.min(width, height) - Math.max(iw, ih) / 2 - Math.max(cw, ch) / 2;
            // Left of the centre, then diagonal, then above it.
            double angle = Math.PI + slot * (Math.PI / 2) / (ITEMS_PER_QUADRANT - 1);
            int x = cx + (int) (radius * Math.cos(angle));
            int y = cy + (int) (radius * Math.sin(angle));
            item.layout(x - iw / 2, y - ih / 2, x + iw / 2, y + ih / 2);
            slot++;
        }
    }
}
