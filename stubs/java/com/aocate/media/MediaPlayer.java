// Stand-in for the Presto player (com.aocate.media.MediaPlayer), not served: it hands everything on to
// android.media.MediaPlayer. The obfuscated names the code calls are kept:
// listeners a = buffering update, b = completion, c = error, f = prepared, g = seek complete, each with
// one method a(...); a(Context, Uri) / a(String) = setDataSource, r() = prepareAsync, u() = start,
// p() = pause, t() = stop, s() = release, v() = stop, m() = isPlaying, g() = getCurrentPosition,
// e() = getDuration, a(int) = seekTo; a(boolean) turns playback speed adjustment on or off, c(float)
// sets the playback speed and f() reads the speed in effect (PlaybackParams). p, t and s follow how
// ProxyAudioPlayer's callers use them: its release() (p) pauses a player that plays on, its resume()
// (t) ends one at its completion, and resume() then pause() (t, s) tear one down.
package com.aocate.media;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

public class MediaPlayer {

    public interface a {
        void a(MediaPlayer mp, int percent);
    }

    public interface b {
        void a(MediaPlayer mp);
    }

    public interface c {
        boolean a(MediaPlayer mp, int what, int extra);
    }

    public interface f {
        void a(MediaPlayer mp);
    }

    public interface g {
        void a(MediaPlayer mp);
    }

    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private a bufferingListener;
    private b completionListener;
    private c errorListener;
    private f preparedListener;
    private g seekListener;
    private boolean speedEnabled;
    private float speed = 1f;

    /** useService chose the Presto service in the original; this one always plays in process. */
    public MediaPlayer(Context context, boolean useService) {
        player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                if (bufferingListener != null) {
                    bufferingListener.a(MediaPlayer.this, percent);
                }
            }
        });
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.a(MediaPlayer.this);
                }
            }
        });
        player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return errorListener != null && errorListener.a(MediaPlayer.this, what, extra);
            }
        });
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                if (preparedListener != null) {
                    preparedListener.a(MediaPlayer.this);
                }
            }
        });
        player.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(android.media.MediaPlayer mp) {
                if (seekListener != null) {
                    seekListener.a(MediaPlayer.this);
                }
            }
        });
    }

    public void a(a listener) {
        bufferingListener = listener;
    }

    public void a(b listener) {
        completionListener = listener;
    }

    public void a(c listener) {
        errorListener = listener;
    }

    public void a(f listener) {
        preparedListener = listener;
    }

    public void a(g listener) {
        seekListener = listener;
    }

    public void a(Context context, Uri uri) throws IOException {
        player.setDataSource(context, uri);
    }

    public void a(String path) throws IOException {
        player.setDataSource(path);
    }

    public void r() {
        player.prepareAsync();
    }

    public void u() {
        player.start();
        applySpeed();
    }

    public void t() {
        player.stop();
    }

    public void s() {
        player.release();
    }

    public void v() {
        player.stop();
    }

    public void p() {
        player.pause();
    }

    public boolean m() {
        return player.isPlaying();
    }

    public int g() {
        return player.getCurrentPosition();
    }

    public int e() {
        return player.getDuration();
    }

    public void a(int position) {
        player.seekTo(position);
    }

    public void a(boolean enabled) {
        speedEnabled = enabled;
        applySpeed();
    }

    public void c(float speed) {
        this.speed = speed;
        applySpeed();
    }

    public float f() {
        return speedEnabled && speed > 0 ? speed : 1f;
    }

    /** A speed set while paused would start playback, so it is applied only while playing. */
    private void applySpeed() {
        try {
            if (player.isPlaying()) {
                player.setPlaybackParams(player.getPlaybackParams().setSpeed(f()));
            }
        } catch (RuntimeException e) {
            Log.w("MediaPlayer", "playback speed not applied", e);
        }
    }
}
