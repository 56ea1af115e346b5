/*
 * A RelativeLayout that forwards each size change, after the normal handling, to a single
 * listener.
 */
package com.tordezo.teach.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeRelativeLayout extends RelativeLayout{
    private ResizeSizeListener sizeListener;

    public ResizeRelativeLayout(Context context) {
        super(context);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSizeChangedListener(ResizeSizeListener listener) {
        // Setting a listener replaces any earlier one, and null stops the forwarding.
        this.sizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(sizeListener != null)
            sizeListener.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Receives the new and old width and height exactly as they were passed to onSizeChanged.
     */
    public interface ResizeSizeListener{
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
