package com.tordezo.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tordezo.business.progress.ReportToServerManager;
import com.tordezo.business.widgets.CircleLayout;
import com.tordezo.business.widgets.CircleItemView;
import com.tordezo.business.entity.LoadingEntityCallback;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.biz.BizLessonDetailEntity;
import com.tordezo.tool.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The learning circle of one lesson: its steps on a ring, each coloured by its status, the
 * progress as an arc, and the next step to do in the centre. A tap on a step, or on the centre,
 * opens that step's screen.
 */
public class BizLearnCircleActivity extends BizBaseLessonActivity {

    public static final String EXTRA_UNIT_ID = "extra_data_unit_id";
    public static final String EXTRA_LESSON_ID = "extra_data_lesson_id";
    public static final String EXTRA_COMBOS_ID = "extra_data_combos_id";

    /**
     * Step type of the 1-on-1 class (inferred: the one value the step types skip), which has no
     * constant in BizLessonDetailEntity.
     */
    public static final int ONE_ON_ONE_CLASS = 7;
    /** Centre title of a lesson whose steps are all done (CircleLayout's third title). */
    private static final int PROGRESS_ALL_DONE = 888;

    /** Posted when a lesson's progress or bookings changed, so lists of lessons load again. */
    public static class LearnCircleEvent {
    }

    public static Intent createIntent(Context context, int unitId, int lessonId, int studentCombosId) {
        Intent intent = new Intent(context, BizLearnCircleActivity.class);
        intent.putExtra(EXTRA_UNIT_ID, unitId);
        intent.putExtra(EXTRA_LESSON_ID, lessonId);
        intent.putExtra(EXTRA_COMBOS_ID, studentCombosId);
        return intent;
    }

    private int unitId;
    private int lessonId;
    private int combosId;
    private BizLessonDetailEntity.LessonDetailData lessonData;
    private RelativeLayout circleHost;
    /** 0-based index of the step shown in the centre, or -1 for the first step not done. */
    private int selectedPosition = -1;
    /** Steps done at the last load, -1 before the first load. */
    private int doneCount = -1;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_biz_learn_circle;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.biz_learn_circle_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        circleHost = (RelativeLayout) findViewById(R.id.rl_circle_container);
        readExtras(getIntent());
        loadLessonDetail();
    }

    /**
     * The screen is declared singleTask: a step screen that goes back to the circle brings this
     * one to the front (onRestart then loads it again), and an intent without a lesson keeps the
     * lesson shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra(EXTRA_LESSON_ID)) {
            setIntent(intent);
            readExtras(intent);
            selectedPosition = -1;
            doneCount = -1;
        }
    }

    /**
     * Back from a step screen: its status may have changed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadLessonDetail();
    }

    private void readExtras(Intent intent) {
        unitId = intent.getIntExtra(EXTRA_UNIT_ID, 0);
        lessonId = intent.getIntExtra(EXTRA_LESSON_ID, 0);
        combosId = intent.getIntExtra(EXTRA_COMBOS_ID, 0);
    }

    private void loadLessonDetail() {
        ApiClient.getInstance().loadBizLessonDetail(this, lessonId, combosId,
                new LoadingEntityCallback<BizLessonDetailEntity>(this, LearnCircleClickListener.newListener(this, selectedPosition)) {
                    @Override
                    public void onSuccess(BizLessonDetailEntity entity) {
                        showLesson(entity == null ? null : entity.data);
                    }
                });
    }

    /**
     * Loads the lesson again and then shows the step at position (0-based) in the centre.
     */
    void reloadLesson(int position, View v) {
        selectedPosition = position;
        loadLessonDetail();
    }

    private void showLesson(BizLessonDetailEntity.LessonDetailData data) {
        if (data == null || data.list == null || data.list.isEmpty()) {
            defaultViewUtil.showNoData();
            return;
        }
        defaultViewUtil.hideNoData();
        lessonData = data;
        // Step statuses saved on this device but not yet accepted by the server win.
        ReportToServerManager.getInstance().combineLessonDetails(combosId, lessonId, data);
        String title = !TextUtils.isEmpty(data.titleEn) ? data.titleEn : data.name;
        if (!TextUtils.isEmpty(title)) {
            setToolbarTitle(title);
        }

        ArrayList<BizLessonDetailEntity.LessonDetail> steps = data.list;
        int count = Math.min(7, steps.size());
        int done = 0;
        int started = 0;
        int firstNotDone = -1;
        for (int i = 0; i < count; i++) {
            int status = steps.get(i).status;
            if (status == CircleItemView.STATUS_DONE) {
                done++;
            } else if (firstNotDone < 0) {
                firstNotDone = i;
            }
            if (status >= CircleItemView.STATUS_ING) {
                started++;
            }
        }
        if (doneCount >= 0 && doneCount != done) {
            EventBus.getDefault().post(new LearnCircleEvent());
        }
        doneCount = done;

        CircleLayout circle = new CircleLayout(this, steps);
        circle.setOnClickListener(LearnCircleItemListener.newListener(this));
        if (done == count) {
            circle.setProgressStatus(PROGRESS_ALL_DONE);
        } else if (started == 0) {
            circle.setProgressStatus(CircleLayout.STATUS_DEFAULT);
        } else {
            circle.setProgressStatus(CircleLayout.STATUS_ING);
        }
        int position = selectedPosition >= 0 && selectedPosition < count ? selectedPosition
                : (firstNotDone >= 0 ? firstNotDone : 0);
        circle.setSubtitle(stepTitle(steps.get(position)), position + 1);

        // The ring's size: two outRadius plus one item across, two outRadius plus one item down.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.biz_learn_circle_width),
                getResources().getDimensionPixelSize(R.dimen.biz_learn_circle_height));
        params.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        circleHost.post(LearnCircleLayoutRunnable.newRunnable(circleHost, circle, params));
        circle.startSweep(360f * done / count);
    }

    private static String stepTitle(BizLessonDetailEntity.LessonDetail step) {
        return TextUtils.isEmpty(step.titleCn) ? step.titleEn : step.titleCn;
    }

    /**
     * Puts the circle, alone, in the host, which takes the given size in its LinearLayout.
     */
    static void addCircleToLayout(RelativeLayout layout, CircleLayout circle, LinearLayout.LayoutParams params) {
        layout.removeAllViews();
        layout.setLayoutParams(params);
        layout.addView(circle);
    }

    /**
     * Opens the step whose index (an Integer) is the view's tag.
     */
    void openStep(View v) {
        Object tag = v == null ? null : v.getTag();
        if (lessonData == null || !(tag instanceof Integer)) {
            return;
        }
        int position = (Integer) tag;
        if (position < 0 || position >= lessonData.list.size()) {
            return;
        }
        selectedPosition = position;
        BizLessonDetailEntity.LessonDetail step = lessonData.list.get(position);
        String title = !TextUtils.isEmpty(lessonData.titleEn) ? lessonData.titleEn : lessonData.name;
        Intent intent;
        switch (step.type) {
            case BizLessonDetailEntity.FILM:
            case BizLessonDetailEntity.VIDEO_CLASS:
            case BizLessonDetailEntity.EXTEND_VIDEO:
            case BizLessonDetailEntity.FILM_TIPS:
                // The film tips video opens in portrait; the other videos start full screen.
                // launch starts the screen itself.
                BizVideoPlayActivity.launch(this, title, combosId, lessonId, step.lsn_step_id,
                        step.type, step.type != BizLessonDetailEntity.FILM_TIPS, step.status);
                return;
            case BizLessonDetailEntity.KEY_WORDS:
                intent = BizSpeakWordActivity.createIntent(this, combosId, unitId, lessonId, step.lsn_step_id, step.status);
                break;
            case BizLessonDetailEntity.LISTEN:
                intent = BizListenDialogActivity.createIntent(this, combosId, lessonId, step.lsn_step_id, step.status);
                break;
            case BizLessonDetailEntity.ROLE_PLAY:
                intent = BizChooseRoleActivity.createIntent(this, combosId, unitId, lessonId, step.lsn_step_id, step.status);
                break;
            case BizLessonDetailEntity.DUB_SHOW:
                intent = BizDubOverviewActivity.newIntent(this, combosId, lessonId, step.lsn_step_id, step.status);
                break;
            case BizLessonDetailEntity.EXERCISE:
                intent = BizExerciseActivity.createIntent(this, combosId, lessonId, step.lsn_step_id, step.status);
                break;
            case ONE_ON_ONE_CLASS:
                intent = BizPartChooseActivity.newIntent(this, lessonId, combosId, lessonData.materialsList);
                break;
            default:
                return;
        }
        startActivity(intent);
    }
}
