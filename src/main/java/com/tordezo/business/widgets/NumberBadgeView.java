/*
 * A TextView that paints a filled white circle behind its own text. The circle is centred at half
 * the width on both axes, and its radius is half the smaller measured side, recomputed in
 * onMeasure through initPaint.
 */
package com.tordezo.business.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tordezo.tool.R;

/**
 * 带计数的状态view
 */
public class NumberBadgeView extends TextView {

    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_ING = 2;
    public static final int STATUS_DONE = 3;

    private int status;

    private Paint paint;

    private Context context;
    private int measuredWidth;
    private int measuredHeight;
    private int radius;
    private int statusValue;

    public NumberBadgeView(Context context, int status) {
        super(context);
        this.context = context;
        this.status = status;
        statusValue = status;
        initPaint();
    }

    public NumberBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public NumberBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);

        paint.setColor(getResources().getColor(R.color.white));

        // Before onMeasure both sides are 0, so the radius is 0; e.g. 40x30 px gives 15.
        radius = measuredHeight >= measuredWidth? measuredWidth : measuredHeight;
        radius = radius / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x = getWidth() / 2;
        // y equals x, so the circle is centred within a square at the top of the view.
        int y = x;
        canvas.drawCircle(x, y, radius, paint);
        // Runs last so the number text is drawn over the circle.
        super.onDraw(canvas);
    }
}
