/*
 * Crops a bitmap to a square of its shorter side: wide images keep the rightmost h-by-h region,
 * and tall ones keep the top w-by-w region.
 */
package com.tordezo.teach.utils;

import android.graphics.Bitmap;

public class BitmapCropper {
	
	/** 截成正方形 */
	public static Bitmap cropToSquare(Bitmap bmp) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		Bitmap outBmp = null;
		if (w >= h) {
			int x = w - h;
			int cropW = w - x;
			outBmp = Bitmap.createBitmap(bmp, x, 0, cropW, h);
		} else {
			outBmp = Bitmap.createBitmap(bmp, 0, 0, w, w);
		}
		return outBmp;
	}
}
