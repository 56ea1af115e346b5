/*
 * Draws a ring, a progress arc over it and the text "current/total" in the centre. setTotalIndex
 * and setCurrentIndex store their value and redraw; setCurrentProgress does the same as
 * setCurrentIndex. onDraw sizes the ring to the smaller of width and height and limits the arc to
 * a full circle.
 */
package com.tordezo.prepare.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tordezo.tool.R;

/**
 * Round progress ring with "current/total" in its middle. Attributes (R.styleable.CustomRoundProgress
 * by position): 0 ring width, 1 progress colour, 2 text colour, 3 text size, 4 ring colour.
 */
public class CustomRoundProgress extends View {
    private final Paint paint = new Paint();
    private final RectF oval = new RectF();
    private int ringWidth;
    private int progressColor;
    private int textColor;
    private float textSize;
    private int ringColor;
    private int totalIndex;
    private int currentIndex;

    public CustomRoundProgress(Context context) {
        this(context, null);
    }

    public CustomRoundProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRoundProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomRoundProgress, defStyleAttr, 0);
        // Defaults apply when an attribute is not set: 3 dp ring width here and 12 sp text size
        // below.
        ringWidth = a.getDimensionPixelSize(0, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        progressColor = a.getColor(1, Color.parseColor("#50e3ca"));
        textColor = a.getColor(2, Color.WHITE);
        textSize = a.getDimension(3, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        ringColor = a.getColor(4, Color.parseColor("#66ffffff"));
        a.recycle();
        paint.setAntiAlias(true);
    }

    public void setTotalIndex(int totalIndex) {
        this.totalIndex = totalIndex;
        invalidate();
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        invalidate();
    }

    public void setCurrentProgress(int currentProgress) {
        setCurrentIndex(currentProgress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        // Half the stroke is taken off so the whole stroke stays inside the view; in a 100 by 80
        // view with a 10 px ring the radius is 40 - 5 = 35.
        int radius = Math.min(cx, cy) - ringWidth / 2;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(ringColor);
        canvas.drawCircle(cx, cy, radius, paint);
        // Skipped when total is 0 so nothing is divided by it; the ring and the text "n/0" are
        // still drawn.
        if (totalIndex > 0) {
            paint.setColor(progressColor);
            // Starts at the top (-90 degrees) and sweeps clockwise; a current above total is held
            // to a full circle, and e.g. 3 of 12 sweeps 90 degrees.
            canvas.drawArc(oval, -90, 360f * Math.min(currentIndex, totalIndex) / totalIndex, false, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Shifts the baseline by half of ascent plus descent so the text is vertically centred on
        // cy.
        canvas.drawText(currentIndex + "/" + totalIndex, cx, cy - (fm.ascent + fm.descent) / 2, paint);
    }
}
