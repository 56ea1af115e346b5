/*
 * An ImageView that records where its drawable sits, reports size changes to one listener and
 * takes zoom requests through the page's ZoomableChild interface. setImageDrawable must run before
 * getSize, which otherwise throws. applyZoom feeds scale and pivot straight into the view's
 * transform.
 */
package com.tordezo.teach.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tordezo.util.LogUtil;

public class ClearlySizeImageView extends ImageView implements com.tordezo.teach.widget.BookPage.ZoomableChild {
    private SizeChangedListener sizeListener;
    private Rect imageRect;
    public ClearlySizeImageView(Context context) {
        this(context, null);
    }

    public ClearlySizeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearlySizeImageView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The drawable must be non-null here. The offsets centre it in the current view size: a
        // view 800 wide with a 600-wide drawable gives left 100. Before layout the view width is
        // 0, so the same drawable gives -300.
        int height = drawable.getIntrinsicHeight();
        int width = drawable.getIntrinsicWidth();
        int viewCenterX = (getWidth() - width) / 2;
        int viewCenterY = (getHeight() - height) / 2;

        imageRect = new Rect();
        // Left and top take the centring offsets, while right and bottom take the intrinsic width
        // and height unchanged.
        imageRect.set(viewCenterX, viewCenterY, width, height);
    }

    public Rect getSize() {
        LogUtil.log("ClearlySizeImageView","getSize");
        if(imageRect == null) {
            throw new RuntimeException("cell getSize must after setImageDrawable");
        }
        // Returns the stored Rect itself, so changes a caller makes to it show up in later calls.
        return imageRect;
    }

    public interface SizeChangedListener{
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    public void setOnSizeChangedListener(SizeChangedListener listener) {
        this.sizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(sizeListener != null)
            sizeListener.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void applyZoom(float scale, float pivotX, float pivotY) {
        // Scale and pivot are set together so the zoom is anchored at the requested point.
        setScaleX(scale);
        setScaleY(scale);
        setPivotX(pivotX);
        setPivotY(pivotY);
    }

    @Override
    public void setX(int x) {
        // The int coordinate from the interface is widened to View's float setter.
        super.setX(x);
    }

    @Override
    public void setY(int y) {
        super.setY(y);
    }

    @Override
    public float getPivotX() {
        return super.getPivotX();
    }

    @Override
    public void setPivotX(float pivotX) {
        super.setPivotX(pivotX);
    }

    @Override
    public float getPivotY() {
        return super.getPivotY();
    }

    @Override
    public void setPivotY(float pivotY) {
        super.setPivotY(pivotY);
    }

    @Override
    public float getX() {
        return super.getX();
    }

    @Override
    public float getY() {
        return super.getY();
    }
}
