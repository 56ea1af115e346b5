/*
 * Draws a square view as a filled circle with a round-capped ring arc on top. The arc starts at
 * twelve o'clock and sweeps clockwise by scale degrees. The side is the smaller of the offered
 * width and height. Paints and arc bounds are rebuilt on every measure, so onDraw relies on a
 * measure pass having run first.
 */
package com.tordezo.business.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tordezo.tool.R;

public class BizExProgressView extends View {
    private Paint backgroundPaint, progressPaint;
    private RectF arcBounds;
    private int diameter;
    private int scale = 0;

    public BizExProgressView(Context context) {
        super(context);
    }

    public BizExProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BizExProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Degrees of sweep with no clamping: 90 draws a quarter ring and 360 a full one. The view is
     * redrawn at once.
     */
    public void setScale(int scale) {
        this.scale = scale;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpace = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpace = MeasureSpec.getSize(heightMeasureSpec);
        // E.g. 300 wide by 200 high gives a 200 px square.
        if (heightSpace >= widthSpace) {
            diameter = widthSpace;
        } else {
            diameter = heightSpace;
        }
        setMeasuredDimension(diameter, diameter);
        initPaints();
    }

    private void initPaints() {
        float progressOffset = getResources().getDimension(R.dimen.biz_ex_speaker_offset);
        // Insets the arc by half the offset on each side: an offset of 20 with diameter 200 gives
        // bounds 10 to 190.
        arcBounds = new RectF(progressOffset/2, progressOffset/2, diameter - progressOffset/2, diameter - progressOffset/2);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(getResources().getColor(R.color.window_blue));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(getResources().getDimension(R.dimen.biz_ex_progress_width));
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(getResources().getColor(R.color.powder_blue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(diameter/2, diameter/2, diameter/2, backgroundPaint);
        // In Canvas angles 0 is three o'clock and positive sweeps go clockwise, so -90 starts at
        // the top.
        canvas.drawArc(arcBounds, -90, scale, false, progressPaint);
    }
}
