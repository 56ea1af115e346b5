/*
 * Paints a black vertical gradient one pixel row at a time, with alpha running linearly from
 * endAlpha down to near 0. fromTop chooses which edge is darkest.
 */
package com.tordezo.teach.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带阴影的View
 */
public class ShadowView extends View {
    private boolean fromTop = false;
    private int startAlpha = 0;
    private int endAlpha = 120*2/5;
    /**
     * The Paint is static, so all instances share it and each draw overwrites its alpha.
     */
    private static final Paint shadowPaint = new Paint();
    static {
        shadowPaint.setColor(Color.BLACK);

    }

    public ShadowView(Context context) {
        super(context);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsFromTop(boolean fromTop) {
        this.fromTop = fromTop;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(getHeight() == 0)
            return;

        // A height of 48 gives a step of exactly 1 alpha per row. A zero height has already
        // returned above, before this division.
        float alphaIncrement = (float) (endAlpha - startAlpha)/getHeight();
        if (fromTop) {
            for(int i=0; i < getHeight(); i++) {
                // Row y = h - i gets alpha step × y, so the bottom edge is darkest and the top
                // fades out.
                shadowPaint.setAlpha((int) (alphaIncrement * (getHeight() - i)));
                canvas.drawLine(0, getHeight() - i, getWidth(), getHeight() - i, shadowPaint);
            }
        } else {
            for (int i = 0; i<getHeight(); i++) {
                // Row i gets step × (h - i). With a height of 48, row 0 has alpha 48 and row 24
                // has 24, so the top edge is darkest.
                shadowPaint.setAlpha((int) (alphaIncrement * (getHeight() - i)));
                canvas.drawLine(0, i, getWidth(), i, shadowPaint);
            }
        }
    }
}
