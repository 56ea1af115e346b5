/*
 * Fetches splash advertisement info from the server, keeps it as JSON in preferences, and
 * prefetches its image into the ImageLoader disk cache so a later screen can show it. init must
 * run first, because getInstance returns null until then; the constructor also registers the
 * instance with the default EventBus. downloadSplashImage writes the cache, and getSplashInfo and
 * getSplashImagePath read it back. getSplashInfo rebuilds the Splash and accepts it only inside
 * its time window, while getSplashImagePath maps its image URL to the cached file. Both readers
 * return null whenever something is missing.
 */
package com.tordezo.manager;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.SplashInfoEntity;
import com.tordezo.model.Gauge;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NumberParser;
import com.tordezo.util.PreferenceHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import de.greenrobot.event.EventBus;

public class AdPageManager {
    private static final String TAG = "AdPageManager";
    public static final String SPLASH_CACHE_KEY="splash";
    /**
     * Assigned by init and null before it runs.
     */
    private static AdPageManager sInstance;
    private long lastLoadedTime;
    private PreferenceHelper cache;
    private Context context;

    public static void init(Application application) {
        LogUtil.info(TAG, "init");
        sInstance=new AdPageManager(application);
    }

    public static AdPageManager getInstance() {
        return sInstance;
    }

    private AdPageManager(Application application) {
        context=application;
        cache = PreferenceHelper.getInstance(application);
        // Registering makes onEvent(Gauge) receive every Gauge posted on the default bus, such as
        // those ForegroundDetectManager posts.
        EventBus.getDefault().register(this);
    }

    /**
     * 从服务端下载splash-AD-info
     */
    public void downloadSplashImage() {
        LogUtil.debug(TAG,"downloadSplashImage");

        // The callback only writes the cache. A failed request leaves any earlier cached splash in
        // place, so getSplashInfo keeps returning it while it stays inside its time window.
        ApiClient.getInstance().loadSplashInfo(context, new AsyncHttpClientUtil.ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                // The cast assumes loadSplashInfo delivers a SplashInfoEntity on success.
                handleSplashInfo((SplashInfoEntity) baseEntity);
            }

            public void handleSplashInfo(SplashInfoEntity entity){
                LogUtil.debug(TAG, "onSuccess");

                if (entity == null) {
                    LogUtil.error(TAG,"null entity");
                } else {
                    SplashInfoEntity.Splash splash = entity.getData();
                    if (splash == null) {
                        LogUtil.debug(TAG,"no splash");
                        // A reply with no data removes the stored JSON, so getSplashInfo returns
                        // null and no splash is offered.
                        clearCachedSplashInfo();
                    } else {
                        LogUtil.debug(TAG, "onSuccess SplashInfoEntity:"+splash);
                        // The info is saved before the image request starts, so getSplashImagePath
                        // returns null for this splash until the image reaches the disk cache.
                        saveSplashInfo(splash);
                        loadSplashImage(splash);

                    }
                }
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                LogUtil.error(TAG,"downloadSplashImage onFailed");
            }
        });
    }


    private void clearCachedSplashInfo() {
        LogUtil.debug(TAG,"clearCachedSplashInfo");
        cache.remove(SPLASH_CACHE_KEY);
    }

    /**
     * 加载SplashImage
     */
    private void loadSplashImage(SplashInfoEntity.Splash splash) {
        LogUtil.debug(TAG, "downloadSplashImageImpl");
        // Loading with the cache options stores the image in the disk cache under its URL, which
        // is the key getSplashImagePath looks up. The bitmap handed to the listener is not kept.
        ImageLoader.getInstance().loadImage(splash.getImages(), ImageLoaderUtil.buildCacheOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                LogUtil.error(TAG, "load splash image failed, reason:" + failReason);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                LogUtil.debug(TAG, "load splash image ok");
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }


    /**
     * 将广告信息缓存到本地
     */
    private void saveSplashInfo(SplashInfoEntity.Splash entity) {
        cache = PreferenceHelper.getInstance(context);
        Gson gson = new Gson();
        // Stored under SPLASH_CACHE_KEY as Gson JSON so that getSplashInfo can rebuild the same
        // Splash type.
        String splashJson = gson.toJson(entity);
        if (!TextUtils.isEmpty(splashJson)) {
            LogUtil.debug(TAG,"saveEntity ok");
            cache.putString(SPLASH_CACHE_KEY, splashJson);
        }
    }

    public SplashInfoEntity.Splash getSplashInfo() {
        // A missing key reads as the empty default, so the method returns null.
        String splashJson = cache.getString(SPLASH_CACHE_KEY, "");
        if (TextUtils.isEmpty(splashJson)) {
            LogUtil.warn(TAG, "no splashJson");
            return null;
        }

        Gson gson = new Gson();
        SplashInfoEntity.Splash splash = null;
        try {
            // Malformed JSON is caught here, and the caller gets null instead of an exception.
            splash = gson.fromJson(splashJson, SplashInfoEntity.Splash.class);
        } catch (Exception e) {
            LogUtil.error(TAG, "splashJson to Json failed");
            return null;
        }


        // This check also rejects a null result from Gson, because isSplashValid tests for null
        // first.
        if (!isSplashValid(splash)) {
            LogUtil.warn(TAG, "splash Info is not valid");
            return null;
        }

        return splash;
    }


    public String getSplashImagePath(SplashInfoEntity.Splash splash) {
        if (splash == null) {
            LogUtil.warn(TAG, "null splash data");
            return null;
        }

        String imageUrl = splash.getImages();
        LogUtil.debug(TAG, "imageUrl:" + imageUrl);
        File file = ImageLoader.getInstance().getDiskCache().get(imageUrl);
        // A null or missing file gives a null path, so the caller has no local image to show.
        if (file == null || !file.exists()) {
            LogUtil.debug(TAG, "no cache image file in imageLoader");
            return null;
        }

        String path = file.getAbsolutePath();

        LogUtil.info(TAG, "splash image file path:" + path);
        return path;
    }



    /**
     * A splash is valid when images and show_duration are non-empty and the current time in
     * seconds lies between begin_time and end_time, with both ends included. For example, begin
     * 1000, end 2000 and now 1500 is valid, but now 2001 is not. The times are compared in seconds
     * because now is divided by 1000.
     */
    private boolean isSplashValid(SplashInfoEntity.Splash data) {
        boolean isValid = false;

        if (data != null && !TextUtils.isEmpty(data.getImages()) &&! TextUtils.isEmpty(data.getShow_duration())) {
            long start_time = NumberParser.parseLongOrZero(data.getBegin_time());
            long end_time = NumberParser.parseLongOrZero(data.getEnd_time());
            long now = System.currentTimeMillis() / 1000;
            if (start_time <= now && end_time >= now) {
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * EventBus finds this method by its name and calls it for each posted Gauge; onEnterForeground
     * only writes a log line.
     */
    public void onEvent(Gauge event) {
        LogUtil.debug(TAG,"recv EnterForegroundEvent");
        onEnterForeground();
    }

    private void onEnterForeground() {
        LogUtil.debug(TAG,"onEnterForeground");
    }


    public void saveLoadedTime() {
        lastLoadedTime=System.currentTimeMillis();
        LogUtil.debug(TAG, "saveLoadedTime:" + lastLoadedTime);
    }
}
