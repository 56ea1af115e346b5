package com.alexvasilkov.gestures.position;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Stand-in for gesture-views' internal scale-type helper (not exposed by the served 2.5.2): the
 * matrix that an ImageView of the given size applies to a drawable of the given size.
 */
public class a {

    public static void a(ImageView.ScaleType type, int imgW, int imgH, int viewW, int viewH,
                         Matrix imageMatrix, Matrix out) {
        out.reset();
        if (imgW <= 0 || imgH <= 0) {
            return;
        }
        float sx = viewW / (float) imgW;
        float sy = viewH / (float) imgH;
        switch (type) {
            case MATRIX:
                out.set(imageMatrix);
                break;
            case FIT_XY:
                out.setScale(sx, sy);
                break;
            case CENTER:
                out.setTranslate(Math.round((viewW - imgW) * 0.5f), Math.round((viewH - imgH) * 0.5f));
                break;
            case CENTER_CROP:
            case CENTER_INSIDE:
                float scale = type == ImageView.ScaleType.CENTER_CROP ? Math.max(sx, sy) : Math.min(1f, Math.min(sx, sy));
                out.setScale(scale, scale);
                out.postTranslate(Math.round((viewW - imgW * scale) * 0.5f), Math.round((viewH - imgH * scale) * 0.5f));
                break;
            default:
                Matrix.ScaleToFit fit = type == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                        : type == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER;
                out.setRectToRect(new RectF(0, 0, imgW, imgH), new RectF(0, 0, viewW, viewH), fit);
                break;
        }
    }
}
