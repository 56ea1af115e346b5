package com.tordezo.tool.widgets;

import android.graphics.Bitmap;

/**
 * Blur effect for loaded images (ImageLoaderHelper.displayImage). transform() returns a blurred
 * copy and leaves the source bitmap, which the image cache may still hold, untouched.
 */
public class ImageEffects {

    /** A box blur of the given radius (in pixels), run horizontally then vertically. */
    public Bitmap transform(Bitmap source, float radius) {
        int r = Math.max(1, Math.round(radius));
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        blur(pixels, temp, w, h, r, 1, w);  // rows
        blur(temp, pixels, h, w, r, w, 1);  // columns
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each pixel of every line with its neighbours within r, clamped at the edges.
     * A line has len pixels spaced step apart; lines start lineStep apart.
     */
    private static void blur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        int count = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[base + clamp(i, len) * step];
                a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((a / count) << 24) | ((red / count) << 16) | ((g / count) << 8) | (b / count);
                int cOut = in[base + clamp(i - r, len) * step];
                int cIn = in[base + clamp(i + r + 1, len) * step];
                a += (cIn >>> 24) - (cOut >>> 24);
                red += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
                g += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
                b += (cIn & 0xff) - (cOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
