/*
 * Plays one video through a MediaPlayer that draws into a TextureView, with its own control bar, a
 * fullscreen switch, looping over a time range, and mixing of separately recorded dub clips over
 * the video. initialize binds views and listeners, and the surface callbacks create the Surface.
 * play() builds and asynchronously prepares the player, then starts it from onPrepared. While
 * playing, the host's timer ticks every 100 ms on the UI handler to update the time text, end
 * loops, drive dub clips and notify listeners, and a separate 200 ms timer moves the seek bar.
 * Drawable levels on the play, mute and fullscreen icons double as playback state that many
 * branches read. releaseVideo tears the player, timers, dub player and wake lock down together.
 */
package com.tordezo.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tordezo.BaseActivity;
import com.tordezo.http.entity.biz.BizDubEntity;
import com.tordezo.prepare.widget.PrepareSeekBar;
import com.tordezo.prepare.widget.VideoPauseView;
import com.tordezo.tool.R;
import com.danikula.videocache.CacheListener;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays a video on a TextureView with its own controls, fullscreen toggle and mixing of dubbed audio.
 */
public class VideoPlayerUtil implements TextureView.SurfaceTextureListener {
    /**
     * Appending this adds the instance's identity string, so log lines from two players alive at
     * the same time can be told apart.
     */
    private final String TAG = "VideoPlayerUtil" + this;

    /**
     * Supplies the view tree and the shared timer, and receives finish, completion and
     * control-click callbacks; assigned once in initialize.
     */
    private PlayerHost host;

    /**
     * Null whenever no video is loaded: play() creates it and releaseVideo() sets it back to null,
     * which is why nearly every method checks it first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Timer manager taken from the host; its repeating task drives updateVideoTime every 100 ms,
     * and when it is null those ticks never run.
     */
    private TimerManager videoTimer;
    private TimerManager.ScheduledTask videoTimerTask;
    /**
     * Cleared by stopUpdateVideoTime so that a tick already posted to uiHandler before
     * cancellation returns without doing anything.
     */
    private boolean videoTimerRunning;
    /**
     * Bound to the thread that builds this object, so timer ticks posted here run on that thread
     * rather than on the timer's own thread.
     */
    private Handler uiHandler = new Handler();

    private Context context;

    /**
     * Optional dub player; when set, the video's own track is silenced once playback starts and
     * recorded clips are played in step with the video position.
     */
    private MixAudioFilesPlayerUtil mixAudioPlayer;
    /**
     * Subtitle whose clip the dub player is currently bound to; compared by reference in
     * setCurrentMixedAudio to decide when to stop that player.
     */
    private BizDubEntity.SubTitle currentMixedSubtitle;
    /**
     * Tracks only the muting done for dub mixing and looping; the user's mute icon changes volume
     * without touching this flag.
     */
    private boolean selfAudioMuted;

    private PreparedListener prepareListener;

    /**
     * A HashSet, so registering the same listener twice keeps one entry and the order of
     * notification is not defined.
     */
    private Set<ProgressListener> progressListeners = new HashSet<>();

    /**
     * Range to loop over; it has an effect only while cyclePlayEnabled is true.
     */
    private CyclePlayInfo cyclePlayInfo;

    // 用来延时隐藏控制栏，如果在这期间触发了操作如点击了屏幕，则应该重新启动一个延时隐藏
    private Timer hideTimer;
    private Handler hideHandler = new Handler();

    // 显示视频进度定时器
    private Timer subtitleTimer;

    private boolean userPlayRequested;
    /**
     * True while the user drags the seek bar, so the 200 ms subtitle timer does not move the thumb
     * away from the finger.
     */
    private boolean isSeeking;

    private int lastPosition;

    private ValueAnimator pauseAnimator;
    private boolean pauseProgressActive = false;

    /**
     * Set while the host is in the background; onPrepared checks it and leaves a freshly prepared
     * player unstarted.
     */
    private boolean paused;
    /**
     * True from onPrepared until releaseVideo; stop() is only called when it is set, and
     * cyclePlayImpl does nothing until it is.
     */
    private boolean prepared;

    /**
     * Set by onPause when it interrupted playback; onResume only clears it.
     */
    private boolean resumeOnForeground;

    /**
     * Screen-bright wake lock, acquired in resumePlayback and released on pause from onPause, on
     * completion, in releaseVideo and in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;
    public static final String WAKE_LOCK_TAG = "Biz_Video_WakeLock";

    /**
     * When false, completion leaves the cover image, pause overlay and control bar as they are
     * instead of showing them.
     */
    private boolean showControlsOnComplete = true;
    private boolean cyclePlayEnabled;

    /**
     * Pending request to start once a surface exists: set by autoPlay before the surface is ready
     * and after the surface is destroyed, consumed by onSurfaceTextureAvailable, and cleared by
     * playOrPause and releaseVideo.
     */
    private boolean shouldAutoPlay;
    /**
     * True between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; autoPlay uses it to
     * choose between starting now and deferring.
     */
    private boolean surfaceReady;
    private boolean everSurfaceDestroyed;

    /**
     * Non-empty once setVideoUrl accepted a value; play() refuses to run without it.
     */
    private String videoUrl;

    /* Views */
    public View rootView;
    private View portraitTitleView;
    private ImageView screenshotView;
    private TextureView textureView;
    private View videoFrame;
    private VideoPauseView pauseView;

    /**
     * Bottom control bar holding the play, mute and fullscreen icons, the seek bar and the time
     * text.
     */
    private View controlView;

    /**
     * Its drawable level encodes state: 0 shows the play symbol (stopped or paused), 1 the pause
     * symbol (playing or still preparing). Click handlers and timers read this level instead of
     * asking the player.
     */
    private ImageView playPauseIcon;
    /**
     * Drawable level 0 means sound on and 1 means muted; the click handler toggles on it.
     */
    private ImageView muteIcon;
    /**
     * May be missing from the layout, hence the null checks; drawable level 1 means fullscreen,
     * and isFullscreen reads exactly that.
     */
    private ImageView fullScreenIcon;
    /**
     * Its max is set to the video duration in onPrepared, so progress values are milliseconds of
     * video.
     */
    private PrepareSeekBar seekBar;
    private TextView timeText;

    private TextView portraitTitleText;
    private View closeButton;

    /**
     * Wraps the TextureView's SurfaceTexture; null until the texture is available and again after
     * it is destroyed.
     */
    private Surface surface;

    private ProgressWheel loadingWheel;

    private View landscapeTopBar;
    private View landscapeCloseButton;
    private TextView landscapeTitleText;
    /* End of views */

    public interface PlayerHost {
        /**
         * Called when a close button is pressed outside fullscreen.
         */
        void onFinish();

        /**
         * Root from which findViews looks up every control by id.
         */
        View getPlayerView();

        /**
         * Called from the completion callback after the UI has been reset and before any loop
         * replay.
         */
        void onVideoCompleted();

        /**
         * Called on each tap of the pause overlay or the play/pause icon, before the check for a
         * video address.
         */
        void onPlayControlClicked();

        /**
         * Read once in initialize; returning null leaves the time text, loop end checks and dub
         * sync without ticks.
         */
        TimerManager getTimerManager();
    }

    public interface PreparedListener {
        void onPrepared();
    }

    public interface ProgressListener {
        /**
         * Receives the playback position in milliseconds on each 100 ms tick, on the UI handler's
         * thread.
         */
        void onTimeChanged(int currentMsecs);
    }

    public void addProgressListener(ProgressListener listener) {
        progressListeners.add(listener);
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    public void initialize(final PlayerHost host, final BaseActivity activity) {
        LogUtil.debug(TAG, "init");

        this.context = activity;
        this.host = host;
        this.videoTimer = host.getTimerManager();

        // Views must be bound first: setupAnimator and setListeners dereference the seek bar, the
        // pause overlay and the icons.
        findViews(host.getPlayerView());

        initVideoCache();

        // The wake lock is only created here; resumePlayback acquires it when playback starts.
        wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, WAKE_LOCK_TAG);

        setupAnimator();
        setListeners();

        if (fullScreenIcon != null) {
            fullScreenIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setMixAudioFilesPlayer(MixAudioFilesPlayerUtil player) {
        LogUtil.debug(TAG, "setMixAudioFilesPlayer");

        mixAudioPlayer = player;
    }

    public void setVideoUrl(String url) {
        LogUtil.debug(TAG, "setVideoUrl:" + url);
        // An empty value is ignored, so whatever address was set before stays in force.
        if (TextUtils.isEmpty(url)) {
            LogUtil.warn(TAG, "empty url");
            return;
        }

        this.videoUrl = url;
    }

    private void initVideoCache() {
        LogUtil.debug(TAG, "initVideoCacheProxy");
    }

    /**
     * Both title views are written so the title is correct in either orientation.
     */
    public void setTitle(String title) {
        LogUtil.debug(TAG, "setTitle " + title);
        landscapeTitleText.setText(title);
        portraitTitleText.setText(title);
    }

    private void setupAnimator() {
        LogUtil.debug(TAG, "setDatas");
        seekBar.setProgressColor(context.getResources().getColor(R.color.biz_video_progress_bar_progress));
        seekBar.setThumbCircleColor(context.getResources().getColor(R.color.biz_video_progress_bar_thumb));

        // Counts 0 to 101 over 3600 ms; when it ends, the pause overlay is hidden and its sweep
        // stopped, and playback resumes.
        pauseAnimator = ValueAnimator.ofInt(0, 101);
        pauseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            }
        });
        pauseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
            public void onAnimationEnd(Animator animation) {

                    pauseView.setVisibility(View.GONE);
                    pauseView.stopSweep();
                    resumePlayback();
                }
        });
        pauseAnimator.setDuration(3600);
    }

    private void setListeners() {
        LogUtil.debug(TAG, "setListeners");
        // Surface callbacks create and destroy the Surface that play() hands to the player.
        textureView.setSurfaceTextureListener(this);

        // Both close buttons behave the same: in fullscreen they only leave fullscreen, otherwise
        // they ask the host to finish.
        landscapeCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFullscreen()) {
                    exitFullScreen();
                } else {
                    finish();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFullscreen()) {
                    exitFullScreen();
                }else {
                    finish();
                }
            }
        });

        // Taps toggle the control bar only once a player exists; showing it also shows the
        // landscape top bar in fullscreen and restarts the 3600 ms auto-hide countdown.
        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    if (controlView.isShown()) {
                        hideControlView();
                    } else {
                        showControlView();
                        if (isFullscreen()) {
                            landscapeTopBar.setVisibility(View.VISIBLE);
                        }
                        startTimerHide();
                    }
                }
            }
        });

        // Tapping the centre overlay notifies the host, then plays or pauses according to the play
        // icon's level.
        pauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VideoPlayerUtil.this.host != null) {
                    VideoPlayerUtil.this.host.onPlayControlClicked();
                }

                if (!hasVideoUrl()) {
                    LogUtil.debug(TAG, "viewStartVideo canPlay is false");
                    return;
                }
                userPlayRequested = true;
                pauseView.setVisibility(View.GONE);
                if (pauseView.isShown()) {
                    hidePauseProgressBar();
                } else {
                    // Level 0 means nothing is playing, so the tap starts playback; otherwise it
                    // pauses.
                    if (playPauseIcon.getDrawable().getLevel() == 0) {
                        loadAndPlay();
                    } else {
                        pause();
                    }
                }
            }
        });

        playPauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debug(TAG, "ctrlPlayPause clicked");

                if (VideoPlayerUtil.this.host != null) {
                    VideoPlayerUtil.this.host.onPlayControlClicked();
                }

                if (!hasVideoUrl()) {
                    LogUtil.debug(TAG, "ctrlPlayPause canPlay is false");
                    return;
                }

                playOrPause();
            }
        });

        muteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    // Restarts the auto-hide countdown so the bar stays up for another 3600 ms
                    // after a mute toggle.
                    startTimerHide();
                    if (muteIcon.getDrawable().getLevel() == 0) {
                        mute();
                    } else {
                        unmute();
                    }
                }
            }
        });

        if (fullScreenIcon != null) {
            fullScreenIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles on the icon's level; when nothing is playing the centre overlay is
                    // hidden before the layout switches.
                    if (isFullscreen()) {
                        landscapeTopBar.setVisibility(View.GONE);
                        if (playPauseIcon.getDrawable().getLevel() == 0) {
                            pauseView.setVisibility(View.GONE);
                        }
                        exitFullScreen();
                    } else {
                        if (playPauseIcon.getDrawable().getLevel() == 0) {
                            pauseView.setVisibility(View.GONE);
                        }
                        enterFullScreen();
                        fullScreenIcon.getDrawable().setLevel(1);
                    }
                }
            });
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                // A seek is applied only while the player is playing; dragging while paused moves
                // the thumb but leaves the player where it was.
                if(mediaPlayer != null && mediaPlayer.isPlaying()) {

                    LogUtil.debug(TAG, "-------MediaPlayer seekTo---------");
                    int position = VideoPlayerUtil.this.seekBar.getProgress();
                    // A drop at the very end is pulled back 1 ms, for example max 60000 and
                    // progress 60000 seeks to 59999, which keeps the target inside the duration.
                    if(position >= VideoPlayerUtil.this.seekBar.getMax()) {
                        mediaPlayer.seekTo(position-1);
                    }else {
                        mediaPlayer.seekTo(position);
                    }
                    LogUtil.debug(TAG, "flow.seekTo:" + position);
                    // Passing null stops the dub player if it was bound to a clip, so audio from
                    // the old position stops, and the background track is moved to the new
                    // position.
                    if (mixAudioPlayer != null) {
                        setCurrentMixedAudio(null);
                        mixAudioPlayer.seekBackgroundAudio(position);
                    }

                    if (mixAudioPlayer != null) {
                        LogUtil.debug(TAG, "seekbar to call TryMixPlay");
                        // forceRestart makes tryPlayMixedAudio seek the matching clip to the
                        // offset inside it rather than start it from 0.
                        tryMixPlay(position, true);
                    }
                }
            }
        });

    }

    public boolean hasVideoUrl() {
        return !TextUtils.isEmpty(videoUrl);
    }

    public void playOrPause() {
        LogUtil.debug(TAG, "playOrPause");
        // An explicit play or pause overrides a pending auto-start, and the play icon's level
        // picks the action.
        shouldAutoPlay = false;
        userPlayRequested = true;
        pauseView.setVisibility(View.GONE);
        if (playPauseIcon.getDrawable().getLevel() == 0) {
            LogUtil.debug(TAG, "play icon clicked, to play");
            loadAndPlay();
        } else {
            LogUtil.debug(TAG, "pause icon clicked, to pause");
            pause();

            // Pausing before onPrepared releases the preparing player, so the next play builds a
            // new one instead of starting one that is not ready.
            if (!prepared) {
                LogUtil.debug(TAG, "not prepared, releaseVideo");
                releaseVideo();
            }
        }
    }

    private void findViews(View rootView) {
        LogUtil.debug(TAG, "findViews" + rootView);
        // Each cast here requires the layout to use that widget type for the id, otherwise a
        // ClassCastException is thrown.
        this.rootView = rootView.findViewById(R.id.root_view);
        portraitTitleView = rootView.findViewById(R.id.title_portrait);
        closeButton = rootView.findViewById(R.id.image_close);
        portraitTitleText = (TextView) rootView.findViewById(R.id.text_title);

        landscapeTopBar = rootView.findViewById(R.id.rel_top_landspace);
        landscapeCloseButton = rootView.findViewById(R.id.iv_close_landspace);
        landscapeTitleText = (TextView) rootView.findViewById(R.id.tvtitle_landspace);

        videoFrame = rootView.findViewById(R.id.fl_video);
        screenshotView = (ImageView) rootView.findViewById(R.id.iv_shot);
        textureView = (TextureView) rootView.findViewById(R.id.tv_video);

        loadingWheel = (ProgressWheel) rootView.findViewById(R.id.progress_bar);
        // The loading wheel stays hidden until play() begins preparing.
        loadingWheel.setVisibility(View.GONE);

        pauseView = (VideoPauseView) rootView.findViewById(R.id.media_start_icon);
        // The centre overlay starts visible so the first tap can start playback.
        pauseView.setVisibility(View.VISIBLE);

        controlView = rootView.findViewById(R.id.v_control);

        playPauseIcon = (ImageView) rootView.findViewById(R.id.iv_play);
        muteIcon = (ImageView) rootView.findViewById(R.id.iv_mute);
        fullScreenIcon = (ImageView) rootView.findViewById(R.id.iv_full);
        seekBar = (PrepareSeekBar) rootView.findViewById(R.id.seek_bar);
        timeText = (TextView) rootView.findViewById(R.id.text_video_time);
    }

    public void onResume() {
        LogUtil.debug(TAG, "onResume");
        // Clearing paused lets a later onPrepared start the player; this method makes no call on
        // the player itself.
        paused = false;
        if (mediaPlayer != null && resumeOnForeground) {
            resumeOnForeground = false;
            if (isFullscreen()) {
                portraitTitleView.setVisibility(View.GONE);
            }
        }
    }

    public void onPause() {
        LogUtil.debug(TAG, "onPause");
        // Set first so that a prepare finishing while in the background does not start the player.
        paused = true;

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                // Flagged so onResume knows playback was interrupted; the wake lock is dropped
                // before pausing so the screen may turn off.
                resumeOnForeground = true;

                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                    Log.i("video_wakelock", "wake----------gone");
                }

                pause();
            } else if (pauseView.isShown()) {
                hidePauseProgressBar();
                resumeOnForeground = true;

                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                    Log.i("video_wakelock", "wake----------gone");
                }
                pause();
            } else if (playPauseIcon.getDrawable().getLevel() == 0
                    && wakeLock != null && wakeLock.isHeld()) {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                    Log.i("video_wakelock", "wake----------gone");
                }
            }

            // Controls, and the portrait title outside fullscreen, are shown so the paused state
            // is visible on return.
            showControlView();
            if (!isFullscreen()){
                portraitTitleView.setVisibility(View.VISIBLE);
            }
        }
    }

    // when onDestroy, just use releaseVideo method
    public void onDestroy() {
        LogUtil.debug(TAG, "onDestroy");

        releaseVideo();
        if (wakeLock != null &&wakeLock.isHeld()) {
            wakeLock.release();
            Log.i("video_wakelock", "wake----------gone");
        }
    }

    /**
     * Returns false when the press was used to leave fullscreen, and true when the host should
     * handle it.
     */
    public boolean onBackPressed() {
        LogUtil.debug(TAG, "onBackPressed");

        boolean shouldBack = true;
        if (fullScreenIcon!=null && fullScreenIcon.getDrawable().getLevel() == 1) {
            landscapeTopBar.setVisibility(View.GONE);
            exitFullScreen();
            fullScreenIcon.getDrawable().setLevel(0);
            shouldBack = false;
        }

        return shouldBack;
    }

    public void finish() {
        LogUtil.debug(TAG, "finish");

        host.onFinish();
    }

    /**
     * Wraps the texture in a Surface for play(), then runs an auto-start that was deferred because
     * the surface was not ready.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LogUtil.debug(TAG, "onSurfaceTextureAvailable");
        this.surface = new Surface(surface);
        surfaceReady = true;
        if (shouldAutoPlay) {
            LogUtil.info(TAG, "shouldAutoPlay");
            playOrPause();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        LogUtil.debug(TAG, "onSurfaceTextureSizeChanged");
    }

    /**
     * The player is released before the Surface so it never draws into a released one.
     * shouldAutoPlay is set after releaseVideo, which clears it, so a new player is built when a
     * surface returns. Returning true lets the framework release the SurfaceTexture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtil.debug(TAG, "onSurfaceTextureDestroyed");
        releaseVideo();
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        surfaceReady = false;

        LogUtil.debug(TAG, "set ShouldAutoPlay && everSurfaceDestroyed on onSurfaceTextureDestroyed");

        shouldAutoPlay = true;
        everSurfaceDestroyed = true;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Delegates to resumePlayback, which creates the player when none exists.
     */
    private void loadAndPlay() {
        LogUtil.debug(TAG, "loadData");

        LogUtil.debug(TAG, "vw.play it");
        resumePlayback();
    }

    private CacheListener secondaryProgressListener = new CacheListener() {
        @Override
        public void onCacheAvailable(File file, String url, int percentsAvailable) {
            if (seekBar != null && mediaPlayer != null) {
                seekBar.setSecondaryProgress(seekBar.getMax() * percentsAvailable / 100);
            }
        }
    };

    private boolean isLocalFile(String url) {
        LogUtil.debug(TAG, "isLocalFile");
        return url.toLowerCase().indexOf("http") == -1;
    }

    /**
     * Reads the fullscreen icon's level; without that icon the player never counts as fullscreen.
     */
    private boolean isFullscreen() {
        LogUtil.debug(TAG, "isFullscreen");
        return fullScreenIcon != null ? fullScreenIcon.getDrawable().getLevel() == 1: false;
    }

    /**
     * Does nothing when the fullscreen icon is missing. Otherwise it sets landscape orientation,
     * hides navigation, sets the window fullscreen flag and swaps the title bars.
     */
    private void enterFullScreen() {
        LogUtil.debug(TAG, "fullScreen");

        if(fullScreenIcon != null) {
            fullScreenIcon.getDrawable().setLevel(1);
            ((BaseActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            ((BaseActivity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            portraitTitleView.setVisibility(View.GONE);
            landscapeTopBar.setVisibility(View.VISIBLE);

            // The video frame fills its parent; this assumes the frame's parent is a LinearLayout.
            LinearLayout.LayoutParams lp_heart = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            videoFrame.setLayoutParams(lp_heart);

            // The casts assume the control bar sits in a FrameLayout and the icons in a
            // RelativeLayout. In fullscreen the bar is 40 dp high and each icon 40 by 40 dp.
            FrameLayout.LayoutParams lp_FrameLayout = (FrameLayout.LayoutParams) controlView.getLayoutParams();
            lp_FrameLayout.height = (int) DensityUtil.dpToPx(context, 40f);
            controlView.setLayoutParams(lp_FrameLayout);

            RelativeLayout.LayoutParams lp_RelativeLayout1 = (RelativeLayout.LayoutParams) playPauseIcon.getLayoutParams();
            lp_RelativeLayout1.height = (int) DensityUtil.dpToPx(context,40f);
            lp_RelativeLayout1.width = (int) DensityUtil.dpToPx(context,40f);
            playPauseIcon.setLayoutParams(lp_RelativeLayout1);

            RelativeLayout.LayoutParams lp_RelativeLayout2 = (RelativeLayout.LayoutParams) muteIcon.getLayoutParams();
            lp_RelativeLayout2.height = (int) DensityUtil.dpToPx(context,40f);
            lp_RelativeLayout2.width = (int) DensityUtil.dpToPx(context,40f);
            muteIcon.setLayoutParams(lp_RelativeLayout2);

            RelativeLayout.LayoutParams lp_RelativeLayout3 = (RelativeLayout.LayoutParams) fullScreenIcon.getLayoutParams();
            lp_RelativeLayout3.height = (int) DensityUtil.dpToPx(context,40f);
            lp_RelativeLayout3.width = (int) DensityUtil.dpToPx(context,40f);
            fullScreenIcon.setLayoutParams(lp_RelativeLayout3);
        }
    }

    /**
     * Reverses enterFullScreen: portrait orientation, a 203 dp video frame, and a 36 dp bar with
     * 36 by 36 dp icons.
     */
    private void exitFullScreen() {
        LogUtil.debug(TAG, "reverseScreen");

        fullScreenIcon.getDrawable().setLevel(0);
        ((BaseActivity) context).getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        ((BaseActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        portraitTitleView.setVisibility(View.VISIBLE);
        landscapeTopBar.setVisibility(View.GONE);

        LinearLayout.LayoutParams lp_heart = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)DensityUtil.dpToPx(context, 203f));
        videoFrame.setLayoutParams(lp_heart);

        FrameLayout.LayoutParams lp_FrameLayout = (FrameLayout.LayoutParams) controlView.getLayoutParams();
        lp_FrameLayout.height = (int) DensityUtil.dpToPx(context, 36f);
        controlView.setLayoutParams(lp_FrameLayout);

        RelativeLayout.LayoutParams lp_RelativeLayout1 = (RelativeLayout.LayoutParams) playPauseIcon.getLayoutParams();
        lp_RelativeLayout1.height = (int) DensityUtil.dpToPx(context,36f);
        lp_RelativeLayout1.width = (int) DensityUtil.dpToPx(context,36f);
        playPauseIcon.setLayoutParams(lp_RelativeLayout1);

        RelativeLayout.LayoutParams lp_RelativeLayout2 = (RelativeLayout.LayoutParams) muteIcon.getLayoutParams();
        lp_RelativeLayout2.height = (int) DensityUtil.dpToPx(context,36f);
        lp_RelativeLayout2.width = (int) DensityUtil.dpToPx(context,36f);
        muteIcon.setLayoutParams(lp_RelativeLayout2);

        RelativeLayout.LayoutParams lp_RelativeLayout3 = (RelativeLayout.LayoutParams) fullScreenIcon.getLayoutParams();
        lp_RelativeLayout3.height = (int) DensityUtil.dpToPx(context,36f);
        lp_RelativeLayout3.width = (int) DensityUtil.dpToPx(context,36f);
        fullScreenIcon.setLayoutParams(lp_RelativeLayout3);
    }

    public void releaseVideo() {
        LogUtil.debug(TAG, "-------MediaPlayer release---------");
        // Returns at once without a player, so repeated calls have no further effect.
        if (mediaPlayer == null) {
            return;
        }

        // stop() is only issued on a prepared player; a player still preparing goes straight to
        // release().
        if (prepared) {
            LogUtil.debug(TAG, "stop");
            mediaPlayer.stop();
            prepared = false;
        }

        prepareListener = null;

        stopUpdateVideoTime();
        mediaPlayer.release();
        mediaPlayer = null;
        // Clearing shouldAutoPlay here cancels any pending auto-start; onSurfaceTextureDestroyed
        // sets it again after calling this.
        shouldAutoPlay = false;

        if (subtitleTimer != null) {
            subtitleTimer.cancel();
        }

        // The dub player is stopped and released too; play() sets it up again through initPlayers
        // when isInitialized reports false.
        if (mixAudioPlayer != null) {
            mixAudioPlayer.stop();
            mixAudioPlayer.release();
        }

        if (wakeLock != null && wakeLock.isHeld()) {
            LogUtil.debug(TAG, "release wakelock in releaseVideo");
            wakeLock.release();
        }

        // A new player starts at full volume, so the flag is reset to match.
        selfAudioMuted = false;
    }

    /**
     * Stops the overlay countdown if it is running, hides the overlay and resumes playback
     * directly.
     */
    private void hidePauseProgressBar() {
        LogUtil.debug(TAG, "hidePauseProgressBar");
        pauseProgressActive = false;

        if (pauseAnimator.isRunning()) {
            pauseAnimator.cancel();
        }
        pauseView.setVisibility(View.GONE);
        pauseView.stopSweep();

        resumePlayback();
    }

    public void resumePlayback() {
        LogUtil.debug(TAG, "continueVideo");
        LogUtil.debug(TAG, "-------MediaPlayer continue---------");

        // The screen is kept on from the moment playback is requested, including while play() is
        // still preparing.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
            Log.i("video_wakelock", "wake----------get");
        }

        if (isFullscreen()) {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // With no player, play() builds and prepares one, and onPrepared starts it later; with a
        // stopped player, the overlays and controls are hidden and it restarts immediately.
        if (mediaPlayer == null) {
            LogUtil.debug(TAG, "mediaplayer is null");
            play();
        } else if (!mediaPlayer.isPlaying()) {
            pauseView.setVisibility(View.GONE);
            screenshotView.setVisibility(View.GONE);
            hideControlView();

            LogUtil.debug(TAG, "flow.continue:" + mediaPlayer.getCurrentPosition());
            mediaPlayer.start();

            startUpdateVideoTime();

            // An active loop pulls the position back to its start on every resume; for example,
            // pausing at 12000 inside a 10000–15000 loop resumes from 10000.
            if (isCyclePlayActive()) {
                LogUtil.debug(TAG, "seekto cyclePlay start:" + cyclePlayInfo.startTimeMilliSecs);
                mediaPlayer.seekTo(cyclePlayInfo.startTimeMilliSecs);
            }
            startTimerSubtitle();

            if (mixAudioPlayer != null) {
                mixAudioPlayer.continueBackgroundAudio();
            }
        }

        // The icon switches to playing as soon as playback is requested, including while play() is
        // still preparing, but not when play() left no player.
        if (mediaPlayer != null) {
            playPauseIcon.getDrawable().setLevel(1);
        }
    }

    /**
     * Runs on a java.util.Timer thread every 200 ms after a 200 ms delay. Each call creates a new
     * timer, and pauseVideo, completion and releaseVideo cancel the current one.
     */
    private void startTimerSubtitle() {
        LogUtil.debug(TAG, "startTimerSubtitle");

        subtitleTimer = new Timer();
        subtitleTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Once the player is released the timer cancels itself.
                if (mediaPlayer == null) {
                    subtitleTimer.cancel();
                } else {
                    int currentMsecs;
                    try {
                        currentMsecs = mediaPlayer.getCurrentPosition();
                    } catch (Exception e) {
                        // NOTE: judge mediaplayer is null, but when inner release, exception still occurred
                        return;
                    }
                    updateSubtitleProgress(currentMsecs);
                }
            }
        }, 200, 200);
    }

    /**
     * Skipped while the user drags, so the thumb stays under the finger.
     */
    private void updateSubtitleProgress(int currentMsecs) {
        if (!isSeeking) {
            seekBar.setProgress(currentMsecs);
        }
    }

    /**
     * Cancelling the previous timer keeps only the latest 3600 ms countdown alive. The hide is
     * posted to the main thread and happens only if the play icon shows playing, so the controls
     * of a paused video stay up.
     */
    private void startTimerHide() {
        LogUtil.debug(TAG, "startTimerHide");

        if (hideTimer != null) {
            hideTimer.cancel();
        }
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                hideHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playPauseIcon.getDrawable().getLevel() != 0) {
                            hideControlView();
                        }
                    }
                });
            }
        }, 3600);
    }

    /**
     * Posted to the bar so the change runs on the UI thread, after any work already queued. In
     * fullscreen it also hides the navigation bar again.
     */
    private void hideControlView() {
        LogUtil.debug(TAG, "hideControlView");
        controlView.post(new Runnable() {
            @Override
            public void run() {
                landscapeTopBar.setVisibility(View.GONE);
                controlView.setVisibility(View.GONE);
                if (isFullscreen()) {
                    rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        });
    }

    private void showControlView() {
        LogUtil.debug(TAG, "showControlView");
        controlView.setVisibility(View.VISIBLE);
    }

    private void play() {
        LogUtil.debug(TAG, "play");
        // Does nothing without a video address or while a player is already playing.
        if (TextUtils.isEmpty(videoUrl) || (mediaPlayer != null && mediaPlayer.isPlaying())) {
            return;
        }

        // The cover image is hidden and the loading wheel shown until onPrepared.
        screenshotView.setVisibility(View.GONE);
        loadingWheel.setVisibility(View.VISIBLE);

        String url = videoUrl;
        LogUtil.debug(TAG, "url:" + url);
        try {
            mediaPlayer = new MediaPlayer();

            // The error listener is set before setDataSource so that failures during preparing
            // also tear down and show the paused state. Returning true marks the error as handled,
            // so no completion callback follows it.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtil.debug(TAG, "onError: what:" + what + ", extra:" + extra);
                    releaseVideo();
                    showPausedState();
                    return true;
                }
            });

            mediaPlayer.setDataSource(url);
            LogUtil.debug(TAG, "mSurface:" + surface);
            // Hands over whatever Surface is current; onSurfaceTextureAvailable assigns it.
            mediaPlayer.setSurface(surface);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    LogUtil.debug(TAG, "onCompletion");
                    LogUtil.debug(TAG, "flow.onCompletion");
                    // Completion drops the wake lock and stops both timers, since the position no
                    // longer changes.
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                        Log.i("video_wakelock", "wake----------gone");
                    }

                    stopUpdateVideoTime();
                    if (subtitleTimer != null) {
                        subtitleTimer.cancel();
                    }
                    // Completion always returns the layout to portrait.
                    if (isFullscreen()) {
                        if (fullScreenIcon != null) {
                            fullScreenIcon.getDrawable().setLevel(0);
                            landscapeTopBar.setVisibility(View.GONE);
                            exitFullScreen();
                        }
                    } else {
                        portraitTitleView.setVisibility(View.VISIBLE);
                    }
                    if (isShowControlsOnComplete()) {
                        screenshotView.setVisibility(View.VISIBLE);
                        pauseView.setVisibility(View.VISIBLE);
                        showControlView();
                        if (fullScreenIcon != null) {
                            fullScreenIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    // Resetting the icon to play means the next tap builds on this player through
                    // resumePlayback.
                    playPauseIcon.getDrawable().setLevel(0);

                    if (VideoPlayerUtil.this.host != null) {
                        VideoPlayerUtil.this.host.onVideoCompleted();
                    }

                    // Without a loop, or with onlyOnce, this passes false: seek to the loop start
                    // and pause; otherwise it replays from the loop start. cyclePlayImpl returns
                    // at once while looping is disabled.
                    cyclePlayImpl(!isCyclePlayOnlyOnce());
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    LogUtil.debug(TAG, "onPrepared");
                    // A release between prepareAsync and this callback leaves mediaPlayer null.
                    if (mediaPlayer == null) {
                        LogUtil.debug(TAG, "mediaPlayer already destroyed");
                        return;
                    }

                    prepared = true;

                    // In the background the player stays prepared but unstarted; a later
                    // resumePlayback starts it.
                    if (paused) {
                        LogUtil.debug(TAG, "paused status");
                        return;
                    }

                    if (prepareListener != null) {
                        LogUtil.debug(TAG, "onPreparedListener");
                        prepareListener.onPrepared();
                    }

                    int duration = mediaPlayer.getDuration();

                    // The duration in milliseconds becomes the seek bar's max, so progress,
                    // subtitle timer values and seek targets share one scale.
                    seekBar.setMax(duration);
                    seekBar.setVisibility(View.VISIBLE);

                    LogUtil.debug(TAG, "-------MediaPlayer start---------");
                    mp.start();
                    LogUtil.debug(TAG, "flow.start");
                    hideControlView();

                    startUpdateVideoTime();
                    startTimerSubtitle();
                    loadingWheel.setVisibility(View.GONE);

                    // A loop set before preparing is applied now, which seeks to its start.
                    if (cyclePlayInfo != null) {
                        LogUtil.debug(TAG, "find cyclePlayInfo");
                        cyclePlayImpl(true);
                    }

                    // The video's own track is silenced so only the background track and the
                    // recorded dub clips are heard.
                    if (mixAudioPlayer != null) {
                        muteSelfAudio();
                        mixAudioPlayer.startBackgroundAudio();
                    }
                }
            });

            // After a release the dub player reports not initialised, so it is set up again before
            // preparing.
            if(mixAudioPlayer != null && !mixAudioPlayer.isInitialized()) {
                mixAudioPlayer.initPlayers();
            }
            mediaPlayer.prepareAsync();
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException | SecurityException | IOException | IllegalStateException e) {
            LogUtil.warn(TAG, "got exception:"+e);
            releaseVideo();
            showPausedState();
        }
    }

    private boolean isCyclePlayOnlyOnce() {
        // No loop at all counts as play once.
        return cyclePlayInfo == null || cyclePlayInfo.onlyOnce;
    }

    private boolean isCyclePlayActive() {
        return isCyclePlayEnabled() && cyclePlayInfo != null;
    }

    private void startUpdateVideoTime() {
        LogUtil.debug(TAG, "startUpdateVideoTime");

        // Cancelling first keeps a single repeating task; the new one fires every 100 ms with no
        // initial delay.
        stopUpdateVideoTime();
        if(this.videoTimer != null) {
            if(videoTimerTask != null) {
                LogUtil.warn(TAG, "updateVideoTimeTimerTask is not null");
            }
            videoTimerTask = new TimerManager.ScheduledTask(this::onTimerTick);
            LogUtil.debug(TAG, "videoTimerStarted true");
            videoTimerRunning = true;
            this.videoTimer.scheduleRepeat(videoTimerTask, 0, 100);
        }
    }

    final void onTimerTick() {
        postTimerTick();
    }

    // the timer runs off the main thread, so the update is posted to the UI handler
    private void postTimerTick() {
        uiHandler.post(this::onVideoTimeTick);
    }

    final void onVideoTimeTick() {
        updateVideoTime();
    }

    /**
     * Each tick refreshes the time text, ends a loop at its end point, starts or continues the
     * matching dub clip, then notifies listeners, all with the position read once before the loop
     * check.
     */
    private void updateVideoTime() {
        if (mediaPlayer == null) {
            LogUtil.debug(TAG, "mMediaPlayer is null");
            return;
        }
        if (!videoTimerRunning) {
            LogUtil.debug(TAG, "videoTimer Stopped");
            return;
        }
        updateTimeText();

        int currentMsecs = mediaPlayer.getCurrentPosition();

        checkCyclePlayEnd(currentMsecs);
        
        tryMixPlay(currentMsecs, false);

        notifyProgressListeners(currentMsecs);
    }

    private void notifyProgressListeners(int currentMsecs) {
        for (ProgressListener listener : progressListeners) {
            listener.onTimeChanged(currentMsecs);
        }
    }

    private void checkCyclePlayEnd(int currentMsecs) {
        // Fires once the position reaches the loop end; for example, with a 10000–15000 loop and
        // onlyOnce false, a tick at 15040 seeks back to 10000 and keeps playing, while with
        // onlyOnce true it seeks to 10000 and pauses.
        if (isCyclePlayEnabled() && cyclePlayInfo != null && currentMsecs >= cyclePlayInfo.endTimeMilliSecs) {
            cyclePlayImpl(!isCyclePlayOnlyOnce());
        }
    }

    /**
     * Looks up the subtitle covering the position; when none matches, nothing changes and any
     * bound clip is left as it is.
     */
    private void tryMixPlay(int currentMsecs, boolean forceRestart) {
        if (mixAudioPlayer != null) {
            BizDubEntity.SubTitle subtitle = mixAudioPlayer.findSubTitle(currentMsecs);
            if (subtitle != null) {
                LogUtil.debug(TAG, "mix.find audio match" + ", currentMsecs:" + currentMsecs);
                setCurrentMixedAudio(subtitle);
                tryPlayMixedAudio(subtitle, currentMsecs, forceRestart);
            }
        }
    }

    private void tryPlayMixedAudio(final BizDubEntity.SubTitle subtitle, int currentMsecs, boolean forceRestart) {
        LogUtil.debug(TAG, "tryPlayMixedAudio");
        // Subtitles without a recording are skipped.
        if (subtitle.recordingDurationMilliSecs > 0) {
            LogUtil.debug(TAG, "mix.item ever recorded");
        } else {
            LogUtil.debug(TAG, "mix.no recorded voice");
            return;
        }

        // Position inside the clip; for example, a subtitle starting at 5000 with a 2000 ms
        // recording, at 6200, gives 1200.
        final int ralativeMsecs = (int) (currentMsecs - subtitle.startTimeMilliSecs);

        // Past the end of the recording (7000 in that example) nothing is played.
        if (currentMsecs >= subtitle.startTimeMilliSecs + subtitle.recordingDurationMilliSecs) {
            LogUtil.debug(TAG, "mix. > recording bounds");
            return;
        }

        // While a clip is logically playing, ticks leave it alone, so it is not restarted every
        // 100 ms.
        if (mixAudioPlayer.isLogicPlaying()) {
            LogUtil.debug(TAG, "mix.mixAudioFilesPlayer isLogicPlaying, just return");
            return;
        }

        // Only a forced restart after a seek uses the offset; a normal tick starts the clip at 0,
        // as it reaches the subtitle start.
        int offset = forceRestart ? ralativeMsecs : 0;
        LogUtil.debug(TAG, "offset " + offset);

        // A started player continues its current clip; otherwise the clip file is opened if it
        // exists on disk, and a missing file only logs a warning.
        if (mixAudioPlayer.isStarted()) {
            LogUtil.debug(TAG, "mix.mix player is started");
            if (forceRestart) {
                mixAudioPlayer.seekTo(offset);
            }
            mixAudioPlayer.continuePlay();
        } else {
            LogUtil.debug(TAG, "mix.mix player is not started");
            final File dubAudioFile = new File(subtitle.audioFilePath);
            if (dubAudioFile != null && dubAudioFile.exists()) {
                mixAudioPlayer.start(subtitle.audioFilePath);
                if (forceRestart) {
                    mixAudioPlayer.seekTo(offset);
                }
            } else {
                LogUtil.warn(TAG, "no dubAudioFile:" + subtitle.audioFilePath);
            }
        }
    }

    /**
     * Reference comparison: a different subtitle, or null, stops the dub player before binding, so
     * only one clip sounds at a time.
     */
    private void setCurrentMixedAudio(BizDubEntity.SubTitle subtitle) {
        LogUtil.debug(TAG, "mix.setCurrentMixedAudio");
        if (subtitle != currentMixedSubtitle) {
            LogUtil.debug(TAG, "mix.not same mixed audio file");
            mixAudioPlayer.stop();
            currentMixedSubtitle = subtitle;
        }
    }

    /**
     * Volume changes only when the flag disagrees, so repeated calls from loops and ticks do
     * nothing more; without a player the call is ignored.
     */
    public void muteSelfAudio() {
        LogUtil.debug(TAG, "mix.muteSelfAudio");
        if (mediaPlayer == null) {
            LogUtil.debug(TAG, "mMediaPlayer is null");
            return;
        }

        if (!selfAudioMuted) {
            mediaPlayer.setVolume(0, 0);
            selfAudioMuted = true;
        }
    }

    /**
     * Restores full volume only when this class muted the track itself.
     */
    public void unMuteSelfAudio() {
        LogUtil.debug(TAG, "mix.unMuteSelfAudio");
        if (mediaPlayer == null) {
            LogUtil.debug(TAG, "mMediaPlayer is null");
            return;
        }

        if (selfAudioMuted) {
            mediaPlayer.setVolume(1.0f, 1.0f);
            selfAudioMuted = false;
        }
    }

    private void updateTimeText() {
        if (timeText == null) {
            return;
        }

        if (mediaPlayer == null) {
            LogUtil.debug(TAG, "mMediaPlayer is null");
            return;
        }

        String timeContent = buildTimeText();
        timeText.setText(timeContent);
    }

    /**
     * Position and duration are both formatted with the mm:ss pattern and joined by a slash.
     */
    private String buildTimeText() {
        int duration = mediaPlayer.getDuration();
        return DateUtil.formatTimestamp(mediaPlayer.getCurrentPosition(), "mm:ss") + "/"
                + DateUtil.formatTimestamp(duration, "mm:ss");
    }

    /**
     * Cancels the task through the manager and clears videoTimerRunning, so ticks already posted
     * return early.
     */
    private void stopUpdateVideoTime() {
        LogUtil.debug(TAG, "stopUpdateVideoTime");

        if(videoTimer != null) {
            if(videoTimerTask == null) {
                LogUtil.warn(TAG, "updateVideoTimeTimerTask is null");
            }else {
                this.videoTimer.cancelTask(videoTimerTask);
                LogUtil.debug(TAG, "videoTimerStarted false");
                videoTimerRunning = false;
            }
        }
    }

    /**
     * Pauses and shows the paused overlay and controls; pauseSilently pauses without touching the
     * UI.
     */
    public void pause() {
        pauseVideo(true);
    }

    public void pauseSilently() {
        pauseVideo(false);
    }

    public void pauseVideo(boolean showPaused) {
        LogUtil.debug(TAG, "pauseVideo");
        LogUtil.debug(TAG, "-------MediaPlayer pause---------");
        // Cancelling the hide countdown keeps the controls from vanishing while paused.
        if (hideTimer != null) {
            hideTimer.cancel();
        }

        // Player, timers and audio are touched only if the video is playing. The dub clip is
        // paused only when it is logically playing, and the background track whenever a dub player
        // exists.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (isFullscreen()) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            mediaPlayer.pause();
            LogUtil.debug(TAG, "flow.pause");
            stopUpdateVideoTime();
            if (subtitleTimer != null) {
                subtitleTimer.cancel();
            }
            if (mixAudioPlayer != null && mixAudioPlayer.isLogicPlaying()) {
                mixAudioPlayer.pause();
            }
            if (mixAudioPlayer != null) {
                mixAudioPlayer.pauseBackgroundAudio();
            }
        }

        // The paused state is shown even when nothing was playing, for example after an error.
        if (showPaused) {
            showPausedState();
        }
    }

    private void showPausedState() {
        // INVISIBLE rather than GONE keeps the wheel's layout space.
        loadingWheel.setVisibility(View.INVISIBLE);
        pauseView.setVisibility(View.VISIBLE);
        playPauseIcon.getDrawable().setLevel(0);
        showControlView();
    }

    /**
     * Volume set here is not recorded in selfAudioMuted, so muteSelfAudio and unMuteSelfAudio act
     * on their own flag alone.
     */
    private void mute() {
        LogUtil.debug(TAG, "mute");
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0, 0);
            muteIcon.getDrawable().setLevel(1);
        }
    }

    private void unmute() {
        LogUtil.debug(TAG, "volume");
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1, 1);
            muteIcon.getDrawable().setLevel(0);
        }
    }

    /**
     * Before the surface exists the start is deferred to onSurfaceTextureAvailable; otherwise it
     * toggles right away through playOrPause.
     */
    public void autoPlay() {
        LogUtil.debug(TAG, "autoPlay");

        if (!surfaceReady) {
            LogUtil.debug(TAG, "surfaceTextureCreated not yet");
            shouldAutoPlay = true;
        } else {
            LogUtil.debug(TAG, "surfaceTextureCreated");
            playOrPause();
        }
    }

    /**
     * Loop range in video milliseconds. mute silences the video's own track during the loop;
     * onlyOnce makes the end point seek back to the start and pause instead of replaying.
     */
    public static class CyclePlayInfo {
        public int startTimeMilliSecs;
        public int endTimeMilliSecs;
        public boolean mute;
        public boolean onlyOnce;

        public CyclePlayInfo(int startTimeMilliSecs, int endTimeMilliSecs, boolean mute, boolean onlyOnce) {
            this.startTimeMilliSecs = startTimeMilliSecs;
            this.endTimeMilliSecs = endTimeMilliSecs;
            this.mute = mute;
            this.onlyOnce = onlyOnce;
        }

        @Override
        public String toString() {
            return "CyclePlayInfo{" +
                    "startTimeMilliSecs=" + startTimeMilliSecs +
                    ", endTimeMilliSecs=" + endTimeMilliSecs +
                    ", mute=" + mute +
                    ", onlyOnce=" + onlyOnce +
                    '}';
        }
    }

    /**
     * A null range is ignored. A new range takes effect at once when the player is prepared, and
     * otherwise from onPrepared; nothing happens unless setCyclePlayEnabled(true) was called.
     */
    public void cyclePlay(CyclePlayInfo cyclePlayInfo) {
        LogUtil.debug(TAG, "cyclePlay cyclePlayInfo:" + cyclePlayInfo);
        if (cyclePlayInfo != null) {
            this.cyclePlayInfo = cyclePlayInfo;
            cyclePlayImpl(true);
        }
    }

    /**
     * Checks in order: looping enabled with a range, a prepared player, then volume per the range,
     * a non-null player, a seek to the start, and finally resume or pause.
     */
    private void cyclePlayImpl(boolean shouldPlay) {
        if (isCyclePlayEnabled() && cyclePlayInfo != null) {
            LogUtil.debug(TAG, "cyclePlayImpl");
        } else {
            return;
        }
        if (!prepared) {
            LogUtil.debug(TAG, "not prepared");
            return;
        }

        if (cyclePlayInfo.mute) {
            muteSelfAudio();
        } else {
            unMuteSelfAudio();
        }

        if (mediaPlayer == null) {
            LogUtil.debug(TAG, "mMediaPlayer is null");
            return;
        }

        mediaPlayer.seekTo(cyclePlayInfo.startTimeMilliSecs);
        // Not replaying means pausing at the loop start with the paused state shown; replaying
        // starts the player only if it is stopped.
        if (!shouldPlay) {
            LogUtil.debug(TAG, "not shouldPlay");
            pause();
        } else {
            if (!mediaPlayer.isPlaying()) {
                LogUtil.debug(TAG, "mMediaPlayer is not starting");
                resumePlayback();
            }
        }
    }

    public boolean isCyclePlayEnabled() {
        return cyclePlayEnabled;
    }

    public void setCyclePlayEnabled(boolean cyclePlayEnabled) {
        LogUtil.debug(TAG, "setCyclePlayEnabled:" + cyclePlayEnabled);
        this.cyclePlayEnabled = cyclePlayEnabled;
    }

    /**
     * Seeks to the given time and starts playback if it is stopped; without a player it only logs.
     * Dub clips follow on the next tick.
     */
    public void syncPlayback(int msecs) {
        LogUtil.debug(TAG, "sync.sync " + msecs);

        if (mediaPlayer == null) {
            LogUtil.warn(TAG, "sync.empty mediaplayer");
            return;
        }

        mediaPlayer.seekTo(msecs);
        if (!mediaPlayer.isPlaying()) {
            LogUtil.debug(TAG, "sync.mMediaPlayer is not playing, playing it");
            resumePlayback();
        }
    }

    public boolean isShowControlsOnComplete() {
        return showControlsOnComplete;
    }

    public void setShowControlsOnComplete(boolean showControlsOnComplete) {
        LogUtil.debug(TAG, "setShowControlsOnComplete:" + showControlsOnComplete);
        this.showControlsOnComplete = showControlsOnComplete;
    }

    /**
     * Null whenever no video is loaded.
     */
    public MediaPlayer getMediaPlayer() {
        return this.mediaPlayer;
    }
}
