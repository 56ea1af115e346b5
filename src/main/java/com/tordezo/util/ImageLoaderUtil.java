/*
 * Helpers around the shared ImageLoader singleton. They build DisplayImageOptions with loading,
 * empty-URI and failure drawables plus memory and disk caching, and display URLs into ImageViews
 * with null and empty checks. Another helper loads an image and crops it to a square. A last
 * helper resizes an ImageView to match a bitmap's aspect ratio.
 */
package com.tordezo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordezo.teach.utils.BitmapCropper;
import com.tordezo.tool.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderUtil {

	private final static String TAG = "ImageLoaderUtil";
	public static DisplayImageOptions defaultOptions(){
		return buildOptions(R.drawable.avatar, R.drawable.avatar, R.drawable.avatar);
	}

	public static DisplayImageOptions optionsForResId(int resId){
		return buildOptions(resId, resId, resId);
	}

	public static DisplayImageOptions buildOptions(int loadingResId, int emptyResId, int failResId){
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingResId) // resource or drawable
				.showImageForEmptyUri(emptyResId) // resource or drawable
				.showImageOnFail(failResId) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true).build();
	}
	
	public static DisplayImageOptions buildCacheOptions(){
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}
	
	public static void displayImage(ImageView targetView, String url, DisplayImageOptions options){
		if(targetView != null) {
			ImageLoader.getInstance().displayImage(url, targetView, options);
		}
	}
	
	/**
	 * Uses cache-only options, so no placeholder drawables are shown. An empty url is only logged,
	 * and the view keeps its current image.
	 */
	public static void displayImageWithDefault(ImageView targetView, String url){
		if(targetView != null) {
			if (TextUtils.isEmpty(url)) {
				LogUtil.error(TAG, "DisplayImage failed. empty url");
			} else {
				ImageLoader.getInstance().displayImage(url, targetView, buildCacheOptions());
			}
		}
	}


	public static void displayImageById(View contentView, int id, String url) {
		if (contentView != null) {
			// An id that is not found yields null, which displayImageWithDefault ignores.
			ImageView targetView = (ImageView) contentView
					.findViewById(id);
			displayImageWithDefault(targetView, url);
		}
	}

	public static void loadImage(String uri, ImageLoadingListener listener) {
		ImageLoader.getInstance().loadImage(uri, listener);
	}

	public static void loadAndFillImage(String url, final ImageView imageView, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, imageView, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				// The failure and cancellation callbacks do nothing here, so those cases rely on
				// what the options specify. A completed load without a bitmap falls back to the
				// avatar drawable.
				if (bitmap == null) {
					imageView.setImageResource(R.drawable.avatar);
				} else {
					imageView.setImageBitmap(BitmapCropper.cropToSquare(bitmap));
				}
			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});
	}

	/**
	 * 根据bitmap调整imageview大小
	 */
	public static void fitImageViewToBitmap(Context context, ImageView iv, Bitmap bitmap) {
		if (context == null || bitmap == null || iv == null) {
			return;
		}
		// The longer side becomes 200 dp and the shorter side keeps the ratio. At 3 px per dp, a
		// 400x200 bitmap gives 600x300 px. A square bitmap takes the else branch and gets 600x600.
		float wh = DensityUtil.dpToPx(context, 200.0F);
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		float mw;
		float mh;
		if (w > h) {
			mw = wh;
			mh = (h / w) * wh;
		} else {
			mw = (w / h) * wh;
			mh = wh;
		}
		// The cast requires iv to sit inside a LinearLayout. With no layout params, the view is
		// left unchanged and its visibility is not set.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
		if(params != null){
			params.width = (int) mw;
			params.height = (int) mh;
			iv.setLayoutParams(params);
			iv.setVisibility(View.VISIBLE);
		}
	}
	
}
