/*
 * Draws one line, optionally with a text label beneath it, from pixel positions given at
 * construction. The view measures its own height so that the line bottom, one text line and 10
 * extra pixels all fit. The four-argument constructor builds a 1 dp line paint only. The
 * eight-argument one builds a 30 dp line in a given color plus a centered 20 sp label. onDraw
 * draws a vertical line in mode 1, and in other modes a line from lineX to textX with the text
 * below its end.
 */
package com.tordezo.prepare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import com.tordezo.tool.R;

public class ScaleLineView extends View {

    private Paint linePaint;
    private Paint textPaint;
    /**
     * This is the full text line height from the font metrics. It sets both the measured height
     * and the label's baseline offset, and it stays 0 when only the line paint is built.
     */
    float textHeight;
    private int lineX;
    private int lineTop;
    private int lineBottom;
    private int textX;
    private String text;


    private int mode;


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is lineBottom plus the text line plus 10: a lineBottom of 100 with a 27 px
        // text line gives 137.
        setMeasuredDimension(widthMeasureSpec, (int)(lineBottom + textHeight + 10));
    }

    public ScaleLineView(Context context, int lineX, int lineTop, int lineBottom) {
        super(context);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        linePaint.setColor(getResources().getColor(R.color.exercise_finish_divider));
        this.lineX = lineX;
        this.lineTop = lineTop;
        this.lineBottom = lineBottom;
    }

    public ScaleLineView(Context context, int lineX, int lineTop, int textX, int lineBottom, int mode, String text, int lineColor) {
        super(context);
        this.lineX = lineX;
        this.lineTop = lineTop;
        this.textX = textX;
        this.lineBottom = lineBottom;
        this.mode = mode;
        this.text = text;
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        // At 30 dp the stroke turns the line into a wide bar.
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
        linePaint.setColor(lineColor);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.exercise_finish_score));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        textHeight = fm.bottom - fm.top;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mode == 1) {
            canvas.drawLine(lineX, lineTop, lineX, lineBottom, linePaint);
        }else {
            canvas.drawLine(lineX, lineTop, textX, lineBottom,linePaint);
            // The label's baseline sits one text line below lineBottom and, through CENTER
            // alignment, is centered on textX, so it hangs just under the bar's end.
            canvas.drawText(text, textX, lineBottom + textHeight, textPaint);
        }
    }
}
