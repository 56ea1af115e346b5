/*
 * Plays one background track and recordings started one file at a time, each through its own
 * LocalAudioPlayerUtil. setup stores the subtitle list and the background path. Both players are
 * created, and initialized is set, only when that list is non-empty. findSubTitle maps a time
 * position to the subtitle that has a recording covering it, and callers then pass a recording
 * path to start. The stop, pause, continue and seek methods act on the recording player. The
 * background start, pause and continue skip the background player when its file does not exist.
 */
package com.tordezo.util;

import android.text.TextUtils;

import com.tordezo.http.entity.biz.BizDubEntity;

import java.io.File;
import java.util.List;

/**
 * 单份背景音以及多份录音合并在一起播放
 */
public class MixAudioFilesPlayerUtil {
    private static final String TAG = "MixAudioFilesPlayerUtil";

    private String backgroundAudioPath; // 背景音
    private List<BizDubEntity.SubTitle> subtitles; // 混合对应的所有音频文件
    private LocalAudioPlayerUtil backgroundPlayer; // 纯背景音播放器
    private LocalAudioPlayerUtil audioPlayer; // 录音播放器

    private boolean initialized;// 是否已初始化


    public MixAudioFilesPlayerUtil() {
        audioPlayer = new LocalAudioPlayerUtil();
        backgroundPlayer = new LocalAudioPlayerUtil();
    }

    public void setup(List<BizDubEntity.SubTitle> subtitles, String backgroundAudioLocalPath) {
        LogUtil.i(TAG, "mix.init, backgroundAudioLocalPath:" + backgroundAudioLocalPath);
        this.backgroundAudioPath = backgroundAudioLocalPath;

        this.subtitles = subtitles;
        // A null or empty list is only logged here; initPlayers then creates no players and leaves
        // initialized false.
        if (null == this.subtitles || subtitles.isEmpty()) {
            LogUtil.error(TAG, "mix.no subtitles");
        } else {
            LogUtil.i(TAG, "mix.items cnt:" + subtitles.size());
        }

        initPlayers();
    }

    public void initPlayers() {
        LogUtil.i(TAG, "init");
        if (null != subtitles && !subtitles.isEmpty()) {
            audioPlayer.init();
            backgroundPlayer.init();
            initialized = true;
        } else {
            LogUtil.error(TAG, "no data");
        }
    }

    /**
     * 提供的msec时间点，根据其范围匹配出对应的SubTitle对象
     * 
     * @param msec 当前时间点
     * @return 匹配的SubTitle，没有匹配时为null
     */
    public BizDubEntity.SubTitle findSubTitle(int msec) {
        // subtitles must already be set to a list, or the loop throws; a match needs a recording
        // duration above 0, includes the start and excludes the end, and the first match in list
        // order wins. For example, with start 1000, end 3000 and duration 1800, msec 1000 matches
        // and msec 3000 does not.
        for (BizDubEntity.SubTitle aSubtitle : subtitles) {
            if (aSubtitle.recordingDurationMilliSecs > 0 && msec >= aSubtitle.startTimeMilliSecs
                    && msec < aSubtitle.endTimeMilliSecs) {
                LogUtil.i(TAG, "mix.findAudio msec:" + msec + ", subTitle:" + aSubtitle);
                return aSubtitle;
            }
        }

        return null;
    }

    public void stop() {
        LogUtil.i(TAG, "mix.stop");
        audioPlayer.stop();
    }

    public void pause() {
        LogUtil.i(TAG, "mix.pause");
        audioPlayer.pause();
    }

    public void continuePlay() {
        LogUtil.i(TAG, "mix.continuePlay");

        audioPlayer.continuePlay();
    }

    public void release() {
        LogUtil.i(TAG, "mix.release");

        // release nulls each player's MediaPlayer, so initPlayers must run again before any
        // further playback.
        audioPlayer.release();
        backgroundPlayer.release();

        initialized = false;
    }

    public boolean isStarted() {
        return audioPlayer.isStarted();
    }

    /**
     * 直接跳转到给定的时间点的播放
     * 
     * @param msec 跳转时间点
     */
    public void seekTo(int msec) {
        LogUtil.i(TAG, "mix.seekTo position:" + msec);
        audioPlayer.seekTo(msec);
    }

    /**
     * 播放录音
     * 
     * @param audioFilePath 录音文件路径
     */
    public void start(String audioFilePath) {
        LogUtil.i(TAG, "mix.start " + audioFilePath);
        // startPlay stops a recording that has already been started before it switches to the new
        // file.
        audioPlayer.startPlay(audioFilePath);
    }

    public boolean isLogicPlaying() {
        return audioPlayer.isLogicPlaying();
    }


    public void startBackgroundAudio() {
        LogUtil.i(TAG, "mix.backgroundAudioStart");
        if (hasBackgroundAudio()) {
            backgroundPlayer.startPlay(backgroundAudioPath);
        }
    }

    public void pauseBackgroundAudio() {
        LogUtil.i(TAG, "mix.pauseBackgroundAudio");

        if (hasBackgroundAudio()) {
            backgroundPlayer.pause();
        }
    }

    public void continueBackgroundAudio() {
        LogUtil.i(TAG, "mix.backgroundContinuePlay");

        if (hasBackgroundAudio()) {
            backgroundPlayer.continuePlay();
        }
    }

    private boolean hasBackgroundAudio() {
        boolean result = false;
        // The file's existence is checked on every call, so a file removed after setup makes the
        // background calls do nothing.
        if (!TextUtils.isEmpty(backgroundAudioPath)) {
            File file = new File(backgroundAudioPath);
            result = file.exists();
        }

        return result;
    }

    public void seekBackgroundAudio(int msec) {
        LogUtil.i(TAG, "mix.seekBackgroundAudio msec:" + msec);
        // Unlike start, pause and continue, this seeks without the file check;
        // LocalAudioPlayerUtil.seekTo only skips when it has no player.
        backgroundPlayer.seekTo(msec);
    }

    public boolean isInitialized() {
        return initialized;
    }

}
