/*
 * Draws a pie-style progress chart: a filled background circle of the smaller dimension, centred
 * in the view, and a filled wedge from twelve o'clock whose sweep is scale degrees, clockwise for
 * positive values. setScale stores the angle and redraws. Colour setters only change fields, so
 * they show on the next redraw.
 */
package com.tordezo.prepare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 饼图进度图
 */
public class PieProgressView extends View {

    Paint paint = new Paint();
    int diameter;
    int backgroundColor = Color.parseColor("#2c9280");
    int mainColor = Color.parseColor("#50e3ca");

    int centerX;
    int centerY;
    /**
     * Sweep in degrees, passed straight to drawArc: 90 is a quarter, 360 a full circle.
     */
    int scale = 0;

    public PieProgressView(Context context) {
        this(context, null);
    }

    public PieProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieProgressView(Context c, AttributeSet s, int ds) {
        super(c, s, ds);
        paint.setAntiAlias(true);
    }

    public void setbGColor(int bGColor) {
        this.backgroundColor = bGColor;
    }

    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
    }

    public void setScale(int scale) {
        this.scale = scale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size is re-read on every draw, so the chart follows resizes.
        this.diameter = getMeasuredWidth() >= getMeasuredHeight() ? getMeasuredHeight() : getMeasuredWidth();
        this.centerX = getMeasuredWidth() / 2;
        this.centerY = getMeasuredHeight() / 2;
        this.paint.setColor(this.backgroundColor);
        canvas.drawCircle((float) this.centerX, (float) this.centerY, (float) (this.diameter / 2), this.paint);
        this.paint.setColor(this.mainColor);


        // useCenter true closes the arc through the centre, producing a wedge rather than a curved
        // line.
        canvas.drawArc(new RectF(
                        (float) (this.centerX - (this.diameter / 2)),
                        (float) (this.centerY - (this.diameter / 2)),
                        (float) (this.centerX + (this.diameter / 2)),
                        (float) (this.centerY + (this.diameter / 2))
                ), -90f, this.scale, true, this.paint
        );
    }
}
