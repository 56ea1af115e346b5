/*
 * Wraps one MediaPlayer that plays local audio files, and keeps two flags beside it. started is
 * set by start and cleared by reset. logicPlaying can also be set by callers, and pause clears it
 * without touching started. The usual path is startPlay, which runs prepare and then start;
 * prepare first stops any earlier playback, and on any failure it resets the player so that
 * another data source can be set. Without init or initWithResId there is no player, so the failure
 * is caught and prepare returns false. release frees and nulls the player, and only a new init
 * makes it usable again.
 */
package com.tordezo.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 封装MediaPlayer播放本地音频
 */
public class LocalAudioPlayerUtil {

    private static final String TAG = "LocalAudioPlayerUtil";

    private MediaPlayer mediaPlayer; // MediaPlayer对象
    private boolean started; // 是否已经通过MediaPlayer.start()开始播放过

    private boolean logicPlaying;// 标记逻辑上是否正在播放

    private String audioPath; // 音频文件的本地路径


    private MediaPlayer.OnErrorListener errorListener; // 外部设置的错误回调

    public LocalAudioPlayerUtil() {

    }

    public void init() {
        createMediaPlayer();
    }

    private void createMediaPlayer() {
        LogUtil.i(TAG, "initMediaPlayer");
        mediaPlayer = new MediaPlayer();
        attachErrorListener();
    }

    private void attachErrorListener() {
        // The wrapper stays attached when setOnErrorListener is called later, so a newer listener
        // is still reached; returning false when none is set leaves the error unhandled for
        // MediaPlayer.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.i(TAG, "onError, what:" + what + ", extra:" + extra);
                boolean result = false;
                if (null != errorListener) {
                    LogUtil.i(TAG, "onErrorListener is not null");
                    result = errorListener.onError(mp, what, extra);
                }
                return result;
            }
        });
    }

    public void initWithResId(Context context, int resId) {
        LogUtil.i(TAG, "initMediaPlayer resId:" + resId);
        // MediaPlayer.create returns a player that is already prepared, so start can follow
        // without calling prepare.
        mediaPlayer = MediaPlayer.create(context, resId);
        attachErrorListener();
    }

    public boolean startPlay(String localAudioPath) {
        LogUtil.i(TAG, "start localAudioPath:" + localAudioPath);
        boolean result = true;
        // Returns false only when prepare fails; start itself reports nothing.
        if (!prepare(localAudioPath)) {
            result = false;
            LogUtil.error(TAG, "prepare failed");
        } else {
            start();
        }
        return result;
    }

    public boolean prepare(String localAudioPath) {

        LogUtil.i(TAG, "prepare localAudioPath:" + localAudioPath);

        // Stopping a started player resets it to the idle state, which setDataSource requires.
        if (started) {
            LogUtil.i(TAG, "already started. original audio path:" + audioPath);
            stop();
        }

        boolean result = true;
        // audioPath is stored even when preparing that path fails.
        audioPath = localAudioPath;

        try {
            mediaPlayer.setDataSource(localAudioPath);
            mediaPlayer.prepare();
        } catch (IllegalStateException e) {
            LogUtil.error(TAG, "got IllegalStateException:" + e);
            // Each failure resets the player to idle and clears both flags, so a later prepare can
            // set a new source.
            reset();
            result = false;
        } catch (IOException e) {
            LogUtil.error(TAG, "IOException.e:" + e);
            reset();
            result = false;
        } catch (Exception e) {
            LogUtil.error(TAG, "Exception.e:" + e);
            reset();
            result = false;
        }

        return result;
    }


    public void start() {

        LogUtil.i(TAG, "start");

        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        // Both flags are set even when there is no player.
        started = true;
        logicPlaying = true;
    }


    /**
     * Resumes after pause without changing started; MediaPlayer.start continues from the paused
     * position.
     */
    public void continuePlay() {
        LogUtil.i(TAG, "continuePlay");
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }


        logicPlaying = true;
    }

    public void stop() {

        LogUtil.i(TAG, "stop");
        // A stop before any start only logs and leaves the player as it is.
        if (!started) {
            LogUtil.error(TAG, "stop:not start before");
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            // The reset after stop returns the player to idle and clears both flags.
            reset();
        }
    }


    public void reset() {
        LogUtil.i(TAG, "reset");
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }

        started = false;


        logicPlaying = false;
    }

    // 只暂停MediaPlayer，不修改started状态
    public boolean pause() {
        boolean result = true;
        LogUtil.i(TAG, "pause");
        // Returns false and changes nothing unless start has run since the last reset.
        if (!started) {
            LogUtil.error(TAG, "pause:not start before");
            result = false;
        } else {


            logicPlaying = false;

            if (null != mediaPlayer) {
                mediaPlayer.pause();
            }
        }
        return result;
    }

    public void release() {
        LogUtil.i(TAG, "release");
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The player is already null here, so reset only clears the flags.
        reset();
    }


    public void seekTo(int msec) {
        LogUtil.i(TAG, "seekTo:" + msec);

        if (null == mediaPlayer) {
            LogUtil.error(TAG, "seekTo error: mediaPlayer == null,return");
            return;
        }

        mediaPlayer.seekTo(msec);
    }


    public void setOnCompleteListener(final MediaPlayer.OnCompletionListener listener) {
        LogUtil.i(TAG, "setOnCompleteListener");
        if (null == mediaPlayer) {
            LogUtil.error(TAG, "setOnCompleteListener  mediaPlayer == null,return ");
            return;
        }

        // The listener is attached to the current player only, so a player created later by init
        // does not receive it; a null listener is allowed, and completion is then only logged.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtil.i(TAG, "onCompleted");
                if (null != listener) {
                    listener.onCompletion(mp);
                }
            }
        });
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        LogUtil.i(TAG, "setOnErrorListener");
        this.errorListener = listener;
    }

    public boolean isPlaying() {
        // Reports the MediaPlayer's real state, which can differ from isLogicPlaying, for example
        // after setLogicPlaying.
        boolean result = false;
        if (null != mediaPlayer) {
            result = mediaPlayer.isPlaying();
        }
        return result;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isLogicPlaying() {
        return logicPlaying;
    }

    public void setLogicPlaying(boolean logicPlaying) {
        LogUtil.i(TAG, "setLogicPlaying " + logicPlaying);
        this.logicPlaying = logicPlaying;
    }

}
