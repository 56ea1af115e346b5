/*
 * Shows a three-step guide (video, tips, exercises) for one lesson and launches PrepareActivity at
 * the chosen step. It fetches the lesson detail from the server first, and it keeps the tips and
 * exercise cards disabled until per-lesson OneTimeFlag records say they are done. Intent extras
 * identify the lesson, but when no level is given the level, unit and lesson indices are taken
 * from the response instead. Tapping an unlocked card collects the audio URLs that step needs and
 * downloads them behind a progress dialog. Only after that does it open PrepareActivity with the
 * detail and the step.
 */
package com.tordezo.prepare.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tordezo.BaseActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.prepare.support.OneTimeFlag;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.MultiDownloadUtil;
import com.tordezo.util.NumberParser;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.HashSet;
import java.util.Set;

/**
 * 课时学习引导页
 */
public class LessonGuideActivity extends BaseActivity {

    /**
     * -1 means the screen was opened without a level; loadLessonDetail then takes level, unit and
     * lesson indices from the response instead of the extras.
     */
    public int level = -1;
    public int unitIndex;
    public int lessonIndex;
    public int moduleId;
    /**
     * Stays true until the first detail response passes validation in deliver; onResume checks it
     * so that lock refreshes never run before the indices are final.
     */
    private Boolean firstLoad = true;
    private String courseId = "";
    private String lessonName;//课时名字
    private String logTag = "LessonGuideActivity";

    private SoundPool soundPool;
    private AudioManager audioManager;
    /**
     * Id returned by SoundPool.load in initSound and played by playUnlockSound.
     */
    private int unlockSoundId;

    /**
     * Null until the detail request succeeds; openStep ignores every tap while it is null.
     */
    private LessonDetailEntity lessonDetail;
    /**
     * The visibility of these lock overlays doubles as the "still locked" state; refreshUnlocks
     * reads it so the unlock sound plays only on the visible-to-gone change.
     */
    private LinearLayout lockWorldLayout;
    private LinearLayout lockExeLayout;

    private ImageView dotTwo;
    private ImageView dotThree;

    private CardView exeCard;
    private CardView videoCard;
    private CardView worldCard;


    private ProgressWheel progressBar;
    private FrameLayout coverView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_lesson);
        initSound();


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("lessonName")) {
                lessonName = bundle.getString("lessonName");
            }
            if (bundle.containsKey("cId")) {
                courseId = bundle.getString("cId");
            }
            // Missing extras default to -1 for level and 0 for unit, lesson and module.
            level = bundle.getInt("level", -1);
            unitIndex = bundle.getInt("unit", 0);
            lessonIndex = bundle.getInt("lesson", 0);
            moduleId = bundle.getInt("mId", 0);
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LessonGuideActivity.this.finish();
            }
        });
        lockWorldLayout = (LinearLayout) findViewById(R.id.line_lock_world);
        lockExeLayout = (LinearLayout) findViewById(R.id.line_lock_exe);
        dotTwo = (ImageView) findViewById(R.id.iv_dot_two);
        dotThree = (ImageView) findViewById(R.id.iv_dot_three);

        progressBar = (ProgressWheel) findViewById(R.id.progress_bar);
        coverView = (FrameLayout) findViewById(R.id.v_cover);
        exeCard = (CardView) findViewById(R.id.cardview_exe);
        exeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStep(2);
            }
        });
        videoCard = (CardView) findViewById(R.id.cardview_video);
        videoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStep(0);
            }
        });
        worldCard = (CardView) findViewById(R.id.cardview_world);
        worldCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStep(1);
            }
        });

        // The tips and exercise cards start disabled; only refreshUnlocks enables them, once their
        // flags are found done.
        worldCard.setEnabled(false);
        exeCard.setEnabled(false);

        loadLessonDetail();
    }

    private void initSound() {
        // One simultaneous stream on the music stream type, so a second unlock sound replaces the
        // first.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        unlockSoundId = soundPool.load(this, R.raw.unlock, 1);
    }

    @Override
    protected void onDestroy() {
        // Releases the pool's resources and nulls the field so the pool is not used after the
        // activity is gone.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    private void playUnlockSound() {
        // The current music-stream volume index is passed as both left and right volume, with
        // priority 0, no loop and normal rate.
        float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        soundPool.play(unlockSoundId, volume, volume, 0, 0, 1);
    }

    /**
     * Step 0 is video, 1 tips and 2 exercises. Steps 1 and 2 do nothing when their list is null or
     * holds no non-empty audio URL. Otherwise each of them launches only after its downloads
     * succeed. A lesson without video shows a dialog instead, and confirming that dialog unlocks
     * the tips step.
     */
    private void openStep(final int step) {

        if (lessonDetail == null) {
            return;
        }
        if (step == 0) {

            if (lessonDetail.video == null) {
                MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
                dialog.title(getString(R.string.dialog_title_warn));
                dialog.content(getString(R.string.video_makeing));
                dialog.positiveText(R.string.ok_hao);
                dialog.cancelable(false);
                dialog.onPositive(this::onUnlockDialogConfirmed);
                dialog.show();
            } else {
                openPrepare(step);
            }

        } else if (step == 1 && lessonDetail.tips != null) {
            final Set<MultiDownloadUtil.Source> sources = new HashSet<>();
            for (LessonDetailEntity.TipAudio detail : lessonDetail.tips) {
                if (TextUtils.isEmpty(detail.audio))
                    continue;
                // The tips callback ignores the downloaded path, so nothing is written back into
                // the detail for this step.
                sources.add(new MultiDownloadUtil.Source(detail.audio, 0, 0, LessonGuideActivity::onAudioLoaded));
            }
            if (sources.size() > 0) {
                downloadAudios(sources, step);
            }

        } else if (step == 2 && lessonDetail.exercises != null) {
            final Set<MultiDownloadUtil.Source> sources = new HashSet<>();
            for (LessonDetailEntity.Exercise exercise : lessonDetail.exercises) {
                collectExerciseAudio(exercise, sources);
                collectAudioList(exercise, sources);
            }
            if (sources.size() > 0) {
                downloadAudios(sources, step);
            }
        }
    }

    /**
     * Marks flag 1 (the tips step) done for this level, unit and lesson. It then calls onResume,
     * which runs refreshUnlocks(true) once firstLoad is false. For example, a locked tips card
     * becomes enabled and the unlock sound plays.
     */
    void onUnlockDialogConfirmed(MaterialDialog dialog, DialogAction which) {
        OneTimeFlag flag = new OneTimeFlag(1);
        flag.init(this, level, unitIndex, lessonIndex);
        flag.markDone();
        onResume();
    }

    static void onAudioLoaded(String audioPath, MultiDownloadUtil.Source source) {
        // do nothing.
    }

    /**
     * The download callback stores the local path on the same Exercise object that lessonDetail
     * holds, so PrepareActivity receives it with the detail.
     */
    private void collectExerciseAudio(final LessonDetailEntity.Exercise exercise,
                                      final Set<MultiDownloadUtil.Source> sources) {
        if (!TextUtils.isEmpty(exercise.audio)) {
            sources.add(new MultiDownloadUtil.Source(exercise.audio, 0, 0,
                    (path, source) -> setLocalAudio(exercise, path, source)));
        }
    }

    static void setLocalAudio(LessonDetailEntity.Exercise exercise, String path, MultiDownloadUtil.Source source) {
        exercise.localAudio = path;
    }

    /**
     * The loop index i goes into each Source, and the callback writes the path to
     * localAudios[source.type]. localAudios therefore needs at least as many slots as audios. For
     * audios ["a", "", "c"], sources are made for indices 0 and 2 only, and slot 1 is left
     * untouched.
     */
    private void collectAudioList(final LessonDetailEntity.Exercise exercise,
                                  final Set<MultiDownloadUtil.Source> sources) {
        if (exercise.audios != null && exercise.audios.size() > 0) {
            for (int i = 0; i < exercise.audios.size(); i++) {
                String url = exercise.audios.get(i);
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                sources.add(new MultiDownloadUtil.Source(url, i, 0, new MultiDownloadUtil.FileDownloadListener() {
                    @Override
                    public void onFileDownloaded(String s, MultiDownloadUtil.Source source) {
                        exercise.localAudios[source.type] = s;
                    }
                }));
            }
        }
    }

    /**
     * On success of the whole set the callback opens PrepareActivity at the same step, so
     * launching waits for every file in the set.
     */
    private void downloadAudios(final Set<MultiDownloadUtil.Source> sources, final int step) {
        new MultiDownloadUtil().download(this, sources,
                new MultiDownloadUtil.ProgressDialogCallback(LessonGuideActivity.this, true,
                        new MultiDownloadUtil.DownloadListener() {
                            @Override
                            public void onStart() {
                                downloadAudios(sources, step);
                            }

                            @Override
                            public void onCancel() {
                            }
                        }) {

                    @Override
                    public void onSuccess(Set<MultiDownloadUtil.Source> sources) {
                        openPrepare(step);
                    }
                }, true);
    }

    /**
     * The whole lessonDetail, including any local audio paths filled in by the download callbacks,
     * goes to PrepareActivity. lessonName and cId are added only when non-empty.
     */
    private void openPrepare(int step) {
        Intent intent = new Intent(this, PrepareActivity.class);
        intent.putExtra("LessonDetail", lessonDetail);
        intent.putExtra("step", step);
        if (!TextUtils.isEmpty(lessonName)) {
            intent.putExtra("lessonName", lessonName);
        }
        if (!TextUtils.isEmpty(courseId)) {
            intent.putExtra("cId", courseId);
        }

        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped before the first load because level may still be -1 and the indices used as flag
        // keys are not final yet.
        if (!firstLoad)
            refreshUnlocks(true);
    }

    /**
     * 网络请求相关的方法
     */
    private void loadLessonDetail() {
        // The cover blocks taps and the spinner shows while the request runs; both are hidden on
        // success and on failure.
        coverView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // Every id is sent as a decimal string; a missing level goes out as "-1".
        ApiClient.getInstance().loadLessonDetail(this, "" + UserProfileManger.getInstance(this).getId(), "" + level,
                "" + unitIndex, "" + lessonIndex, "" + moduleId,
                new AsyncHttpClientUtil.JsonResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity newBase) {
                        deliver((LessonDetailEntity) newBase);
                    }

                    public void deliver(LessonDetailEntity response) {
                        coverView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        lessonDetail = response;
                        // With a known level, the request's level and unit overwrite the
                        // response's ids, so the detail passed on matches the indices used for the
                        // flag keys.
                        if (level != -1) {
                            lessonDetail.levelId = Integer.toString(level);
                            lessonDetail.unitId = Integer.toString(unitIndex);
                        } else {
                            // Without a level the response must carry lesson, level and unit ids.
                            // Otherwise a toast is shown and the method returns with firstLoad
                            // still true, so the cards stay locked and onResume never refreshes
                            // them.
                            if (TextUtils.isEmpty(lessonDetail.id) || TextUtils.isEmpty(lessonDetail.levelId)
                                    || TextUtils.isEmpty(lessonDetail.unitId)) {
                                Toast.makeText(LessonGuideActivity.this, getString(R.string.fail), Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }

                            // 0 is passed as the fallback value for each parse.
                            level = NumberParser.parseInt(lessonDetail.levelId, 0);
                            unitIndex = NumberParser.parseInt(lessonDetail.unitId, 0);
                            lessonIndex = NumberParser.parseInt(lessonDetail.id, 0);
                        }

                        // The first refresh plays no sound; firstLoad is cleared only afterwards,
                        // so later onResume calls refresh with sound.
                        refreshUnlocks(false);
                        firstLoad = false;
                    }

                    @Override
                    public void onFailed(BaseEntity newBase) {
                        coverView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        super.onFailed(newBase);
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                    }
                });
    }

    /**
     * 刷新各步骤的解锁状态，点亮状态
     */
    private void refreshUnlocks(boolean playSound) {
        OneTimeFlag flag = new OneTimeFlag(1);
        flag.init(this, level, unitIndex, lessonIndex);
        if (flag.isDone()) {
            if (playSound && lockWorldLayout.getVisibility() == View.VISIBLE) {
                playUnlockSound();
            }
            worldCard.setEnabled(true);
            dotTwo.setImageResource(R.drawable.pre_activation_dot2);
            lockWorldLayout.setVisibility(View.GONE);
        }
        flag = new OneTimeFlag(2);
        flag.init(this, level, unitIndex, lessonIndex);
        if (flag.isDone()) {
            if (playSound && lockExeLayout.getVisibility() == View.VISIBLE) {
                playUnlockSound();
            }
            exeCard.setEnabled(true);
            dotThree.setImageResource(R.drawable.pre_activation_dot3);
            lockExeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both strings are parsed as millisecond values, and the difference is cut down by integer
     * division. For example, "0" and "150000" give 150000 ms, then 150 s, then 2 minutes. A
     * negative difference truncates toward zero.
     */
    private int minutesBetween(String start, String end) {
        long startMillis = NumberParser.parseLongOrZero(start);
        long endMillis = NumberParser.parseLongOrZero(end);
        long diffMillis = endMillis - startMillis;
        long diffSeconds = diffMillis / 1000;
        long minutes = diffSeconds / 60;
        return (int) minutes;
    }

}
