/*
 * Manages the app's on-disk cache tree: every directory sits under the root built from
 * ScreenUtil2's cache path, and getCacheSubDir creates each sub-directory on demand or yields null
 * when the root is missing or creation fails. Request and playback data go through DiskLruCache
 * instances opened on each call, while audio, video, image and biz data use plain directories.
 * clearCache wipes both disk caches and the sub-directories, and the class also offers MD5 keys
 * and a blocking URL-to-file download.
 */
package com.tordezo.audio;

import android.text.TextUtils;

import com.tordezo.util.LogUtil;
import com.tordezo.util.ScreenUtil2;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *
 * <br>类描述: 缓存管理
 *
 */
public class CacheManager {

    private static final String TAG = CacheManager.class.getName();

    public static File getBizCacheFile(String fileName) {
        return getCacheSubDir("biz/" + fileName);
    }

    public static File getBizDownloadFile(String fileName) {
        return getCacheSubDir("biz/" + fileName);
    }

    private static File getBizDir() {
        return getCacheSubDir("biz");
    }

    public static File getVideoCacheDir() {
        return getCacheSubDir("video");
    }
    
    public static File getAudioCacheDir() {
        return getCacheSubDir("audio");
    }

    /**
     * 返回requestcache cache
     * @return cache，打开失败时为null
     */
    public static DiskLruCache getRequestCache() {
        LogUtil.debug(TAG, "getRequestCache");
        // Version 1, one value per entry, at most 2 * 1024 * 1024 = 2,097,152 bytes; every call
        // opens the cache again through DiskLruCache.open.
        return openDiskCache("request", 1, 1, 2 * 1024 * 1024);
    }
    
    private static File getRequestCacheDir() {
        return getCacheSubDir("request");
    }
    
    public static DiskLruCache getPlaybackCache() {
        // Same settings as the request cache but in its own playback directory, so the two caches
        // never share entries.
        return openDiskCache("playback", 1, 1, 2 * 1024 * 1024);
    }
    
    private static File getPlaybackCacheDir() {
        return getCacheSubDir("playback");
    }

    public static File getImageCacheDir() {
        return getCacheSubDir("image");
    }

    /**
     * @param uniqueName        缓存文件夹名称
     * @param appVersion        app版本
     * @param valueCount        每个条目的值个数
     * @param maxSize           缓存文件的最大容量
     * @return                  磁盘缓存，打开失败时为null
     */
    private static DiskLruCache openDiskCache(String uniqueName, int appVersion, int valueCount,
                                             long maxSize) {
        DiskLruCache cache = null;
        // A null directory skips opening, and an IOException from open is printed and also ends in
        // null, so callers must check the result.
        File cacheDir = getCacheSubDir(uniqueName);
        if (cacheDir != null) {
            try {
                cache = DiskLruCache.open(cacheDir, appVersion, valueCount, maxSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cache;
    }

    /**
     *
     * @param subDirName    缓存文件夹名称
     * @return              缓存文件夹路径，无法创建时为null
     */
    private static File getCacheSubDir(String subDirName) {
        File outFile = null;
        File dir = getCacheRoot();
        if (dir != null) {
            outFile = new File(dir, subDirName);
            // An existing path is returned as is; mkdirs also builds missing parents, including
            // the root itself.
            if (!outFile.exists() && !outFile.mkdirs()) {
                outFile = null;
            }
        }
        return outFile;
    }

    public static void clearCache () {
        try { 
            // Everything below runs only when the request cache opens; each directory getter
            // recreates its directory if absent, so those null checks fail only when the root is
            // unavailable or mkdirs fails.
            DiskLruCache cache = getRequestCache(); 
            if (cache != null) {
                // DiskLruCache.delete closes the cache and removes the files in its directory; the
                // directory itself is then removed by deleteRecursively below.
                cache.delete();
                DiskLruCache playbackCache = getPlaybackCache();
                if (playbackCache != null)
                    playbackCache.delete();
                
                if (getAudioCacheDir() != null)
                    deleteRecursively(getAudioCacheDir());
                if (getVideoCacheDir() != null)
                    deleteRecursively(getVideoCacheDir());
                if (getBizDir() != null)
                    deleteRecursively(getBizDir());
                if (getImageCacheDir() != null)
                    deleteRecursively(getImageCacheDir());
                if (getRequestCacheDir() != null)
                    deleteRecursively(getRequestCacheDir()); 
                if (getPlaybackCacheDir() != null)
                    deleteRecursively(getPlaybackCacheDir());
            }
        } catch (IOException e){
            LogUtil.error(TAG, "clear cache error  messgage=" + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            // Children are deleted first because File.delete fails on a non-empty directory.
            for (File f: files) {
                deleteRecursively(f);
            }
        }
        dir.delete();
    }
    
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Uses the platform default charset; the 16-byte digest becomes 32 hex characters.
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            return toHex(messageDigest);
        } catch (NoSuchAlgorithmException e) {
        }
        // Reached only when MD5 is unavailable: the decimal hashCode, which may start with a minus
        // sign, is used as the key instead.
        return String.valueOf(s.hashCode());
    }
    
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking removes sign extension: byte -1 becomes 255, giving "ff", and byte 10 gives
            // "a", padded below to "0a" so every byte takes exactly two characters.
            int v = b & 0xFF;
            String hex = Integer.toHexString(v);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static String downloadToFile(String strUrl, File file) {
        String path = null;
        // Returns null without any network access when the URL is empty or the file is null.
        if (!TextUtils.isEmpty(strUrl) && file != null) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(strUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream bi = null;
                FileOutputStream fos = null;
                try {
                    // Blocks the calling thread until the whole response body has been read.
                    InputStream in = urlConnection.getInputStream();
                    bi = new BufferedInputStream(in);
        
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = bi.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    bi.close();
                    
                    fos.flush();
                    fos.close();
                    
                    // Set only after the full body was written and both streams closed, so a
                    // non-null result means a complete copy.
                    path = file.getPath();
                } finally {
                    if (bi != null) {
                        try { bi.close(); } catch (IOException ignored) { }
                    }
                    if (fos != null) {
                        try { fos.close(); } catch (IOException ignored) { }
                    }
                    // The finally block runs before the outer catch, so the streams are closed and
                    // the connection dropped before any partial file is deleted.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as a malformed URL or an HTTP error response, removes the
                // partly written file and leaves the result null.
                file.delete();
            }
        }
        return path;
    }
    
    public static File getCacheRoot() {
        // The root is not created here; the mkdirs call in getCacheSubDir builds it when a
        // sub-directory is requested.
        if (ScreenUtil2.getCacheDir() == null) {
            LogUtil.error(TAG, "getMyCacheDir  get null");
            return null;
        }
        String path = ScreenUtil2.getCacheDirPath();
        String DIR_ROOT = path;
        return new File(DIR_ROOT);
    }

}
