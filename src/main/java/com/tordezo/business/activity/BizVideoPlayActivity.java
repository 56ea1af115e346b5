/*
 * Plays a lesson video through a MediaPlayer drawing on a TextureView, with a seek bar, mute and
 * full-screen toggles, two subtitle lines, a pager of intro and tip pages, and timed
 * multiple-choice question dialogs. onCreate reads the launch extras, builds the views and the
 * question dialog, and calls loadVideoData. That request fetches the video record for the step
 * type, and its handler caches subtitles, fills the tip pager, and starts the player if a play was
 * already requested. startPlayer prepares a player on the surface captured in
 * onSurfaceTextureAvailable; onPrepared starts it, seeks to savedPosition and starts a 200 ms
 * tick. Each tick moves the seek bar and, depending on step type, reports completion, opens
 * questions, turns tip pages and shows subtitles. The drawable levels of the play, mute and full
 * buttons (0 or 1) hold the paused, muted and full-screen state that the rest of the code reads
 * back.
 */
package com.tordezo.business.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tordezo.MyApplication;
import com.tordezo.audio.CacheManager;
import com.tordezo.business.fragment.BizFilmTipsFragment;
import com.tordezo.business.progress.ReportToServerManager;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.biz.BizQuestion;
import com.tordezo.http.entity.biz.BizVideo;
import com.tordezo.manager.VideoHttpProxyServerManager;
import com.tordezo.prepare.entity.Srt;
import com.tordezo.prepare.fragment.FragmentListPagerAdapter;
import com.tordezo.prepare.support.SrtParser;
import com.tordezo.prepare.widget.PrepareSeekBar;
import com.tordezo.prepare.widget.VideoPauseView;
import com.tordezo.tool.R;
import com.tordezo.util.AppLog;
import com.tordezo.util.DensityUtil;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NetworkUtil;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the SurfaceTextureListener of the video texture and as the click listener of
 * most controls in bindListeners, so a single onClick dispatches every control tap by view id.
 */
public class BizVideoPlayActivity extends BizBaseLessonActivity implements TextureView.SurfaceTextureListener, View.OnClickListener {

    private static final String TAG = "BizVideoPlayActivity";
    /**
     * Tag for the screen-bright wake lock created in onCreate; resumePlayback acquires it and
     * onPause and onDestroy release it when held.
     */
    public static final String WAKE_LOCK_TAG = "Biz_Video_WakeLock";

    /**
     * Intent extra keys written by launch and read back in onCreate; note that EXTRA_STEP_INDEX
     * carries the step type, not a position.
     */
    public static final String EXTRA_START_FULL_SCREEN = "startFullScreen";
    public static final String EXTRA_STEP_INDEX = "EXTRA_STEP_INDEX";
    public static final String EXTRA_STEP_STATUS = "extra_step_status";
    public static final String EXTRA_LESSON_ID = "extra_data_lesson_id";
    public static final String EXTRA_COMBOS_ID = "extra_data_combos_id";
    public static final String EXTRA_STEP_ID = "extra_data_step_id";
    public static final String EXTRA_TITLE = "extra_data_title";

    // ui
    private View rootView;
    private View portraitTopBar;
    private View closeButton;
    private TextView titleText;
    private View landscapeTopBar;
    private View closeLandscapeButton;
    private TextView titleTextLandscape;

    private View videoFrame;
    private ImageView coverImage;
    private TextureView videoTexture;
    private ProgressWheel loadingWheel;
    private VideoPauseView pauseView;

    private View controlBar;
    private ImageView playButton;
    private ImageView muteButton;
    private ImageView fullButton;
    private TextView srtText;//影片下方的英文字幕
    private TextView srtTextCn;//影片下方的中文字幕
    private ViewPager viewPager;//引言 和 提示的viewPage

    private PrepareSeekBar seekBar;//影片进度指示器

    private ImageView subtitleButton;
    /**
     * Video record delivered by loadVideoData; it stays null until the request succeeds, and
     * startPlayer, jumpToTip and the question and tip checks do nothing while it is null.
     */
    private BizVideo.Data videoData;


    private int lessonId;
    private int combosId;
    private int stepId;

    // media
    private MediaPlayer mediaPlayer;
    /**
     * Wraps the SurfaceTexture handed to onSurfaceTextureAvailable; startPlayer gives it to each
     * new player and releasePlayer releases it and sets it back to null.
     */
    private Surface surface;
    /**
     * Local caching proxy; when present, startPlayer plays the proxy URL and registers
     * cacheListener, and releasePlayer unregisters it. It stays null if the proxy manager throws
     * in onCreate, and then the raw URL is played.
     */
    private HttpProxyCacheServer proxyCache;

    /**
     * Selects the fetch call in loadVideoData and gates features: 1 enables the first-play dialog
     * and question dialogs; 5, 8 and 10 report completion 8 s before the end; 5 and 8 show a
     * finished dialog; 10 keeps portrait with subtitles, the full button and tip paging.
     */
    private int stepType;//当前步骤类型

    /**
     * Position in ms that onPrepared seeks to after starting; it starts at 0 and is set when the
     * surface is destroyed and when a question's go-back action is chosen.
     */
    private int savedPosition;
    /**
     * pausedWhilePlaying is set in onPause when playback was running or the pause countdown was
     * showing, so onResume resumes; playRequested records a play tapped before the video data
     * arrived, so handleVideo then calls startPlayer.
     */
    private boolean pausedWhilePlaying, playRequested;
    /**
     * From the launch extra; while true the seek bar has no thumb, releasing a drag does not seek,
     * question dialogs are enabled, and completion shows the replay dialog, after which it is
     * cleared.
     */
    private boolean startFullScreen;
    /**
     * Defaults to 1 when the extra is missing; reportFinished sets it to 3, so the completion
     * report goes out at most once per activity.
     */
    private int stepStatus;

    // internal states
    private Timer progressTimer;
    /**
     * True while the finger is on the seek bar, so ticks do not pull the thumb back to the
     * playback position mid-drag.
     */
    private boolean seekingByUser;
    /**
     * One-shot timer that hides the controls 3.6 s later; scheduleHideControls replaces any
     * earlier one and pauseVideo cancels it so controls stay visible while paused.
     */
    private Timer hideControlsTimer;
    /**
     * Index of the next question checkQuestionTimes may show; it advances only when that
     * question's show time is passed, and the go-back action steps it back by one so the question
     * can fire again.
     */
    private int questionIndex;
    /**
     * Count of tip timestamps already reached at the last tick; checkTipTimestamps animates a page
     * turn only on the tick where this count grows by exactly one.
     */
    private int tipIndex;
    private PowerManager.WakeLock wakeLock;
    private FragmentListPagerAdapter tipsAdapter;
    /**
     * 3.6 s countdown started after a tip page turn while the pause overlay shows; its end,
     * including a cancel, hides the overlay and resumes playback.
     */
    private ValueAnimator pauseAnimator;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so it lives for the whole
     * activity.
     */
    private NoisyHeadsetReceiver headsetReceiver = new NoisyHeadsetReceiver();

    /**
     * Pauses playback when audio is about to switch away from headphones, or when a Bluetooth
     * headset connection change leaves the headset profile disconnected while the player runs.
     */
    private class NoisyHeadsetReceiver extends BroadcastReceiver {
        IntentFilter intentFilter = new IntentFilter();
        BluetoothAdapter bluetoothAdapter;

        public NoisyHeadsetReceiver() {
            intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            // Null on devices without a Bluetooth adapter; isBluetoothDisconnected then returns
            // false.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        /**
         * 判断蓝牙耳机是否已断开
         */
        private boolean isBluetoothDisconnected() {
            // Only the headset profile is checked; a null adapter counts as not disconnected.
            return bluetoothAdapter != null && bluetoothAdapter.getProfileConnectionState(
                    BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_DISCONNECTED;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving before the player exists or after releasePlayer cleared it are
            // ignored.
            if (mediaPlayer == null) return;
            switch (intent.getAction()) {
                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                    LogUtil.log(TAG, bluetoothAdapter.getProfileConnectionState(
                            BluetoothHeadset.HEADSET) + "");
                    // A state change pauses only when the profile is now disconnected, so
                    // connecting a headset never pauses playback.
                    if (isBluetoothDisconnected() && mediaPlayer.isPlaying()) {
                        pauseVideo();
                    }
                    break;
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    //播放影片时拔出耳机暂停视频的播放
                    LogUtil.log(TAG, "ACTION_AUDIO_BECOMING_NOISY mediaPlayer pause. ");
                    if (mediaPlayer.isPlaying()) {
                        pauseVideo();
                    }
                    break;
            }
        }
    }

    /**
     * Full-screen, non-cancelable dialog built once in initFilmQuestionDialog and refilled by each
     * showQuestion; onResume will not resume playback while it is showing.
     */
    private Dialog filmQuestionDialog;
    /**
     * Read by the delayed page turn in scrollToPage; each path that finds it true clears it and
     * calls skipPauseCountdown, which also clears it.
     */
    private boolean pendingPause = false;
    private TextView questionText;
    private TextView optionAText;
    private TextView optionBText;
    private TextView optionCText;
    private View actionButton;

    /**
     * Mirrors the proxy's cached percentage onto the seek bar's secondary progress, in the same
     * millisecond units as the primary progress.
     */
    private CacheListener cacheListener = new CacheListener() {
        @Override
        public void onCacheAvailable(File cachedFile, String url, int percentsAvailable) {
            if (seekBar == null || mediaPlayer == null) return;
            // Multiplying before dividing keeps integer precision. Example: max 120000 ms and 25
            // percent cached give 25 * 120000 / 100 = 30000.
            seekBar.setSecondaryProgress(percentsAvailable * seekBar.getMax() / 100);
        }
    };
    private ArrayList<Srt> srtEnglishList;//英文字幕
    private ArrayList<Srt> srtBothList;//中英文字幕
    /**
     * Set to the bilingual list when that track parses; the subtitle button switches it between
     * the two lists by reference, and updateSubtitle reads it on each tick.
     */
    private ArrayList<Srt> currentSrtList;//当前字幕
    private String title;
    /**
     * Created lazily on the first answer sound and released in onDestroy.
     */
    private SoundPool soundPool;
    /**
     * Maps a raw sound resource id to its loaded SoundPool sample id; 0, the default for a missing
     * key, means not loaded yet.
     */
    private SparseIntArray soundIds = new SparseIntArray();


    /**
     * Starts the activity and also returns the intent it used. The lessonStatus argument lands in
     * EXTRA_STEP_STATUS and stepType in EXTRA_STEP_INDEX.
     */
    static Intent launch(Context context, String lessonTitle, int combosId, int lessonId, int stepId, int stepType, boolean startFullScreen, int lessonStatus) {
        LogUtil.log(TAG, "launch video play activity " + "lessonId:" + lessonId + ", " +
                "startFullScreen:" + startFullScreen + ", lessonStep:" + stepType);
        Intent intent = new Intent(context, BizVideoPlayActivity.class);

        intent.putExtra(EXTRA_START_FULL_SCREEN, startFullScreen);
        intent.putExtra(EXTRA_STEP_STATUS, lessonStatus);
        intent.putExtra(EXTRA_STEP_INDEX, stepType);
        intent.putExtra(EXTRA_LESSON_ID, lessonId);
        intent.putExtra(EXTRA_COMBOS_ID, combosId);
        intent.putExtra(EXTRA_STEP_ID, stepId);
        intent.putExtra(EXTRA_TITLE, lessonTitle);

        context.startActivity(intent);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first: setupViews, bindListeners and the full-screen calls below dereference
        // the views found here, and the question views come from initFilmQuestionDialog.
        findViews();
        initFilmQuestionDialog();

        title = getIntent().getStringExtra(EXTRA_TITLE);
        startFullScreen = getIntent().getBooleanExtra(EXTRA_START_FULL_SCREEN, false);
        stepType = getIntent().getIntExtra(EXTRA_STEP_INDEX, 0);
        stepStatus = getIntent().getIntExtra(EXTRA_STEP_STATUS, 1);
        lessonId = getIntent().getIntExtra(EXTRA_LESSON_ID, 0);
        stepId = getIntent().getIntExtra(EXTRA_STEP_ID, 0);
        combosId = getIntent().getIntExtra(EXTRA_COMBOS_ID, 0);
        // Only a status of 1, which is also the default, sends a status-2 report on opening; any
        // other launch status skips it.
        if (stepStatus == 1) {
            ReportToServerManager.getInstance().reportStepDetail(combosId, lessonId, stepId, 2);
        }
        // Any exception from the proxy manager leaves proxyCache null, and the video is then
        // played from its own URL.
        try {
            proxyCache = VideoHttpProxyServerManager.getInstance().getProxy();
        } catch (Exception e) {
            //ignored for error
        }
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created here but only acquired in resumePlayback, so merely opening the screen does not
        // keep it on.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, WAKE_LOCK_TAG);
        // setupViews reads startFullScreen and title, so it has to follow the extra reads above.
        setupViews();
        bindListeners();

        // Asynchronous: the record arrives later in the handler, so any startPlayer call before
        // then returns at once.
        loadVideoData(lessonId);
        pauseView.setVisibility(View.VISIBLE);

        // Step type 10 starts in portrait with the subtitle and full-screen buttons shown; every
        // other type is forced into landscape full screen with both buttons hidden.
        if (stepType == 10) {
            exitFullScreen();
            subtitleButton.setVisibility(View.VISIBLE);
            fullButton.setVisibility(View.VISIBLE);
        } else {
            subtitleButton.setVisibility(View.GONE);
            fullButton.setVisibility(View.GONE);
            enterFullScreen();
        }

        // Step type 1 not yet at status 3 asks for confirmation before playing; the empty neutral
        // text hides the finishing button. Setting playRequested lets handleVideo start playback
        // if the data is still loading, while startPlayer covers the case where it has arrived.
        if (stepType == 1 && stepStatus != 3) {
            showContinueDialog(null, getString(R.string.biz_dialog_first_play_film_content_cn),
                    getString(R.string.biz_dialog_first_play_film_content_en), getString(R.string.biz_dialog_continue),
                    "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playRequested = true;
                            pauseView.setVisibility(View.GONE);
                            startPlayer();
                            // Level 1 on the play button drawable means playing; onClick, onPause,
                            // onResume and the hide timer read it back.
                            playButton.getDrawable().setLevel(1);
                            hideControls();
                        }
                    });
        }
        registerReceiver(headsetReceiver, headsetReceiver.intentFilter);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_biz_vedio_play;
    }

    /**
     * 缓存字幕文件
     */
    private void cacheSubtitles(final BizVideo.Data data) {
        if (data == null) {
            return;
        }
        File dir = CacheManager.getVideoCacheDir();
        if (dir == null) {
            return;
        }
        //英文字幕
        if (!TextUtils.isEmpty(data.srtEnglish)) {
            String md5 = CacheManager.md5(data.srtEnglish);
            File file = new File(dir, md5);
            loadSubtitleFile(data.srtEnglish, file, false);
        }
        //中英文字幕
        if (!TextUtils.isEmpty(data.srtBoth)) {
            String md5 = CacheManager.md5(data.srtBoth);
            File file = new File(dir, md5);
            loadSubtitleFile(data.srtBoth, file, true);
        }

    }

    /**
     * 加载字幕
     *
     * @param srtUrl 字幕源地址
     * @param file     本地字幕文件保存位置，存在则直接读取
     * @param isBothSrt true: 中英文字幕 | false: 英文字幕
     */
    private void loadSubtitleFile(String srtUrl, File file, boolean isBothSrt) {
        if (file.exists()) {
            parseSubtitles(file.getPath(), isBothSrt);
        } else {
            try {
                if (file.createNewFile()) {//存在就不再去下载了
                    downloadSubtitles(srtUrl, file, isBothSrt);
                }
            } catch (IOException e) {}
        }
    }

    /**
     * 在后台进行下载字幕
     *
     * @param url 字幕源地址
     * @param file 本地保存地址
     * @param isBothSrt true: 中英文字幕 | false: 英文字幕
     */
    private void downloadSubtitles(final String url, final File file, final boolean isBothSrt) {
        new AsyncTask<File, Void, String>() {
            @Override
            protected String doInBackground(File... params) {
                return CacheManager.downloadToFile(url, file);
            }

            @Override
            protected void onPostExecute(String resultPath) {
                if (resultPath != null) {
                    parseSubtitles(resultPath, isBothSrt);
                }
            }
        }.execute();
    }

    /**
     * 解析字幕文件
     *
     * @param resultPath 解析的字幕文件地址
     * @param isBothSrt true: 中英文字幕 | false: 英文字幕
     */
    private void parseSubtitles(String resultPath, boolean isBothSrt) {
        if (isBothSrt) {
            srtBothList = SrtParser.parseSrt(resultPath, "UTF-8");
            currentSrtList = srtBothList;
        } else {
            srtEnglishList = SrtParser.parseSrt(resultPath, "UTF-8");
        }
    }

    /**
     * Builds a centred custom dialog; an empty title, cn, en or neutralText hides that view. The
     * neutral button always finishes the activity, while the positive button dismisses first and
     * then runs onPositive if one is given.
     */
    private void showContinueDialog(String title, String cn, String en, String positiveText,
                                    String neutralText, final View.OnClickListener onPositive) {
        final Dialog dialog = new Dialog(this);
        WindowManager windowManager = getWindowManager();
        Window win = dialog.getWindow();
        // requestFeature has to be called before setContentView, or the window rejects it.
        win.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_layout_biz_continue);
        TextView titleText = (TextView) dialog.findViewById(R.id.tx_dialog_title);
        titleText.setText(title);
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        TextView cnText = (TextView) dialog.findViewById(R.id.tx_dialog_content_cn);
        cnText.setText(cn);
        cnText.setVisibility(TextUtils.isEmpty(cn) ? View.GONE : View.VISIBLE);
        TextView enText = (TextView) dialog.findViewById(R.id.tx_dialog_content_en);
        enText.setText(en);
        enText.setVisibility(TextUtils.isEmpty(en) ? View.GONE : View.VISIBLE);

        TextView nextTime = (TextView) dialog.findViewById(R.id.tv_next_time);
        View divider = dialog.findViewById(R.id.divider);
        nextTime.setText(neutralText);
        if (TextUtils.isEmpty(neutralText)) {
            divider.setVisibility(View.GONE);
            nextTime.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
            nextTime.setVisibility(View.VISIBLE);
        }
        nextTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView continueTime = (TextView) dialog.findViewById(R.id.tv_continue);
        continueTime.setText(positiveText);
        continueTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onPositive != null) {
                    onPositive.onClick(v);
                }
            }
        });
        win.setGravity(Gravity.CENTER);

        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = win.getAttributes();
        // 按屏幕尺寸比例设置对话框的宽高
        lp.height = (int) (display.getHeight() * 0.473);
        lp.width = (int) (display.getWidth() * 0.625);
        win.setBackgroundDrawableResource(R.drawable.bg_biz_dialog);
        win.setAttributes(lp);
        dialog.setCancelable(true);

        dialog.show();
    }

    private void setupViews() {
        // The seek bar gets a draggable thumb only when the screen did not start full screen,
        // matching the drag handler that seeks only in that mode.
        seekBar.setHasThumb(!startFullScreen);
        titleTextLandscape.setText(title);
        titleText.setText(title);

        seekBar.setProgressColor(getResources().getColor(R.color.biz_video_progress_bar_progress));
        seekBar.setThumbCircleColor(getResources().getColor(R.color.biz_video_progress_bar_thumb));
        // The animated values are not used, since the update listener does nothing; only the 3.6 s
        // duration and the end callback matter.
        pauseAnimator = ValueAnimator.ofInt(0, 101);
        pauseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // do nothing
            }
        });
        // ValueAnimator.cancel() also calls onAnimationEnd, so cancelling in skipPauseCountdown
        // runs this listener too. resumePlayback does nothing more when the player is already
        // playing.
        pauseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pauseView.setVisibility(View.GONE);
                pauseView.stopSweep();
                resumePlayback();
            }
        });
        pauseAnimator.setDuration(3600);

        tipsAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        // Keeps up to three pages alive on each side of the current one, and the negative 32 dp
        // margin lets neighbouring pages overlap into view.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin((int) DensityUtil.dpToPx(this, -32));
        // Scales pages vertically from 0.85 at one page away to 1.0 when centred; pages further
        // out keep their last scale. Example: position 0.5 gives 0.85 + 0.5 * 0.15 = 0.925.
        viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            private static final float MIN_SCALE = 0.85f;

            @Override
            public void transformPage(View page, float position) {
                if (position < -1) { // [-Infinity,-1)
                    // This page is way off-screen to the left.
                } else if (position <= 1) { // [-1,1]
                    page.setScaleY(MIN_SCALE + (1 - Math.abs(position)) * (1 - MIN_SCALE));
                } else { // (1,+Infinity]
                    // This page is way off-screen to the right.
                }
            }
        });
    }

    /**
     * An empty or null URL skips the load and leaves the cover image as it is.
     */
    private void loadImage(ImageView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, imageView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the video area toggles the controls; showing them also shows the landscape
            // bar in full screen and schedules the auto-hide.
            case R.id.fl_video:
            case R.id.tv_video:
            case R.id.root_view:
                if (controlBar.isShown()) {
                    hideControls();
                } else {
                    controlBar.setVisibility(View.VISIBLE);
                    if (isFullScreen()) {
                        landscapeTopBar.setVisibility(View.VISIBLE);
                    }
                    scheduleHideControls();
                }
                break;
            // The play button drawable level picks the action: level 0 goes through the network
            // check to resume, level 1 cancels any running countdown and pauses.
            case R.id.media_start_icon:
            case R.id.iv_play:
                playRequested = true;
                pauseView.setVisibility(View.GONE);

                if (pauseView.isShown()) {
                    skipPauseCountdown();
                }

                Log.d("onResumePlay", "mIvPlayPause level " + playButton.getDrawable().getLevel());
                if (playButton.getDrawable().getLevel() == 0) {
                    //resume play
                    onPlayClicked();
                } else {
                    //pause play
                    if (pauseAnimator.isRunning()) {
                        pauseAnimator.cancel();
                    }
                    pauseVideo();
                }
                break;
            // Does nothing before a player exists; the mute drawable level, 0 unmuted and 1 muted,
            // picks the direction of the toggle.
            case R.id.iv_mute:
                if (mediaPlayer != null) {
                    scheduleHideControls();
                    if (muteButton.getDrawable().getLevel() == 0) {
                        mute();
                    } else {
                        unmute();
                    }
                }
                break;
            case R.id.iv_close:
            case R.id.iv_close_landspace:
                // For step type 10 in full screen, close returns to portrait instead of finishing,
                // the same rule onBackPressed follows.
                if (stepType == 10 && isFullScreen()) {
                    exitFullScreen();
                } else {
                    finish();
                }
                break;
            // When paused at level 0, the pause overlay is hidden across the switch; leaving full
            // screen also hides the landscape bar.
            case R.id.iv_full:
                if (isFullScreen()) {
                    landscapeTopBar.setVisibility(View.GONE);
                    if (playButton.getDrawable().getLevel() == 0) {
                        pauseView.setVisibility(View.GONE);
                    }
                    exitFullScreen();
                } else {
                    if (playButton.getDrawable().getLevel() == 0) {
                        pauseView.setVisibility(View.GONE);
                    }
                    enterFullScreen();
                    fullButton.getDrawable().setLevel(1);
                }

                break;
            // Lists are compared by reference: while neither track has loaded both are null and
            // the first branch runs. The control bar hides 500 ms after the switch.
            case R.id.btn_subtitle:
                if (currentSrtList == srtBothList) {
                    currentSrtList = srtEnglishList;
                    //switch to eng
                    subtitleButton.setImageResource(R.drawable.pre_video_subtitle_en);
                } else {
                    currentSrtList = srtBothList;
                    //switch to cn
                    subtitleButton.setImageResource(R.drawable.pre_video_subtitle_all);
                }

                subtitleButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        controlBar.setVisibility(View.GONE);
                    }
                },500);
                break;
        }
    }

    /**
     * Wires the click listener and the seek bar handler; seeking on release happens only when not
     * started full screen and the player is playing, so a drag while paused only moves the bar.
     */
    private void bindListeners() {
        videoTexture.setSurfaceTextureListener(this);
        closeLandscapeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        videoTexture.setOnClickListener(this);
        rootView.setOnClickListener(this);
        pauseView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        fullButton.setOnClickListener(this);
        subtitleButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekingByUser = true;
                if (startFullScreen) {
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekingByUser = false;
                if (!startFullScreen) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.seekTo(BizVideoPlayActivity.this.seekBar.getProgress());
                        // After the seek, the tip pager jumps without animation to the page for
                        // the new position.
                        jumpToTip(seekBar.getProgress(), false);
                    }
                }
            }
        });
    }

    private void findViews() {
        rootView = findViewById(R.id.root_view);
        portraitTopBar = findViewById(R.id.rel_top_portrait);
        closeButton = findViewById(R.id.iv_close);
        titleText = (TextView) findViewById(R.id.tvtitle);
        landscapeTopBar = findViewById(R.id.rel_top_landspace);
        closeLandscapeButton = findViewById(R.id.iv_close_landspace);
        titleTextLandscape = (TextView) findViewById(R.id.tvtitle_landspace);

        videoFrame = findViewById(R.id.fl_video);
        coverImage = (ImageView) findViewById(R.id.iv_shot);
        videoTexture = (TextureView) findViewById(R.id.tv_video);
        loadingWheel = (ProgressWheel) findViewById(R.id.progress_bar);
        pauseView = (VideoPauseView) findViewById(R.id.media_start_icon);

        controlBar = findViewById(R.id.v_control);

        playButton = (ImageView) findViewById(R.id.iv_play);
        muteButton = (ImageView) findViewById(R.id.iv_mute);
        fullButton = (ImageView) findViewById(R.id.iv_full);
        subtitleButton = (ImageView) findViewById(R.id.btn_subtitle);
        seekBar = (PrepareSeekBar) findViewById(R.id.seek_bar);

        srtText = (TextView) findViewById(R.id.tv_srt);
        srtTextCn = (TextView) findViewById(R.id.tv_cn_srt);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

    }

    /**
     * Resumes only when onPause marked running playback and no question dialog is open; in every
     * other case it shows the paused state with the overlay.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mediaPlayer != null && pausedWhilePlaying && !filmQuestionDialog.isShowing()) {
            pausedWhilePlaying = false;
            if (isFullScreen()) portraitTopBar.setVisibility(View.GONE);
            resumePlayback();
        } else {
            playButton.getDrawable().setLevel(0);
            pauseView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                pausedWhilePlaying = true;
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                    Log.i("video_wakelock", "wake----------gone");
                }
                pauseVideo();

            } else if (pauseView.isShown()) {

                skipPauseCountdown();

                // close screen and close dialog
                pausedWhilePlaying = true;
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                    Log.i("video_wakelock", "wake----------gone");
                }
                pauseVideo();
            } else {
                if (playButton.getDrawable().getLevel() == 0 && wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                    Log.i("video_wakelock", "wake----------gone");
                }
            }
            controlBar.setVisibility(View.VISIBLE);
            if (!isFullScreen()) portraitTopBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // The player may already be gone after finish or surface destruction; releasePlayer does
        // nothing in that case.
        super.onDestroy();
        unregisterReceiver(headsetReceiver);
        releasePlayer();
        if (soundPool != null) {
            soundPool.release();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            Log.i("video_wakelock", "wake----------gone");
        }
    }

    @Override
    public void onBackPressed() {
        if (stepType == 10 && isFullScreen()) {
            exitFullScreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        releasePlayer();
        super.finish();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Only stores the surface; playback starts later from startPlayer, which needs this
        // surface.
        this.surface = new Surface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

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
     * Plays at once when there is no network at all or the connection is Wi-Fi; on any other
     * connection the user is warned with the download size first.
     */
    private void onPlayClicked() {
        if (!NetworkUtil.isNetworkConnected(MyApplication.getInstance()) || (NetworkUtil.isWifi(MyApplication.getInstance()))) {
            resumePlayback();
            scheduleHideControls();
        } else {
            warnIfNotWifi();
        }
    }

    /**
     * Opens a connection on a background thread only to read Content-Length from the original
     * video URL, formats it in MB with up to two decimals, and shows a continue/cancel dialog; any
     * exception gives a null message, and the dialog is still shown.
     */
    private void warnIfNotWifi() {
        loadingWheel.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String msg = null;
                try {
                    URL url = new URL(videoData.getVideoUrl());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    int contentLength = conn.getContentLength();
                    DecimalFormat df = new DecimalFormat(".##");
                    final String format = getString(R.string.tip_not_wifi);
                    // Example: 52428800 bytes / 1024 / 1024 = 50.0, which the ".##" pattern prints
                    // as 50.
                    msg = String.format(format, df.format(contentLength / (float) 1024 / (float) 1024));
                    conn.disconnect();
                } catch (Exception e) {
                    msg = null;
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                loadingWheel.setVisibility(View.GONE);

                MaterialDialog.Builder builder = new MaterialDialog.Builder
                        (BizVideoPlayActivity.this);

                builder.content(msg);
                builder.title(R.string.dialog_title_warn);
                builder.positiveText(R.string.watch_continue);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction
                            dialogAction) {
                        playButton.getDrawable().setLevel(1);
                        resumePlayback();
                    }
                });
                builder.positiveColorRes(R.color.biz_btn_ok_color);
                builder.negativeColorRes(R.color.biz_btn_ok_color);
                builder.negativeText(R.string.dialog_cancel);
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        pauseView.setVisibility(View.VISIBLE);
                    }
                });
                builder.show();
            }
        }.execute();
    }

    /**
     * Full-screen state is held only in the full button drawable level, which enterFullScreen and
     * exitFullScreen set.
     */
    private boolean isFullScreen() {
        return fullButton.getDrawable().getLevel() == 1;
    }

    /**
     * Switches to landscape and window full screen, lets the video frame fill its parent, sizes
     * the control bar and its three buttons to 40 dp, and enlarges the subtitle text.
     */
    private void enterFullScreen() {
        fullButton.getDrawable().setLevel(1);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
                .LayoutParams.FLAG_FULLSCREEN);
        portraitTopBar.setVisibility(View.GONE);
        landscapeTopBar.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams fLayoutParams = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        videoFrame.setLayoutParams(fLayoutParams);

        FrameLayout.LayoutParams controlParams = (FrameLayout.LayoutParams) controlBar
                .getLayoutParams();
        controlParams.height = (int) DensityUtil.dpToPx(this, 40);//全屏高度为40
        controlBar.setLayoutParams(controlParams);

        @SuppressWarnings("SuspiciousNameCombination")
        RelativeLayout.LayoutParams playParams = (RelativeLayout.LayoutParams) playButton
                .getLayoutParams();
        playParams.height = (int) DensityUtil.dpToPx(this, 40);
        playParams.width = (int) DensityUtil.dpToPx(this, 40);
        playButton.setLayoutParams(playParams);

        RelativeLayout.LayoutParams muteParams = (RelativeLayout.LayoutParams) muteButton
                .getLayoutParams();
        muteParams.height = (int) DensityUtil.dpToPx(this, 40);
        muteParams.width = (int) DensityUtil.dpToPx(this, 40);
        muteButton.setLayoutParams(muteParams);

        RelativeLayout.LayoutParams fullParams = (RelativeLayout.LayoutParams) fullButton
                .getLayoutParams();
        fullParams.height = (int) DensityUtil.dpToPx(this, 40);
        fullParams.width = (int) DensityUtil.dpToPx(this, 40);
        fullButton.setLayoutParams(fullParams);

        srtTextCn.setTextSize(15);
        srtText.setTextSize(21);
    }

    /**
     * Reverses enterFullScreen: portrait, a 203 dp tall video frame, 36 dp controls and smaller
     * subtitles. 300 ms later it syncs the tip pager to the progress, since goToTipPage turns
     * pages only outside full screen.
     */
    private void exitFullScreen() {
        fullButton.getDrawable().setLevel(0);
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        portraitTopBar.setVisibility(View.VISIBLE);
        landscapeTopBar.setVisibility(View.GONE);

        LinearLayout.LayoutParams fLayoutParams = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(this, 203));
        videoFrame.setLayoutParams(fLayoutParams);

        FrameLayout.LayoutParams controlParams = (FrameLayout.LayoutParams) controlBar
                .getLayoutParams();
        controlParams.height = (int) DensityUtil.dpToPx(this, 36);//竖屏高度为36
        controlBar.setLayoutParams(controlParams);

        @SuppressWarnings("SuspiciousNameCombination")
        RelativeLayout.LayoutParams playParams = (RelativeLayout.LayoutParams) playButton
                .getLayoutParams();
        playParams.height = (int) DensityUtil.dpToPx(this, 36);
        playParams.width = (int) DensityUtil.dpToPx(this, 36);
        playButton.setLayoutParams(playParams);

        RelativeLayout.LayoutParams muteParams = (RelativeLayout.LayoutParams) muteButton
                .getLayoutParams();
        muteParams.height = (int) DensityUtil.dpToPx(this, 36);
        muteParams.width = (int) DensityUtil.dpToPx(this, 36);
        muteButton.setLayoutParams(muteParams);

        RelativeLayout.LayoutParams fullParams = (RelativeLayout.LayoutParams) fullButton
                .getLayoutParams();
        fullParams.height = (int) DensityUtil.dpToPx(this, 36);
        fullParams.width = (int) DensityUtil.dpToPx(this, 36);
        fullButton.setLayoutParams(fullParams);

        srtTextCn.setTextSize(10);
        srtText.setTextSize(14);

        seekBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    jumpToTip(seekBar.getProgress(), false);
                }
            }
        }, 300);

    }

    /**
     * Everything is inside the null check, so repeat calls from finish, onDestroy or surface
     * destruction do nothing. Both timers are stopped so no tick or hide task touches the released
     * player.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            surface.release();
            surface = null;
            if (proxyCache != null && cacheListener != null && videoData != null && videoData
                    .getVideoUrl() != null) {
                proxyCache.unregisterCacheListener(cacheListener, videoData.getVideoUrl());
            }
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            if (hideControlsTimer != null) {
                hideControlsTimer.cancel();
                hideControlsTimer = null;
            }
        }
    }

    /**
     * Cancelling the running animator fires its end listener, which also hides the overlay and
     * resumes; the explicit resume here covers an animator that was not running.
     */
    private void skipPauseCountdown() {
        pendingPause = false;
        if (pauseAnimator.isRunning()) {
            pauseAnimator.cancel();
        }
        pauseView.setVisibility(View.GONE);
        pauseView.stopSweep();
        resumePlayback();
    }

    /**
     * Takes the wake lock, then either builds a new player, which starts itself once prepared, or
     * restarts a paused one along with the tick and auto-hide. The play button is set to playing
     * in every branch.
     */
    private void resumePlayback() {
        Log.d("onResumePlay", "continueVideo -- ");

        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
            Log.i("video_wakelock", "wake----------get");
        }

        if (mediaPlayer == null) {
            startPlayer();
        } else if (!mediaPlayer.isPlaying()) {
            pauseView.setVisibility(View.GONE);
            coverImage.setVisibility(View.GONE);
            mediaPlayer.start();
            startProgressTimer();
            scheduleHideControls();
        }
        playButton.getDrawable().setLevel(1);

    }

    /**
     * Ticks every 200 ms on the Timer's own thread, first 200 ms after the call. A tick stops the
     * timer once the player is gone, and skips itself if reading the position throws.
     */
    private void startProgressTimer() {
        progressTimer = new Timer();
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (mediaPlayer == null) {
                    if (progressTimer != null) {
                        progressTimer.cancel();
                    }
                    progressTimer = null;
                } else {
                    int currentPosition;
                    int duration;
                    try {
                        currentPosition = mediaPlayer.getCurrentPosition();
                        duration = mediaPlayer.getDuration();
                    } catch (Exception e) {
                        return;
                    }
                    // Example: duration 300000 ms at position 292500 leaves 7500 < 8000, so step
                    // types 5, 8 and 10 report; later ticks repeat the post, but reportFinished
                    // sends only once.
                    if ((stepType == 5 || stepType == 8 || stepType == 10)
                            && duration > 0
                            && duration - currentPosition < 8000) {
                        rootView.post(new Runnable() {
                            @Override
                            public void run() {
                                //播放完之前8秒就上报完成状态
                                reportFinished();
                            }
                        });
                    }
                    if (!seekingByUser) {
                        seekBar.setProgress(currentPosition);
                    }
                    // Question and tip checks run on every tick; each keeps its own index so the
                    // same item is not reopened on following ticks.
                    checkQuestionTimes(currentPosition);
                    checkTipTimestamps(currentPosition);
                    if (stepType == 10) {
                        //只有步骤类型为10时才更新字幕
                        updateSubtitle(currentPosition);
                    }
                }
            }
        }, 200, 200);
    }

    /**
     * Linear scan for the first cue whose start-inclusive, end-exclusive interval contains the
     * position; no match clears both lines.
     */
    private void updateSubtitle(int currentPosition) {
        if (currentSrtList == null || currentSrtList.isEmpty()) {
            return;
        }
        for (Srt srt : currentSrtList) {
            if (currentPosition >= srt.startTime && currentPosition < srt.endTime) {
                //匹配上当前时间轴
                showSubtitle(srt.content);
                return;
            }
        }
        showSubtitle("");
    }

    /**
     * Splits the cue at newlines: the first line goes to the English view, the second to the
     * Chinese view, and a one-line cue clears the Chinese view. When the English line is unchanged
     * it returns at once, skipping the other updates for that tick.
     */
    private void showSubtitle(final String content) {
        if (TextUtils.isEmpty(content)) {
            srtText.post(new Runnable() {
                @Override
                public void run() {
                    srtText.setText("");
                    srtTextCn.setText("");
                }
            });
        } else {
            final String[] contentStr = content.split("\n");
            if (contentStr.length > 0) {
                if (srtText.getText().equals(contentStr[0])) {
                    return;
                } else {
                    //显示英文
                    srtText.post(new Runnable() {
                        @Override
                        public void run() {
                            srtText.setText(contentStr[0]);
                        }
                    });
                }
            }
            if (contentStr.length > 1) {
                if (srtTextCn.getText().equals(contentStr[1])) {
                    return;
                } else {
                    //显示中文
                    srtTextCn.post(new Runnable() {
                        @Override
                        public void run() {
                            srtTextCn.setText(contentStr[1]);
                        }
                    });
                }
            } else {
                srtTextCn.post(new Runnable() {
                    @Override
                    public void run() {
                        srtTextCn.setText("");
                    }
                });
            }

            // Queued after the text updates above, so it sees the new text: it hides the second
            // line when empty and reapplies the text sizes for the current mode.
            srtTextCn.post(new Runnable() {
                @Override
                public void run() {
                    srtTextCn.setVisibility(TextUtils.isEmpty(srtTextCn.getText()) ? View.GONE :
                            View.VISIBLE);
                    if (isFullScreen()) {
                        srtTextCn.setTextSize(15);
                        srtText.setTextSize(21);
                    } else {
                        srtTextCn.setTextSize(10);
                        srtText.setTextSize(14);
                    }
                }
            });

        }
    }

    /**
     * The page is the number of timestamps at or before the position, with page 0 as the
     * introduction. Example: ascending timestamps 10000 and 30000 give page 1 at 15000 and page 2
     * at 40000.
     */
    private void jumpToTip(int currentPosition, boolean needSmoothScroll) {
        if (videoData == null || videoData.timestamps == null || videoData.timestamps.size()
                == 0)
            return;
        for (int i = 0; i < videoData.timestamps.size(); i++) {
            if (currentPosition < videoData.timestamps.get(i)) {
                goToTipPage(i, needSmoothScroll);
                return;
            }
        }
         /*播放到最后一个提示之后时 跳转到最后一页*/
        goToTipPage((videoData.timestamps.size()), needSmoothScroll);
    }

    /**
     * Step type 10 only. Scans from the last timestamp down for the highest one reached. Example:
     * timestamps 10000 and 30000, tipIndex 1, position 30100: i = 1 matches and equals tipIndex,
     * so page 2 turns smoothly and tipIndex becomes 2. Later ticks then find no change.
     */
    private void checkTipTimestamps(int currentPosition) {
        if (stepType == 10 && videoData != null && videoData.timestamps != null && !videoData.timestamps.isEmpty()) {
            for (int i = videoData.timestamps.size() - 1; i >= 0; i--) {
                if (currentPosition >= videoData.timestamps.get(i)) {
                    int p = i + 1;
                    if (i == tipIndex) {
                        goToTipPage(p, true);
                    }
                    tipIndex = p;
                    return;
                }
            }
            // Before the first timestamp, or after a seek back past it, the count resets to 0.
            tipIndex = 0;
        }
    }

    /**
     * check if should show a custom question now
     */
    private void checkQuestionTimes(int currentPosition) {
        if (startFullScreen && stepType == 1 && videoData != null) {
            List<BizQuestion> question = videoData.getQuestion();
            if (question == null || question.isEmpty()) return;
            for (int i = videoData.getQuestion().size() - 1; i >= 0; i--) {
                if (currentPosition >= question.get(i).getShowTime() && i == questionIndex) {
                    questionIndex = i + 1;
                    showQuestion(i);
                    return;
                }
            }
        }
    }

    /**
     * Does nothing in full screen. It is also reached from the timer thread, so view work goes
     * through runOnUiThread or postDelayed. A smooth turn past the intro pauses if the position is
     * under 210 ms past some tip timestamp, then scrolls after a delay.
     */
    private void goToTipPage(final int page, boolean isSmooth) {
        if (!isFullScreen()) {
            //如果不是全屏播放才去执行翻页动画
            if (page != 0 && isSmooth) {//页数不为零 且是播放时
                //先判断 当前是否刚越过某个提示打点 210ms 以内
                boolean isNeedFix = false;
                MediaPlayer player = mediaPlayer;
                if (player == null) return;
                int position = player.getCurrentPosition();
                // The loop runs over the tip count and reads the timestamp at the same index.
                for (int j = 0, tipSize = videoData.tips.size(); j < tipSize; j++) {
                    if (position > videoData.timestamps.get(j) && position - videoData.timestamps.get(j) < 210) {
                        //满足条件 暂停播放
                        isNeedFix = true;
                        break;
                    }
                }

                if (isNeedFix) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pauseVideo();
                        }
                    });
                }

                scrollToPage(page);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(page);
                    }
                });
            }
        }

    }

    /**
     * Turns the page after 500 ms and then plays a damped horizontal shake of 20, 0, 10, 0, 5, 0
     * pixels.
     */
    private void scrollToPage(final int page) {
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after the crossing. skipPauseCountdown cancels the countdown and
                // resumes playback, so a pending pause ends the wait instead of turning the page.
                if (pendingPause) {
                    pendingPause = false;
                    skipPauseCountdown();
                } else {
                    viewPager.setCurrentItem(page);
                    final com.nineoldandroids.animation.ObjectAnimator viewAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(viewPager,
                            "translationX", new float[]{20f, 0f, 10f, 0f, 5f, 0f});
                    viewAnim.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            // One second after the shake ends, if the pause overlay is still
                            // visible, the 3.6 s countdown and its sweep start; the countdown's
                            // end then resumes playback.
                            playButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (pauseView.isShown()) {
                                        pauseAnimator.start();
                                        pauseView.startSweep();
                                    }
                                }
                            }, 1000);
                        }
                    });
                    viewAnim.start();
                    if (pendingPause) {
                        pendingPause = false;
                        skipPauseCountdown();
                        viewAnim.cancel();
                    }
                }
            }
        }, 500);
    }

    /**
     * show a question
     */
    private void showQuestion(final int index) {
        final BizQuestion question = videoData.getQuestion().get(index);
        final int count = videoData.getQuestion().size();
        boolean isNeedFix = false;

        // The dialog opens only when the position lies 0 to 209 ms after some question's show
        // time. A natural crossing at the 200 ms tick rate lands inside that window. questionIndex
        // has already moved past this question, so when the window is missed (for example after a
        // seek), the question is not offered again.
        for (int i = 0; i < count; i++) {
            int currentPosition = 0;
            if (mediaPlayer == null) return;
            try {
                currentPosition = mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
            long diff = currentPosition - videoData.getQuestion().get(i).getShowTime();
            if (diff >= 0 && diff < 210) {
                //需要修复播放问题
                isNeedFix = true;
                break;
            }
        }

        if (isNeedFix && startFullScreen) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    pauseView.setVisibility(View.VISIBLE);//显示阴影
                    optionAText.setVisibility(View.GONE);
                    optionBText.setVisibility(View.GONE);
                    optionCText.setVisibility(View.GONE);
                    /*重置文本颜色*/
                    optionAText.setTextColor(Color.WHITE);
                    optionBText.setTextColor(Color.WHITE);
                    optionCText.setTextColor(Color.WHITE);
                    /*统一处理点击事件*/
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.tx_quz_option_a:
                                    optionAText.setText(optionAText.getText().toString());
                                    playAnswerSound(question.getAnswerIndex() == 1);
                                    if (question.getAnswerIndex() == 1) {
                                        // Only the last question's right answer reports completion
                                        // for step type 1, since the 8-second report covers other
                                        // step types only.
                                        if (index == count - 1) {
                                            reportFinished();
                                        }
                                        optionAText.setTextColor(getResources().getColor(R.color.biz_quz_option_right));
                                        questionText.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                resumePlayback();
                                                filmQuestionDialog.dismiss();
                                                pauseView.setVisibility(View.GONE);
                                            }
                                        }, 500);
                                    } else {
                                        String content = optionAText.getText().toString();
                                        optionAText.setText(content);
                                        optionAText.setTextColor(getResources().getColor(R.color.biz_quz_option_wrong));
                                    }
                                    break;
                                case R.id.tx_quz_option_b:
                                    optionBText.setText(optionBText.getText().toString());
                                    playAnswerSound(question.getAnswerIndex() == 2);

                                    if (question.getAnswerIndex() == 2) {
                                        if (index == count - 1) {
                                            reportFinished();
                                        }
                                        optionBText.setTextColor(getResources().getColor(R.color.biz_quz_option_right));
                                        questionText.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                resumePlayback();
                                                filmQuestionDialog.dismiss();
                                                pauseView.setVisibility(View.GONE);
                                            }
                                        }, 500);
                                    } else {
                                        optionBText.setTextColor(getResources().getColor(R.color.biz_quz_option_wrong));
                                    }
                                    break;
                                case R.id.tx_quz_option_c:
                                    playAnswerSound(question.getAnswerIndex() == 3);
                                    optionCText.setText(optionCText.getText().toString());
                                    if (question.getAnswerIndex() == 3) {
                                        if (index == count - 1) {
                                            reportFinished();
                                        }
                                        optionCText.setTextColor(getResources().getColor(R.color.biz_quz_option_right));
                                        questionText.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                resumePlayback();
                                                filmQuestionDialog.dismiss();
                                                pauseView.setVisibility(View.GONE);
                                            }
                                        }, 500);
                                    } else {
                                        optionCText.setTextColor(getResources().getColor(R.color.biz_quz_option_wrong));
                                    }
                                    break;
                                // Go-back steps questionIndex back so this question fires again
                                // when its time is crossed. savedPosition lets a freshly built
                                // player start at the go-back time, while an existing paused
                                // player is restarted and then seeked there.
                                case R.id.iv_action:
                                    questionIndex--;
                                    savedPosition = (int) question.getGoBackTime();
                                    resumePlayback();
                                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                        // 只有播放中才会触发跳转
                                        mediaPlayer.seekTo((int) question.getGoBackTime());
                                        LogUtil.log("BizVideoPlayActivity.fixResumeIssue", " go back time is : " +  (int) question.getGoBackTime());
                                    }
                                    filmQuestionDialog.dismiss();
                                    pauseView.setVisibility(View.GONE);
                                    LogUtil.log("BizVideoPlayActivity.fixResumeIssue", " mMediaPlayer.isPlaying() : " + mediaPlayer.isPlaying());
                                    break;
                            }
                        }
                    };

                    optionAText.setOnClickListener(onClickListener);
                    optionBText.setOnClickListener(onClickListener);
                    optionCText.setOnClickListener(onClickListener);
                    actionButton.setOnClickListener(onClickListener);
                    /*绑定题目和选项数据*/
                    questionText.setText(question.getQuestion());

                    // A and B are shown only with at least two options and C only with a third;
                    // with fewer than two, all three stay hidden from the reset above.
                    if (question.getOptions() != null && question.getOptions().size() > 1) {
                        optionAText.setText(buildOptionLabel("A. ", question.getOptions().get(0)));
                        optionAText.setVisibility(View.VISIBLE);
                        optionBText.setText(buildOptionLabel("B. ", question.getOptions().get(1)));
                        optionBText.setVisibility(View.VISIBLE);
                        if (question.getOptions().size() > 2) {
                            optionCText.setText(buildOptionLabel("C. ", question.getOptions().get(2)));
                            optionCText.setVisibility(View.VISIBLE);
                        } else {
                            optionCText.setVisibility(View.GONE);
                        }
                    }
                    // Pausing before showing also puts up the pause overlay and sets the play
                    // button to paused.
                    pauseVideo();
                    if (filmQuestionDialog != null) {
                        filmQuestionDialog.show();
                    }
                }
            });
        }

    }

    /**
     * The first use of each sound loads it and plays from the load-complete callback; later uses
     * play the cached sample id at once.
     */
    private void playAnswerSound(boolean isRight) {
        if (soundPool == null) {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //返回当前AudioManager对象的音量值
        final float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        final int soundResId = isRight ? R.raw.right : R.raw.wrong;
        int soundId = soundIds.get(soundResId);
        if (soundId != 0) {
            soundPool.play(soundId, volume, volume, 0, 0, 1);
        } else {
            soundId = soundPool.load(this, soundResId, 1);
            soundPool.setOnLoadCompleteListener((pool, sampleId, status) ->
                    onSoundLoaded(soundResId, volume, pool, sampleId, status));
        }
    }

    /**
     * Caches the sample id only when status is 0, meaning success, then posts the play to the main
     * looper.
     */
    final void onSoundLoaded(
            int soundResId, final float volume, SoundPool soundPool, final int soundId, int status) {
        if (status == 0) {
            soundIds.put(soundResId, soundId);
        }
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                BizVideoPlayActivity.this.soundPool.play(soundId, volume, volume, 0, 0, 1);
            }
        });
    }


    /**
     * Called once from onCreate; the question and option views it finds are reused by every
     * showQuestion. Because it is not cancelable, only an answer or the action button closes it.
     */
    private void initFilmQuestionDialog() {
        filmQuestionDialog = new Dialog(this, R.style.fullScreen);
        filmQuestionDialog.setCancelable(false);
        Window dialogWindow = filmQuestionDialog.getWindow();
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        View layout = getLayoutInflater().inflate(R.layout.layout_biz_film_qustions, null);
        actionButton = layout.findViewById(R.id.iv_action);
        questionText = (TextView) layout.findViewById(R.id.tx_question);
        optionAText = (TextView) layout.findViewById(R.id.tx_quz_option_a);
        optionBText = (TextView) layout.findViewById(R.id.tx_quz_option_b);
        optionCText = (TextView) layout.findViewById(R.id.tx_quz_option_c);

        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        filmQuestionDialog.setContentView(layout);
    }

    /**
     * Colours the prefix with the label colour. Example: "A. " with "apple" gives "A. apple" with
     * characters 0 to 3 coloured. An empty or null prefix leaves the text uncoloured, and a null
     * option becomes the text "null" through string concatenation.
     */
    private Spannable buildOptionLabel(String optionPrefix, String optionText) {
        String prefix = optionPrefix;
        if (TextUtils.isEmpty(prefix)) {
            prefix = "";
        }
        String str = prefix + optionText;
        Spannable spannable = new SpannableString(str);
        if (!TextUtils.isEmpty(prefix)) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources()
                    .getColor(R.color.biz_quz_option_normal_label));
            int fromIndex = str.indexOf(prefix);
            spannable.setSpan(foregroundColorSpan,
                    fromIndex,
                    fromIndex + prefix.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * The task runs on the Timer thread after 3600 ms and hides only if the play button still
     * shows playing; hideControls posts the view changes to the UI thread.
     */
    private void scheduleHideControls() {
        if (hideControlsTimer != null) {
            hideControlsTimer.cancel();
            hideControlsTimer = null;
        }
        hideControlsTimer = new Timer();

        hideControlsTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                if (playButton.getDrawable().getLevel() != 0) {
                    hideControls();
                }

            }
        }, 3600);
    }

    /**
     * Posts to the control bar so timer threads can call it; it hides the landscape bar and the
     * control bar together.
     */
    private void hideControls() {
        controlBar.post(new Runnable() {
            @Override
            public void run() {
                landscapeTopBar.setVisibility(View.GONE);
                controlBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns at once without data or URL, or when a player is already playing. Otherwise it
     * builds a player on the current surface, using the proxy URL when the proxy exists, wires
     * listeners and prepares asynchronously. Setup exceptions are only logged.
     */
    private void startPlayer() {
        if (videoData == null || TextUtils.isEmpty(videoData.getVideoUrl())) return;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return;
        }
        coverImage.setVisibility(View.GONE);
        loadingWheel.setVisibility(View.VISIBLE);
        scheduleHideControls();

        String videoUrl = videoData.getVideoUrl();
        if (proxyCache != null) {
            videoUrl = proxyCache.getProxyUrl(videoData.getVideoUrl());
            proxyCache.registerCacheListener(cacheListener, videoData.getVideoUrl());
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(videoUrl);
            mediaPlayer.setSurface(surface);

            // listeners
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Releases the player, picks a message for the non-progressive-playback error
                    // or any other, and offers a dialog whose positive button finishes; returning
                    // true keeps MediaPlayer from also calling the completion listener.
                    LogUtil.log(TAG, "onError: " + "what:" + what + ", extra:" + extra);
                    releasePlayer();
                    String errorTip;
                    if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                        errorTip = getString(R.string.video_canot_play_on_this);
                    } else {
                        errorTip = getString(R.string.video_canot_play);
                    }
                    DialogUtil.showCancelableDialog(BizVideoPlayActivity.this, errorTip,
                            getString(R.string.biz_flim_model_watch_next), new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    finish();
                                }
                            }, false);
                    return true;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (progressTimer != null) {
                        progressTimer.cancel();
                        progressTimer = null;
                    }
                    if (startFullScreen) {
                        startFullScreen = false;
                        showContinueDialog(null,
                                getString(R.string.biz_dialog_play_film_done_content_cn),
                                getString(R.string.biz_dialog_play_film_done_content_en),
                                getString(R.string.biz_dialog_replay),
                                getString(R.string.biz_flim_model_watch_next),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        resumePlayback();
                                    }
                                });
                    }
                    if (stepType == 5
                            || stepType == 8) {
                        // 完成状态已在剩余8秒时回报
                        showContinueDialog(
                                getString(R.string.biz_dialog_video_finished_title),
                                null,
                                getString(R.string.biz_dialog_video_finished),
                                getString(R.string.biz_dialog_replay),
                                getString(R.string.biz_flim_model_watch_next),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        resumePlayback();
                                    }
                                });

                    }
                    /*1.显示阴影 控制栏 和起始图片  */
                    coverImage.setVisibility(View.VISIBLE);
                    pauseView.setVisibility(View.VISIBLE);
                    controlBar.setVisibility(View.VISIBLE);
                    seekBar.setHasThumb(!startFullScreen);
                    playButton.getDrawable().setLevel(0);//切换成播放键
                    mediaPlayer.seekTo(0);//重置到初始位置
                    seekBar.setProgress(0);
                }
            });
            mediaPlayer.setOnPreparedListener(
                    new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            /*重新确定宽高*/
                            float videoWidth = mp.getVideoWidth();
                            float videoHeight = mp.getVideoHeight();
                            // Full screen keeps the video aspect by giving the texture margins.
                            // Example: 1280x720 in a 2000x1080 frame: 1.78 < 1.85, so the width is
                            // 1280 / 720 * 1080 = 1920 and each side margin is (2000 - 1920) / 2 =
                            // 40.
                            if (videoHeight != 0 && videoWidth != 0) {
                                if (isFullScreen()) {//全屏状态
                                    float viewWidth = videoFrame.getWidth();
                                    float viewHeight = videoFrame.getHeight();

                                    LogUtil.log(TAG, "onPrepared videoSize " + videoWidth + "/" + videoHeight +
                                            "  viewSize " + viewWidth + " / " + viewHeight);
                                    float videoScale = videoWidth / videoHeight;
                                    float viewScale = viewWidth / viewHeight;

                                    LogUtil.log(TAG, "onPrepared videoScale: viewScale " + videoScale +
                                            " : " + viewScale);
                                    /*宽度填充,高度 不足上下切黑边*/
                                    if (videoScale >= viewScale) {
                                        float resultH = videoHeight / videoWidth * viewWidth;
                                        float padding = (viewHeight - resultH) / 2f;
                                        LogUtil.log(TAG, "onPrepared video w/h > view w/h  resultH " + resultH +
                                                " padding: " + padding);
                                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                                                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout
                                                        .LayoutParams.MATCH_PARENT);
                                        layoutParams.topMargin = Float.valueOf(padding).intValue();
                                        layoutParams.bottomMargin = Float.valueOf(padding).intValue();
                                        layoutParams.leftMargin = 0;
                                        layoutParams.rightMargin = 0;
                                        videoTexture.setLayoutParams(layoutParams);

                                    } else {//高度填充 宽度不足左右切黑边
                                        float resultW = videoWidth / videoHeight * viewHeight;
                                        float padding = (viewWidth - resultW) / 2;
                                        LogUtil.log(TAG, "onPrepared video w/h < view w/h   resultW " +
                                                resultW + "padding: " + padding);
                                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                                                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout
                                                        .LayoutParams.MATCH_PARENT);
                                        layoutParams.leftMargin = Float.valueOf(padding).intValue();
                                        layoutParams.rightMargin = Float.valueOf(padding).intValue();
                                        videoTexture.setLayoutParams(layoutParams);
                                    }
                                } else {//竖屏状态
                                    // Portrait sets the frame height from the width. Example:
                                    // 1280x720 in a 1080-wide frame gives 0.5625 * 1080 = 607.
                                    float videoScale = videoHeight / videoWidth;
                                    int resultH = Float.valueOf(videoScale * videoFrame.getWidth()).intValue();
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                                            (LinearLayout.LayoutParams.MATCH_PARENT,
                                                    resultH);
                                    videoFrame.setLayoutParams(layoutParams);
                                }

                            }

                            LogUtil.log("BizVideoPlayActivity.fixResumeIssue", " currentPosition  =  " + savedPosition);
                            // The max is the duration in ms, so the seek bar's progress shares
                            // units with seekTo, the tip timestamps and the question times.
                            seekBar.setMax(mediaPlayer.getDuration());
                            seekBar.setVisibility(View.VISIBLE);
                            // Starts and then seeks to savedPosition, which is 0 on a first start
                            // and the saved point after surface loss or a go-back.
                            mp.start();
                            mp.seekTo(savedPosition);
                            startProgressTimer();
                            loadingWheel.setVisibility(View.GONE);
                        }
                    });
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {

                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                }
            });

            // Drives the loading wheel from rendering-start and buffering events; any other info
            // code is reported as unhandled.
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    boolean handled = true;
                    LogUtil.log(TAG, "onInfo: what:" + what + ", extra:" + extra);
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            loadingWheel.setVisibility(View.GONE);
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            loadingWheel.setVisibility(View.VISIBLE);
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            loadingWheel.setVisibility(View.GONE);
                            break;
                        default:
                            handled = false;
                            break;
                    }
                    return handled;
                }
            });
            // Returns at once; playback begins only in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            AppLog.debug(e.getMessage());
        } catch (SecurityException e) {
            AppLog.debug(e.getMessage());
        } catch (IOException e) {
            AppLog.debug(e.getMessage());
        } catch (IllegalStateException e) {
            AppLog.debug(e.getMessage());
        }
    }

    /**
     * if not reported before, report now
     */
    private void reportFinished() {
        if (stepStatus != 3) {
            stepStatus = 3;
            ReportToServerManager.getInstance().reportStepDetail(combosId, lessonId, stepId, 3);
        }
    }

    /**
     * Always cancels the pending auto-hide so controls stay up, and sets the play button to
     * paused; the player is paused and the tick stopped only when it was playing.
     */
    private void pauseVideo() {
        if (hideControlsTimer != null) {
            hideControlsTimer.cancel();
            hideControlsTimer = null;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // video is playing
            if (!pauseView.isShown()) {
                pauseView.setVisibility(View.VISIBLE);
            }
            mediaPlayer.pause();
            progressTimer.cancel();
            progressTimer = null;
        }
        playButton.getDrawable().setLevel(0);
    }

    /**
     * Volume 0 silences both channels, and unmute sets them back to 1, full volume relative to the
     * stream; both need an existing player.
     */
    private void mute() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0, 0);
            muteButton.getDrawable().setLevel(1);
        }
    }

    private void unmute() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1, 1);
            muteButton.getDrawable().setLevel(0);
        }
    }


    /**
     * True when the device has neither a permanent menu key nor a hardware back key, which the
     * caller treats as a sign of an on-screen navigation bar.
     */
    @SuppressLint("NewApi")
    public static boolean hasNoNavigationKeys(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !(hasMenuKey || hasBackKey);
    }

    /**
     * Reads the platform dimension navigation_bar_height in pixels; it returns 0 when hardware
     * keys exist.
     */
    private int getNavigationBarHeight() {
        int height = 0;
        if (hasNoNavigationKeys(this)) {
            Resources resources = getResources();
            int resourseId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            height = resources.getDimensionPixelSize(resourseId);
            Log.v("dbw", "Navi height:" + height);
        }
        return height;
    }

    /**
     * Picks the endpoint by step type: 1, then 5 or 8, then 10. Any other step type sends no
     * request, so videoData stays null and nothing can play.
     */
    private void loadVideoData(int lessonId) {
        AsyncHttpClientUtil.ResponseHandler handler = new AsyncHttpClientUtil.ResponseHandler() {


            @Override
            public void onSuccess(BaseEntity data) {
                handleVideo((BizVideo) data);
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingWheel.setVisibility(View.VISIBLE);
            }

            // Hides the loading wheel and shows the pause overlay unless a play was already
            // requested.
            @Override
            public void onFinish() {
                super.onFinish();
                loadingWheel.setVisibility(View.GONE);
                pauseView.setVisibility(playRequested ? View.GONE : View.VISIBLE);
            }

            // Caches subtitles, loads the cover and builds the pager: page 1 is the introduction,
            // then one page per non-null tip, each labelled with its position out of the tip count
            // plus one. Example: 3 tips give 1/4, 2/4, 3/4, 4/4.
            public void handleVideo(BizVideo data) {
                if (data != null) {
                    videoData = data.getData();

                    if (videoData != null) { //不为空
                        //缓存字幕 在视频播放前缓存
                        cacheSubtitles(videoData);
                        loadImage(coverImage, videoData.getImageUrl());
                        //绘制Tips页面

                        if (videoData != null && videoData.tips != null) {
                            // Reads timestamps at the same index as tips, so timestamps needs at
                            // least as many entries as tips; a null tip adds no page and leaves
                            // its slot 0 for the seek bar marks.
                            int[] timestamps = new int[videoData.tips.size()];
                            String progressText = "1/" + (videoData.tips.size() + 1);
                            tipsAdapter.addFragment(BizFilmTipsFragment.newInstance("介绍", "Introduction",
                                    videoData.introCn + "|" + videoData.introEn, progressText));
                            for (int i = 0; i < videoData.tips.size(); i++) {
                                String tip = videoData.tips.get(i);
                                if (tip != null) {
                                    timestamps[i] = videoData.timestamps.get(i);
                                    progressText = (i + 2) + "/" + (videoData.tips.size() + 1);
                                    BizFilmTipsFragment fragment = BizFilmTipsFragment.newInstance("知识点", "Tip", tip, progressText);
                                    tipsAdapter.addFragment(fragment);
                                }
                            }
                            tipsAdapter.notifyDataSetChanged();
                            viewPager.setAdapter(tipsAdapter);
                            seekBar.setData(timestamps);
                        }

                        // A play tapped in the first-play dialog before the data arrived is
                        // carried out here, and the flag is then cleared.
                        if (playRequested) {
                            startPlayer();
                            playRequested = false;
                        }
                    }
                }
            }

            @Override
            public void onFailed(BaseEntity data) {
                super.onFailed(data);
            }
        };

        if (stepType == 1) {
            ApiClient.getInstance().loadVideoInfo(this, lessonId, handler);
        } else if (stepType == 5
                || stepType == 8) {
            ApiClient.getInstance().loadReviewVideo(this, lessonId, handler);
        } else if (stepType == 10) {
            ApiClient.getInstance().loadTopicVideo(this, lessonId, handler);
        }
    }
}
