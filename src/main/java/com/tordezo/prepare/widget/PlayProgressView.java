/*
 * Draws a round play control with a progress ring, using only values pushed in through setters:
 * center, radius, stroke width, max and mode. Mode 1 paints a white disc with a triangle in the
 * main color, and mode 2 paints only a triangle. After that a stroked ring goes around the center,
 * and an arc from the top shows progress over max. Only setProgress triggers a redraw; the other
 * setters only store values for the next draw.
 */
package com.tordezo.prepare.widget;

import android.annotation.SuppressLint;
import android.content.Context;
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
 * 播放进度圆形控件
 */
public class PlayProgressView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF arcBounds = new RectF();
    //模式
    private int mode;
    private int max;
    private int progress;
    //中心坐标
    private int X,Y;
    //描边宽度
    private float stroke;
    //确定半径
    private float radius;

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setX(int x) {
        this.X = x;
    }

    public void setY(int y) {
        this.Y = y;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setStroke(float stroke) {
        this.stroke = stroke;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public PlayProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //带边框状态时背景的绘制
        Path path = new Path();
        // The triangle's right vertex is 18 dp right of center, and the other two are 9 dp left
        // and about 15.6 dp (9 × √3) above and below. All three lie 18 dp from (X, Y), which makes
        // the triangle equilateral.
        float diameter=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                18, getResources().getDisplayMetrics());
        path.moveTo(X+diameter , Y);
        path.lineTo(X-diameter/2 , (int)(Y-diameter/2*Math.sqrt(3)));
        path.lineTo(X-diameter/2,(int)(Y+diameter/2*Math.sqrt(3)));
        path.close();


        if(mode==1){
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(X, Y,radius, paint);
            paint.setColor(getResources().getColor(R.color.prepare_main));
            canvas.drawPath(path,paint);
            // This color is still on the paint when the ring below is stroked, so it becomes the
            // ring's track color in mode 1. In mode 2 the triangle's color carries over the same
            // way.
            paint.setColor(getResources().getColor(R.color.progress_bar_mode1_background));
        }
        else if(mode==2){
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.progress_bar_mode2_background));
            canvas.drawPath(path, paint);
        }
        //带边框状态进度表的描边
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(X, Y, radius, paint);
        //带边框状态进度条的绘制
        if(mode==1){
            //开始播放
            paint.setColor(getResources().getColor(R.color.progress_going_color));
        }
        else if(mode== 2){
            paint.setColor(getResources().getColor(R.color.prepare_main));
        }

        arcBounds.set(X - radius , Y - radius, X + radius, Y + radius);
        // The arc keeps the ring's stroke settings and sweeps 360 × progress / max degrees
        // clockwise from the top, so progress 30 of max 120 gives 90 degrees.
        canvas.drawArc(arcBounds, -90, 360 * ((float) progress / max), false, paint);

    }

}
