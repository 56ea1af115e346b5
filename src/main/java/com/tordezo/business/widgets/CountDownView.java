package com.tordezo.business.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A number that counts, one step a second, from the start of its range to its end (up or down),
 * for example 8, 7, ... 0. Each new number comes in with the animation style set ("from_top":
 * it drops in from above while fading in). The listener hears when counting starts and when the
 * last number has been shown for its second.
 */
public class CountDownView extends TextView {

    public interface OnTimeListener {
        void onStart();

        void onFinish();
    }

    private static final long STEP_MS = 1000;

    private int from;
    private int to;
    private int current;
    private String animationStyle;
    private OnTimeListener listener;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (current == to) {
                running = false;
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            current += from > to ? -1 : 1;
            showNumber();
            postDelayed(this, STEP_MS);
        }
    };

    public CountDownView(Context context) {
        super(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCountRange(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public void setAnimationStyle(String style) {
        this.animationStyle = style;
    }

    public void setOnTimeListener(OnTimeListener listener) {
        this.listener = listener;
    }

    public void start() {
        removeCallbacks(tick);
        running = true;
        current = from;
        showNumber();
        if (listener != null) {
            listener.onStart();
        }
        postDelayed(tick, STEP_MS);
    }

    private void showNumber() {
        setText(String.valueOf(current));
        if ("from_top".equals(animationStyle)) {
            float distance = getHeight() > 0 ? getHeight() / 2f : 40f;
            setTranslationY(-distance);
            setAlpha(0f);
            animate().translationY(0f).alpha(1f).setDuration(STEP_MS / 3).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
