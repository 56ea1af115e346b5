/*
 * Draws a coloured circle with a shadow as the background of an ImageView. On Lollipop and later,
 * the plain oval gets a view elevation and the system draws the shadow. On earlier levels, a
 * RadialShadowShape paints a gradient ring under the circle, and padding plus onMeasure grow the
 * view by the shadow on every side. The view also passes its own animation start and end callbacks
 * to a listener set through setAnimationListener.
 */
package com.tordezo.tool.widgets.SwipyRefresh;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

class SwipyCircleView extends ImageView {

    private Animation.AnimationListener animationListener;
    private int shadowRadius;

    private static final int SHADOW_COLOR = 0x1E000000;
    private static final int CENTER_COLOR = 0x3D000000;
    private static final float SHADOW_X_OFFSET = 0f;
    private static final float SHADOW_Y_OFFSET = 1.75f;
    private static final float SHADOW_RADIUS_DP = 3.5f;
    private static final int ELEVATION_DP = 4;

    public SwipyCircleView(Context context, int color, float shadowDepth) {
        super(context);
        final float density = getContext().getResources().getDisplayMetrics().density;
        // Diameter in pixels from a depth in dp, doubled: shadowDepth 20 at density 2 gives 20 * 2
        // * 2 = 80 px, with any fraction dropped by the cast.
        final int diameter = (int) (shadowDepth * density * 2);
        final int shadowYOffset = (int) (density * SHADOW_Y_OFFSET);
        final int shadowXOffset = (int) (density * SHADOW_X_OFFSET);

        // 3.5 dp, so 7 px at density 2. It serves as the gradient radius, the shadow blur, the
        // padding and the measured growth.
        shadowRadius = (int) (density * SHADOW_RADIUS_DP);

        ShapeDrawable circle;
        if (isLollipopOrLater()) {
            circle = new ShapeDrawable(new OvalShape());
            ViewCompat.setElevation(this, ELEVATION_DP * density);
        } else {
            OvalShape oval = new RadialShadowShape(shadowRadius, diameter);
            circle = new ShapeDrawable(oval);
            // A software layer is needed for the paint's shadow layer to be rendered on a shape at
            // these platform levels.
            ViewCompat.setLayerType(this, View.LAYER_TYPE_SOFTWARE, circle.getPaint());
            circle.getPaint().setShadowLayer(shadowRadius, shadowXOffset, shadowYOffset,
                    SHADOW_COLOR);
            final int padding = shadowRadius;

            setPadding(padding, padding, padding, padding);
        }
        circle.getPaint().setColor(color);
        setBackgroundDrawable(circle);
    }

    private boolean isLollipopOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isLollipopOrLater()) {
            // Grows each side by the shadow, so at a 7 px shadow radius an 80 px measure becomes
            // 94 px.
            setMeasuredDimension(getMeasuredWidth() + shadowRadius * 2,
                    getMeasuredHeight() + shadowRadius * 2);
        }
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        animationListener = listener;
    }

    /**
     * View calls this when an attached animation starts; the same applies to the end below. Each
     * call is passed on with getAnimation() only if a listener is set.
     */
    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Recolours the circle's paint instead of replacing the background, so the shadow shape
        // stays. Any other background is left alone.
        if (getBackground() instanceof ShapeDrawable) {
            final Resources res = getResources();
            ((ShapeDrawable) getBackground()).getPaint().setColor(color);
        }
    }

    private class RadialShadowShape extends OvalShape {
        private RadialGradient gradient;
        private Paint shadowPaint;
        private int diameter;
        private int radius;

        public RadialShadowShape(int shadowRadius, int diameter) {
            super();
            radius = shadowRadius;
            shadowPaint = new Paint();
            this.diameter = diameter;
            gradient = new RadialGradient(this.diameter / 2, this.diameter / 2,
                    radius, new int[] {
                    CENTER_COLOR, Color.TRANSPARENT
            }, null, Shader.TileMode.CLAMP);
            shadowPaint.setShader(gradient);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            final int viewWidth = SwipyCircleView.this.getWidth();
            final int viewHeight = SwipyCircleView.this.getHeight();
            // The shadow circle reaches radius pixels past the fill circle. It is drawn first so
            // that the fill covers its inner part.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, (diameter / 2 + radius), shadowPaint);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, (diameter / 2), paint);
        }
    }
}
