/*
 * Paints a filled, anti-aliased circle in the alpha_background colour under the view's image:
 * onDraw draws the circle first, then lets ImageView draw its drawable on top.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tordezo.tool.R;

public class CircleMenuItemView extends ImageView {
    public static final String TAG = "CircleMenuItem";

    /**
     * Created once in init and reused by every onDraw call.
     */
    private Paint paint;

    public CircleMenuItemView(Context context) {
        super(context);
        init();
    }

    public CircleMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleMenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.alpha_background));

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // The centre y reuses the centre x, so the circle is centred only in a square view; a
        // width of 100 gives centre (50, 50) at any height, and the radius comes from a dimension
        // resource rather than the view size.
        int circleX = getWidth() /2;
        int circleY = circleX;
        int radius = getResources().getDimensionPixelSize(R.dimen.teaching_platform_subitem_radius);
        canvas.drawCircle(circleX,circleY,radius,paint);

        super.onDraw(canvas);
    }
}
