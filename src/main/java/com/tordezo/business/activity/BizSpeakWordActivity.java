/*
 * Runs a word-by-word speaking drill: it loads a lesson's word list, downloads each word's audio,
 * and then moves one word at a time through listen, record, compare and continue stages. Setup
 * follows a fixed chain: the first pre-draw measures the list container, which builds the
 * RecyclerView, which loads the words, downloads their audio and finally picks the starting word
 * from progress saved locally. From then on, audio-completion callbacks, chronometer ticks and
 * button clicks move the shared playState, while currentIndex or clickedIndex (chosen by
 * isItemClick) decide which word is played, recorded and marked learned. Learned words are kept as
 * 1-based adapter positions in learnedList. That list is read from preferences on start and
 * written back in onDestroy.
 */
package com.tordezo.business.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordezo.audio.CacheManager;
import com.tordezo.business.adapter.SpeakWordAdapter;
import com.tordezo.business.audio.ProxyAudioPlayer;
import com.tordezo.business.entity.BizWordUIEntity;
import com.tordezo.business.entity.LoadingEntityCallback;
import com.tordezo.business.progress.ReportToServerManager;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.biz.BizWord;
import com.tordezo.http.entity.biz.BizWordList;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.AudioRecorder;
import com.tordezo.util.LocalAudioPlayerUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.MultiDownloadUtil;
import com.tordezo.util.PreferenceHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BizSpeakWordActivity extends BizBaseLessonActivity implements View.OnClickListener {
    /**
     * Height of ll_recycler, captured once on the first pre-draw. It sizes the header and drives
     * the scroll math for tapped rows.
     */
    private int viewHeight = 0;//列表的高度

    //录音状态
    private static final int playState_LISTEN = 0;//听阶段
    private static final int playState_RECORD = 1;//录音阶段
    private static final int playState_COMPARE = 2;//比较阶段
    private static final int playState_CONTINUE = 3;//暂停继续阶段

    /**
     * Stages are driven by callbacks. LISTEN moves to RECORD when the word audio completes. RECORD
     * moves to COMPARE on a record tap or the 30 s timeout. COMPARE moves to CONTINUE when the
     * word audio completes again. From CONTINUE, redo or continue return to LISTEN, and
     * pause-compare returns to COMPARE.
     */
    private int playState = playState_LISTEN;
    /**
     * 0-based index into words. Adapter position 0 is the header, so the adapter calls throughout
     * use currentIndex + 1.
     */
    private int currentIndex = 0;//默认点击到第一个单词
    /**
     * 0-based index of a tapped word (adapter position minus one). While isItemClick is set, it
     * replaces currentIndex for the recording file name and for learned marking.
     */
    private int clickedIndex = -1;//列表点击的单词
    private boolean canClick = true;//默认开始不能点击列表
    /**
     * Chooses clickedIndex over currentIndex in doPlayAudio, startRecording and learned marking.
     * It is cleared by the continue button and by onResume.
     */
    private boolean isItemClick = false;//是否点击了item


    /**
     * Header height, equal to viewHeight minus biz_key_word_offset. It is also the offset that
     * showNextWord scrolls to, so the active row always lands on the same line.
     */
    private int headerOffset = 0;//header的高度
    private int wordCount = 0;
    /**
     * Set only in setFirstWordPosition, when the stored progress already covers every word. In
     * that mode continue walks the words in order and nothing new is added to learnedList.
     */
    private boolean allLearned = false;//所有单词学完了
    /**
     * Set by onPause unless the stage is CONTINUE. onStop and onResume tear down and rebuild the
     * audio only when this flag is set.
     */
    private boolean isPaused = false;//是否暂停了
    public static final String TAG = "BizSpeakWordActivity";
    public static final String EXTRA_STEP_STATUS = "data_extra_step_status";
    public static final String EXTRA_UNIT_ID = "extra_data_unit_id";
    public static final String EXTRA_LESSON_ID = "extra_data_lesson_id";
    public static final String EXTRA_COMBOS_ID = "extra_data_combos_id";

    public static final String EXTRA_STEP_ID = "extra_data_step_id";

    /**
     * Step statuses read from EXTRA_STEP_STATUS. LEARNING reports detail 2 on create. Learning
     * every word reports 3, unless the status is already 3.
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_LEARNING = 1;
    public static final int STATUS_REVIEW = 2;
    public static final int STATUS_FINISHED = 3;

    private int stepStatus;
    private int lessonId;
    private int unitId;
    private int stepId;
    private int combosId;
    public static final String KEY_WORD_EXTRA = "KEY_WORD";

    /**
     * Checked on every chronometer tick: 30 * 1000 = 30000 ms of elapsed time since the base ends
     * the recording.
     */
    public static final int RECORD_TIMEOUT_SECONDS = 30;
    /**
     * Built in initAnimation. Both sets repeat forever until cancelled.
     */
    private AnimatorSet listenAnimatorSet, recordAnimatorSet;//试听和录音的动画集合
    private AlphaAnimation blinkAnimation;//计时器闪烁动画
    private ProxyAudioPlayer wordAudioPlayer;//单词朗读音频

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private TextView progressText;
    private SpeakWordAdapter wordAdapter;
    private RelativeLayout listenButton, recordButton, compareButton, redoButton, continueButton, pauseCompareButton;
    private ImageView listenDefIcon, listenIcon, listenWave, recordWave, continueIcon, timerIcon;
    private TextView continueText;

    //选读进度记录
    private PreferenceHelper keyWordStore;
    private String userId;


    //计时器
    private Chronometer chronometer;
    /**
     * Built from the server response in list order, so words.get(i) matches adapter position i + 1
     * and learnedList value i + 1.
     */
    private List<BizWordUIEntity> words;
    private AudioRecorder audioRecorder;
    private LocalAudioPlayerUtil localAudioPlayer;
    /**
     * Per unit and lesson cache folder. Recordings are written as word_<index>, so a new take for
     * a word overwrites the previous one.
     */
    private File audioDir;


    /**
     * Packs the five ids that onCreate reads back. Any id left out of the intent is read as 0.
     */
    public static Intent createIntent(Context context, int combosId, int unitId, int lessonId, int stepId, int stepStatus) {
        Intent i = new Intent(context, BizSpeakWordActivity.class);
        i.putExtra(EXTRA_STEP_STATUS, stepStatus);
        i.putExtra(EXTRA_UNIT_ID, unitId);
        i.putExtra(EXTRA_LESSON_ID, lessonId);

        i.putExtra(EXTRA_COMBOS_ID, combosId);
        i.putExtra(EXTRA_STEP_ID, stepId);
        return i;
    }

    /**
     * Creates keyWordStore and, when a value is stored, replaces learnedList with the parsed ids.
     * With nothing stored, learnedList keeps its empty initial list.
     */
    private void loadLocalProgress() {
        LogUtil.debug(TAG, "getLocalKeyWordProgress");
        keyWordStore = new PreferenceHelper(this, KEY_WORD_EXTRA);
        // Key example: unitId 3, lessonId 7 and userId "u1" give "3_7KEY_WORD_PROGRESSu1".
        // Progress is therefore kept per user and per lesson.
        String getStr = keyWordStore.getString(getAudioKey() + "KEY_WORD_PROGRESS" + userId, null);
        if (getStr != null) {
            LogUtil.debug(TAG, "getStr != null");
            learnedList = stringToLearnedList(getStr);
        }
    }

    /**
     * Called from onDestroy. It writes only when learnedList is non-empty, so an empty list leaves
     * any earlier stored value in place. keyWordStore is created only by loadLocalProgress.
     */
    private void saveLocalProgress() {
        LogUtil.debug(TAG, "setLocalKeyWordProgress");
        String str = learnedListToString();
        if (str != null) {
            keyWordStore.putString(getAudioKey() + "KEY_WORD_PROGRESS" + userId, str);
        }
    }


    /**
     * Joins the ids with a trailing comma, for example [1, 3, 4] gives "1,3,4,". An empty list
     * returns null instead of an empty string.
     */
    private String learnedListToString() {
        LogUtil.debug(TAG, "listToString");
        StringBuilder ids = new StringBuilder();
        int size = learnedList.size();
        if (size == 0) {
            return null;
        }
        for (int i = 0; i < size; i++) {
            ids.append(learnedList.get(i)).append(",");
        }
        LogUtil.debug(TAG, "string = " + ids.toString());
        return ids.toString();
    }


    /**
     * Reverses learnedListToString. String.split drops the trailing empty piece, so "1,3,4,"
     * parses back to [1, 3, 4]. Null or empty input returns null, and a non-numeric piece makes
     * Integer.valueOf throw NumberFormatException.
     */
    private List<Integer> stringToLearnedList(String listText) {
        LogUtil.debug(TAG, "stringToList  listText=" + listText);
        List<Integer> list = null;
        if (listText != null && !listText.equals("")) {
            list = new ArrayList<Integer>();
            String[] str = listText.split(",");
            for (String s : str) {
                list.add(Integer.valueOf(s));
            }
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a user id, onCreate returns before the layout listener, the extras and the views
        // are set up, so no words are ever loaded.
        userId = UserProfileManger.getInstance(getApplicationContext()).getId();
        if (userId == null || TextUtils.isEmpty(userId)) {
            return;
        }
        // Registered before the extras are read. This works because the pre-draw callback, and so
        // loadWords with lessonId, runs only after onCreate has finished.
        initLayoutListener();
        stepStatus = getIntent().getIntExtra(EXTRA_STEP_STATUS, 0);
        lessonId = getIntent().getIntExtra(EXTRA_LESSON_ID, 0);
        unitId = getIntent().getIntExtra(EXTRA_UNIT_ID, 0);
        stepId = getIntent().getIntExtra(EXTRA_STEP_ID, 0);
        combosId = getIntent().getIntExtra(EXTRA_COMBOS_ID, 0);
        initHeadAndBottomView();
        // Entering a step that is still in progress reports detail 2 for this combo, lesson and
        // step.
        if (stepStatus == STATUS_LEARNING) {
            ReportToServerManager.getInstance().reportStepDetail(combosId, lessonId, stepId, 2);
        }
    }

    /**
     * The pre-draw listener stays registered for the life of the view. onLayoutReady's
     * heightMeasured guard makes the RecyclerView setup happen just once.
     */
    private void initLayoutListener() {
        LinearLayout ll_recycler = ((LinearLayout) findViewById(R.id.ll_recycler));
        ll_recycler.getViewTreeObserver().addOnPreDrawListener(() -> onLayoutReady(ll_recycler));
    }

    /**
     * Returns true so each frame still draws. Only the first call measures the height and builds
     * the list.
     */
    boolean onLayoutReady(LinearLayout ll_recycler) {
        //获取到高度，初始化recyclerView
        if (!heightMeasured) {
            viewHeight = ll_recycler.getHeight();
            heightMeasured = true;
            initRecyclerView(viewHeight);
        }
        return true;
    }

    /**
     * Sets the header before the adapter is attached and attaches the click listener, then starts
     * loadWords, which fills the adapter later.
     */
    private void initRecyclerView(int viewHeight) {
        LogUtil.debug(TAG, "initRecyclerView");
        // Pixel size of biz_key_word_offset. The click lambda captures it to position tapped rows.
        int offset = (int) getResources().getDimension(R.dimen.biz_key_word_offset);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView = ((RecyclerView) findViewById(R.id.recyclerView));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        wordAdapter = new SpeakWordAdapter(this);
        setHeader(viewHeight);
        recyclerView.setAdapter(wordAdapter);
        wordAdapter.setOnItemClickListener((view, position) -> onWordItemClick(offset, view, position));
        loadWords();
    }

    /**
     * Ignored while canClick is false. That is the case from setFirstWordPosition until Listen is
     * pressed, in CONTINUE, and after onResume.
     */
    final void onWordItemClick(int offset, View view, int position) {
        if (!canClick) {
            return;
        }
        if (playState == playState_CONTINUE) {
            // Remembers that a tap happened while CONTINUE was active, so that onResume can move
            // currentIndex one step forward.
            pendingAdvance = true;
        }
        // A tap during recording stops the recorder and its animation first, so the new word
        // starts cleanly in LISTEN.
        if (playState == playState_RECORD) {
            stopRecord();
            cancelRecordAnimation();
        }
        listenButton.setEnabled(false);
        canClick = true;
        playState = playState_LISTEN;
        // Both branches scroll the row's top to viewHeight - offset. With viewHeight 1000 and
        // offset 200: top 500 gives smoothScrollBy(-300), moving 500 to 800. Top 900 gives
        // smoothScrollBy(100), moving 900 to 800.
        int top = view.getTop();
        wordAdapter.setHighlight(position);
        showListenView();
        if (top <= viewHeight - offset) {
            recyclerView.smoothScrollBy(0, -(viewHeight - top - offset));
        } else {
            recyclerView.smoothScrollBy(0, offset - (viewHeight - top));
        }
        isItemClick = true;
        // Header at position 0, so tapping position 3 selects words.get(2).
        clickedIndex = position - 1;
        showListenAnimation();
        // In allLearned mode the tapped word becomes current, so the in-order continue carries on
        // from it.
        if (allLearned) {
            currentIndex = position - 1;
        }
        //加载音频，设置播放状态
        initMediaPlayer(words.get(clickedIndex).label);

    }

    /**
     * 设置recyclerView列表显示摆正位置的偏移量
     */
    private void setHeader(int viewHeight) {
        // Example: viewHeight 1000 and offset 200 give an 800 px header, so the first word row
        // starts exactly where showNextWord parks the current row.
        LogUtil.debug(TAG, "setHeader");
        //偏移量固定高度，加内容高度
        headerOffset = viewHeight - ((int) getResources().getDimension(R.dimen.biz_key_word_offset));
        // Inflated with no parent, so the layout params are set by hand to fix the header height
        // to headerOffset.
        LinearLayout view = ((LinearLayout) LayoutInflater.from(this).inflate(R.layout.biz_listen_headview, null));
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerOffset));
        wordAdapter.setHeaderView(view);
    }


    /**
     * Retry hook for the loading callback. It simply requests the word list again.
     */
    void onRetryClick(View v) {
        loadWords();
    }

    private void loadWords() {
        // On success the main layout is shown even when the response or its data is null. The word
        // entities are built only for non-null data, and only then do the downloads start.
        LoadingEntityCallback<BizWordList> callback = new LoadingEntityCallback<BizWordList>(this, v -> onRetryClick(v)) {
            @Override
            public void onSuccess(BizWordList baseEntityResponse) {
                handleWordList(baseEntityResponse);
            }

            public void handleWordList(BizWordList wordListResponse) {
                BizSpeakWordActivity.this.$(R.id.layout_main).setVisibility(View.VISIBLE);
                if (wordListResponse == null || wordListResponse.getData() == null) {
                    return;
                }
                List<BizWord> data = wordListResponse.getData();
                words = new ArrayList<BizWordUIEntity>();
                for (BizWord wrd : data
                ) {
                    words.add(new BizWordUIEntity(wrd));
                }
                // An empty data list gives wordCount 0. The download and setup still run with no
                // sources.
                wordCount = words.size();
                LogUtil.debug(TAG, "allDataSize = " + wordCount);
                downloadAudioFiles();
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed(baseEntity);
            }

        };
        // Requests the words for lessonId. The result arrives in the callback above.
        ApiClient.getInstance().loadWordList(this, lessonId, callback);
    }

    //学过的
    private List<Integer> learnedList = new ArrayList<>();

    /**
     * Adds one download source per word. Each source's listener stores the local file path in the
     * word's label, which is the value initMediaPlayer later plays.
     */
    private void downloadAudioFiles() {
        LogUtil.debug(TAG, "downloadAudioFiles");
        Set<MultiDownloadUtil.Source> sources = new HashSet<>();
        for (final BizWordUIEntity entity : words) {
            BizWord info = entity.word;
            sources.add(new MultiDownloadUtil.Source(info.getWordSoundUrl(), 0, 0,
                    new MultiDownloadUtil.FileDownloadListener() {
                        @Override
                        public void onFileDownloaded(String filePath, MultiDownloadUtil.Source source) {
                            LogUtil.debug(TAG, "got word Audio filePath:" + filePath);
                            // A word whose file is never reported keeps its constructed label.
                            // initMediaPlayer returns early for an empty label.
                            entity.label = filePath;
                        }
                    }));
        }
        // onStart runs downloadAudioFiles again as a retry with a fresh set of sources, and
        // onCancel closes the activity.
        MultiDownloadUtil.ProgressDialogCallback callback = new MultiDownloadUtil.ProgressDialogCallback(this, true, new MultiDownloadUtil.DownloadListener() {
            @Override
            public void onStart() {
                //retry
                downloadAudioFiles();
            }

            @Override
            public void onCancel() {
                finish();

            }
        }) {
            @Override
            public void onSuccess(Set<MultiDownloadUtil.Source> failed) {
                // Runs the setup of the first word whatever the failed set contains.
                LogUtil.debug(TAG, "download all audio files ok");
                //开始显示
                setFirstWordPosition();
            }
        };


        // The downloader is a field so that onDestroy can cancel any transfer still running.
        audioDownloader.download(this, sources, callback, true);
    }

    private MultiDownloadUtil audioDownloader = new MultiDownloadUtil();


    /**
     * Chooses one of three starts by the stored learned count: none learned, all learned, or
     * partly learned. The list stays locked (canClick false) until Listen is pressed. A null list
     * from parsing an empty string skips every branch.
     */
    private void setFirstWordPosition() {
        LogUtil.debug(TAG, "setFirstWordPosition");
        canClick = false;
        loadLocalProgress();
        if (learnedList != null) {
            int learnedCount = learnedList.size();
            //正常进行
            if (learnedCount == 0) {
                //正常进行
                unlearnedInitData();
            } else if (learnedCount == wordCount) {
                //已经完毕
                allLearned = true;
                wordAdapter.setWords(words);
                wordAdapter.addColoredPositions(learnedList);
                // For example 12 of 12 learned reads "12" + the slash string + "12". currentIndex
                // stays 0 for the in-order walk.
                String str = learnedCount + getResources().getString(R.string.biz_progress_slash) + wordCount;
                progressText.setText(str);
            } else {
                learnedInitData(learnedCount);
            }
        }
    }

    /**
     * currentIndex is still 0 here, so the progress reads 0 of wordCount. The list is filled
     * through setWords and then refreshed.
     */
    private void unlearnedInitData() {
        LogUtil.debug(TAG, "unlearnedInitData");
        setHeadText();
        wordAdapter.setWords(words);
        wordAdapter.notifyDataSetChanged();
    }

    /**
     * Makes the lowest unlearned 1-based position the current word. For example learned [1, 2, 4]
     * stops at i = 3, giving currentIndex 2, and that row's adapter position 3 is scrolled to
     * headerOffset.
     */
    private void learnedInitData(int learnedCount) {
        LogUtil.debug(TAG, "learnedIntiData size=" + learnedCount);
        wordAdapter.setWords(words);
        String str = learnedCount + getResources().getString(R.string.biz_progress_slash) + wordCount;
        progressText.setText(str);
        for (int i = 1; i <= wordCount; i++) {
            if (!learnedList.contains(i)) {
                currentIndex = (i - 1);
                break;
            }
        }
        wordAdapter.addColoredPositions(learnedList);
        LinearLayoutManager manager = ((LinearLayoutManager) layoutManager);
        manager.scrollToPositionWithOffset(currentIndex + 1, headerOffset);
    }


    /**
     * Places row currentIndex + 1 with its top at headerOffset, the same line that tapped rows are
     * scrolled to.
     */
    private void showNextWord() {
        LogUtil.debug(TAG, "showNextWord");
        LinearLayoutManager manager = ((LinearLayoutManager) layoutManager);
        manager.scrollToPositionWithOffset(currentIndex + 1, headerOffset);
    }

    /**
     * Creates the recorder and local player, finds the views, builds the animators and wires the
     * buttons. The wave views are looked up before initAnimation, which targets them. Compare gets
     * no click listener, and record starts disabled.
     */
    private void initHeadAndBottomView() {
        LogUtil.debug(TAG, "initHeadAndBottomView");
        audioRecorder = new AudioRecorder();
        initAudioPath();
        localAudioPlayer = new LocalAudioPlayerUtil();
        localAudioPlayer.init();
        listenDefIcon = ((ImageView) findViewById(R.id.biz_key_word_listen_def));
        listenIcon = ((ImageView) findViewById(R.id.biz_key_word_listen));
        listenWave = ((ImageView) findViewById(R.id.listen_wave));
        recordWave = ((ImageView) findViewById(R.id.record_wave));
        initAnimation();//初始化底部动画
        progressText = ((TextView) findViewById(R.id.key_word_progress_num));
        listenButton = ((RelativeLayout) findViewById(R.id.rl_biz_key_word_listen));
        recordButton = ((RelativeLayout) findViewById(R.id.rl_biz_key_word_record));
        compareButton = ((RelativeLayout) findViewById(R.id.rl_biz_key_word_compare));
        redoButton = ((RelativeLayout) findViewById(R.id.rl_biz_key_word_redo));
        continueButton = ((RelativeLayout) findViewById(R.id.rl_biz_key_word_continue));
        pauseCompareButton = ((RelativeLayout) findViewById(R.id.rl_biz_key_word_pause_compare));
        continueIcon = ((ImageView) findViewById(R.id.biz_key_word_continue));
        continueText = ((TextView) findViewById(R.id.biz_key_word_continue_tv));
        timerIcon = ((ImageView) findViewById(R.id.timer_icon));
        chronometer = (Chronometer) findViewById(R.id.key_word_chronometer);
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer c) {
                LogUtil.debug(TAG, "onChronometerTick");
                // getBase is set to elapsedRealtime in startRecord, so the difference is the
                // milliseconds spent recording. The check fires once past 30000 and only while in
                // RECORD.
                if ((SystemClock.elapsedRealtime() - c.getBase() > RECORD_TIMEOUT_SECONDS * 1000) && playState == playState_RECORD) {
                    playState = playState_COMPARE;
                    //停止录音动画
                    cancelRecordAnimation();
                    //设置为比较动画
                    setCompareView();
                    //关闭录音、计时器等
                    stopRecord();
                    // Same order as a manual stop: play the stop cue, then doPlayAudio plays the
                    // recording followed by the word audio.
                    playStopRecordAudio();
                    //播放并显示听动画
                    doPlayAudio();
                    showListenAnimation();
                }
            }
        });
        listenButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        compareButton.setEnabled(false);
        recordButton.setEnabled(false);
        redoButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        pauseCompareButton.setOnClickListener(this);

    }


    /**
     * Both waves pulse in scale between 1 and 0.9 every 200 ms. The timer icon fades in alpha
     * between 1 and 0.2 every 300 ms in reverse mode, all repeating until cancelled.
     */
    private void initAnimation() {
        LogUtil.debug(TAG, "initAnimation");
        listenAnimatorSet = new AnimatorSet();
        recordAnimatorSet = new AnimatorSet();
        ObjectAnimator listenWaveX = ObjectAnimator.ofFloat(listenWave, "scaleX", 1f, 0.9f);
        ObjectAnimator listenWaveY = ObjectAnimator.ofFloat(listenWave, "scaleY", 1f, 0.9f);
        listenAnimatorSet.setInterpolator(new LinearInterpolator());
        listenWaveX.setRepeatCount(ValueAnimator.INFINITE);
        listenWaveY.setRepeatCount(ValueAnimator.INFINITE);
        listenWaveX.setDuration(200);
        listenWaveY.setDuration(200);
        listenAnimatorSet.playTogether(listenWaveX, listenWaveY);

        ObjectAnimator recordWaveX = ObjectAnimator.ofFloat(recordWave, "scaleX", 1f, 0.9f);
        ObjectAnimator recordWaveY = ObjectAnimator.ofFloat(recordWave, "scaleY", 1f, 0.9f);
        recordAnimatorSet.setInterpolator(new LinearInterpolator());
        recordWaveX.setRepeatCount(ValueAnimator.INFINITE);
        recordWaveY.setRepeatCount(ValueAnimator.INFINITE);
        recordWaveX.setDuration(200);
        recordWaveY.setDuration(200);
        recordAnimatorSet.playTogether(recordWaveX, recordWaveY);

        //计时器的闪烁动画
        blinkAnimation = new AlphaAnimation(1, 0.2f);
        blinkAnimation.setDuration(300);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(ValueAnimator.INFINITE);
        blinkAnimation.setRepeatMode(android.view.animation.Animation.REVERSE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Plays the current word without changing playState. When that audio completes in
            // LISTEN, recording starts automatically.
            case R.id.rl_biz_key_word_listen://听
                LogUtil.debug(TAG, "onclicked rl_biz_key_word_listen");
                canClick = true;
                listenButton.setEnabled(false);
                listenDefIcon.setVisibility(View.INVISIBLE);
                listenIcon.setVisibility(View.VISIBLE);
                showNextWord();
                wordAdapter.setHighlight(currentIndex + 1);
                showListenAnimation();
                //加载音频，设置播放状态
                initMediaPlayer(words.get(currentIndex).label);
                break;
            // Acts only in RECORD. The button is disabled at once, so a second tap does nothing,
            // and startRecording re-enables it 500 ms after the next recording begins.
            case R.id.rl_biz_key_word_record://录
                LogUtil.debug(TAG, "onclicked rl_biz_key_word_record");
                if (playState == playState_RECORD) {
                    recordButton.setEnabled(false);
                    playState = playState_COMPARE;
                    setCompareView();
                    stopRecord();
                    cancelRecordAnimation();
                    playStopRecordAudio();
                    showListenAnimation();
                    doPlayAudio();
                }
                break;
            // Acts only in CONTINUE. In allLearned mode it steps to the next word in order.
            // Otherwise it jumps to the lowest unlearned word. In both modes it finishes when
            // nothing is left.
            case R.id.rl_biz_key_word_continue://继续
                LogUtil.debug(TAG, "onclicked rl_biz_key_word_continue");
                if (playState != playState_CONTINUE) {
                    return;
                }
                canClick = true;
                isItemClick = false;
                if (allLearned) {//全部显示过,按顺序依次进行
                    LogUtil.debug(TAG, "学完，按顺序依次进行");
                    // With wordCount 10, currentIndex 9 is the last word, so the activity closes
                    // instead of advancing.
                    if (currentIndex == wordCount - 1) {
                        finish();
                        return;
                    }
                    playState = playState_LISTEN;
                    currentIndex++;
                    showNextWord();
                    showListenView();
                    showListenAnimation();
                    initMediaPlayer(words.get(currentIndex).label);
                    wordAdapter.setHighlight(currentIndex + 1);

                } else {
                    //未全部学完，用list进行
                    LogUtil.debug(TAG, "未学完，用list处理");
                    if (learnedList.size() == wordCount) {
                        finish();
                        return;
                    }
                    playState = playState_LISTEN;
                    // For example learned [1, 2, 3] with wordCount 5 gives currentIndex 3, which
                    // is words.get(3) at adapter position 4.
                    for (int i = 1; i <= wordCount; i++) {
                        if (!learnedList.contains(i)) {
                            currentIndex = (i - 1);
                            break;
                        }
                    }
                    showNextWord();
                    showListenView();
                    showListenAnimation();
                    initMediaPlayer(words.get(currentIndex).label);
                    wordAdapter.setHighlight(currentIndex + 1);
                }
                break;
            case R.id.rl_biz_key_word_redo://重试
                LogUtil.debug(TAG, "onclicked rl_biz_key_word_redo");
                if (playState != playState_CONTINUE) {
                    return;
                }
                // Replays the already prepared word audio. Its completion in LISTEN starts a new
                // recording for the same word and file.
                canClick = true;
                playState = playState_LISTEN;
                if (wordAudioPlayer == null) {
                    return;
                }
                showListenView();
                showListenAnimation();
                wordAudioPlayer.play();
                break;
            case R.id.rl_biz_key_word_pause_compare://再次比较
                LogUtil.debug(TAG, "onclicked rl_biz_key_word_pause_compare");
                // Returns to COMPARE and replays the recording, then the word. Completion brings
                // back CONTINUE, and the contains checks keep learnedList free of duplicates.
                if (playState == playState_CONTINUE) {
                    canClick = true;
                    playState = playState_COMPARE;
                    setPauseCompareView();
                    showListenAnimation();
                    doPlayAudio();
                }
                break;
        }
    }

    /**
     * Uses the same word_<index> path that startRecording wrote to. The word audio starts only
     * when the recording finishes, and its completion in COMPARE moves the stage to CONTINUE.
     */
    private void doPlayAudio() {
        LogUtil.debug(TAG, "doPlayAudio");
        String localPath = null;
        if (isItemClick) {
            localPath = new File(audioDir, "word_" + clickedIndex).getAbsolutePath();
        } else {
            localPath = new File(audioDir, "word_" + currentIndex).getAbsolutePath();
        }
        if (localAudioPlayer != null) {
            localAudioPlayer.startPlay(localPath);
            localAudioPlayer.setOnCompleteListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    LogUtil.debug(TAG, "playLocalAudioUtil onCompletion=");
                    if (wordAudioPlayer != null) {
                        wordAudioPlayer.play();//单词朗读
                    }
                }
            });
        }
    }


    /**
     * An empty path returns before the old player is reset, so nothing plays and the stage does
     * not advance. Otherwise the previous player is dropped and a new one is prepared. An
     * IOException is only printed, and the listener is still attached.
     */
    private void initMediaPlayer(String soundUrl) {
        LogUtil.debug(TAG, "initMediaPlayer soundUrl=" + soundUrl);
        if (TextUtils.isEmpty(soundUrl)) {
            return;
        }
        resetMediaPlayer();
        wordAudioPlayer = new ProxyAudioPlayer(this);
        try {
            wordAudioPlayer.prepare(true, soundUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        wordAudioPlayer.setListener(new ProxyAudioPlayer.PlayerCallbackAdapter() {
            @Override
            public void onPrepared() {
                LogUtil.debug(TAG, "onPrepared");
            }

            @Override
            public void onBufferingUpdate(int percent) {

            }

            @Override
            public void onSeekComplete() {

            }

            @Override
            public void onCompletion() {
                LogUtil.debug(TAG, "mediaPlayer onCompletion");
                // Word audio finished in LISTEN: hide the listen pulse, show the recorder and
                // start recording.
                if (playState == playState_LISTEN) {
                    playState = playState_RECORD;
                    recordButton.setEnabled(false);
                    cancelListenAnimation();
                    setRecordView();
                    startRecord();
                } else if (playState == playState_COMPARE) {//第二个到达
                    playState = playState_CONTINUE;
                    canClick = false;
                    cancelListenAnimation();
                    setContinueView();
                    if (!allLearned) {
                        //记录已学partWord
                        LogUtil.debug(TAG, "isItemClick = " + isItemClick);
                        if (isItemClick) {
                            // learnedList holds 1-based positions, so index 2 is stored as 3,
                            // matching the adapter's coloured positions.
                            if (!learnedList.contains(clickedIndex + 1)) {
                                learnedList.add(clickedIndex + 1);
                            }
                        } else {
                            if (!learnedList.contains(currentIndex + 1)) {
                                learnedList.add(currentIndex + 1);
                            }
                        }
                        wordAdapter.addColoredPositions(learnedList);
                        String str = learnedList.size() + getResources().getString(R.string.biz_progress_slash)
                                + wordCount;
                        progressText.setText(str);
                    }
                    // Reports detail 3 once every word is learned, unless stepStatus is already 3.
                    // This check runs on every COMPARE completion.
                    if (learnedList.size() == wordCount && stepStatus != 3) {
                        ReportToServerManager.getInstance().reportStepDetail(combosId, lessonId, stepId, 3);
                    }
                }
            }

            @Override
            public void onCacheAvailable(File file, String url, int percentsAvailable) {

            }
        });

    }

    /**
     * Shows the active listen icon and hides the redo, continue and pause-compare buttons.
     */
    private void showListenView() {
        listenDefIcon.setVisibility(View.INVISIBLE);
        listenIcon.setVisibility(View.VISIBLE);
        listenButton.setVisibility(View.VISIBLE);
        redoButton.setVisibility(View.INVISIBLE);
        continueButton.setVisibility(View.INVISIBLE);
        pauseCompareButton.setVisibility(View.INVISIBLE);
    }

    private void setRecordView() {
        LogUtil.debug(TAG, "setRecordView");
        listenButton.setVisibility(View.INVISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        chronometer.setVisibility(View.VISIBLE);
    }

    private void setCompareView() {
        LogUtil.debug(TAG, "setCompareView");
        recordButton.setVisibility(View.INVISIBLE);
        compareButton.setVisibility(View.VISIBLE);
    }

    private void setPauseCompareView() {
        LogUtil.debug(TAG, "setPauseCompareView");
        compareButton.setVisibility(View.VISIBLE);
        redoButton.setVisibility(View.INVISIBLE);
        continueButton.setVisibility(View.INVISIBLE);
        pauseCompareButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Turns continue into exit for the last word. Without allLearned this runs before the current
     * word is added, so wordCount 5 with 4 already learned means this word is the last.
     */
    private void setContinueView() {
        LogUtil.debug(TAG, "setContinueView");
        compareButton.setVisibility(View.INVISIBLE);
        redoButton.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.VISIBLE);
        pauseCompareButton.setVisibility(View.VISIBLE);
        continueIcon.setImageResource(R.drawable.key_word_continue);
        continueText.setText(R.string.biz_key_word_pause_continue);
        if (allLearned) {
            if (currentIndex == wordCount - 1) {
                continueIcon.setImageResource(R.drawable.biz_key_word_end_word_icon);
                continueText.setText(R.string.biz_key_word_exit);
            }
        } else {
            if (learnedList.size() == wordCount -1) {
                continueIcon.setImageResource(R.drawable.biz_key_word_end_word_icon);
                continueText.setText(R.string.biz_key_word_exit);
            }
        }

    }

    /**
     * Sets the timer base before the start cue plays. The recorder only starts when the cue
     * completes, so the cue's length counts toward the 30 s limit.
     */
    private void startRecord() {
        LogUtil.debug(TAG, "startRecord");
        if (chronometer == null) {
            return;
        }
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.setVisibility(View.VISIBLE);
        timerIcon.setVisibility(View.VISIBLE);
        playStartRecordAudio();
    }

    /**
     * Shared by the start and stop cues. Each use loads a new raw resource and releases the player
     * when that cue completes.
     */
    private LocalAudioPlayerUtil startSoundPlayer = new LocalAudioPlayerUtil();

    private void playStartRecordAudio() {
        LogUtil.debug(TAG, "playStartRecordAudio");
        startSoundPlayer.initWithResId(this, R.raw.biz_start_record);
        startSoundPlayer.setOnCompleteListener(mp -> startRecording(mp));
        startSoundPlayer.start();
    }

    /**
     * Runs when the start cue completes. It starts the timer blink, the record pulse and the
     * recorder, writing to word_<clickedIndex or currentIndex>. The error listener shows a message
     * only for the two listed codes.
     */
    void startRecording(MediaPlayer mp) {
        startSoundPlayer.release();
        if (audioRecorder != null) {
            chronometer.start();
            timerIcon.startAnimation(blinkAnimation);
            String filePath = null;
            if (isItemClick) {
                filePath = new File(audioDir, "word_" + clickedIndex).getAbsolutePath();
            } else {
                filePath = new File(audioDir, "word_" + currentIndex).getAbsolutePath();
            }
            showRecordAnimation();
            audioRecorder.start(BizSpeakWordActivity.this, filePath, new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    LogUtil.error(TAG, "audio recorder error:" + what);
                    if (what == -111 || what == -333) {
                        showMessage(getString(R.string.audio_record_start_error));
                    }
                }
            });
            //防误触
            recordButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recordButton.setEnabled(true);
                }
            }, 500);
        }
    }

    /**
     * Plays the stop cue while doPlayAudio starts the recording playback through the separate
     * local player.
     */
    private void playStopRecordAudio() {
        LogUtil.debug(TAG, "playStopRecordAudio");
        startSoundPlayer.initWithResId(this, R.raw.biz_stop_record);
        startSoundPlayer.setOnCompleteListener(mp -> onStartSoundDone(mp));
        startSoundPlayer.start();
    }

    void onStartSoundDone(MediaPlayer mp) {
        startSoundPlayer.release();
    }

    /**
     * Stops the recorder and hides and stops the timer. It is safe to call when the recorder is
     * null.
     */
    private void stopRecord() {
        LogUtil.debug(TAG, "stopRecord");
        if (audioRecorder != null) {
            audioRecorder.stop();
        }
        if (chronometer != null) {
            chronometer.setVisibility(View.INVISIBLE);
            timerIcon.setVisibility(View.INVISIBLE);
            chronometer.stop();
            timerIcon.clearAnimation();
        }
    }

    /**
     * Starts the pulse after 500 ms. cancelListenAnimation checks visibility, so it stops the
     * pulse only after this runnable has run.
     */
    private void showListenAnimation() {
        LogUtil.debug(TAG, "showListenAnimation");
        listenWave.postDelayed(new Runnable() {
            @Override
            public void run() {
                listenWave.setVisibility(View.VISIBLE);
                listenAnimatorSet.start();
            }
        }, 500);
    }

    /**
     * Starts at once, unlike the listen pulse.
     */
    private void showRecordAnimation() {
        LogUtil.debug(TAG, "showRecordAnimation");
        recordWave.setVisibility(View.VISIBLE);
        recordAnimatorSet.start();
    }


    /**
     * Acts only when the wave is visible. Calling it again is harmless.
     */
    private void cancelListenAnimation() {
        LogUtil.debug(TAG, "cancelListenAnimation");
        if (listenWave.getVisibility() == View.VISIBLE) {
            listenWave.setVisibility(View.INVISIBLE);
            listenAnimatorSet.cancel();
        }
    }

    private void cancelRecordAnimation() {
        LogUtil.debug(TAG, "cancelRecordAnimation");
        if (recordWave.getVisibility() == View.VISIBLE) {
            recordWave.setVisibility(View.INVISIBLE);
            recordAnimatorSet.cancel();
        }
    }


    /**
     * Guards onLayoutReady so the list is built only once.
     */
    private boolean heightMeasured = false;//ll_recyclerview尺寸是否已经测到
    /**
     * Set by a tap during CONTINUE. onResume uses it for a single step of currentIndex when not
     * allLearned and the last action was a tap.
     */
    private boolean pendingAdvance = false;//等待点击listen时再前进一次

    /**
     * Shows currentIndex as the learned count. It is called only from unlearnedInitData, where it
     * reads 0.
     */
    private void setHeadText() {
        LogUtil.debug(TAG, "setHeadText");
        int learned = currentIndex;
        String progress = learned + getResources().getString(R.string.biz_progress_slash) + wordCount;
        progressText.setText(progress);
    }


    private void initAudioPath() {
        LogUtil.debug(TAG, "initAudioPath");
        // Runs after onCreate has read the extras, so the folder name uses the real unit and
        // lesson ids.
        audioDir = CacheManager.getBizDownloadFile("key_word/" + getAudioKey());
    }

    /**
     * For example unitId 3 and lessonId 7 give "3_7". This key names both the audio folder and the
     * progress key.
     */
    private String getAudioKey() {
        return unitId + "_" + lessonId;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_biz_speakword;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.biz_key_word_title;
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "onResume isPause = " + isPaused);
        if (isPaused) {
            LogUtil.debug(TAG, "onResume  currentCount = " + currentIndex);
            isPaused = false;
            cancelRecordAnimation();
            cancelListenAnimation();
            stopRecord();
            listenButton.setEnabled(true);
            // Any recorder and local player still held are released, and new ones are created here.
            resetAudioUtil();
            audioRecorder = new AudioRecorder();
            localAudioPlayer = new LocalAudioPlayerUtil();
            localAudioPlayer.init();
            playState = playState_LISTEN;
            canClick = false;
            LogUtil.debug(TAG, "isItemClick = " + isItemClick);
            // Moves one word forward for a tap made during CONTINUE, then clears the flag so it
            // cannot repeat.
            if (!allLearned && isItemClick && pendingAdvance) {
                currentIndex++;
                pendingAdvance = false;
            }
            isItemClick = false;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.debug(TAG, "onPause");
        if (playState == playState_CONTINUE) {
            LogUtil.debug(TAG, "KEY_WORD_CONTINUE");
            return;
        }
        isPaused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.debug(TAG, "onStop isPause = " + isPaused);
        if (isPaused) {
            LogUtil.debug(TAG, "onStop  currentCount = " + currentIndex);
            resetAudioUtil();
            resetMediaPlayer();
            stopRecord();
            audioRecorder = null;
            localAudioPlayer = null;
            resetAllView();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        saveLocalProgress();
        resetAudioUtil();
        resetMediaPlayer();
        if (audioDownloader != null) {
            audioDownloader.cancel();
        }

    }

    /**
     * Cancels both animations and shows only the idle listen button.
     */
    private void resetAllView() {
        LogUtil.debug(TAG, "resetAllView");
        cancelRecordAnimation();
        cancelListenAnimation();
        listenButton.setVisibility(View.VISIBLE);
        listenDefIcon.setVisibility(View.VISIBLE);
        listenIcon.setVisibility(View.INVISIBLE);
        recordButton.setVisibility(View.INVISIBLE);
        compareButton.setVisibility(View.INVISIBLE);
        redoButton.setVisibility(View.INVISIBLE);
        continueButton.setVisibility(View.INVISIBLE);
        pauseCompareButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Releases the local player and recorder without nulling them. Callers either null them or
     * replace them.
     */
    private void resetAudioUtil() {
        LogUtil.debug(TAG, "resetAudioUtil");
        if (localAudioPlayer != null) {
            LogUtil.debug(TAG, "reset playLocalAudioUtil");
            localAudioPlayer.release();
        }
        if (audioRecorder != null) {
            LogUtil.debug(TAG, "reset audioRecorderUtil");
            audioRecorder.release();
        }
    }

    /**
     * Resumes and then pauses the player before dropping the reference, so a later completion
     * callback from it no longer reaches the drill.
     */
    public void resetMediaPlayer() {
        LogUtil.debug(TAG, "resetMediaPlayer");
        if (wordAudioPlayer != null) {
            LogUtil.debug(TAG, "reset mediaPlayer");
            wordAudioPlayer.resume();
            wordAudioPlayer.pause();
            wordAudioPlayer = null;
        }
    }


}
