/*
 * Draws one filled bar per item across the padded width, separated by 2dp gaps and stretched to
 * the padded height. Bars whose index is at or below position use the lit colour, the rest the dim
 * one. setCount and setPosition only store the value and invalidate, so onDraw repaints from both
 * fields each time.
 */
package com.tordezo.prepare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A row of short line segments, one per exercise; segments up to the current position are lit.
 */
public class LineIndicator extends View {
    private final Paint paint = new Paint();
    private int count;
    private int position;
    private int litColor = Color.parseColor("#50e3ca");
    private int dimColor = Color.parseColor("#4dffffff");

    public LineIndicator(Context context) {
        this(context, null);
    }

    public LineIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 0) {
            return;
        }
        float gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // The gaps are taken out before dividing: 100px wide, no padding, count 4 and density 1
        // give (100 - 3*2) / 4 = 23.5px per bar.
        float width = (getWidth() - getPaddingLeft() - getPaddingRight() - gap * (count - 1)) / count;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float left = getPaddingLeft();
        for (int i = 0; i < count; i++) {
            // Position 0 lights the first bar; a position of count-1 or more lights them all.
            paint.setColor(i <= position ? litColor : dimColor);
            canvas.drawRect(left, top, left + width, bottom, paint);
            left += width + gap;
        }
    }
}
