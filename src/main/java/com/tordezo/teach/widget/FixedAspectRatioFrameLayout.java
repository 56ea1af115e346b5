/*
 * A FrameLayout that forces its measured shape to a width-to-height ratio read from the
 * aspectRatio attribute, which is 1.777777 when the attribute is absent. onMeasure turns whichever
 * side is exactly sized into an exact spec for the other side, then runs the normal frame
 * measuring.
 */
package com.tordezo.teach.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tordezo.tool.R;

public class FixedAspectRatioFrameLayout extends FrameLayout {
    private float aspectRatio;

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioFrameLayout);
        aspectRatio = attrsArray.getFloat(R.styleable.FixedAspectRatioFrameLayout_aspectRatio, 1.777777F);
        attrsArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        boolean widthCalculated = false;
        // Height is derived from width unless only the height is exact or the exact width is 0.
        // When both sides are exact and non-zero, width wins. If neither side is exact, normal
        // measuring runs unchanged.
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            if (widthSpecMode != MeasureSpec.EXACTLY|| widthSpecSize == 0) {
                widthCalculated = true;
            }
        } else if (widthSpecMode == MeasureSpec.EXACTLY) {
            widthCalculated = false;
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (widthCalculated) {
            // The cast truncates: an exact height of 900 gives (int) 1599.9993, which is 1599,
            // while an exact width of 1600 gives a height of 900.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (heightSpecSize * aspectRatio), MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (widthSpecSize / aspectRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
