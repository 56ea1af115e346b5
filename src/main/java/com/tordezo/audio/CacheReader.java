/*
 * Reads and removes entries in the disk caches that CacheManager opens; request entries are keyed
 * by AsyncHttpClientUtil.buildCacheKey on path and parameters, playback entries by the MD5 of the
 * URL.
 */
package com.tordezo.audio;

import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.util.LogUtil;
import com.jakewharton.disklrucache.DiskLruCache;
import com.loopj.android.http.RequestParams;

public class CacheReader {

    private static final String TAG = CacheReader.class.getName();

    public static String loadFromCache(String path, RequestParams param) {
        LogUtil.debug(TAG, "loadFromCache   url="+path);
        String value = null;
        String key = AsyncHttpClientUtil.buildCacheKey(path, param);
        DiskLruCache cache = CacheManager.getRequestCache();
        if (cache != null) {
            try {
                // A miss gives a null snapshot; index 0 is the only value because the cache is
                // opened with one value per entry.
                DiskLruCache.Snapshot entry = cache.get(key);
                if (entry != null) {
                    value = entry.getString(0);
                }
            } catch (Exception e) {
                // Read errors are printed and the method returns null, as it does for a miss or an
                // unopened cache.
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 按url的md5从回放缓存中读取
     */
    public static String loadPlaybackFromCache(String url) {
        String value = null;
        String key = CacheManager.md5(url);
        DiskLruCache cache = CacheManager.getPlaybackCache();
        if (cache != null) {
            try {
                DiskLruCache.Snapshot entry = cache.get(key);
                if (entry != null) {
                    value = entry.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }
    
    public static boolean removeFromCache(String path, RequestParams param) {
        boolean ret = false;
        String key = AsyncHttpClientUtil.buildCacheKey(path, param);
        DiskLruCache cache = CacheManager.getRequestCache();
        if (cache != null) {
            try {
                // True only when an entry with this key existed and was removed; false also covers
                // an unopened cache or an error.
                ret = cache.remove(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

}
