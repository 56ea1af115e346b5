/*
 * Draws one dot per page of the attached ViewPager's adapter, the row centred in the view, the
 * selected page's dot opaque white and the rest white at half alpha. setViewPager registers the
 * view as the pager's page change listener and takes the current item; onPageSelected then moves
 * current and redraws, and all three page callbacks go on to the listener set with
 * setOnPageChangeListener. The dot count is read from the adapter at each measure and draw, so it
 * is 0 and nothing is drawn until a pager with an adapter is set.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot filled white and the
 * others half transparent. It listens to the pager itself and hands every page event on to the
 * listener set with setOnPageChangeListener.
 */
public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotWidth;
    private int dotHeight;
    private int dotMargin;
    private int current;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default: 8 by 8 dp dots, 4 dp apart.
        setIndicatorStyle(8, 8, 4);
    }

    /**
     * Dot width, dot height and the gap between dots, in dp.
     */
    public void setIndicatorStyle(int width, int height, int margin) {
        float density = getResources().getDisplayMetrics().density;
        // Dp to pixels, rounded: at density 1.5, 8 dp gives 12.5, cut to 12.
        dotWidth = (int) (width * density + 0.5f);
        dotHeight = (int) (height * density + 0.5f);
        dotMargin = (int) (margin * density + 0.5f);
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Unregisters from the old pager so it no longer moves these dots.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        current = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    private int getCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // E.g. 3 dots 24 px wide with 12 px gaps: 3 * 24 + 2 * 12 = 96 px, plus padding.
        int width = count == 0 ? 0 : count * dotWidth + (count - 1) * dotMargin;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(dotHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        int total = count * dotWidth + (count - 1) * dotMargin;
        // Half the leftover width goes on each side; each dot's centre is left + dotWidth / 2.
        float left = (getWidth() - total) / 2f;
        float cy = getHeight() / 2f;
        // Taking the smaller side keeps the dots round when width and height differ.
        float radius = Math.min(dotWidth, dotHeight) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(left + dotWidth / 2f, cy, radius, paint);
            left += dotWidth + dotMargin;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        requestLayout();
        invalidate();
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }
}
