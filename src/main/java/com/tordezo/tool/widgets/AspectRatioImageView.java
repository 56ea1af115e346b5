/*
 * Measures an image so that, when adjustViewBounds is on and exactly one side is fixed by its
 * MeasureSpec, the other side follows the drawable's intrinsic aspect ratio. setAdjustViewBounds
 * keeps a local copy of the flag for onMeasure, and hasDelayingParent decides whether the derived
 * side is capped by the spec's size. All other cases use ImageView's own measuring.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set only through setAdjustViewBounds; onMeasure reads this copy.
     */
    boolean adjustViewBounds;

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        this.adjustViewBounds = adjustViewBounds;
        super.setAdjustViewBounds(adjustViewBounds);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (adjustViewBounds) {
            final int dwidth = d.getIntrinsicWidth();
            final int dheight = d.getIntrinsicHeight();

            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);

            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

            // Height fixed and width free: the width follows the height, e.g. a 400x300 drawable
            // at height exactly 200 gives 400*200/300 = 266 in integer math.
            boolean resize = heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY;

            if (resize) {
                int width = dwidth * heightSize / dheight;
                // Under a delaying ancestor the width is kept as computed; otherwise it is capped
                // at the spec's width size, so 266 becomes 250 under a 250 px limit.
                if (hasDelayingParent()) {
                    setMeasuredDimension(width, heightSize);
                }
                else {
                    // scale the image bounds down, if the actual drawable is larger
                    setMeasuredDimension(Math.min(width, widthSize), Math.min(heightSize, heightSize));
                }
                return;
            }
            // Mirror case, width fixed and height free: 400x300 at width exactly 300 gives
            // 300*300/400 = 225, capped the same way by the height size.
            resize = widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY;
            if (resize) {
                int height = dheight * widthSize / dwidth;
                if (hasDelayingParent()) {
                    setMeasuredDimension(widthSize, height);
                }
                else {
                    setMeasuredDimension(Math.min(widthSize, widthSize), Math.min(height, heightSize));
                }
                return;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * @return True if an ancestor view group delays the pressed state of its children
     */
    private boolean hasDelayingParent() {
        // Checks the nearest parent first and stops at the first parent that is not a ViewGroup.
        ViewParent p = getParent();
        while (p != null && p instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) p;
            if (parent.shouldDelayChildPressedState())
                return true;
            p = p.getParent();
        }
        return false;
    }
}
