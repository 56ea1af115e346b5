/*
 * Draws a horizontal progress line with mark dots and a round thumb in place of the ProgressBar's
 * own drawing, keeping its own copies of max and progress. Progress maps to x inside an inset
 * equal to the thumb radius, and touches map x back to progress. Touch phases are forwarded to a
 * SeekBar listener with a null SeekBar. When the height is not exact, the view is as tall as the
 * thumb.
 */
package com.tordezo.prepare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.SeekBar;

/**
 * 带标记点的进度条
 */
public class PrepareSeekBar extends ProgressBar {

    private float strokeWidth = 4;
    private float edgeInset;
    private Paint paint;
    private int[] marks;
    private SeekBar.OnSeekBarChangeListener seekListener;
    private int max = 0;
    private int progress = 0;
    /**
     * 圆心颜色
     */
    private int thumbColor = Color.parseColor("#0a8999");

    private int progressColor = Color.parseColor("#0a8999");

    private boolean hasThumb = true;

    public PrepareSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.strokeWidth, getResources().getDisplayMetrics());
        // Inset equals the thumb radius, so at 0 and at max the thumb stays on screen.
        this.edgeInset = this.strokeWidth * 1.5f;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
    }

    public void setHasThumb(boolean hasThumb) {
        this.hasThumb = hasThumb;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mw = MeasureSpec.getSize(widthMeasureSpec);
        int mh = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Example: a 4dp stroke at 2x density is 8px, giving a 24px height, the thumb diameter.
        setMeasuredDimension(mw, heightMode != MeasureSpec.EXACTLY ? (int) (strokeWidth * 1.5f * 2) : mh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode() || !isShown())
            return;

        super.onDraw(canvas);

        // 分划线y
        int lineY = getHeight() / 2;
        // 进度间距
        int loc = (int) (getWidth() - (edgeInset * 2));

        int lowerThumbX = 0;
        if (progress != 0) {
            if (this.max == 0) {
                lowerThumbX = 0;
            } else {
                // Example: width 500 and inset 12 give loc 476; progress 50 of 100 gives 50 * 476
                // / 100 + 12 = 250. The product is integer arithmetic before the inset is added.
                lowerThumbX = (int) (progress * loc / this.max + edgeInset);
            }
        }

        paint.setColor(getProgressColor());
        // The filled line starts at x 0, not at the inset; with progress 0 it has zero length.
        canvas.drawLine(0, lineY, lowerThumbX, lineY, paint);

        if (this.max != 0 && marks != null) {
            paint.setColor(getThumbCircleColor());
            for (int mark : marks)
                canvas.drawCircle(mark * loc / max + edgeInset, lineY, strokeWidth / 2, paint);
        }

        if (hasThumb) {
            // 绘制圆心
            paint.setColor(getThumbCircleColor());
            // 防止越界
            int margin = (int) (strokeWidth * 1.5f);
            // At progress 0 the thumb x is 0, so it is pushed right by its radius to be fully
            // visible.
            if (lowerThumbX < margin) lowerThumbX = margin;
            canvas.drawCircle(lowerThumbX, lineY, (int) (strokeWidth * 1.5f), paint);
        }
    }

    /**
     * 获取圆心颜色
     *
     * @return 颜色
     */
    private int getThumbCircleColor() {
        return thumbColor;
    }

    private int getProgressColor() {
        return progressColor;
    }

    /**
     * 设置进度条颜色
     */
    public void setProgressColor(int color) {
        progressColor = color;
    }

    /**
     * 设置圆心颜色
     */
    public void setThumbCircleColor(int color) {
        thumbColor = color;
    }

    @Override
    public void setMax(int max) {
        super.setMax(max);
        this.max = max;
        invalidate();
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        this.progress = progress;
        postInvalidate();
    }

    public void setData(int[] marks) {
        this.marks = marks;
        invalidate();
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a thumb, touches are consumed and ignored.
        if (!hasThumb)
            return true;

        if (seekListener != null)
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    seekListener.onStartTrackingTouch(null);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // This runs before the new progress is computed below, so a listener reading
                    // getProgress() gets the previous value.
                    seekListener.onProgressChanged(null, 0, false);
                    break;
                case MotionEvent.ACTION_UP:
                    seekListener.onStopTrackingTouch(null);
                    break;
            }

        float eventX = event.getX();

        // Inverse of the drawing map. Example: x 250, inset 12, width 500 gives (238 * 100) / 476
        // = 50; touches inside either inset clamp to 0 or max.
        if (eventX <= edgeInset)
            this.progress = 0;
        else if (eventX >= getWidth() - edgeInset)
            this.progress = this.max;
        else {
            float numerator = (eventX - edgeInset) * this.max;
            float denominator = getWidth() - edgeInset * 2;
            // Only the local field is updated here; the ProgressBar's own progress is left as set
            // by setProgress.
            this.progress = (int) (numerator / denominator);
        }

        invalidate();

        return true;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.seekListener = listener;
    }
}
