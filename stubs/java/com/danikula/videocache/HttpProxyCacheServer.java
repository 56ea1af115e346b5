// Stand-in for AndroidVideoCache's caching proxy (com.danikula.videocache.HttpProxyCacheServer), not
// served. No local HTTP proxy: on the first request for a URL the file is downloaded with
// HttpURLConnection into the cache folder (<external or internal cache dir>/video-cache, named by
// Md5FileNameGenerator) on a background thread, and the URL is handed back unchanged so that it plays
// from the network meanwhile; once the file is complete its file:// URI is handed out instead. The
// listeners of a URL hear the download's progress on the main thread (100 when it is complete). The
// folder is trimmed to maxCacheSize, least recently used files first. a(CacheListener, String) is the
// obfuscated name of registerCacheListener that one caller uses.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.danikula.videocache.file.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private static final String PARTIAL = ".download";

    private final File cacheDir;
    private final long maxCacheSize;
    private final Md5FileNameGenerator names = new Md5FileNameGenerator();
    private final Map<String, List<CacheListener>> listeners = new HashMap<String, List<CacheListener>>();
    private final Set<String> downloading = new HashSet<String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpProxyCacheServer(File cacheDir, long maxCacheSize) {
        this.cacheDir = cacheDir;
        this.maxCacheSize = maxCacheSize;
    }

    /**
     * A null URL comes back as given here, while the library's getProxyUrl throws a
     * NullPointerException for it.
     */
    public String getProxyUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        File cached = cacheFile(url);
        if (cached.exists()) {
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        startDownload(url);
        return url;
    }

    /**
     * The library throws on a null listener or URL and reports only the progress that comes later.
     * This stub accepts nulls. When the URL's file is already complete, it at once posts 100 to
     * every listener of that URL, not only the new one.
     */
    public void registerCacheListener(CacheListener listener, String url) {
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list == null) {
                list = new ArrayList<CacheListener>();
                listeners.put(url, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
        if (url != null && cacheFile(url).exists()) {
            notifyListeners(url, cacheFile(url), 100);
        }
    }

    public void a(CacheListener listener, String url) {
        registerCacheListener(listener, url);
    }

    public void unregisterCacheListener(CacheListener listener, String url) {
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /**
     * Here a null URL goes on to the file name generator, while the library's isCached throws a
     * NullPointerException first.
     */
    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    private File cacheFile(String url) {
        return new File(cacheDir, names.generate(url));
    }

    private void startDownload(final String url) {
        synchronized (downloading) {
            if (!downloading.add(url)) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url);
                } catch (Exception e) {
                    Log.w(TAG, "caching " + url + " failed", e);
                } finally {
                    synchronized (downloading) {
                        downloading.remove(url);
                    }
                }
            }
        }, "video-cache").start();
    }

    private void download(String url) throws Exception {
        File target = cacheFile(url);
        File partial = new File(cacheDir, target.getName() + PARTIAL);
        cacheDir.mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        InputStream in = null;
        OutputStream out = null;
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            long total = -1;
            String length = connection.getHeaderField("Content-Length");
            if (length != null) {
                total = Long.parseLong(length.trim());
            }
            in = connection.getInputStream();
            out = new FileOutputStream(partial);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    int percent = (int) (done * 100 / total);
                    if (percent != lastPercent && percent < 100) {
                        lastPercent = percent;
                        notifyListeners(url, partial, percent);
                    }
                }
            }
            out.close();
            out = null;
            if (total > 0 && done != total) {
                throw new Exception("got " + done + " of " + total + " bytes");
            }
            if (!partial.renameTo(target)) {
                throw new Exception("cannot move " + partial + " to " + target);
            }
            notifyListeners(url, target, 100);
            trim();
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            connection.disconnect();
            partial.delete();
        }
    }

    private void notifyListeners(final String url, final File file, final int percent) {
        final List<CacheListener> copy;
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list == null || list.isEmpty()) {
                return;
            }
            copy = new ArrayList<CacheListener>(list);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CacheListener listener : copy) {
                    listener.onCacheAvailable(file, url, percent);
                }
            }
        });
    }

    /** Deletes the least recently used complete files while the folder is larger than maxCacheSize. */
    private void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        long size = 0;
        for (File file : files) {
            if (file.getName().endsWith(PARTIAL)) {
                continue;
            }
            size += file.length();
            if (size > maxCacheSize) {
                file.delete();
            }
        }
    }

    public static final class Builder {
        private final File cacheDir;
        private long maxCacheSize = 512 * 1024 * 1024;

        public Builder(Context context) {
            File base = context.getExternalCacheDir();
            if (base == null) {
                base = context.getCacheDir();
            }
            cacheDir = new File(base, "video-cache");
        }

        public Builder maxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheDir, maxCacheSize);
        }
    }
}
