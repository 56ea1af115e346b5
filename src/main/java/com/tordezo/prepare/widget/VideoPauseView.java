/*
 * Draws a round play button: a background ring, a foreground arc, a translucent dark inner disc
 * and a white triangle. startSweep starts a thread that grows the arc by one degree per step for
 * 360 steps, with a pause of animationDelay ms between steps, about 3.6 s at 10 ms. sweepThread is
 * checked under the view's lock, so only the newest sweep thread keeps changing the angle.
 * stopSweep hides the arc but lets a running thread keep counting until it ends or is replaced.
 */
package com.tordezo.prepare.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tordezo.tool.R;

/**
 * 暂停按钮
 */
public class VideoPauseView extends View {
    private boolean running = false;
    private int animationDelay = 10;
    private int sweepAngle = 0;
    private Thread sweepThread;
    private Paint paint;

    private int foregroundColor;
    private int backgroundColor;
    private int strokeWidth;

    public VideoPauseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomRoundProgress, defStyleAttr, 0);
        this.foregroundColor = mTypedArray.getColor(1, Color.BLACK);
        this.backgroundColor = mTypedArray.getColor(4, Color.BLACK);
        // The default applies a pixel unit, so it stays 20px.
        this.strokeWidth = mTypedArray.getDimensionPixelSize(
                0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                        20, getResources().getDisplayMetrics())
        );
        mTypedArray.recycle();
        this.paint = new Paint();
    }

    public VideoPauseView(Context context) {
        this(context, null);
    }

    public VideoPauseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        int centerX = this.getWidth() / 2;
        int centerY = this.getHeight() / 2;
        // Radius comes from the width only, less half a stroke, so the ring fits horizontally.
        int radius = (int) (centerX - strokeWidth / 2);

        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        paint.setColor(backgroundColor);
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setColor(foregroundColor);

        // The arc starts at twelve o'clock; the angle keeps its value while stopped and is used
        // only while running.
        if (running)
            canvas.drawArc(oval, -90, sweepAngle, false, paint);
        else
            canvas.drawArc(oval, -90, 0, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        // setColor also resets alpha, so the alpha has to be set after it; 80 of 255 darkens the
        // inner disc.
        paint.setAlpha(80);
        canvas.drawCircle(centerX, centerY, radius - strokeWidth / 2, paint);

        paint.setColor(Color.WHITE);
        paint.setAlpha(255);

        // Triangle pointing right: with stroke 20, the tip is 40px right of centre and the base
        // 20px left, spanning 40px above and below.
        int arrowScale = strokeWidth * 2;
        Path path = new Path();
        path.moveTo(centerX + arrowScale, centerY);
        path.lineTo(centerX - arrowScale / 2, centerY - arrowScale);
        path.lineTo(centerX - arrowScale / 2, centerY + arrowScale);
        path.close();
        canvas.drawPath(path, paint);
    }

    public void startSweep() {
        running = true;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 360; i++) {
                    synchronized (VideoPauseView.this) {
                        // A newer startSweep has replaced this thread, so it stops without
                        // touching the angle.
                        if (sweepThread != Thread.currentThread())
                            return;
                        sweepAngle++;
                    }
                    postInvalidate();
                    try {
                        Thread.sleep(animationDelay);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed, and the loop goes on to the next degree.
                        e.printStackTrace();
                    }
                }
            }
        };
        Thread t = new Thread(r);
        // The angle reset and handover happen under the lock the worker checks, so an old thread
        // cannot increment after the reset.
        synchronized (this) {
            sweepThread = t;
            sweepAngle = 0;
        }
        t.start();
    }

    public void stopSweep() {
        running = false;
        invalidate();
    }

}
