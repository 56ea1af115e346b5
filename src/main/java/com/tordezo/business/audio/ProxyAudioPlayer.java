/*
 * Plays audio through a com.aocate.media.MediaPlayer, taking either a local path or an http(s)
 * URL; network URLs are rewritten through the shared HttpProxyCacheServer obtained from
 * VideoHttpProxyServerManager. The constructor attaches four handlers to the player that relay its
 * events to the one PlayerCallback given to setListener. Buffering, completion and seek events,
 * and the onPrepared that prepare posts, reach the listener on the main looper, while error and
 * cache events reach it on whatever thread raises them. prepare chooses the data source, installs
 * an f-typed handler that clears loading and may call u(), and then invokes r().
 */
package com.tordezo.business.audio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tordezo.manager.VideoHttpProxyServerManager;
import com.tordezo.util.LogUtil;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;
import java.io.IOException;

public class ProxyAudioPlayer {

    private static final String TAG = "ProxyAudioPlayer";
    private static final long ERROR_WINDOW_MILLIS = 1000;
    /**
     * With this value of 2, the third -1 error arriving within 1000 ms of the first error of a
     * burst calls stop().
     */
    private static final int MAX_ERRORS_IN_WINDOW = 2;
    private com.aocate.media.MediaPlayer mediaPlayer;

    private HttpProxyCacheServer proxyServer;
    private Context context;
    private PlayerCallback listener;
    /**
     * Burst state for the error handler: errorCount counts -1 errors since lastErrorTime, which
     * marks the first error of the current burst.
     */
    private int errorCount;
    private long lastErrorTime;
    /**
     * True from the start of prepare until the player calls back into the f-typed handler; nothing
     * else resets it.
     */
    private boolean loading;

    public ProxyAudioPlayer(Context context) {
        this(context, false);
    }

    public ProxyAudioPlayer(Context context, boolean scaleAudio) {
        this.context = context;
        if (proxyServer == null) {
            proxyServer = VideoHttpProxyServerManager.getInstance().getProxy();
        }

        if (mediaPlayer == null) {
            mediaPlayer = new com.aocate.media.MediaPlayer(context, scaleAudio);

            // Runs on the thread that raises the event, not on the main looper, so
            // listener.onError must not assume it is on the UI thread.
            mediaPlayer.a(new com.aocate.media.MediaPlayer.c() {
                @Override
                public boolean a(com.aocate.media.MediaPlayer mp, int what, int extra) {
                    // unknown errors (-1): stop playback once more than MAX_ERRORS_IN_WINDOW occur within ERROR_WINDOW_MILLIS
                    if (what == -1) {
                        long now = System.currentTimeMillis();
                        // lastErrorTime is set only here and is never advanced by later errors, so
                        // the window is measured from the first error of a burst. Because it
                        // starts at 0, the first error always takes this branch.
                        if (now - lastErrorTime > ERROR_WINDOW_MILLIS) {
                            errorCount = 1;
                            lastErrorTime = now;
                        } else {
                            errorCount++;
                            // Example: errors at 0, 400 and 900 ms give counts 1, 2, 3 and the
                            // third one stops playback. Errors at 0, 400 and 1100 ms give 1, 2 and
                            // then 1 again, because 1100 - 0 > 1000.
                            if (errorCount > MAX_ERRORS_IN_WINDOW) {
                                stop();
                                return true;
                            }
                        }
                        // Only -1 errors reach the listener, and its result is handed back to the
                        // player. Other codes return true without any notification.
                        if (listener != null) {
                            return listener.onError(what, extra);
                        }
                    }
                    return true;
                }

            });

            mediaPlayer.a(new com.aocate.media.MediaPlayer.a() {
                @Override
                public void a(final com.aocate.media.MediaPlayer mp, final int percent) {
                    // listener is read when the Runnable runs rather than when the event fires, so
                    // a listener set or cleared in between is the one that receives or misses the
                    // event.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onBufferingUpdate(percent);
                            }
                        }
                    });

                }
            });

            mediaPlayer.a(new com.aocate.media.MediaPlayer.b() {
                @Override
                public void a(final com.aocate.media.MediaPlayer mp) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onCompletion();
                            }
                        }
                    });
                }
            });

            mediaPlayer.a(new com.aocate.media.MediaPlayer.g() {
                @Override
                public void a(final com.aocate.media.MediaPlayer mp) {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSeekComplete();
                            }
                        }
                    });
                }
            });
        }
    }

    public boolean isPlaying() {
        return mediaPlayer.m();
    }

    public int getCurrentPosition() {
        return mediaPlayer.g();
    }

    public int getDuration() {
        return mediaPlayer.e();
    }

    public float getPlaybackSpeed() {
        return mediaPlayer.f();
    }

    public void stop() {
        mediaPlayer.v();
    }

    public void pause() {
        mediaPlayer.s();
    }

    public void resume() {
        mediaPlayer.t();
    }

    public void release() {
        mediaPlayer.p();
    }

    /**
     * A speed of 0 or below passes false to the first call and a positive speed passes true. The
     * raw value is passed on in both cases.
     */
    public void setPlaybackSpeed(float speed) {
        // The boolean depends on the sign of speed, but speed itself is passed to c() unchanged,
        // even when it is 0 or negative.
        mediaPlayer.a(speed > 0);
        mediaPlayer.c(speed);
    }

    public void seekTo(int position) {
        mediaPlayer.a(position);
    }

    /**
     * A null or empty path sets no data source at all, yet prepare still goes on to call r().
     */
    void setDataSource(String path) throws IOException {
        if (!TextUtils.isEmpty(path)) {
            if (path.toLowerCase().contains("http://") || path.toLowerCase().contains("https://")) {
                setProxyDataSource(path);
            } else {
                setLocalDataSource(path);
            }
        }
    }

    void setLocalDataSource(String path) {
        try {
            mediaPlayer.a(path);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.error(TAG, "setLocalDataSource " + path + " failed");
        }
    }

    void setProxyDataSource(String path) throws IOException {
        // Without a proxy the original URL goes straight to the player.
        if (proxyServer != null) {
            String proxyUrl = proxyServer.getProxyUrl(path);
            // The CacheListener is passed together with the original URL, not the proxy URL. It
            // calls the listener directly, on the thread the proxy uses.
            proxyServer.a(new CacheListener() {
                @Override
                public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
                    if (listener != null) {
                        listener.onCacheAvailable(cacheFile, url, percentsAvailable);
                    }
                }
            }, path);
            // proxyUrl is computed before the reassignment, so the player receives the proxy
            // address while the cache listener stays tied to the source URL.
            path = proxyUrl;
        }

        mediaPlayer.a(context, Uri.parse(path));
    }

    public boolean isLoading() {
        return loading;
    }

    public void prepare(final boolean autoPlay, final String url) throws IOException {
        loading = true;
        setDataSource(url);
        // The handler is installed before r() is invoked so that it is already in place when the
        // player calls back.
        mediaPlayer.a(new com.aocate.media.MediaPlayer.f() {
            @Override
            public void a(com.aocate.media.MediaPlayer mp) {
                loading = false;
                if (autoPlay) {
                    // When autoPlay is set, u() runs on the callback thread before onPrepared is
                    // posted.
                    mp.u();
                }
                // context.getMainLooper() reaches the same main looper as the other posted
                // callbacks.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPrepared();
                        }
                    }
                });
            }
        });
        mediaPlayer.r();
    }

    /**
     * The parameter type is the public adapter because PlayerCallback is package-private, so
     * callers outside this package subclass PlayerCallbackAdapter.
     */
    public void setListener(PlayerCallbackAdapter listener) {
        this.listener = listener;
    }

    public void play() {
        mediaPlayer.u();
    }

    interface PlayerCallback {
        // 缓存一个片段
        void onCacheAvailable(File cacheFile, String url, int percentsAvailable);

        // 异步准备播放器
        void onPrepared();

        // seek完成
        void onSeekComplete();

        // 播放器完成
        void onCompletion();

        // 缓存进度
        void onBufferingUpdate(int percent);

        // 播放错误回调
        boolean onError(int what, int extra);
    }

    public static abstract class PlayerCallbackAdapter implements ProxyAudioPlayer.PlayerCallback {
        @Override
        public abstract void onCacheAvailable(File cacheFile, String url, int percentsAvailable);

        @Override
        public abstract void onPrepared();

        @Override
        public abstract void onSeekComplete();

        @Override
        public abstract void onCompletion();

        @Override
        public abstract void onBufferingUpdate(int percent);

        /**
         * This false is what the error handler returns to the player for -1 errors unless a
         * subclass overrides it.
         */
        @Override
        public boolean onError(int what, int extra) {
            return false;
        }
    }
}
