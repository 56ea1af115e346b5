/*
 * Holds one lazily built HttpProxyCacheServer for video playback, with a cache limit of
 * 1024*1024*1024 bytes, and reports whether a URL is already cached. init must run first. getProxy
 * builds the server on its first call and returns the same one afterwards.
 */
package com.tordezo.manager;

import android.content.Context;
import android.text.TextUtils;

import com.tordezo.util.LogUtil;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.Md5FileNameGenerator;

import java.io.File;

public class VideoHttpProxyServerManager {
    private static final String TAG = "VideoHttpProxyServerManager";
    private static VideoHttpProxyServerManager sInstance;

    private Context context;
    private HttpProxyCacheServer proxyServer;


    private VideoHttpProxyServerManager(Context application){
      context=application;
    }

    public static void init(Context application) {
        LogUtil.info(TAG, "init");
        sInstance=new VideoHttpProxyServerManager(application);
    }

    public static VideoHttpProxyServerManager getInstance() {
        return sInstance;
    }

    public HttpProxyCacheServer getProxy() {
        if(proxyServer==null){
            proxyServer=createProxy(context);
        }
        return proxyServer;
    }

    private HttpProxyCacheServer createProxy(Context context) {
        // 1024 * 1024 * 1024 is 1,073,741,824 bytes, which fits in an int.
        return new HttpProxyCacheServer.Builder(context)
                .maxCacheSize(1024 * 1024 * 1024)  //1G
                .build();
    }

    /**
     * 视频是否已经缓存
     */
    public boolean isFullyCached(String videoUrl){
        LogUtil.debug(TAG, "vw.isFileFullyCached " + videoUrl);

        // A null or empty URL counts as not cached, and the proxy is not built for it.
        if(TextUtils.isEmpty(videoUrl)){
            return false;
        }

        // The proxy resolves its own cache file, named by the URL's MD5. Only
        // whether a file exists is checked.
        boolean cached=getProxy().isCached(videoUrl);
        LogUtil.debug(TAG,"vw.cached:"+cached);
        return cached;
    }
}
