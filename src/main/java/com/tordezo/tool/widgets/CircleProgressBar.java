/*
 * Draws a filled black disc, a blue arc whose sweep is progress/maxProgress of a full turn
 * starting at the top, and a centered white label. Progress lives in fields and each progress
 * setter triggers a redraw, one for the UI thread and one usable from any thread. The Paint and
 * RectF are allocated once and reused by every onDraw.
 */
package com.tordezo.tool.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** 圆形进度条
 */
public class CircleProgressBar extends View {

    private int maxProgress = 100;
    private int progress = 30;
    private int strokeWidth = 4;
    private RectF rect;
    private Paint paint;

    public CircleProgressBar(Context context) {
        super(context);
        initObjects();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initObjects();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initObjects();
    }

    @TargetApi(21)
    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initObjects();
    }

    private void initObjects() {
        rect = new RectF();
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth();
        final int height = getHeight();
        final int min;
        final int center;
        // Both center and min end up as the shorter side, so drawing uses a square at the
        // top-left; e.g. 100x80 gives 80 for both and a disc of radius 40 at (40,40).
        if (width != height) {
            min = Math.min(width, height);
            center = min;
        } else {
            center = width;
            min = height;
        }

        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        canvas.drawColor(Color.TRANSPARENT);

        paint.setStrokeWidth(strokeWidth);
        // The paint style here is FILL, the default for a new Paint and restored at the end of
        // every onDraw, so this circle is solid.
        canvas.drawCircle(center / 2, min / 2, center / 2, paint);

        rect.left = strokeWidth / 2;
        rect.top = strokeWidth / 2;
        rect.right = center - strokeWidth / 2;
        rect.bottom = min - strokeWidth / 2;

        // Extra 4 px inset on top of half the stroke width; for an 80 px square the rect goes from
        // 2..78 to 6..74 on each axis.
        int i = 4;
        rect.left += i;
        rect.top += i;
        rect.right -= i;
        rect.bottom -= i;

        paint.setColor(Color.rgb(91, 156, 228));
        paint.setStyle(Paint.Style.STROKE);
        // Sweep in degrees, e.g. progress 30 of 100 gives 108 degrees clockwise from -90, the top.
        canvas.drawArc(rect, -90, 360f * ((float) progress / (float) maxProgress), false, paint);

        paint.setStrokeWidth(1);
        // Text size is a quarter of the side; the baseline sits half the text size below the
        // middle, which roughly centers the label vertically.
        int pixelsize = min / 4;
        paint.setTextSize(pixelsize);
        String text = "跳过";
        int length = (int) paint.measureText(text, 0, text.length());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, center / 2 - length / 2, min / 2 + pixelsize / 2, paint);
    }
    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * Takes effect on the next redraw only; no invalidate is issued here.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        this.postInvalidate();
    }
}
