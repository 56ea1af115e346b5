/*
 * Runs a role-play dialogue lesson: one shared player plays the dialogue audio, and each line
 * spoken by the chosen role is either recorded from the learner (dubbing mode) or replayed from
 * the learner's earlier recording in a per-dialogue folder (listen-only mode). A 100 ms timer
 * compares the player position with the next line's start time and hands control to the UI thread.
 * The UI thread advances currentIndex, scrolls the transcript list and starts the next listen or
 * record step; a recording ends from the stop button or the chronometer limit. Pausing, from the
 * button, onStop or a headset broadcast, stops the current step and shows a popup that either
 * resumes it or posts a PartEvent and closes. Running past the last line or reaching the end of
 * the dialogue audio also posts a PartEvent and closes.
 */
package com.tordezo.business.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordezo.audio.CacheManager;
import com.tordezo.business.adapter.RolePlayAdapter;
import com.tordezo.business.audio.ProxyAudioPlayer;
import com.tordezo.business.entity.RolePlayDataUIEntity;
import com.tordezo.http.entity.biz.BizRolePlayDataEntity;
import com.tordezo.model.PartEvent;
import com.tordezo.tool.R;
import com.tordezo.util.AudioRecorder;
import com.tordezo.util.DimenUtil;
import com.tordezo.util.LocalAudioPlayerUtil;
import com.tordezo.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;

public class BizRolePlayActivity extends BizBaseLessonActivity implements View.OnClickListener {
    public static final String TAG = "BizRolePlayActivity";
    public static final String EXTRA_CHOOSE_ROLE = "chooseRole";
    public static final String EXTRA_FIRST_DO_FLAG = "firstDoFlag";
    public static final String EXTRA_DO_REDO = "doRedo";
    public static final String EXTRA_DO_LISTEN = "doListen";
    public static final String EXTRA_IS_LEFT = "isLeft";
    public static final String EXTRA_TOP_AND_BOTTOM_FLAG = "topAndBottomFlag";
    public static final String EXTRA_ROLE_PLAY_NAME = "rolePlayName";
    public static final int PROGRESS_LISTEN = 0;
    public static final int PROGRESS_RECORD = 1;
    public static final int FLAG_FIRST_TO_LISTEN = 1;
    public static final int FLAG_NOT_FIRST = 0;
    public static final int FLAG_FIRST_TO_RECORD = 1;
    public static final int MODE_PLAY_ONLY = 0;
    public static final int MODE_LISTEN_ONLY = 0;
    public static final int MODE_RECORD_ONLY = 1;
    public static final int POST_DELAY_MS = 500;
    public static final String EXTRA_UNIT_ID = "extra_data_unit_id";
    public static final String EXTRA_LESSON_ID = "extra_data_lesson_id";
    public static final String EXTRA_DIALOG_INDEX = "Extra_data_dialog_index";
    private RolePlayDataUIEntity rolePlayData;
    private String rolePlayName;
    /**
     * Step state: -1 while no step is active (before the first button, or between stopping a
     * recording and the next listen), otherwise PROGRESS_LISTEN or PROGRESS_RECORD. doPause and
     * the popup's go-on button branch on it. Listen-only mode never sets it.
     */
    private int progressFlag = -1;
    private int redoFlag = MODE_PLAY_ONLY;
    private Button recordDefaultButton;
    private Button listenDefaultButton;
    private Button listeningButton;
    private Button recordingButton;
    private ProxyAudioPlayer audioPlayer;
    /**
     * Index of the current dialogue line. Both the timer thread and the UI thread increment it,
     * and every step increments it before acting on the new line. It also names the recording file
     * part_<index> for that line.
     */
    private int currentIndex = 0;
    private AudioRecorder audioRecorder;
    private ImageView timerIcon;
    private ImageView listenWave;
    private ImageView recordWave;
    private AlphaAnimation waveAlphaAnimation;
    private AnimatorSet listenWaveAnimator;
    private AnimatorSet recordWaveAnimator;
    /**
     * Number of dialogue lines; currentIndex reaching this value means the dialogue is over.
     */
    private int itemCount = 0;
    /**
     * A value of 1 makes the first line a listening line: the listen button is shown and the first
     * adapter line is PROGRESS_LISTEN. Any other value makes it a recording line.
     * FLAG_FIRST_TO_LISTEN and FLAG_FIRST_TO_RECORD are both 1, so checks against either one
     * agree.
     */
    private int firstDoFlag = -1;
    private File audioDir;
    private Chronometer recordChronometer;
    private LocalAudioPlayerUtil listenSoundPlayer;
    /**
     * A value of 1 (FLAG_FIRST_TO_LISTEN) selects listen-only mode, with no buttons or recorder;
     * any other value selects dubbing.
     */
    private int doListenFlag = 0;
    private TextView bottomText;
    private int topAndBottomFlag = -1;
    private LinearLayout roleListLayout;
    private ListView roleListView;
    private RolePlayAdapter listAdapter;
    private Timer segmentTimer;
    private int listHeight = 0;
    /**
     * Holds 60 until getRecordTime replaces it with the millisecond gap between two line start
     * times; the chronometer tick compares elapsed time against twice this value.
     */
    private int recordSeconds = 60;
    private TimerTask segmentTimerTask;
    private ImageView pauseButton;
    private int unitId;
    private int lessonId;
    private int dialogIndex;
    /**
     * Guards checkListHeight so the container height is read on the first pre-draw pass only.
     */
    private boolean heightReady = false;
    /**
     * Start offset of each line in the dialogue audio, parallel to names and indexed by
     * currentIndex.
     */
    private ArrayList<Integer> startTimes = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    /**
     * Set by doPause and cleared by the go-on button. Delayed steps in doListen, doRecord and
     * onPrepared check it so they do not start playback or recording under the popup.
     */
    private boolean paused = false;
    /**
     * Created by playStartRecordAudio and reused by playStopRecordAudio, so a stop cue can only
     * follow a start cue.
     */
    private LocalAudioPlayerUtil startRecordSoundPlayer;
    private HeadsetReceiver headsetReceiver = new HeadsetReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        rolePlayData = (RolePlayDataUIEntity) intent.getSerializableExtra(EXTRA_CHOOSE_ROLE);
        firstDoFlag = intent.getIntExtra(EXTRA_FIRST_DO_FLAG, -1);//界面刚刚创建的时候传入的数据
        redoFlag = intent.getIntExtra(EXTRA_DO_REDO, MODE_PLAY_ONLY);
        doListenFlag = intent.getIntExtra(EXTRA_DO_LISTEN, MODE_PLAY_ONLY);
        topAndBottomFlag = intent.getIntExtra(EXTRA_TOP_AND_BOTTOM_FLAG, -1);
        rolePlayName = intent.getStringExtra(EXTRA_ROLE_PLAY_NAME);
        unitId = intent.getIntExtra(EXTRA_UNIT_ID, 0);
        lessonId = intent.getIntExtra(EXTRA_LESSON_ID, 0);
        dialogIndex = intent.getIntExtra(EXTRA_DIALOG_INDEX, 0);
        // All three extras are required. If any is missing, the activity stays open with nothing
        // wired and no receiver registered; onDestroy tests the same condition before
        // unregistering.
        if (rolePlayData == null || firstDoFlag == -1 || topAndBottomFlag == -1)
            return;
        else {
            LogUtil.i(TAG, "rolePlayName : " + rolePlayName);
            initBottomView();
            initTimeAndNameList();
            registerReceiver(headsetReceiver, headsetReceiver.headsetFilter);
        }
    }

    /**
     * Copies each line's start_time and name into parallel lists so the timer and the step methods
     * can look them up by currentIndex. This runs in onCreate, before any playback can begin at
     * the later pre-draw pass.
     */
    private void initTimeAndNameList() {
        LogUtil.i(TAG, "initTimeAndNameList");
        itemCount = rolePlayData.rolePlayData.list.size();
        ArrayList<BizRolePlayDataEntity.RolePlayDetail> list = rolePlayData.rolePlayData.list;
        for (int i = 0; i < itemCount; i++) {
            startTimes.add(list.get(i).start_time);
            names.add(list.get(i).name);
        }
    }

    private void initBottomView() {
        LogUtil.i(TAG, "initBottomView");
        RelativeLayout recordViewBottom = (RelativeLayout) findViewById(R.id.role_play_bottom_view);
        pauseButton = (ImageView) findViewById(R.id.biz_role_play_pause);
        initAudioPath();//获取播放路径
        // In listen-only mode the buttons, chronometer and recorder are never looked up, so those
        // fields stay null; the null checks in startRecord, stopRecord and the animation methods
        // depend on that.
        if (doListenFlag == FLAG_FIRST_TO_LISTEN)//仅需听，隐藏一些view
        {
            pauseButton.setVisibility(View.GONE);
            recordViewBottom.setVisibility(View.GONE);
        } else {
            listenDefaultButton = (Button) findViewById(R.id.button_listen_default);
            listeningButton = (Button) findViewById(R.id.button_listening);
            recordDefaultButton = (Button) findViewById(R.id.button_record_default);
            recordingButton = (Button) findViewById(R.id.button_recording);
            bottomText = (TextView) findViewById(R.id.role_play_bottom_text);
            recordChronometer = (Chronometer) findViewById(R.id.chronometer);
            timerIcon = (ImageView) findViewById(R.id.timer_icon_role_play);
            listenDefaultButton.setOnClickListener(this);
            recordDefaultButton.setOnClickListener(this);
            listeningButton.setOnClickListener(this);
            recordingButton.setOnClickListener(this);
            pauseButton.setOnClickListener(this);
            // Both stop buttons start disabled. recordingButton is enabled 500 ms after capture
            // actually begins, and its own click handler disables it again.
            listeningButton.setEnabled(false);
            recordingButton.setEnabled(false);
            recordChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer cArg) {
                    // Fires on the UI thread each tick and repeats the stop-button sequence. The
                    // limit is twice recordSeconds in elapsed milliseconds: recordSeconds 4500
                    // ends recording once more than 9000 ms have passed since setBase. As with
                    // the stop button, progressFlag is cleared first.
                    if (SystemClock.elapsedRealtime() - cArg.getBase() > (recordSeconds * 2)) {
                        progressFlag = -1;
                        playStopRecordAudio();//播放结束录音提示音
                        cancelRecordAnimation();
                        stopRecord();
                        doListen();
                    }
                }
            });
            // firstDoFlag 1 shows the listen button for the first line; any other value shows the
            // record button.
            if (firstDoFlag == FLAG_FIRST_TO_RECORD) {
                listenDefaultButton.setVisibility(View.VISIBLE);
                bottomText.setText(R.string.click_to_listen);
            } else {
                recordDefaultButton.setVisibility(View.VISIBLE);
                bottomText.setText(R.string.click_to_record);
            }
            initWaveAnimation();//初始化声波动画
            audioRecorder = new AudioRecorder();//初始化录音类
        }
        // The transcript list is built later, once the list container has a measured height.
        getHeightOfLinearLayout();
        adjustLayoutHeight();//调整activity_biz_role_main 布局的高度
    }

    /**
     * Pins the root layout to the screen height minus the status bar; for example, 1920 px minus
     * 72 px gives 1848 px.
     */
    private void adjustLayoutHeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int heightOfLayout = dm.heightPixels - DimenUtil.getStatusBarHeight(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, heightOfLayout);
        findViewById(R.id.biz_role_main).setLayoutParams(params);
    }

    private void initWaveAnimation() {
        LogUtil.i(TAG, "initWaveAnimation");
        listenWave = (ImageView) findViewById(R.id.role_play_listen_wave);
        recordWave = (ImageView) findViewById(R.id.role_play_record_wave);
        // Blinks the timer icon from alpha 1 to 0.2 over 300 ms and back, repeating forever while
        // a recording runs.
        waveAlphaAnimation = new AlphaAnimation(1f, 0.2f);

        waveAlphaAnimation.setDuration(300);
        waveAlphaAnimation.setInterpolator(new LinearInterpolator());
        waveAlphaAnimation.setRepeatCount(Animation.INFINITE);
        waveAlphaAnimation.setRepeatMode(Animation.REVERSE);

        // The listen wave and record wave each pulse between scale 1 and 0.9 every 200 ms,
        // repeating forever until the show or cancel methods start or stop them.
        listenWaveAnimator = new AnimatorSet();
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(listenWave, "scaleX", new float[]{1f, 0.9f});
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(listenWave, "scaleY", new float[]{1f, 0.9f});

        listenWaveAnimator.setInterpolator(new LinearInterpolator());
        scaleXAnim.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnim.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAnim.setDuration(200);
        scaleYAnim.setDuration(200);
        listenWaveAnimator.playTogether(scaleXAnim, scaleYAnim);

        recordWaveAnimator = new AnimatorSet();
        ObjectAnimator recordScaleXAnim = ObjectAnimator.ofFloat(recordWave, "scaleX", new float[]{1f, 0.9f});
        ObjectAnimator recordScaleYAnim = ObjectAnimator.ofFloat(recordWave, "scaleY", new float[]{1f, 0.9f});

        recordWaveAnimator.setInterpolator(new LinearInterpolator());
        recordScaleXAnim.setRepeatCount(ValueAnimator.INFINITE);
        recordScaleYAnim.setRepeatCount(ValueAnimator.INFINITE);
        recordScaleXAnim.setDuration(200);
        recordScaleYAnim.setDuration(200);
        recordWaveAnimator.playTogether(recordScaleXAnim, recordScaleYAnim);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_record_default:
                pauseButton.setVisibility(View.VISIBLE);//显示暂停按钮
                progressFlag = PROGRESS_RECORD;//正在录音标记
                setBottomViewState(PROGRESS_RECORD);
                initMediaPlayer(rolePlayData.label, false);
                startRecord();//开始录音
                break;
            // Stop button for a recording. It plays the stop cue, stops capture and moves to the
            // next line as a listening step.
            case R.id.button_recording:
                progressFlag = -1;
                recordingButton.setEnabled(false);
                playStopRecordAudio();//播放录音结束提示音
                cancelRecordAnimation();//取消录音波动画
                stopRecord();
                doListen();//进入听模式
                break;
            case R.id.button_listen_default:
                pauseButton.setVisibility(View.VISIBLE);//显示暂停按钮
                progressFlag = PROGRESS_LISTEN;//正在听模式
                setBottomViewState(PROGRESS_LISTEN);//设置bottomView的状态
                showListenAnimation();//显示听模式波动画

                // Auto-play seeks to startTimes[0] and plays once the player reports it is
                // prepared.
                initMediaPlayer(rolePlayData.label, true);//获取播放器，并且开始播放
                break;

            case R.id.biz_role_play_pause:
                doPause();//点击暂停时执行的操作
                break;
            default:
                break;
        }
    }

    private void doPause() {
        LogUtil.i(TAG, "doPause");
        // paused is set before anything else so that delayed runnables already posted by doListen
        // or doRecord skip starting.
        paused = true;
        LogUtil.i(TAG, "progressFlag = " + progressFlag);
        if (progressFlag == PROGRESS_LISTEN)//正在 听
        {
            // With progressFlag -1 while dubbing, between stopping a recording and the next
            // listen, only the animations are cancelled and the popup shown.
            audioPlayer.release();//释放播放的资源
        } else if (progressFlag == PROGRESS_RECORD)//正在录音
        {
            // The recorder is stopped and dropped. The go-on button creates a new one and records
            // the same line again from its start, to the same part_<index> path, with the
            // chronometer base reset.
            if (audioRecorder != null)
                audioRecorder.stop();//停止录音
            audioRecorder = null;
            if (recordChronometer != null) {
                recordChronometer.stop();
            }
        } else if (doListenFlag == FLAG_FIRST_TO_LISTEN)//只听：对话和本地录音都停下
        {
            audioPlayer.release();
            if (listenSoundPlayer.isPlaying())
                listenSoundPlayer.pause();
        }
        cancelRecordAnimation();//取消录音波动画
        cancelListenAnimation();//取消听模式波动画
        popBottomView();
    }

    private void popBottomView() {
        LogUtil.i(TAG, "popBottomView");
        // The popup covers the full screen height, is anchored at the top of the toolbar's window,
        // and stays until go-on or redo is tapped.
        View view = LayoutInflater.from(this).inflate(R.layout.role_play_pause_view, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.biz_role_bottom);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels);
        view.findViewById(R.id.role_play_pause_view).setLayoutParams(params);

        popupWindow.showAtLocation(findViewById(R.id.toolbar), Gravity.TOP, 0, 0);
        ImageView redoView = (ImageView) popupWindow.getContentView().findViewById(R.id.role_play_pause_redo);
        ImageView goOnView = (ImageView) popupWindow.getContentView().findViewById(R.id.role_play_pause_go_on);
        redoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                LogUtil.i(TAG, "redo clicked");
                // Redo posts a PartEvent with redoFlag 0 carrying the dialog index and part flag,
                // then closes the activity. doFinish posts the same event with redoFlag left at
                // its default.
                PartEvent partEvent = new PartEvent();
                partEvent.dialogIndex = dialogIndex;
                partEvent.topAndBottomFlag = topAndBottomFlag;
                partEvent.redoFlag = 0;
                EventBus.getDefault().post(partEvent);
                finish();
            }
        });
        goOnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                LogUtil.i(TAG, "goon clicked");
                paused = false;
                // Both animations are cancelled before restarting so that only the one matching
                // the resumed step runs.
                popupWindow.dismiss();
                cancelListenAnimation();
                cancelRecordAnimation();
                LogUtil.i(TAG, "goon    progressFlag = " + progressFlag);
                if (progressFlag == PROGRESS_LISTEN) {
                    // Listening resumes from the player's current position; the polling timer
                    // keeps running across the pause.
                    audioPlayer.play();
                    showListenAnimation();
                } else if (progressFlag == PROGRESS_RECORD) {
                    // The recorder was dropped by doPause, so a new one is created. startRecord
                    // replays the start cue and captures the line from the beginning.
                    audioRecorder = new AudioRecorder();//录音
                    startRecord();
                } else if (doListenFlag == FLAG_FIRST_TO_LISTEN) {
                    // A local recording paused by doPause goes on; otherwise the dialogue does.
                    if (listenSoundPlayer.isStarted() && !listenSoundPlayer.isLogicPlaying())
                        listenSoundPlayer.continuePlay();
                    else
                        audioPlayer.play();
                }
            }
        });
    }

    /**
     * //获取linearLayout的高度，以初始化listView
     */
    private void getHeightOfLinearLayout() {
        LogUtil.i(TAG, "getHeightOfLinearLayout");
        roleListLayout = (LinearLayout) findViewById(R.id.ll_role_list);
        ViewTreeObserver vto = roleListLayout.getViewTreeObserver();
        // A pre-draw listener is used because the container height is only known after layout.
        vto.addOnPreDrawListener(this::checkListHeight);
    }

    /**
     * On the first call only, reads the height and sets heightReady, before checking for zero.
     * Returning false cancels that drawing pass. The listener stays registered and returns true on
     * every later pass.
     */
    final boolean checkListHeight() {
        if (!heightReady) {
            listHeight = roleListLayout.getHeight();//获取listView的高度
            heightReady = true;
            if (listHeight == 0) {
                return false;
            } else {
                initListView();//初始化listView
            }
        }

        return true;
    }

    private void initListView() {
        LogUtil.i(TAG, "initListView");
        // Builds a blank header as tall as the container so the first line can be scrolled to the
        // top. It also shifts positions by one, so dialogue line n sits at list position n+1.
        LinearLayout headview = (LinearLayout) LayoutInflater.from(BizRolePlayActivity.this).inflate(R.layout.biz_listen_headview, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .MATCH_PARENT, listHeight);
        View view = new RelativeLayout(BizRolePlayActivity.this);
        headview.addView(view, params);

        ///////init listView///////
        roleListView = (ListView) findViewById(R.id.role_list);
        // The header is added as not selectable, so it never takes focus or selection.
        roleListView.addHeaderView(headview, null, false);//将第一个空白子view设置成headView
        listAdapter = new RolePlayAdapter(BizRolePlayActivity.this);
        roleListView.setAdapter(listAdapter);
        // blockTouch returns true for every event, consuming all touches; the list moves only
        // through scrollListView.
        roleListView.setOnTouchListener(BizRolePlayActivity::blockTouch);//ListView的条目不能点击
        setListViewData();//设置listView的数据
    }

    static boolean blockTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * //设置listView的数据
     */
    private void setListViewData() {
        LogUtil.i(TAG, "setListViewData");
        // Adds the first line at list position 1 as either a listening or a recording line.
        // setSelection(1) then shows it just below the header.
        if (firstDoFlag == FLAG_FIRST_TO_LISTEN)//一进界面便有一段听
            listAdapter.addLine(FLAG_FIRST_TO_LISTEN, PROGRESS_LISTEN);
        else
            listAdapter.addLine(FLAG_FIRST_TO_LISTEN, PROGRESS_RECORD);
        listAdapter.setData(rolePlayData.rolePlayData);
        listAdapter.notifyDataSetChanged();
        roleListView.setSelection(1);//让View默认选中ListView的第一项
        if (doListenFlag == FLAG_FIRST_TO_LISTEN) {
            if (firstDoFlag == FLAG_FIRST_TO_LISTEN)//第一个是听的播放模式
                initMediaPlayer(rolePlayData.label, true);
            else
                initMediaPlayer(rolePlayData.label, false);
            // Must exist before doOnlyListen, because playAudio starts it and registers its
            // completion listener.
            listenSoundPlayer = new LocalAudioPlayerUtil();
            listenSoundPlayer.init();

            doOnlyListen();//只听
        }
    }

    private void doOnlyListen() {
        LogUtil.i(TAG, "doOnlyListen");
        // A first line that is dialogue needs nothing here, because auto-play in onPrepared
        // handles it.
        if (firstDoFlag == FLAG_FIRST_TO_LISTEN) {
            LogUtil.i(TAG, "FIRST_TO_LISTEN");//只听，第一个是听
        } else//只听的情况，第一个为动画也是听
        {
            LogUtil.i(TAG, "playAudioFirst");
            playAudio();
        }
    }

    /**
     * 播放音频文件
     */
    private void playAudio() {
        LogUtil.i(TAG, "playAudio");
        // Plays audioDir/part_<currentIndex>, the file the recorder wrote for that line in dubbing
        // mode.
        File textAudio = new File(audioDir, "part_" + currentIndex);//获取播放的文件
        final String audioPath = textAudio.getAbsolutePath();
        // Playback starts 500 ms later, matching the scroll duration used by scrollListView.
        roleListView.postDelayed(new Runnable() {

            @Override
            public void run() {
                listenSoundPlayer.startPlay(audioPath);//开始播放
            }
        }, POST_DELAY_MS);
        // The listener is set on every call; each completed local recording advances to the next
        // line.
        listenSoundPlayer.setOnCompleteListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                LogUtil.i(TAG, "playLocalAudioUtil  onCompletion");
                advanceToNextSegment();
            }
        });
    }

    public void advanceToNextSegment() {
        LogUtil.i(TAG, "scrollListWhenOnlyListen");
        currentIndex++;
        if (currentIndex == itemCount)//判断当前页面是否播放完成
            doFinish();
        else {
            LogUtil.i(TAG, "name = " + names.get(currentIndex));
            if (names.get(currentIndex).equals(rolePlayName))//判断当前需要跟读的角色
            {
                roleListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollListView(PROGRESS_RECORD);//滑动 所要跟读的条目
                        playAudio();
                    }
                }, POST_DELAY_MS);

            } else {
                roleListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollListView(PROGRESS_LISTEN);//滑动 所要跟读的条目
                        if (audioPlayer != null) {
                            audioPlayer.seekTo(startTimes.get(currentIndex));
                            audioPlayer.play();
                        }
                    }
                }, POST_DELAY_MS);
            }
        }
    }

    /**
     * Reports completion of this part with its dialog index and part flag, then closes the
     * activity.
     */
    private void doFinish() {
        LogUtil.i(TAG, "doFinish");
        PartEvent partEvent = new PartEvent();
        partEvent.topAndBottomFlag = topAndBottomFlag;
        partEvent.dialogIndex = dialogIndex;
        EventBus.getDefault().post(partEvent);
        finish();
    }

    /**
     * 停止录音
     */
    private void stopRecord() {
        LogUtil.i(TAG, "stopRecord");
        if (audioRecorder != null)
            audioRecorder.stop();
        if (recordChronometer != null) {
            recordChronometer.setVisibility(View.INVISIBLE);//设置不可见
            recordChronometer.stop();
            timerIcon.clearAnimation();
            timerIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 开始录音
     */
    private void startRecord() {
        LogUtil.i(TAG, "startRecord");
        if (recordChronometer != null) {
            // The base is set before the start cue plays, so the cue's duration counts toward the
            // elapsed time checked by the tick listener.
            recordChronometer.setBase(SystemClock.elapsedRealtime());
            recordChronometer.setVisibility(View.VISIBLE);//设置可见
            timerIcon.setVisibility(View.VISIBLE);
            getRecordTime();
            playStartRecordAudio();//播放开始录音提示音
        }
    }

    /**
     * 当执行跟读操作时获取跟读所需要的时间
     */
    private void getRecordTime() {
        LogUtil.i(TAG, "getRecordTime");
        ArrayList<BizRolePlayDataEntity.RolePlayDetail> list = rolePlayData.rolePlayData.list;//获取列表
        int startTime;
        int endTime;
        if (currentIndex == list.size() - 1)//判断是否是最后一个
        {//如果是最后一个
            startTime = list.get(currentIndex).start_time;
            endTime = audioPlayer.getDuration();
        } else {
            startTime = list.get(currentIndex).start_time;
            endTime = list.get(currentIndex + 1).start_time;
        }
        // recordSeconds is this line's start_time subtracted from the next line's, not whole
        // seconds. With start times 3000 and 7500 it becomes 4500. For the last line, the shared
        // player's duration is the end.
        recordSeconds = endTime - startTime;
        if (recordSeconds == 0)
            recordSeconds = 60;//持续时间为0时，设置60秒时间
    }

    private void playStartRecordAudio() {
        LogUtil.i(TAG, "playStartRecordAudio");
        // Capture begins only in the cue's completion callback, after the start cue has finished
        // playing.
        startRecordSoundPlayer = new LocalAudioPlayerUtil();
        startRecordSoundPlayer.initWithResId(this, R.raw.biz_start_record);
        startRecordSoundPlayer.setOnCompleteListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                LogUtil.i(TAG, "startRecordAudioPlayer onCompletion");
                startRecordSoundPlayer.release();
                // The file name uses currentIndex at the moment the cue finishes.
                File recordAudioFile = new File(audioDir, "part_" + currentIndex);
                String recordAudioPath = recordAudioFile.getAbsolutePath();

                // If doPause ran during the cue, the recorder is null and nothing starts; go-on
                // later builds a new recorder and replays the cue.
                if (audioRecorder != null) {
                    recordChronometer.start();
                    timerIcon.startAnimation(waveAlphaAnimation);
                    showRecordAnimation();//显示录音波的动画
                    audioRecorder.start(BizRolePlayActivity.this, recordAudioPath, new MediaRecorder.OnErrorListener() {
                        @Override
                        public void onError(MediaRecorder mr, int what, int extra) {
                            LogUtil.error(TAG, "audio recorder error:" + what);
                            // Only these two error codes show a message; every other code is only
                            // logged.
                            if (what == -111 || what == -333) {
                                showMessage(getString(R.string.audio_record_start_error));
                            }
                        }
                    });
                    recordingButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recordingButton.setEnabled(true);
                        }
                    }, 500);
                }
            }
        });
        startRecordSoundPlayer.start();
    }

    private void playStopRecordAudio() {
        LogUtil.i(TAG, "playStopRecordAudio");
        // Re-initialises the player left from the start cue with the stop cue;
        // stopStartRecordSound releases it when playback completes.
        startRecordSoundPlayer.initWithResId(this, R.raw.biz_stop_record);
        startRecordSoundPlayer.setOnCompleteListener(this::stopStartRecordSound);
        startRecordSoundPlayer.start();
    }

    void stopStartRecordSound(MediaPlayer arg0) {
        startRecordSoundPlayer.release();
    }

    /**
     * Dubbing step into a listening line. The list and bottom view update at once. After 500 ms
     * the player seeks to the line's start and plays unless paused; progressFlag is set even while
     * paused, so go-on resumes listening.
     */
    private void doListen() {
        LogUtil.i(TAG, "doListen");
        currentIndex++;
        if (currentIndex == itemCount)//判断当前页面是否播放完成
            doFinish();
        else {
            scrollListView(PROGRESS_LISTEN);
            setBottomViewState(PROGRESS_LISTEN);
            roleListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (audioPlayer != null) {
                        audioPlayer.seekTo(startTimes.get(currentIndex));
                        progressFlag = PROGRESS_LISTEN;
                        if (!paused) {
                            showListenAnimation();
                            audioPlayer.play();
                        }
                    }
                }
            }, POST_DELAY_MS);
        }
    }

    /**
     * Dubbing step into a recording line; past the last line it does nothing. progressFlag is set
     * at once, while capture waits 500 ms and is skipped while paused, leaving go-on to start it.
     */
    private void doRecord() {
        LogUtil.i(TAG, "doRecord");
        currentIndex++;
        if (currentIndex < itemCount) {
            progressFlag = PROGRESS_RECORD;
            scrollListView(PROGRESS_RECORD);
            setBottomViewState(PROGRESS_RECORD);
            roleListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!paused)
                        startRecord();
                }
            }, POST_DELAY_MS);
        }
    }

    /**
     * Shows the stop button that matches the step and its prompt text; both start buttons stay
     * hidden from the first step onward.
     */
    private void setBottomViewState(final int flag) {
        LogUtil.i(TAG, "setBottomViewVisibility  flag=" + flag);
        if (flag == PROGRESS_LISTEN) {
            listeningButton.setVisibility(View.VISIBLE);
            recordingButton.setVisibility(View.INVISIBLE);
            bottomText.setText(R.string.click_to_listen);
            listenDefaultButton.setVisibility(View.INVISIBLE);
            recordDefaultButton.setVisibility(View.INVISIBLE);
        } else {
            recordingButton.setVisibility(View.VISIBLE);
            listeningButton.setVisibility(View.INVISIBLE);
            bottomText.setText(R.string.click_to_over_record);
            listenDefaultButton.setVisibility(View.INVISIBLE);
            recordDefaultButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null soundUrl leaves the existing player untouched and starts no timer. An IOException
     * from prepare is only printed, and the listener is still attached.
     */
    private void initMediaPlayer(String soundUrl, final boolean isAutoPlay) {
        LogUtil.i(TAG, "initMediaPlayer  soundUrl=" + soundUrl + ",isAutoPlay=" + isAutoPlay);
        if (soundUrl != null)//如果从服务器拿到声音地址
        {
            resetMediaPlayer();
            audioPlayer = new ProxyAudioPlayer(this);
            try {
                audioPlayer.prepare(false, soundUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
            audioPlayer.setListener(new ProxyAudioPlayer.PlayerCallbackAdapter() {
                @Override
                public void onCompletion() {
                    LogUtil.i(TAG, "mediaPlayer  onCompletion");
                    if (audioPlayer != null)
                        audioPlayer.resume();
                    doFinish();
                }

                @Override
                public void onPrepared() {
                    LogUtil.i(TAG, "mediaPlayer  onPrepared");
                    if (audioPlayer != null) {
                        if (isAutoPlay) {
                            audioPlayer.seekTo(startTimes.get(0));
                            if (!paused) {
                                audioPlayer.play();
                            }
                        }
                        // The polling timer starts whether or not auto-play is on, so the line
                        // boundaries are tracked in both modes.
                        startTimer();
                    }

                }

                @Override
                public void onSeekComplete() {
                }

                @Override
                public void onBufferingUpdate(int percent) {
                }

                @Override
                public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
                }
            });
        }
    }

    /**
     * resetTime runs first so that only one polling task exists at a time.
     */
    private void startTimer() {
        LogUtil.i(TAG, "startTimer");
        resetTime();
        segmentTimer = new Timer();
        segmentTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Once resetMediaPlayer has cleared the player, the task cancels its own timer.
                if (audioPlayer == null)
                    resetTime();
                else {
                    // The last line never triggers here. It ends through player completion, the
                    // stop button or the chronometer.
                    if (currentIndex < itemCount - 1) {
                        // Example: start times 0, 3000, 7500 with currentIndex 0; the step fires
                        // once the position reaches 3000 ms.
                        if (startTimes.get(currentIndex + 1) <= audioPlayer.getCurrentPosition()) // 结束时间检查
                        {

                            // The player is released at the boundary. listenMode and doListen
                            // later call seekTo and play on the same object.
                            audioPlayer.release();
                            if (doListenFlag == FLAG_FIRST_TO_LISTEN) {
                                listenMode();//听模式
                            } else {
                                dubMode();//跟读模式
                            }
                        }
                    }
                }
            }
        };
        // Runs every 100 ms on the Timer's background thread, so dubMode and listenMode post their
        // UI work with runOnUiThread.
        segmentTimer.scheduleAtFixedRate(segmentTimerTask, 0, 100);
    }

    /**
     * 跟读模式
     */
    private void dubMode() {
        LogUtil.i(TAG, "dubMode");
        // Runs on the timer thread and looks one line ahead; doRecord or doListen then increments
        // currentIndex on the UI thread.
        if (names.get(currentIndex + 1).equals(rolePlayName)) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    cancelListenAnimation();
                    doRecord();
                }
            });
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    cancelListenAnimation();
                    doListen();
                }
            });
        }
    }

    /**
     * 听模式
     */
    private void listenMode() {
        LogUtil.i(TAG, "listenMode");
        LogUtil.i(TAG, "listenMode  +++++");
        // Increments on the timer thread before posting. The UI runnable then reads names at the
        // new index to choose between the local recording and the dialogue.
        currentIndex++;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (names.get(currentIndex).equals(rolePlayName)) {
                    roleListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollListView(PROGRESS_RECORD);//滑动 所要跟读的条目
                            playAudio();
                        }
                    }, POST_DELAY_MS);

                } else {
                    roleListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollListView(PROGRESS_LISTEN);//滑动 所要跟读的条目
                            audioPlayer.seekTo(startTimes.get(currentIndex));
                            audioPlayer.play();
                        }
                    }, POST_DELAY_MS);
                }
            }
        });
    }

    /**
     * 滚动ListView
     */
    private void scrollListView(int i) {
        LogUtil.i(TAG, "scrollListView i=" + i);

        listAdapter.addLine(currentIndex + FLAG_FIRST_TO_LISTEN, i);
        listAdapter.notifyDataSetChanged();
        roleListView.smoothScrollToPositionFromTop(currentIndex + FLAG_FIRST_TO_LISTEN, 0, POST_DELAY_MS);//滑动条目
    }

    /**
     * Cancels and clears both the task and the timer, so it can be called repeatedly and a later
     * startTimer begins fresh.
     */
    public void resetTime() {
        LogUtil.i(TAG, "resetTime");
        if (segmentTimerTask != null)
            segmentTimerTask.cancel();
        if (segmentTimer != null)
            segmentTimer.cancel();
        segmentTimerTask = null;
        segmentTimer = null;
    }

    private void initAudioPath() {
        LogUtil.i(TAG, "initAudioPath");
        // Recordings live in a folder per unit, lesson, dialog and part; for example, unit 3,
        // lesson 12, dialog 1, flag 0 gives role_play/3_12_1_0, holding part_0, part_1 and so on.
        audioDir = CacheManager.getBizDownloadFile("role_play/" + getRecordDirName());
    }

    private String getRecordDirName() {
        LogUtil.i(TAG, "getRecordDirName：   " + unitId + "_" + lessonId + "_" + dialogIndex + "_" + topAndBottomFlag);
        return unitId + "_" + lessonId + "_" + dialogIndex + "_" + topAndBottomFlag;

    }

    private void showListenAnimation() {
        LogUtil.i(TAG, "showListenAnimation");
        // The wave views are null in listen-only mode because initWaveAnimation never runs there.
        if (listenWave != null) {
            listenWave.setVisibility(View.VISIBLE);
            listenWaveAnimator.start();
        }
    }

    private void cancelListenAnimation() {
        LogUtil.i(TAG, "cancelListenAnimation");
        if (listenWave != null) {
            listenWave.setVisibility(View.INVISIBLE);
            listenWaveAnimator.cancel();
        }
    }

    private void showRecordAnimation() {
        LogUtil.i(TAG, "showRecordAnimation");
        if (recordWave != null) {
            recordWave.setVisibility(View.VISIBLE);
            recordWaveAnimator.start();
        }
    }

    private void cancelRecordAnimation() {
        LogUtil.i(TAG, "cancelRecordAnimation");
        if (recordWave == null) {
            LogUtil.i(TAG, "cancelRecordAnimation  recordWave== null ,return");
            return;
        }
        recordWave.setVisibility(View.INVISIBLE);
        recordWaveAnimator.cancel();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_biz_roleplay;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.biz_role_play_title;
    }

    @Override
    protected void onStop() {
        LogUtil.i(TAG, "onStop");
        super.onStop();
        // Only in dubbing mode: leaving the screen pauses any running step, so the popup is
        // waiting on return. It is skipped when already paused so the popup is not shown twice.
        if (doListenFlag != FLAG_FIRST_TO_LISTEN) {
            if (!paused) {
                LogUtil.i(TAG, "onStop");
                doPause();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same condition as the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (rolePlayData != null && firstDoFlag != -1 && topAndBottomFlag != -1)
            unregisterReceiver(headsetReceiver);
        if (listenSoundPlayer != null) {
            listenSoundPlayer.release();
        }
        if (audioRecorder != null) {
            audioRecorder.release();
        }
        resetTime();
        // Clearing the player also makes any timer task that is still running cancel itself.
        resetMediaPlayer();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Drops the player reference after resuming and pausing it. The polling task and the callbacks
     * test for null before using it.
     */
    public void resetMediaPlayer() {
        LogUtil.i(TAG, "resetMediaPlayer mediaPlayer=" + audioPlayer);
        if (audioPlayer != null) {
            audioPlayer.resume();
            audioPlayer.pause();
            audioPlayer = null;
        }

    }

    /**
     * Pauses the lesson when audio output is about to become noisy or a Bluetooth headset
     * disconnects.
     */
    private class HeadsetReceiver extends BroadcastReceiver {

        IntentFilter headsetFilter = new IntentFilter();
        BluetoothAdapter bluetoothAdapter;

        public HeadsetReceiver() {
            // ACTION_AUDIO_BECOMING_NOISY is broadcast when audio is about to switch back to the
            // speaker, for example when headphones are unplugged.
            headsetFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            headsetFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            // Null on devices without Bluetooth, in which case isHeadsetDisconnected returns
            // false.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        private boolean isHeadsetDisconnected() {
            return bluetoothAdapter != null && bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) ==
                    BluetoothHeadset.STATE_DISCONNECTED;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored while no dialogue player exists.
            if (audioPlayer != null) {
                switch (intent.getAction()) {
                    case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                        LogUtil.i(TAG, bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) + "");
                        // A connection change pauses the lesson only when the headset profile
                        // reports disconnected, not on connect.
                        if (isHeadsetDisconnected()) {
                            //耳机
                            doPause();
                        }
                        break;
                    case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                        LogUtil.i(TAG, "ACTION_AUDIO_BECOMING_NOISY mediaPlayer pause. ");
                        doPause();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
