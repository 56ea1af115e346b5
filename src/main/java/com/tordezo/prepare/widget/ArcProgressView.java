/*
 * Draws one stroked arc that starts at the top and sweeps clockwise in proportion to progress over
 * max. The setters update the shared paint or fields, and onDraw rebuilds the arc bounds from the
 * current size on every pass.
 */
package com.tordezo.prepare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ArcProgressView extends View {
    private int progress = 0;
    private int max = 100;
    private RectF arcRect;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.parseColor("#0a8999");
    private float strokeWidth;

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setStyle(Paint.Style.STROKE);
        // The default stroke is 5 dp turned into pixels, so it scales with screen density.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        arcRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting the oval by half the stroke keeps the whole stroke inside the view: a 5 px
        // stroke on a 100 px view gives bounds from 2.5 to 97.5.
        final float j = strokeWidth / 2;
        arcRect.set(j, j, getWidth() - j, getHeight() - j);
        // At -90 degrees the arc begins at twelve o'clock, and progress 25 of max 100 sweeps 90
        // degrees.
        canvas.drawArc(arcRect, -90, 360 * ((float) progress / max), false, paint);
    }
    public void setStrokeWidth(float width) {
        strokeWidth = width;
        paint.setStrokeWidth(width);
        invalidate();
    }
    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }
}
