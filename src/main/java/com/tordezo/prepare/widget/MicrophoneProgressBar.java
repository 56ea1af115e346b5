/*
 * Draws progress as a stroked arc that starts at twelve o'clock and sweeps clockwise or
 * counter-clockwise by the ratio of progress to maximum. onLayout sizes a square arc box from the
 * smaller side and applies colour and stroke to the paint, so setColor, setPadding and
 * setInsetEnabled only show after the next layout. setProgress redraws on the calling thread and
 * postProgress asks for a redraw through postInvalidate.
 */
package com.tordezo.prepare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tordezo.tool.R;

public class MicrophoneProgressBar extends View {

    private int progress = 0;
    /**
     * 顺时针1逆时针-1
     */
    private int sweepDirection = -1;

    private int maxProgress = 100;
    private float padding = 0;
    private boolean insetEnabled = true;
    private Path arcPath;
    private RectF arcBounds;
    private Paint paint;
    private int color;

    public MicrophoneProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPath = new Path();
        arcBounds = new RectF();
        paint = new Paint();
        color = getResources().getColor(R.color.prepare_main);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setInsetEnabled(boolean flag) {
        this.insetEnabled = flag;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    /**
     * 设置是否顺时针绘制
     */
    public void setClockwise(boolean clockwise) {
        sweepDirection = clockwise ? 1 : -1;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int w = getWidth(), h;
        h = getHeight();

        // The square uses the smaller side, anchored at the top-left corner.
        if (w != h)
            w = Math.min(w, h);

        float lineWidth = getResources().getDimension(R.dimen.voice_stroke_width);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        // A stroke straddles its path, so half its width keeps the line inside the view.
        float offset = lineWidth / 2;

        if (insetEnabled) {
            // Extra inset is the padding when set, otherwise another half stroke. Example: stroke
            // 4px and padding 0 give offset 4 and bounds 4..w-4; padding 6 gives offset 8.
            offset += padding != 0 ? padding : lineWidth / 2;
        }
        arcBounds.left = arcBounds.top = offset;
        arcBounds.bottom = arcBounds.right = w - offset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        arcPath.reset();

        // The float cast avoids integer division; progress 25 of 100 gives 90 degrees, negated
        // when counter-clockwise.
        arcPath.addArc(arcBounds, -90, 360f * ((float) progress / maxProgress) * sweepDirection);
        canvas.drawPath(arcPath, paint);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void postProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}
