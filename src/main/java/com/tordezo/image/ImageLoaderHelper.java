/*
 * Sets up and drives the Universal Image Loader singleton. initImageLoader configures it with its
 * disk cache in CacheManager's image directory, the two factories build display options,
 * displayImage loads a URL into a view and post-processes the result, and clearImageCache empties
 * both caches. initImageLoader must run before the other calls that use ImageLoader.
 */
package com.tordezo.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.tordezo.audio.CacheManager;
import com.tordezo.tool.widgets.ImageEffects;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageLoaderHelper {

	    public static void initImageLoader(Context context) {
	        // Five worker threads, LIFO order so the newest request is processed first, disk files
	        // named by MD5 in CacheManager's image directory, and 5 * 1000 = 5000 ms connect and
	        // 30 * 1000 = 30000 ms read timeouts for downloads.
	        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	        .memoryCacheExtraOptions(480, 800)        // 内存缓存的最大图片尺寸
	        .threadPoolSize(5)                // 线程池大小
	        .threadPriority(3)                // 设置线程优先级
	        .denyCacheImageMultipleSizesInMemory()
	        .memoryCache(new WeakMemoryCache())
	        .memoryCacheSize(2 * 1024 * 1024)         // 缓存最大2M 
	        .diskCacheSize(50 * 1024 * 1024)        // 硬盘缓存容量50M
	        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
	        .tasksProcessingOrder(QueueProcessingType.LIFO)   // 最后进来的,首先加载
	        .diskCacheFileCount(100)             // 硬盘缓存最多100个
	        .diskCache(new UnlimitedDiskCache(CacheManager.getImageCacheDir())) // 硬盘缓存路径
	        .defaultDisplayImageOptions(DisplayImageOptions.createSimple()) // 默认显示选项
	        .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // 连接5秒, 读取30秒
	        .writeDebugLogs()
	        .build();                 // 安装这些配置
	        // Configures the process-wide singleton that displayImage and clearImageCache rely on.
	        ImageLoader.getInstance().init(config);            //初始化UIL
	    }

    /**
     * loadingImage shows while loading; errorImage covers both an empty URI and a failed load.
     */
    public static DisplayImageOptions createDisplayOptions (int loadingImage, int errorImage) {
        // RGB_565 takes 2 bytes per pixel instead of 4, IN_SAMPLE_INT decodes scaled down by a
        // whole-number factor, and resetViewBeforeLoading clears the view first so a recycled view
        // does not show its old image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingImage) // 图片加载中图片
                .showImageForEmptyUri(errorImage)  // 空白图片
                .showImageOnFail(errorImage) // 图片加载错误图片
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();                                                          // 创建配置过得DisplayImageOption对象
        return options;
    }

    public static DisplayImageOptions createDefaultDisplayOptions() {
        // Same decoding and caching as createDisplayOptions but without placeholder or error
        // images.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();                                                          // 创建配置过得DisplayImageOption对象
        return options;
    }

    public static void displayImage(String url, final ImageView imageView, DisplayImageOptions options){
        ImageLoader.getInstance().displayImage(url, imageView,options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    // The loader has already set the view's bitmap; this replaces it with the
                    // result of ImageEffects.transform with 2.0f, and nothing changes when the
                    // bitmap is null.
                    imageView.setImageBitmap(new ImageEffects().transform(loadedImage, 2.0f));
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    public static void clearImageCache(){
        // The disk cache is cleared first, then the memory cache; both belong to the singleton
        // configured by initImageLoader.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }
}
