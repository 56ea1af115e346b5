/*
 * Plays a lesson's tip video on a TextureView while a pager of tip pages follows along, switching
 * pages as playback crosses the video's timestamps. onCreate fetches two subtitle files, each
 * cached under an MD5 name and downloaded in the background when absent, and picks up a shared
 * caching proxy. initLayout builds the intro, per-tip and closing pages and wires the controls.
 * playOrResume lazily creates a MediaPlayer, and a 200 ms timer then drives subtitles, the seek
 * bar and page changes; crossing a timestamp pauses playback behind a countdown view that resumes
 * it. Drawable levels hold the UI state: play level 1 means playing, fullscreen level 1 means
 * fullscreen, and mute level 1 means muted.
 */
package com.tordezo.prepare.exercise;

import com.nineoldandroids.animation.AnimatorSet;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tordezo.MyApplication;
import com.tordezo.audio.CacheManager;
import com.tordezo.manager.VideoHttpProxyServerManager;
import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.prepare.fragment.FragmentListPagerAdapter;
import com.tordezo.prepare.entity.Srt;
import com.tordezo.prepare.entity.TipVideo;
import com.tordezo.prepare.support.OneTimeFlag;
import com.tordezo.prepare.support.SrtParser;
import com.tordezo.prepare.widget.CirclePageIndicator;
import com.tordezo.prepare.widget.CustomRoundProgress;
import com.tordezo.prepare.widget.PrepareSeekBar;
import com.tordezo.prepare.widget.VideoPauseView;
import com.tordezo.util.AppLog;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NetworkUtil;
import com.afollestad.materialdialogs.MaterialDialog;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频练习
 */
public class ExerciseVideoFragment extends ExerciseBaseFragment implements TextureView.SurfaceTextureListener {
    private static final String TAG = "ExerciseVideoFragment";

    /**
     * Argument key set to true on the intro page's arguments so that page can tell it is the first
     * one.
     */
    public static final String IS_FIRST_KEY = "isFirst";
    /**
     * Passed to the OneTimeFlag constructor for videoTracker.
     */
    private static final int DEFAULT_FLAG = 1;
    private ViewPager viewPager;
    private PrepareSeekBar seekBar;
    private ImageView playButton, muteButton, fullscreenButton, shotButton, closeButton,
        landscapeCloseButton;
    private View subtitleButton;//字幕的按钮
    private View bothButton,englishButton;
    private View rootView;
    private TextView titleTextView, landscapeTitleTextView;
    private RelativeLayout topPortraitLayout,topLandscapeLayout;
    private TipVideo tipVideo;
    private View videoContainer, videoContent;
    /**
     * Window y of the video container. Zero means not measured yet, so measureVideoBounds fills
     * this and the next three fields on the first fullscreen entry.
     */
    private int videoTop = 0;
    /**
     * translationY the container animates to so that its centre lands on the screen's vertical
     * centre in fullscreen.
     */
    private int translationTarget = 0;
    /**
     * Factors that stretch the container to the screen once it is rotated 90 degrees. Their
     * inverses counter-scale the controls inside it.
     */
    private float scaleX, scaleY;
    private MediaPlayer mediaPlayer;
    private ProgressWheel loadingWheel;
    private VideoPauseView startIcon;
    private VideoPauseView continueView;
    private ValueAnimator continueAnimator;
    private Surface surface;
    /**
     * A cancelled java.util.Timer cannot be reused, so startProgressUpdates and
     * scheduleHideControls cancel the old one and create a new instance each time. Both timers run
     * their tasks off the UI thread.
     */
    private Timer progressTimer, hideControlsTimer;
    private CustomRoundProgress roundProgress;
    private View controlView;
    private View subtitleChooseLayout;
    /**
     * Each list stays null until its file is parsed. currentSrts points at whichever list the user
     * picked and starts as bothSrts once that list is parsed.
     */
    private ArrayList<Srt> bothSrts, englishSrts;
    private ArrayList<Srt> currentSrts;
    private TextView srtTextView;
    private TextView progressTextView;
    /**
     * Set to true just before the pager is moved from code, and cleared again in onPageChanged.
     */
    private boolean suppressPageSelect = false;
    /**
     * True while the user drags the seek bar, so the progress timer does not move the thumb under
     * their finger.
     */
    private boolean isSeeking = false;
    private boolean pendingPause = false;
    /**
     * Timestamp segment the playback position was in at the last tick: 0 before the first
     * timestamp, k after the k-th. Compared in updateTimestampIndex to detect a single forward
     * crossing.
     */
    private int lastSubtitleIndex = 0;
    /**
     * Guards the one-time 30-point reward on the closing page and turns false once it has been
     * given.
     */
    protected boolean firstPage = true;// record is first label

    protected PrepareActivity activity;
    /**
     * Number of pager pages, equal to the tip count plus 2 (intro and closing). Index pageCount -
     * 1 is the closing page.
     */
    protected int pageCount;

    private HttpProxyCacheServer proxyServer;
    private CacheListener cacheListener;

    /**
     * Playback position recorded just before the player is released when the texture surface goes
     * away.
     */
    private int savedPosition;


    /**
     * Records whether the closing page was reached for this level/unit/lesson. finishVideo reads
     * it to choose the result.
     */
    private OneTimeFlag videoTracker = new OneTimeFlag(DEFAULT_FLAG);

    /**
     * Set by onPause when it interrupted playing video or a running countdown, so onResume knows
     * to restart playback and then clears it.
     */
    private boolean pausedByScreen = false;

    private boolean isResumed = false;
    private Context appContext;

    @Override
    public void onExerciseShown() {
    }

    /**
     * Packs the video and lesson name under the keys that onCreate reads back.
     */
    public static ExerciseVideoFragment newInstance(TipVideo tipVideo, String lessonName) {
        ExerciseVideoFragment fragment = new ExerciseVideoFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("TipVideo", tipVideo);
        bundle.putString("lessonName", lessonName);
        fragment.setArguments(bundle);

        return fragment;
    }

    private String lessonName = null;


    /**
     * Screen-bright wake lock created in initLayout, acquired in playOrResume and released in
     * onPause or onDestroy.
     */
    PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getContext();
        // If the argument is missing, tipVideo is null and the setup below is skipped, including
        // the receiver registration.
        tipVideo = (TipVideo) getArguments().getSerializable("TipVideo");
        if(getArguments().containsKey("lessonName")) {
            lessonName = getArguments().getString("lessonName");
        }

        if(tipVideo != null) {
            // With no cache directory, neither subtitle list is loaded, currentSrts stays null and
            // updateSubtitleFor returns early on every tick.
            File cacheDir = CacheManager.getVideoCacheDir();
            if (cacheDir != null) {
                // The file names are the MD5 of each subtitle URL, so the same URL always maps to
                // the same cached file.
                String md5English = CacheManager.md5(tipVideo.srtEnglish);
                String md5Chinese = CacheManager.md5(tipVideo.srtBoth);
                final File cachedEnglishSrt = new File(cacheDir, md5English);
                final File cachedBothSrt = new File(cacheDir, md5Chinese);


                // The both-language file is loaded first. Only that call sets currentSrts, which
                // makes it the default track.
                loadSubtitles(tipVideo.srtBoth, cachedBothSrt, true);

                loadSubtitles(tipVideo.srtEnglish, cachedEnglishSrt, false);

            }
            videoTracker.init(getActivity(), host.getLevelId(), host.getUnitId(), host.getLessonId());
            // If creation throws, proxyServer stays null and startPlayback streams tipVideo.path
            // directly.
            try {
                proxyServer = createProxyServer();
            } catch (Exception e) {

            }
            // Registered on the activity, so the receiver can pause playback on audio-route
            // changes while this fragment is alive.
            getActivity().registerReceiver(headsetReceiver, headsetReceiver.filter);
        }
    }

    private VideoHeadsetReceiver headsetReceiver = new VideoHeadsetReceiver();
    /**
     * Pauses playback when Android reports that audio is becoming noisy (output is leaving
     * headphones), or when a Bluetooth headset connection change leaves the headset profile
     * disconnected.
     */
    private class VideoHeadsetReceiver extends BroadcastReceiver{

        IntentFilter filter = new IntentFilter();
        BluetoothAdapter  bluetoothAdapter;
        public VideoHeadsetReceiver(){
            super();
            filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        /**
         * Returns false on devices without a Bluetooth adapter, so only the noisy-audio broadcast
         * can pause playback there.
         */
        private boolean isHeadsetDisconnected(){
            return (bluetoothAdapter != null && (bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_DISCONNECTED) );
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before any player exists, or after it has been released, are
            // ignored.
            if(mediaPlayer == null ){
                return ;
            }
            switch(intent.getAction()){
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    LogUtil.log(TAG,"ACTION_AUDIO_BECOMING_NOISY mediaPlayer pause. ");
                    if(mediaPlayer.isPlaying()){
                        pausePlayback();
                    }
                    break;
                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                    LogUtil.log(TAG,""+bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET));
                    if(isHeadsetDisconnected() && mediaPlayer.isPlaying()){
                        pausePlayback();
                    }
                    break;
                default:
                    break;
            }

        }
    }




    /**
     * A cached file is parsed straight away. Otherwise an empty target file is created first, and
     * the download starts only if createNewFile returns true; a false result or an IOException
     * leaves this track unloaded.
     */
    private void loadSubtitles(String srtURL, File cachedSrt, boolean isBothSrt) {
        if (cachedSrt.exists()) {
            parseSubtitles(cachedSrt.getPath(), isBothSrt);
        } else {
            try {
                boolean success = cachedSrt.createNewFile();
                if (success) {
                    downloadSubtitles(srtURL, cachedSrt, isBothSrt);
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * downloadToFile runs on a background thread and yields a path, or null on failure.
     * onPostExecute then parses on the main thread, so the subtitle fields are only written from
     * the UI thread.
     */
    private void downloadSubtitles(final String url, final File targetFile, final boolean isBothSrt) {
        new AsyncTask<File, Void, String>() {
            @Override
            protected String doInBackground(File... params) {
                String downloadedFile = CacheManager.downloadToFile(url, targetFile);
                return downloadedFile;
            }

            @Override
            protected void onPostExecute(String result) {
                onSubtitleLoaded(result);
            }

            protected void onSubtitleLoaded(String result) {
                if (result != null) {
                    parseSubtitles(result, isBothSrt);
                }
            }
        }.execute();
    }

    /**
     * Parsing the both-language file also makes it the current track. The English list is only
     * shown after the user taps the English button.
     */
    private void parseSubtitles(String path, boolean isBothSrt) {
        if (isBothSrt) {
            bothSrts = SrtParser.parseSrt(path);
            currentSrts = bothSrts;
        } else {
            englishSrts = SrtParser.parseSrt(path);
        }
    }

    /**
     * Returns the proxy from the manager's singleton, so every fragment shares one cache server.
     */
    private HttpProxyCacheServer createProxyServer() {
        return VideoHttpProxyServerManager.getInstance().getProxy();
    }

    /**
     * Hides the host's close button, top bar and progress bar so the video page fills the screen.
     * The content layout is set before super.onCreateView, which produces the root view returned
     * here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (PrepareActivity) getActivity();
        setContentLayout(com.tordezo.tool.R.layout.fragment_exercise_video);
        host.hideClose();
        host.topLayout.setVisibility(View.GONE);
        host.progressBar.setVisibility(View.GONE);
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void initLayout(View rootView) {
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held.
        PowerManager mPowerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wakeLock=mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyWakeLock");
        /**
         * 视频播放相关控件获取
         * */

        loadingWheel = (ProgressWheel) rootView.findViewById(com.tordezo.tool.R.id.progress_bar);
        startIcon = (VideoPauseView) rootView.findViewById(com.tordezo.tool.R.id.media_start_icon);
        videoContainer = rootView.findViewById(com.tordezo.tool.R.id.fl_video);

        controlView = rootView.findViewById(com.tordezo.tool.R.id.v_control);
        englishButton = rootView.findViewById(com.tordezo.tool.R.id.btn_english);
        bothButton = rootView.findViewById(com.tordezo.tool.R.id.btn_both);
        srtTextView = (TextView) rootView.findViewById(com.tordezo.tool.R.id.tv_srt);
        progressTextView = (TextView) rootView.findViewById(com.tordezo.tool.R.id.tv_progress);
        playButton = (ImageView) rootView.findViewById(com.tordezo.tool.R.id.iv_play);
        muteButton = (ImageView) rootView.findViewById(com.tordezo.tool.R.id.iv_mute);
        fullscreenButton = (ImageView) rootView.findViewById(com.tordezo.tool.R.id.iv_full);
        shotButton = (ImageView) rootView.findViewById(com.tordezo.tool.R.id.iv_shot);
        closeButton = (ImageView) rootView.findViewById(com.tordezo.tool.R.id.iv_close);
        landscapeCloseButton = (ImageView) rootView.findViewById(com.tordezo.tool.R.id.iv_close_landspace);
        topPortraitLayout = (RelativeLayout) rootView.findViewById(com.tordezo.tool.R.id.rel_top_portrait);
        topLandscapeLayout = (RelativeLayout) rootView.findViewById(com.tordezo.tool.R.id.rel_top_landspace);
        titleTextView = (TextView) rootView.findViewById(com.tordezo.tool.R.id.tvtitle);
        titleTextView.setText(lessonName); //修改标题
        landscapeTitleTextView = (TextView) rootView.findViewById(com.tordezo.tool.R.id.tvtitle_landspace);
        landscapeTitleTextView.setText(lessonName);//修改横屏标题
        videoContent = rootView.findViewById(com.tordezo.tool.R.id.video_content);

        //横屏后点击x
        landscapeCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFullscreen()) {
                    exitFullscreen();
                    fullscreenButton.getDrawable().setLevel(0);
                    topLandscapeLayout.setVisibility(View.GONE);
                }else{
                    finishVideo();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFullscreen()) {
                    exitFullscreen();
                    fullscreenButton.getDrawable().setLevel(0);
                }else{
                    finishVideo();
                }
            }
        });
        // All playback widgets are wired only when a video was passed. Without one, fields such as
        // seekBar, continueView and viewPager stay null.
        if (tipVideo != null) {
            if(!TextUtils.isEmpty(tipVideo.screenshot)) {
                ImageLoader.getInstance().displayImage(tipVideo.screenshot, shotButton);
            }
            TextureView textureView = (TextureView) rootView.findViewById(com.tordezo.tool.R.id.tv_video);
            textureView.setSurfaceTextureListener(this);
            // Tapping the video toggles the controls. When showing them, the fullscreen level
            // picks the portrait or landscape top bar, and a 3600 ms auto-hide is armed.
            textureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer != null) {
                        if (controlView.isShown()) {
                            postHideControls();
                            hideAllControls();
                        } else {
                            if(fullscreenButton.getDrawable().getLevel() == 0){
                                controlView.setVisibility(View.VISIBLE);
                                topPortraitLayout.setVisibility(View.VISIBLE);
                            }else{
                                controlView.setVisibility(View.VISIBLE);
                                topLandscapeLayout.setVisibility(View.VISIBLE);
                            }

                            scheduleHideControls();
                        }
                    }
                }
            });

            seekBar = (PrepareSeekBar) rootView.findViewById(com.tordezo.tool.R.id.seek_bar);
            // The seek bar receives the tip timestamps as well as its progress.
            seekBar.setData(tipVideo.timestamps);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    isSeeking = true;
                }

                // The seek is applied only while the player is playing. jumpToTimestamp gets
                // false, so the matching page is shown directly without a continue countdown.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.seekTo(ExerciseVideoFragment.this.seekBar.getProgress());
                        jumpToTimestamp(ExerciseVideoFragment.this.seekBar.getProgress(), false);
                    }
                    isSeeking = false;
                }
            });

            FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getChildFragmentManager());
            // The intro page receives both intro texts joined into one string with a "|"
            // separator.
            ExerciseVideoTipFragment first = ExerciseVideoTipFragment.newInstance(tipVideo.introChinese + "|" + tipVideo.introEnglish);
            adapter.addFragment(first);
            first.getArguments().putBoolean(IS_FIRST_KEY, true);
            //中间的各个页面的填充
            if(tipVideo.tips !=null){
                for (String tip : tipVideo.tips) {
                    adapter.addFragment(ExerciseVideoTipFragment.newInstance(tip));
                }
            }
            //最后一个页面填充
            ExerciseVideoTipFragment last = ExerciseVideoTipFragment.newInstance("完成视频与知识点学习");
            last.getArguments().putBoolean("isLast", true);
            adapter.addFragment(last);

            // Example: 3 tips give 5 pages, indices 0 to 4, with the closing page at index 4.
            pageCount = adapter.getCount();
            int pageTotal = pageCount;

            roundProgress = (CustomRoundProgress) rootView.findViewById(com.tordezo.tool.R.id.roundProgress);
            roundProgress.setTotalIndex(pageTotal);
            // The round indicator counts from 1, so it shows position + 1.
            roundProgress.setCurrentIndex(1);
            viewPager = (ViewPager) rootView.findViewById(com.tordezo.tool.R.id.view_pager);
            viewPager.setAdapter(adapter);
            CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(com.tordezo.tool.R.id.indicator);
            indicator.setViewPager(viewPager);

            indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    onPageChanged(position);
                    if((position + 1) >= pageTotal){
                        roundProgress.setVisibility(View.GONE);
                        roundProgress.setCurrentIndex(position + 1);
                    }else{
                        roundProgress.setCurrentIndex(position + 1);
                        if (!isFullscreen()){//在竖屏的情况下开启
                            roundProgress.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Same decision as the play button. A visible countdown is dismissed, which resumes
            // playback; otherwise play level 0 starts playback and level 1 pauses it.
            startIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startIcon.setVisibility(View.GONE);
                    if (continueView.isShown()) {
                        hideContinueView();
                    } else {
                        if (playButton.getDrawable().getLevel() == 0) {
                            onPlayClicked();
                        } else {
                            pausePlayback();
                        }
                    }
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startIcon.setVisibility(View.GONE);
                    if (continueView.isShown()) {
                        hideContinueView();
                    } else {
                        if (playButton.getDrawable().getLevel() == 0) {
                            onPlayClicked();
                        } else {
                            pausePlayback();
                        }
                    }
                }
            });

            // Ignored until a player exists, because muting works through MediaPlayer.setVolume.
            muteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mediaPlayer != null){
                        scheduleHideControls();
                        if(muteButton.getDrawable().getLevel() == 0){
                            muteAudio();
                        }else{
                            unmuteAudio();
                        }
                    }
                }
            });
            // Entering fullscreen sets the level to 1 here after the animation starts. Leaving it
            // relies on exitFullscreen resetting the level to 0.
            fullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isFullscreen()){
                        topLandscapeLayout.setVisibility(View.GONE);
                        if(playButton.getDrawable().getLevel() == 0){
                            startIcon.setVisibility(View.GONE);
                        }
                        exitFullscreen();
                    }else{
                        topPortraitLayout.setVisibility(View.GONE);
                        if(playButton.getDrawable().getLevel() == 0){
                            startIcon.setVisibility(View.GONE);
                        }
                        enterFullscreen();
                        fullscreenButton.getDrawable().setLevel(1);
                    }

                }
            });

            subtitleChooseLayout = rootView.findViewById(com.tordezo.tool.R.id.ll_subtitle_choose);
            subtitleButton = rootView.findViewById(com.tordezo.tool.R.id.btn_subtitle);
            // Shows or hides the two track-choice buttons, and only once a player exists.
            subtitleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer != null) {
                        scheduleHideControls();
                        if (englishButton.isShown()) {
                            englishButton.setVisibility(View.GONE);
                            bothButton.setVisibility(View.GONE);
                        } else {
                            englishButton.setVisibility(View.VISIBLE);
                            bothButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // Switching tracks only repoints currentSrts. The next 200 ms tick shows text from the
            // new list.
            bothButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scheduleHideControls();
                    currentSrts = bothSrts;
                    bothButton.setSelected(true);
                    englishButton.setSelected(false);
                    englishButton.setVisibility(View.GONE);
                    bothButton.setVisibility(View.GONE);
                    ((ImageView) subtitleButton).setImageResource( com.tordezo.tool.R.drawable.pre_video_subtitle_all);
                }
            });
            englishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scheduleHideControls();
                    currentSrts = englishSrts;
                    englishButton.setSelected(true);
                    bothButton.setSelected(false);
                    englishButton.setVisibility(View.GONE);
                    bothButton.setVisibility(View.GONE);
                    ((ImageView) subtitleButton).setImageResource( com.tordezo.tool.R.drawable.pre_video_subtitle_en);
                }
            });

            continueView = (VideoPauseView) rootView.findViewById(com.tordezo.tool.R.id.iv_continue);
            // The countdown lasts 3600 ms, and only its end listener matters. When it runs to
            // completion, the continue view is hidden and playback resumes.
            continueAnimator = ValueAnimator.ofInt(0, 101);
            continueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                }
            });
            // ValueAnimator.cancel also dispatches onAnimationEnd, so a cancel from
            // hideContinueView runs playOrResume here too. The second call finds the player
            // already playing and only sets the play level again.
            continueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    continueView.setVisibility(View.GONE);
                    continueView.stopSweep();
                    playOrResume();
                }
            });
            continueAnimator.setDuration(3600);

        }
    }

    /**
     * Fullscreen state is read from the fullscreen button's drawable level rather than from a
     * separate flag.
     */
    public boolean isFullscreen(){
        return fullscreenButton.getDrawable().getLevel() == 1;
    }

    /**
     * Dismisses the countdown early, stops its sweep and resumes playback at once.
     */
    private void hideContinueView() {
        pendingPause = false;
        if (continueAnimator.isRunning()) {
            continueAnimator.cancel();
        }
        continueView.setVisibility(View.GONE);
        continueView.stopSweep();
        playOrResume();
    }


    public void finishVideo() {
        // The player is released before the activity is finished.
        releasePlayer();
        // Once the closing page has been reached the result is 1; before that it is -1.
        int result = videoTracker.isDone() ? 1 : -1;
        host.finishWithResult(result);
    }

    /**
     * setVolume(0, 0) silences both channels, and level 1 marks the button as muted. Nothing
     * happens without a player.
     */
    private void muteAudio(){
        if (mediaPlayer != null){
            mediaPlayer.setVolume(0, 0);
            muteButton.getDrawable().setLevel(1);
        }
    }

    private void unmuteAudio(){
        if (mediaPlayer != null){
            mediaPlayer.setVolume(1, 1);
            muteButton.getDrawable().setLevel(0);
        }
    }

    /**
     * Measured only while videoTop is 0. Example: top 200, height 400 and a 1080x1920 screen give
     * centre 400, translationTarget 960 + 200 - 400 = 760, scaleX 1920 / 1080 ≈ 1.78 and scaleY
     * 1080 / 400 = 2.7. After rotation the width spans the screen height.
     */
    private void measureVideoBounds() {
        if (videoTop == 0) {
            int location[] = new int[2];
            videoContainer.getLocationInWindow(location);
            videoTop = location[1];
            int videoCenter = videoTop + videoContainer.getHeight() / 2;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            translationTarget = metrics.heightPixels / 2 + videoTop - videoCenter;

            // Determine scale for animation.
            scaleX = metrics.heightPixels * 1f / videoContainer.getWidth();
            scaleY = metrics.widthPixels * 1f / videoContainer.getHeight();
        }
    }

    /**
     * The content below the video is hidden and the window goes fullscreen. Bounds are measured
     * before the animation because animateToFullscreen reads them.
     */
    private void enterFullscreen() {
        videoContent.setVisibility(View.GONE);
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        measureVideoBounds();
        animateToFullscreen();
    }

    /**
     * setFlags(0, FLAG_FULLSCREEN) clears only the fullscreen bit. The level is reset before the
     * reverse animation starts.
     */
    public void exitFullscreen() {
        fullscreenButton.getDrawable().setLevel(0);
        getActivity().getWindow().setFlags(
                0,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        animateToPortrait();
    }

    public void hideLandscapeBar(){
        topLandscapeLayout.setVisibility(View.GONE);
    }

    /**
     * Posted to the control view's queue because scheduleHideControls calls this from its timer
     * thread. The fullscreen level decides which top bar to hide.
     */
    private void hideAllControls() {
        controlView.post(new Runnable() {
            @Override
            public void run() {
                englishButton.setVisibility(View.GONE);
                bothButton.setVisibility(View.GONE);
                if (ExerciseVideoFragment.this.fullscreenButton.getDrawable().getLevel() == 0) {
                    controlView.setVisibility(View.GONE);
                    topPortraitLayout.setVisibility(View.GONE);
                } else {
                    controlView.setVisibility(View.GONE);
                    topLandscapeLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Does nothing without a path, or while a player is already playing. Otherwise it builds a new
     * MediaPlayer on the surface supplied by onSurfaceTextureAvailable.
     */
    private void startPlayback() {
        if (!TextUtils.isEmpty(tipVideo.path)) {
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                shotButton.setVisibility(View.GONE);
                loadingWheel.setVisibility(View.VISIBLE);
                scheduleHideControls();
                String videoURL;
                if (proxyServer != null) {
                    videoURL = proxyServer.getProxyUrl(tipVideo.path);
                    // The previous cache listener is removed before registering a new one, so
                    // repeated starts leave one listener per URL.
                    if (cacheListener != null) {
                        proxyServer.unregisterCacheListener(cacheListener, tipVideo.path);
                    }
                    proxyServer.registerCacheListener(cacheListener = new CacheListener() {
                        @Override
                        public void onCacheAvailable(File file, String url, int percentsAvailable) {
                            if(seekBar != null) {
                                if (mediaPlayer != null) {
                                    // The buffered share is mapped onto the seek bar's millisecond
                                    // range. Example: max 120000 and 25 percent cached give
                                    // secondary progress 30000.
                                    seekBar.setSecondaryProgress(seekBar.getMax() * percentsAvailable / 100);
                                }
                            }
                        }
                    }, tipVideo.path);
                } else {
                    videoURL = tipVideo.path;
                }
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(videoURL);
                    mediaPlayer.setSurface(surface);
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // The seek bar range is the duration in milliseconds, matching the
                            // positions fed in by syncSeekBar.
                            seekBar.setMax(mediaPlayer.getDuration());
                            seekBar.setVisibility(View.VISIBLE);
                            mp.start();
                            startProgressUpdates();
                            loadingWheel.setVisibility(View.GONE);
                            // On completion the progress timer stops, the UI returns to portrait
                            // with controls, screenshot and start icon showing, and the player
                            // rewinds to 0.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    if (progressTimer != null) {
                                        progressTimer.cancel();
                                    }
                                    if (fullscreenButton.getDrawable().getLevel() == 1) {

                                        fullscreenButton.getDrawable().setLevel(0);
                                        topLandscapeLayout.setVisibility(View.GONE);
                                        exitFullscreen();
                                    }else{
                                        topPortraitLayout.setVisibility(View.VISIBLE);
                                    }
                                    shotButton.setVisibility(View.VISIBLE);
                                    startIcon.setVisibility(View.VISIBLE);
                                    controlView.setVisibility(View.VISIBLE);
                                    playButton.getDrawable().setLevel(0);
                                    mediaPlayer.seekTo(0);
                                    seekBar.setProgress(0);
                                    setSubtitleText("");
                                    // Jumps to the closing page. That fires onPageSelected and so
                                    // onPageChanged with the last index.
                                    viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                                }
                            });
                        }
                    });
                } catch (IllegalArgumentException | SecurityException | IOException | IllegalStateException e) {
                    AppLog.debug(e.getMessage());
                    loadingWheel.setVisibility(View.GONE);
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
            }
        }
    }


    /**
     * Acquires the wake lock, then either creates the player or resumes a paused one. The play
     * level is set to 1 in every case, including while the player is still preparing.
     */
    private void playOrResume() {
        if (wakeLock!=null && !wakeLock.isHeld()) {
            wakeLock.acquire();
            Log.i("video_wakelock","wake----------get");
        }
        if (mediaPlayer == null) {
            startPlayback();
        } else if (!mediaPlayer.isPlaying()) {
            // Progress 0 means the video finished and was rewound, so the pager is sent back to
            // the intro page.
            if (seekBar.getProgress() == 0) {
                viewPager.setCurrentItem(0);
            }
            startIcon.setVisibility(View.GONE);
            shotButton.setVisibility(View.GONE);
            mediaPlayer.start();
            startProgressUpdates();
            scheduleHideControls();
        }
        playButton.getDrawable().setLevel(1);
    }

    /**
     * Cancels the pending auto-hide so the controls stay visible while paused. The start icon is
     * not shown over a visible countdown view.
     */
    private void pausePlayback() {
        hideControlsTimer.cancel();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (!continueView.isShown()) {
                startIcon.setVisibility(View.VISIBLE);
            }
            mediaPlayer.pause();
            progressTimer.cancel();
        }
        playButton.getDrawable().setLevel(0);
    }

    /**
     * Rotates, moves and scales the container into landscape and pauses the player during the
     * motion. At the end it resumes playback if the play level is 1, or dismisses a running
     * countdown, which also resumes.
     */
    public void animateToFullscreen() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(videoContainer, "rotation", 0f, 90f),
                ObjectAnimator.ofFloat(videoContainer, "translationY", (float) videoTop, (float) translationTarget),
                ObjectAnimator.ofFloat(videoContainer, "scaleX", 1f, scaleX),
                ObjectAnimator.ofFloat(videoContainer, "scaleY", 1f, scaleY)
        );
        set.start();

        if(mediaPlayer != null) {
            mediaPlayer.pause();
        }

        set.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                super.onAnimationEnd(animator);
                if(mediaPlayer != null) {
                    if (continueView.isShown()) {
                        hideContinueView();
                    } else if (playButton.getDrawable().getLevel() == 1) {
                        playOrResume();
                    }
                }
                topLandscapeLayout.setVisibility(View.VISIBLE);
                if(playButton.getDrawable().getLevel() == 0){
                    startIcon.setVisibility(View.VISIBLE);
                }
                // The controls live inside the scaled container, so they get the inverse scale to
                // keep their on-screen size. With scaleY 2.7, 1 / 2.7 ≈ 0.37.
                landscapeCloseButton.setScaleX(1 / scaleX);
                landscapeCloseButton.setScaleY(1 / scaleY);
                landscapeTitleTextView.setScaleX(1 / scaleX);
                landscapeTitleTextView.setScaleY(1 / scaleY);
                startIcon.setScaleX(1 / scaleX);
                startIcon.setScaleY(1 / scaleY);
                loadingWheel.setScaleX(1 / scaleX);
                loadingWheel.setScaleY(1 / scaleY);
                playButton.setScaleX(1 / scaleX);
                playButton.setScaleY(1 / scaleY);
                muteButton.setScaleX(1 / scaleX);
                muteButton.setScaleY(1 / scaleY);
                subtitleButton.setScaleX(1 / scaleX);
                subtitleButton.setScaleY(1 / scaleY);
                fullscreenButton.setScaleX(1 / scaleX);
                fullscreenButton.setScaleY(1 / scaleY);
                // The choice layout is counter-scaled only in x, and its two buttons only in y.
                subtitleChooseLayout.setScaleX(1 / scaleX);
                bothButton.setScaleY(1 / scaleY);
                englishButton.setScaleY(1 / scaleY);

            }
        });
    }

    /**
     * Runs the fullscreen animation backwards from the same measured values. At the end it
     * restores every control scale to 1 and shows the content below again.
     */
    public void animateToPortrait() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(videoContainer, "rotation", 90f, 0f),
                ObjectAnimator.ofFloat(videoContainer, "translationY", (float) translationTarget, 0f),
                ObjectAnimator.ofFloat(videoContainer, "scaleX", scaleX, 1f),
                ObjectAnimator.ofFloat(videoContainer, "scaleY", scaleY, 1f)
        );
        set.start();

        set.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                super.onAnimationEnd(animator);
                topPortraitLayout.setVisibility(View.VISIBLE);
                if(playButton.getDrawable().getLevel() == 0){
                    startIcon.setVisibility(View.VISIBLE);
                }
                landscapeCloseButton.setScaleX(1);
                landscapeCloseButton.setScaleY(1);
                landscapeTitleTextView.setScaleX(1);
                landscapeTitleTextView.setScaleY(1);
                startIcon.setScaleX(1);
                startIcon.setScaleY(1);
                loadingWheel.setScaleX(1);
                loadingWheel.setScaleY(1);
                playButton.setScaleX(1);
                playButton.setScaleY(1);
                muteButton.setScaleX(1);
                muteButton.setScaleY(1);
                subtitleButton.setScaleX(1);
                subtitleButton.setScaleY(1);
                fullscreenButton.setScaleX(1);
                fullscreenButton.setScaleY(1);
                subtitleChooseLayout.setScaleX(1);
                bothButton.setScaleY(1);
                englishButton.setScaleY(1);
                videoContent.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hides the controls 3600 ms after the most recent call, since each call restarts the timer.
     * The task hides nothing while the play level is 0, so paused controls stay visible.
     */
    private void scheduleHideControls() {
        if (hideControlsTimer != null) {
            hideControlsTimer.cancel();
        }
        hideControlsTimer = new Timer();
        hideControlsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (playButton.getDrawable().getLevel() != 0) {
                    postHideControls();
                    hideAllControls();
                }
            }
        }, 3600);
    }

    private void postHideControls() {
        if (rootView != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (host != null) {
                    }
                }
            });
        }
    }

    /**
     * Ticks every 200 ms after a 200 ms delay on a timer thread. A getCurrentPosition call that
     * throws, for example while the player is being released, only skips that tick.
     */
    private void startProgressUpdates() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new Timer();
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (mediaPlayer == null) {
                    progressTimer.cancel();
                } else {
                    int position;
                    try {
                        position = mediaPlayer.getCurrentPosition();
                    } catch (Exception e) {
                        return;
                    }
                    updateSubtitleFor(position);
                    syncSeekBar(position);
                    updateTimestampIndex(position, true);
                }
            }
        }, 200, 200);
    }

    /**
     * Linear scan over half-open ranges. Example: a cue from 1000 to 3500 shows at 3499 but not at
     * 3500. If no cue matches, the text is blanked.
     */
    private void updateSubtitleFor(int position) {
        if (currentSrts == null || currentSrts.isEmpty()) {
            return;
        }
        for (Srt srt : currentSrts) {
            if (position >= srt.startTime && position < srt.endTime) {
                setSubtitleText(srt.content);
                return;
            }
        }
        setSubtitleText("");
    }

    /**
     * Skips text that is already displayed, so most 200 ms ticks post nothing. The update is
     * posted because callers run on the timer thread.
     */
    private void setSubtitleText(final String text) {
        if (!srtTextView.getText().equals(text)) {
            srtTextView.post(new Runnable() {
                @Override
                public void run() {
                    srtTextView.setText(text);
                }
            });
        }
    }

    /**
     * The page index equals the number of timestamps at or before the position. Example with
     * {10000, 30000}: 5000 gives page 0, 20000 gives page 1 and 40000 gives page 2.
     */
    private void jumpToTimestamp(int position , boolean isPlaying) {
        if (tipVideo.timestamps == null || tipVideo.timestamps.length == 0) {
            return;
        }
        for (int i = 0; i < tipVideo.timestamps.length; i++) {
            if (position < tipVideo.timestamps[i]) {
                showTipPage(i , isPlaying);
                return;
            }
        }
        showTipPage(tipVideo.timestamps.length , isPlaying);
    }

    /**
     * Finds the last timestamp at or before the position and acts only when the segment grew by
     * exactly one, which is a normal forward crossing. Example with {10000, 30000}: stored 0 and
     * position 10200 give index 1, so page 1 is shown; later ticks in that segment only store 1
     * again.
     */
    private void updateTimestampIndex(int position, boolean playVideo) {
        if (tipVideo.timestamps == null || tipVideo.timestamps.length == 0) {
            return;
        }
        for (int i = tipVideo.timestamps.length - 1; i >= 0; i--) {
            if (position >= tipVideo.timestamps[i]) {
                int index = i + 1;
                if ((index - 1) == lastSubtitleIndex) {
                    showTipPage(index,playVideo);
                }
                lastSubtitleIndex = index;
                return;
            }
        }
        // Before the first timestamp the segment resets to 0, so crossing the first timestamp
        // after rewinding triggers page 1 again.
        lastSubtitleIndex = 0;
    }

    /**
     * Index 0, seeks (playVideo false) and fullscreen only set the pager page. Otherwise, when the
     * position is less than 210 ms past a timestamp, the countdown view is shown and playback
     * paused. The slide animation runs either way.
     */
    private void showTipPage(final int index , final boolean playVideo) {
        if (getActivity() == null) {
            return;
        }
        if (index != 0 && playVideo && !isFullscreen()) {
            boolean showContinue = false;
            MediaPlayer player = mediaPlayer;
            if (player == null) {
                return;
            }

            for (int s : tipVideo.timestamps) {
                // The 210 ms window is slightly longer than the 200 ms tick. Example: timestamp
                // 10000 and position 10150 give a difference of 150, so the countdown appears.
                if (player.getCurrentPosition() > s && player.getCurrentPosition() - s < 210) {
                    showContinue = true;
                    break;
                }
            }
            if (showContinue) {
                // The countdown view is shown before pausePlayback runs, so pausePlayback does not
                // also show the start icon.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        continueView.setVisibility(View.VISIBLE);
                        pausePlayback();
                    }
                });
            }
            slideToPage(index);

        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    suppressPageSelect = true;
                    viewPager.setCurrentItem(index);
                }
            });
        }
    }

    /**
     * After 500 ms the pager moves to the page and wiggles (translationX 20, 0, 10, 0, 5, 0). One
     * second after the wiggle ends, the 3600 ms countdown and sweep start if the continue view is
     * still showing.
     */
    private void slideToPage(final int index) {
        viewPager.postDelayed(new Runnable() {
            public void run() {
                if (pendingPause) {
                    pendingPause = false;
                    hideContinueView();
                } else {
                    suppressPageSelect = true;
                    viewPager.setCurrentItem(index);
                    final ObjectAnimator animator = ObjectAnimator.ofFloat(viewPager, "translationX", 20f, 0f, 10f, 0f, 5f, 0f);

                    animator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            continueView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A countdown already dismissed by a tap, or by onPause, is
                                    // not restarted.
                                    if (continueView.isShown()) {
                                        continueAnimator.start();
                                        continueView.startSweep();
                                    }
                                }
                            }, 1000);
                        }
                    });

                    animator.start();

                    if (pendingPause) {
                        pendingPause = false;
                        hideContinueView();
                        animator.cancel();
                    }
                }
            }
        }, 500);
    }

    // 结束页，用户已经完成了视频的学习
    private void onPageChanged(final int index) {
        if (getActivity() == null) {
            return;
        }
        // The score pop-up is placed 112 dp above the bottom centre of the root view. At density 3
        // that is 336 px.
        final float draw_height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                112, getResources().getDisplayMetrics());

        // On the closing page, the 30-point addition to activity.score and the score
        // animation happen only the first time, because firstPage then flips to false. markDone
        // runs on every visit and sets the result used by finishVideo.
        if (index == pageCount - 1) {
            if(firstPage) {
                activity.score += 30;
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The last argument asks the host to animate the score only in portrait.
                        showScoreAt(rootView.getWidth() / 2, rootView.getHeight() - (int) draw_height, 30, !isFullscreen());
                    }
                });
                firstPage = !firstPage;
            }
            videoTracker.markDone();

        }

        if (suppressPageSelect) {
            suppressPageSelect = false;
        }
    }

    /**
     * Skips updates while the user drags, so the thumb stays where the finger is.
     */
    private void syncSeekBar(int position) {
        if (!isSeeking) {
            seekBar.setProgress(position);
        }
    }

    /**
     * Stop, release and null keep later checks for a null player consistent. The progress timer is
     * cancelled only when a player existed.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            if (progressTimer != null) {
                progressTimer.cancel();
            }
        }
    }

    /**
     * Tears down the broadcast receiver, the proxy cache listener, the player and the wake lock.
     * It also clears the shared ExerciseRegistry.items list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(headsetReceiver);
        if (proxyServer != null && cacheListener != null) {
            proxyServer.unregisterCacheListener(cacheListener, tipVideo.path);
        }
        ExerciseRegistry.items.clear();
        releasePlayer();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            Log.i("video_wakelock","wake----------gone");
        }
    }

    /**
     * In fullscreen, back only returns to portrait and consumes the event. Otherwise the base
     * class decides.
     */
    @Override
    public boolean onBackPressed() {
        if(fullscreenButton.getDrawable().getLevel() == 1){
            topLandscapeLayout.setVisibility(View.GONE);
            exitFullscreen();
            fullscreenButton.getDrawable().setLevel(0);
            return true;
        }else{
            return super.onBackPressed();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Wraps the texture in a Surface that startPlayback hands to each new MediaPlayer.
        this.surface = new Surface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Records the position and releases the player. Returning true lets the TextureView release
     * the SurfaceTexture, and the next play builds a new player.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaPlayer != null) {
            savedPosition = mediaPlayer.getCurrentPosition();
        }
        releasePlayer();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Delegates to the host's score animation, always passing false for its fourth argument.
     */
    public void showScoreAt(int x, int y, int points, final boolean animate) {
        host.showScoreAnimation(x, y, points, false, animate);
    }

    /**
     * On Wi-Fi, playback starts at once. On other networks the user first sees the video size and
     * must confirm.
     */
    private void onPlayClicked() {
        if (!NetworkUtil.isWifi(MyApplication.getInstance())) {
            checkMobileDataAndWarn();
        } else {
            playOrResume();
            scheduleHideControls();
        }
    }

    /**
     * Opens a connection to the raw video URL, not the proxy, just to read its content length. It
     * formats the size in megabytes with ".##", so 2621440 bytes give "2.5".
     */
    private void checkMobileDataAndWarn() {
        loadingWheel.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String tip = null;
                try {
                    URL url = new URL(tipVideo.path);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    int fileSize = connection.getContentLength();
                    DecimalFormat fnum = new DecimalFormat(".##");
                    tip = String.format(getString(com.tordezo.tool.R.string.tip_not_wifi), fnum.format(fileSize / 1024f / 1024f));
                    connection.disconnect();
                } catch (Exception e) {
                    tip = null;
                }
                return tip;
            }

            @Override
            protected void onPostExecute(String message) {
                showWarning(message);
            }

            protected void showWarning(String message) {
                if (getActivity() != null) {
                    loadingWheel.setVisibility(View.GONE);
                    DialogUtil.showConfirmWithCancel(getActivity(), message, appContext.getString(com.tordezo.tool.R.string.watch_continue), new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            playButton.getDrawable().setLevel(1);
                            playOrResume();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            startIcon.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Resumes only for a non-empty action and only while the screen is on, so a screen-off event
     * never restarts playback.
     */
    private void resumeIfScreenOn(String action) {
        if (!TextUtils.isEmpty(action)) {
            Context context = getActivity();
            if (context != null) {
                PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (manager != null) {
                    if (manager.isScreenOn()) {
                        playOrResume();
                        scheduleHideControls();
                    } else {
                        AppLog.info("dev_debug:screen is off, no need to continue video");
                    }
                }
            }
        }
    }

    /**
     * Resumes only what onPause interrupted. In fullscreen it keeps the portrait top bar hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mediaPlayer != null) {
            if (pausedByScreen) {
                pausedByScreen = false;
                if(fullscreenButton.getDrawable().getLevel() == 1 ){
                    topPortraitLayout.setVisibility(View.GONE);
                }
                playOrResume();
            }
        }
    }

    /**
     * Playing video, or a running countdown, is paused and flagged for onResume, and the wake lock
     * is released. An already-paused player only releases the lock. Controls are left visible for
     * when the user returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mediaPlayer != null){

            if(mediaPlayer.isPlaying()){
                pausedByScreen = true;
                if (wakeLock!=null && wakeLock.isHeld()) {
                    wakeLock.release();
                    Log.i("video_wakelock","wake----------gone");
                }
                pausePlayback();
            }else if(continueView.isShown()){
                hideContinueView();
                pausedByScreen = true;
                if (wakeLock!=null && wakeLock.isHeld()) {
                    wakeLock.release();
                    Log.i("video_wakelock", "wake----------gone");
                }
                pausePlayback();
            }
            else{
                if(playButton.getDrawable().getLevel() == 0){
                    if (wakeLock!=null && wakeLock.isHeld()) {
                        wakeLock.release();
                        Log.i("video_wakelock", "wake----------gone");
                    }
                }
            }
            controlView.setVisibility(View.VISIBLE);
            if(fullscreenButton.getDrawable().getLevel() == 0) {
                topPortraitLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }





}
