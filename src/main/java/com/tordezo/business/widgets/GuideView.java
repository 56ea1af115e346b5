/*
 * Draws a guide overlay made of a dimmed layer with a round hole, an arrow image above the hole
 * and a text image above the arrow. setPoint and setRadius supply the hole; until they are called
 * both are 0. Each onDraw builds the overlay in a new off-screen bitmap, so the DST_IN cut clears
 * pixels only there, then copies the result onto the view's canvas.
 */
package com.tordezo.business.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.tordezo.tool.R;
import com.tordezo.util.DensityUtil;

/**
 * 指引view
 */
public class GuideView extends View {

    private float pointX;
    private float pointY;
    private float radius;

    public GuideView(Context context) {
        super(context);
    }

    /**
     * y is measured up from the view's bottom edge; onDraw converts it with getHeight() - pointY.
     */
    public void setPoint(float x, float y) {
        this.pointX = x;
        this.pointY = y;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        // With DST_IN the destination keeps only the source's alpha, which is 0 inside the circle,
        // so the fill punches a transparent hole in the dimmed layer.
        paint.setAlpha(0);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // ARGB_8888 keeps an alpha channel, which the transparent hole needs.
        Bitmap overlayBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(overlayBitmap);
        mCanvas.drawColor(Color.parseColor("#88000000"));
        mCanvas.drawCircle(pointX, getHeight() - pointY, radius, paint);

        Bitmap arrow = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_guide_arrow);
        // reset drops the transfer mode and alpha so the images draw normally.
        paint.reset();
        // Arrow's left edge is 6dp left of the point, and its bottom sits 20dp above the top of
        // the hole.
        mCanvas.drawBitmap(arrow, pointX - DensityUtil.dpToPx(getContext(), 6),
                getHeight() - pointY - radius - DensityUtil.dpToPx(getContext(), 20) - arrow.getHeight(),
                paint);


        Bitmap text = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_guide_text);
        // Centred horizontally; its bottom sits twice 18dp above the hole top minus the arrow
        // height, i.e. about 16dp above the arrow's top.
        mCanvas.drawBitmap(text, (getWidth() - text.getWidth()) / 2,
                getHeight() - pointY - radius - DensityUtil.dpToPx(getContext(), 18) * 2 - arrow.getHeight() - text.getHeight(), paint);

        canvas.drawBitmap(overlayBitmap, 0, 0, null);
        // Recycled right after copying, since each draw makes a new one.
        overlayBitmap.recycle();

    }
}
