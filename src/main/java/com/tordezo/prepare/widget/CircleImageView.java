/*
 * Draws its image cropped to a circle, filling it like CENTER_CROP, with an optional border ring.
 * Each image setter stores a bitmap of the new image and, like size and border width changes,
 * calls updateShader, which builds a BitmapShader, derives both radii from the view size and
 * places the bitmap with a scale-and-translate matrix; onDraw then just paints two circles.
 */
package com.tordezo.prepare.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tordezo.tool.R;

public class CircleImageView extends ImageView {
    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView,
                defStyle, 0);

        if (a != null) {
            // An unset width falls back to 0, which turns the border off in onDraw, and an unset
            // colour falls back to black.
            borderWidth = a.getDimensionPixelSize(4, DEFAULT_BORDER_WIDTH);
            borderColor = a.getColor(5, DEFAULT_BORDER_COLOR);
        }

        // The TypedArray goes back to the framework's pool and must not be read after this.
        a.recycle();
        init();
    }

    /**
     * Side of the one-pixel bitmap a ColorDrawable becomes; the clamped, scaled shader spreads
     * that single colour over the circle.
     */
    private static final int UNIT_VALUE = 1;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
    private final RectF imageBounds = new RectF();
    private final RectF viewBounds = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    // The radius of the circle for the viewBounds.
    private float borderRadius;
    // The radius of the circle for the imageBounds.
    private float circleRadius;
    /**
     * ImageView's constructor may set an image, for example from a src attribute, before this
     * class's field initializers run; updateShader then only sets pendingUpdate, and init replays
     * it. These flags and bitmap have no initializer, so values set during that call survive.
     */
    private boolean isInitialized;
    private boolean pendingUpdate;
    private int borderWidth = DEFAULT_BORDER_WIDTH;
    private int borderColor = DEFAULT_BORDER_COLOR;

    private void init() {
        // Goes straight to ImageView, because the override below never forwards to super.
        super.setScaleType(SCALE_TYPE);
        isInitialized = true;

        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Only CENTER_CROP is accepted and any other type throws; drawing never uses the ImageView
        // scale type, since onDraw applies its own crop.
        if (scaleType != SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so nothing appears without a drawable and the usual
        // ImageView rendering is replaced entirely.
        if (getDrawable() == null) {
            return;
        }

        // Both circles share the view centre, which integer division rounds down, e.g. a width of
        // 101 gives x 50.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, bitmapPaint);
        if (borderWidth != 0) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    /**
     * Return the color of the circle border.
     *
     * @return The color.
     */
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Set the color of the circle border.
     *
     * @param borderColor The color.
     */
    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    /**
     * Return the width of the border in pixels.
     *
     * @return The width.
     */
    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * Set the width of the border in pixels.
     *
     * @param borderWidth The width.
     */
    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        // Width feeds both radii and the image offset, so the full rebuild runs, not just
        // invalidate.
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        this.bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    /**
     * BitmapDrawables hand over their own bitmap, a ColorDrawable becomes one pixel, and other
     * drawables are drawn at their intrinsic size. Running out of memory returns null, which makes
     * updateShader do nothing.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(UNIT_VALUE, UNIT_VALUE, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void updateShader() {
        if (!isInitialized) {
            pendingUpdate = true;
            return;
        }

        if (bitmap == null) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        viewBounds.set(0, 0, getWidth(), getHeight());
        // For a 100x100 view with borderWidth 4, borderRadius is 96 / 2 = 48, and the 4-pixel
        // stroke centred there spans radii 46 to 50, so it ends at the view edge.
        borderRadius = Math.min((viewBounds.height() - borderWidth) / 2, (viewBounds.width() - borderWidth) / 2);

        imageBounds.set(borderWidth, borderWidth, viewBounds.width() - borderWidth, viewBounds.height() - borderWidth);
        // imageBounds runs from 4 to 96, 92 wide, so circleRadius is 46, meeting the stroke's
        // inner edge.
        circleRadius = Math.min(imageBounds.height() / 2, imageBounds.width() / 2);

        updateShaderMatrix();
        invalidate();
    }

    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying: a relatively wider bitmap is scaled to the
        // height and centred across. E.g. a 200x100 bitmap in 92x92 bounds gives scale 0.92, width
        // 184 and dx -46.
        if (bitmapWidth * imageBounds.height() > imageBounds.width() * bitmapHeight) {
            scale = imageBounds.height() / (float) bitmapHeight;
            dx = (imageBounds.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = imageBounds.width() / (float) bitmapWidth;
            dy = (imageBounds.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // The cast truncates toward zero, so dx -46 becomes -45, then borderWidth shifts the image
        // into imageBounds.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
        shader.setLocalMatrix(shaderMatrix);
    }

}
