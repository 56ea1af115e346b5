/*
 * Draws five rounded gray bars across the drawable's bounds and pulses each one vertically with
 * its own infinitely repeating ValueAnimator. start() builds the animators lazily and starts them.
 * Each animator writes its current value into barScales and invalidates, so draw() reapplies the
 * scales on the next frame. Bar geometry comes from the bounds copied in onBoundsChange, so
 * nothing has size until bounds are set. stop() ends the running animators, and the next start()
 * builds a new list.
 */
package com.tordezo.tool.widgets;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A Drawable showing five gray bars that scale up and down one after another.
 * In order to show this drawable, you can simply set image view's src to this drawable like:
 * BarLoadingDrawable drawable=new BarLoadingDrawable();
 * ((ImageView)findViewById(R.id.test)).setImageDrawable(drawable);
 * When your work is done, you should set imageview src to null and call stop method to
 * stop all running animators:
 * drawable.stop();
 * ((ImageView)findViewById(R.id.test)).setImageDrawable(null);
 */
public class BarLoadingDrawable extends Drawable implements Animatable {

    private Paint paint;
    private RectF bounds = new RectF();
    /**
     * Vertical scale per bar, indexed left to right; each animator writes only its own slot, with
     * values between 0.5 and 1.
     */
    float[] barScales = new float[]{1f, 1f, 1f, 1f, 1f};
    private ArrayList<ValueAnimator> animators;
    public static final float DEFAULT_SCALE = 1.0f;

    public BarLoadingDrawable() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        // The width is split into eleven units. Bar i is one unit wide and centred at (2i + 1.5)
        // units, so a 110 px width puts the centres at 15, 35, 55, 75 and 95 px. offsetY moves the
        // origin to mid-height so that scaling shrinks each bar toward its centre.
        float leftSpace = getBarWidth() / 11;
        float offsetY = getBarHeight() / 2;
        for (int i = 0; i < 5; i++) {
            canvas.save();
            float position = barScale(i);
            canvas.translate((i * 2 + 2) * leftSpace - leftSpace / 2, offsetY);
            canvas.scale(1, barScales[i]);
            // The rectangle spans plus or minus height/(4 - position), so positions 0, 1 and 2
            // give half-heights of height/4, height/3 and height/2. For a height of 120 the bars
            // are 60, 80, 120, 80 and 60 px tall before scaling.
            float x = -leftSpace / 2, y = (float) -getBarHeight() / (4 - position), w = leftSpace / 2, h = (float) getBarHeight() / (4 - position);
            RectF rect = new RectF(x, y, w, h);
            canvas.drawRoundRect(rect, 15, 15, paint);
            canvas.restore();
        }
    }

    /**
     * Maps bar indexes 0 to 4 to 0, 1, 2, 1, 0, so the middle bar is tallest and the outer ones
     * are shortest.
     */
    private float barScale(int i) {
        if (i == 2) {
            return 2f;
        }
        return i % 2;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom));
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // A fresh list is built whenever the first animator is not running, which replaces
        // animators that stop() has ended.
        if (animators == null || !hasStartedAnimator()) {
            createAnimators();
        }
        if (animators != null) {
            if (!hasStartedAnimator()) {
                startAnimators();
                invalidateSelf();
            }
        }
    }

    private void createAnimators() {
        animators = new ArrayList<ValueAnimator>();
        // The delays start the middle bar first and the outer pair last, giving a wave from the
        // centre outward; each bar shrinks to half height and back over 600 ms.
        long[] delays = new long[]{400, 200, 0, 200, 400};
        for (int i = 0; i < 5; i++) {
            ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.5f, 1.0f);
            animator.setDuration(600);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setStartDelay(delays[i]);
            final int index = i;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    barScales[index] = (Float) animation.getAnimatedValue();
                    invalidateSelf();
                }
            });
            animators.add(animator);
        }
    }

    private void startAnimators() {
        for (int i = 0; i < animators.size(); i++) {
            ValueAnimator animator = animators.get(i);
            animator.start();
        }
    }

    @Override
    public void stop() {
        cancelAnimators();
    }

    private void cancelAnimators() {
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                if (animator != null && animator.isStarted()) {
                    animator.end();
                }
            }
        }
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    public int getBarWidth() {
        return (int) bounds.width();
    }

    public int getBarHeight() {
        return (int) bounds.height();
    }

    /**
     * Only the first animator is checked, since start() builds and starts the whole list together;
     * an empty list counts as not started.
     */
    private boolean hasStartedAnimator() {
        Iterator<ValueAnimator> iterator = animators.iterator();
        return iterator.hasNext() ? iterator.next().isStarted() : false;
    }
}
