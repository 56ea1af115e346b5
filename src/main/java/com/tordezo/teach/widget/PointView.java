/*
 * Draws a filled circle centred in the view, its diameter the shorter of the view's width and
 * height, in a color from the PointView styleable attribute or from setColor.
 */
package com.tordezo.teach.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tordezo.tool.R;

public class PointView extends View {

    private float density;
    private Paint paint;
    private int width = 1;

    public PointView(Context context) {
        this(context, null);
    }

    public PointView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initPaint(context, attrs);
    }

    public PointView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint(Context context, AttributeSet attrs) {
        this.density = this.getResources().getDisplayMetrics().density;
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PointView);
        // Reads index 0 of the PointView styleable, with magenta when the attribute is absent; the
        // TypedArray is recycled right after, as the platform requires.
        final int color = array.getColor(0, Color.MAGENTA);
        array.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3 * density);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setColor(int color) {
        paint.setColor(color);
        // Invalidating makes onDraw repaint with the new color.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses integer division: a 40 by 30 view gives r = 30 and a circle of radius 15 at (20,
        // 15), and an odd size of 31 also gives radius 15.
        int r = this.getWidth() < this.getHeight() ? this.getWidth() : this.getHeight();
        canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, r / 2, paint);
    }

}
