/*
 * A started background service that owns one MediaPlayer and plays audio given as a full path.
 * Other code calls the static start method, which sends an intent with a flag and a source.
 * onStartCommand then sends it to play, pause, stop or release. One static ViewHost listener
 * receives start, prepared, progress, completion and error callbacks, and static flags show
 * whether the service is running, preparing or playing. onCreate must build the player before any
 * command is handled, and each track's completion stops the service.
 */
package com.tordezo.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.tordezo.tool.R;
import com.tordezo.ui.ViewHost;

/**
 * 音频播放后台服务<br/>
 */
public class VoicePlayService extends Service {
    /**
     * 数据源Datasource, 音频的完整路径<br>
     */
    public static final String EXTRA_DATA_SOURCE = "dataSource";
    /**
     * 播放音频的mode<br>
     * mode为以下 {@link #FLAG_RELEASE} {@link #FLAG_PLAY} {@link #FLAG_STOP} {@link #FLAG_PAUSE}
     */
    public static final String EXTRA_FLAG = "flag";
    public static final String EXTRA_HANDLER = "handler";

    /**
     * 停止播放<br>
     * 无需传递datasource
     */
    public static final int FLAG_STOP = 0;

    /**
     * 播放<br>
     * 需要传递有效的datasource(播放地址的完整路径)<br>
     */
    public static final int FLAG_PLAY = 1;

    /**
     * 释放掉播放service<br>
     */
    public static final int FLAG_RELEASE = -100;

    /**
     * 暂停播放
     */
    public static final int FLAG_PAUSE = -1;

    /**
     * debug TAG
     */
    private static final String TAG = VoicePlayService.class.getName();

    /**
     * 当前播放的回调 */
    private static ViewHost listener;

    private MediaPlayer player;

    /**
     * Static, so callers can read the state without binding; onCreate, onDestroy and the playback
     * steps keep them current.
     */
    private static boolean preparing = false;
    private static boolean running = false;
    private static boolean playing = false;

    public static boolean isPreparing() {
        return preparing;
    }

    public static boolean isPlaying() {
        return playing;
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * 当前正在播放的音频的datasource 播放路径
     */
    private String currentSource = "";

    /**
     * Position in milliseconds that pause saves and onPrepared seeks to. Stop and a new source
     * reset it to 0.
     */
    private int currentPosition = 0;

    /**
     * Set to STATE_LOADING by pause, which handlePlay reads as a paused player to resume with
     * start(). The value is passed to onComplete when playback ends.
     */
    private int playState = VoicePlayer.STATE_IDLE;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is controlled only through start intents.
        return null;
    }

    /**
     * 启动播放任务
     *
     * @param context    the context
     * @param dataSource 数据源 音频路径
     * @param flag       播放动作选项 flag 有效值为
     *                   {@link VoicePlayService#FLAG_STOP}
     *                   {@link VoicePlayService#FLAG_PLAY}
     *                   {@link VoicePlayService#FLAG_PAUSE}
     *                   {@link VoicePlayService#FLAG_RELEASE}
     * @param listener   回调
     * @see VoicePlayService
     */
    public static void start(Context context, String dataSource, int flag,
                             ViewHost listener) {
        LogUtil.info(TAG, "startService  source=" + dataSource + ",playflag="
                + flag + ",isplaying=" + playing + ",isrunning=" + running);
        // A new play request replaces the callback; the previous one is given STATE_PLAYING
        // through onComplete before it is dropped.
        if (flag == FLAG_PLAY) {
            if (VoicePlayService.listener != null)
                VoicePlayService.listener.onComplete(VoicePlayer.STATE_PLAYING);
            VoicePlayService.listener = listener;
        } else if (flag == FLAG_RELEASE && !VoicePlayService.isRunning()) {
            LogUtil.info(TAG,
                    "startService   playFlag == RELEASE && !isRunning,so return");
            // This avoids creating the service only to release it again.
            return;
        }
        final Intent intent = new Intent();
        intent.setClass(context, VoicePlayService.class);
        intent.putExtra(EXTRA_FLAG, flag);
        intent.putExtra(EXTRA_DATA_SOURCE, dataSource);
        try {
            // Any failure to start the service is logged and shown as a short toast instead of
            // being thrown.
            context.startService(intent);
        } catch (Exception e) {
            LogUtil.error(TAG, "startVoicePlayService error:" + e.getMessage());
            Toast.makeText(context, R.string.start_voiceplayservice_error,
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.info(TAG, "onStartCommand");
        if (intent == null) {
            LogUtil.error(TAG, "onStartCommand  intent == null");
            stopSelf();
        } else {
            // A missing flag counts as FLAG_STOP.
            final int flag = intent.getIntExtra(EXTRA_FLAG, FLAG_STOP);
            if (player == null) {
                LogUtil.error(TAG, "onStartCommand   player == null");
                stopSelf();
            } else {
                switch (flag) {
                    case FLAG_PLAY:
                        handlePlay(intent);
                        break;
                    case FLAG_PAUSE:
                        pause();
                        break;
                    case FLAG_RELEASE:
                        release();
                        break;
                    case FLAG_STOP:
                        stop();
                        break;
                    default:
                        break;
                }
            }
        }
        // The system will not recreate the service by itself after killing it.
        return START_NOT_STICKY;
    }

    private void release() {
        LogUtil.info(TAG, "release");
        // Stopping first lets the listener get onComplete before stopSelf leads to onDestroy,
        // which releases the player.
        stop();
        stopSelf();
    }

    private void stop() {
        LogUtil.info(TAG, "stop ");
        // Acts only while preparing or playing. A paused player is left alone, so stop after pause
        // sends no completion.
        if ((player != null && preparing) || (player != null && player.isPlaying())) {
            playState = VoicePlayer.STATE_PAUSED;
            player.stop();
            preparing = false;
            // The next prepare starts from the beginning.
            currentPosition = 0;
            onPlaybackComplete();
        }
    }

    private void pause() {
        LogUtil.info(TAG, "pause ");
        if (player != null && player.isPlaying()) {
            // Marks the player as paused; handlePlay checks this value to resume in place rather
            // than prepare again.
            playState = VoicePlayer.STATE_LOADING;
            currentPosition = player.getCurrentPosition();
            player.pause();
            playing = false;
        }
    }

    private void handlePlay(Intent intent) {
        final String source = intent.getStringExtra(EXTRA_DATA_SOURCE);
        LogUtil.info(TAG, "play   source =" + source);
        if (player == null) {
            LogUtil.info(TAG, "play   player == null");
            reportError(VoicePlayer.ERROR_UNKNOWN,
                    getString(R.string.mediaplayer_init_failed));
            return;
        }
        if (TextUtils.isEmpty(source)) {
            LogUtil.info(TAG, "play   source == null");
            reportError(VoicePlayer.ERROR_NOT_FOUND,
                    getString(R.string.source_null));
            return;
        }
        // The listener hears onStart before any branch runs, even one that ends up stopping
        // playback.
        if (listener != null)
            listener.onStart();

        // Playing the same source again acts as a toggle: resume if paused, prepare if idle or
        // stopped, and stop if playing or preparing.
        if (source.equals(currentSource)) {
            LogUtil.info(TAG, "currDataSource  == source from intent");
            // check data and player state
            if (!preparing && !player.isPlaying()) {
                // the player is paused
                if (playState == VoicePlayer.STATE_LOADING) {
                    // start the player
                    try {
                        LogUtil.info(TAG, "player.is PAUSE so start the player");
                        player.start();
                        playing = true;
                    } catch (Exception e) {
                        LogUtil.error(TAG, "start after pause error:"
                                + e.getMessage());
                        reportError(
                                VoicePlayer.ERROR_NETWORK,
                                getString(R.string.mediaplayer_init_failed)
                                        + e.getMessage());
                    }
                } else {
                    // prepare the player
                    LogUtil.info(TAG,
                            "player.is not playing   so prepare the player");
                    // The player already holds this source, so preparing again is enough without
                    // reset or setDataSource.
                    try {
                        preparing = true;
                        player.prepareAsync();
                    } catch (Exception e) {
                        LogUtil.error(TAG, e.getMessage());
                        reportError(
                                VoicePlayer.ERROR_NETWORK,
                                getString(R.string.mediaplayer_init_failed)
                                        + e.getMessage());
                    }
                }
            } else {
                // stop the player
                LogUtil.info(TAG, "player.isPlaying   so stop it");
                // Stopping here also clears the listener through onPlaybackComplete.
                stop();
            }
        } else {
            LogUtil.info(TAG, "currDataSource  != source from intent");
            // prepare the new dataSource
            currentSource = source;
            try {
                LogUtil.info(TAG, "reset and prepare the dataSource");
                // reset returns the player to idle so that a new data source can be set. The
                // source is stored before the try, and reportError clears it to "" if preparing
                // fails.
                player.reset();
                currentPosition = 0;
                player.setDataSource(currentSource);
                preparing = true;
                player.prepareAsync();
            } catch (Exception e) {
                LogUtil.info(TAG, "reset and prepare the dataSource");
                reportError(VoicePlayer.STATE_NONE,
                        getString(R.string.source_format_error));
            }
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.info(TAG, "onDestroy");
        // Static flags are cleared so isRunning reports false after the service ends.
        if (player != null)
            player.release();
        running = false;
        playing = false;
        preparing = false;
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.info(TAG, "onCreate");
        running = true;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                LogUtil.info(TAG, "onPrepared currPosition=" + currentPosition);
                // Starts playback, then seeks to the saved position. When the seek completes,
                // onSeekComplete reports progress and calls start again.
                playState = VoicePlayer.STATE_IDLE;
                preparing = false;
                playing = true;
                player.start();
                player.seekTo(currentPosition);
                if (listener != null)
                    listener.onPrepared();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtil.info(TAG, "onCompletion");
                // Playback ends with stop, then onPlaybackComplete notifies the listener with the
                // current playState, then the service stops itself.
                player.stop();
                onPlaybackComplete();
                stopSelf();
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                LogUtil.info(TAG, "onSeekComplete");
                if (listener != null)
                    listener.onProgress(mp.getCurrentPosition(), mp.getDuration());
                player.start();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.error(TAG, "onError  what=" + what + ",extra=" + extra);
                // Returns the listener's answer. When it is false, or no listener is set,
                // MediaPlayer goes on to call the completion listener.
                return listener != null ? listener.onError(what,
                        "system error while using")
                        : false;
            }
        });

    }

    /**
     * The listener is notified once and then detached, so later events do not reach it.
     */
    private void onPlaybackComplete() {
        LogUtil.info(TAG, "completeHandle");
        if (listener != null) {
            listener.onComplete(playState);
            listener = null;
        }
        playing = false;
    }

    /**
     * The code is passed both to onComplete and to onError. The callback is then detached, and
     * currentSource is cleared so the next play prepares from scratch.
     */
    private void reportError(int code, String msg) {
        LogUtil.error(TAG, "errorHandle   code=" + code + ",msg=" + msg);
        currentSource = "";
        preparing = false;
        if (listener != null) {
            listener.onComplete(code);
            listener.onError(code, msg);
            listener = null;
        }
    }

}
