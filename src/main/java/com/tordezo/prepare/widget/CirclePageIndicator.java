/*
 * Draws a centred row of dots for the pager's pages and keeps currentPage in step with page
 * selection. setViewPager makes this view the pager's listener and reads its current page.
 * onPageSelected then updates the page and redraws, and all three callbacks forward to the
 * listener set through setOnPageChangeListener. onDraw reads the page count from the adapter each
 * time it draws.
 */
package com.tordezo.prepare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * One dot per page of a ViewPager, the current page filled. It listens to the pager and hands
 * every pager event on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private float radius;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        // Dot radius of 3 dp, converted to pixels.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Replaces any listener already on the pager, so other code should register through this
        // view's setOnPageChangeListener.
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a pager with an adapter is set.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float step = radius * 4;
        // Dots sit four radii apart, centre to centre, with the row centred; e.g. width 200, step
        // 24 and 3 pages give x = (200 - 48) / 2 = 76 and dots at 76, 100 and 124.
        float x = (getWidth() - step * (count - 1)) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // Filled for the current page, outlined for the rest.
            paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }
}
