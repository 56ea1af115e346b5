/*
 * Shows up to two lesson parts, each with its title and a check mark once its step is finished. A
 * tap on a part opens the record, booking or class-info screen, depending on that part's state.
 * The parts list, lesson id and combo id arrive through the intent built by newIntent and are read
 * once in onCreate. Results from the booking screen (request 1) and the class-info screen (request
 * 3) update the matching part in the in-memory list and redraw through showParts, and some of them
 * also close this screen. EventBus registration in onCreate is paired with unregistration in
 * onDestroy.
 */
package com.tordezo.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.entity.biz.BizBookClass;
import com.tordezo.http.entity.biz.BizLessonDetailEntity.LessonMts;
import com.tordezo.tool.R;

import java.io.Serializable;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class BizPartChooseActivity extends BaseToolBarActivity implements View.OnClickListener {

    /**
     * Intent extra keys written by newIntent and read back in onCreate; both sides must use the
     * same keys.
     */
    public static final String EXTRA_MTS_LIST = "extra_data_mts_list";
    public static final String EXTRA_COMBOS_ID = "extra_data_combos_id";
    public static final String EXTRA_LESSON_ID = "extra_data_lesson_id";

    private int lessonId;
    private int combosId;
    /**
     * Only entries 0 and 1 are shown or clickable, and entries are changed in place when result
     * screens report booking changes.
     */
    @NonNull
    private ArrayList<LessonMts> lessonMtsList;
    private View part1LockIcon;
    private View part2LockIcon;
    private View part1CheckIcon;
    private View part2CheckIcon;
    private TextView part1Title;
    private TextView part2Title;

    /**
     * The list travels as a Serializable extra, so every LessonMts in it must be serializable for
     * the intent to be written.
     */
    public static Intent newIntent(Context context, int lessonId, int combosId, @NonNull ArrayList<LessonMts> lessonMtsList) {
        Intent intent = new Intent(context, BizPartChooseActivity.class);
        intent.putExtra(EXTRA_MTS_LIST, lessonMtsList);
        intent.putExtra(EXTRA_COMBOS_ID, combosId);
        intent.putExtra(EXTRA_LESSON_ID, lessonId);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_biz_part_choose;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // Extras are read before super.onCreate, and missing ids default to 0. The list extra is
        // required, because showParts and onClick call methods on it directly.
        lessonMtsList = (ArrayList<LessonMts>) getIntent().getSerializableExtra(EXTRA_MTS_LIST);
        combosId = getIntent().getIntExtra(EXTRA_COMBOS_ID, 0);
        lessonId = getIntent().getIntExtra(EXTRA_LESSON_ID, 0);
        super.onCreate(savedInstanceState);
        // initViews must run before showParts, which writes to the view fields it
        // assigns. Reversing them would throw NullPointerException.
        initViews();
        bindListeners();
        showParts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(BizLearnCircleActivity.LearnCircleEvent event) {

    }

    /**
     * Fills the two fixed slots from entries 0 and 1: a present entry always hides its lock icon,
     * and its check icon shows only when isStepFinished is true. A null first entry returns early,
     * so part 2 is then left as the layout drew it. With a one-entry list, part 2 is never
     * touched.
     */
    private void showParts() {
        if (!lessonMtsList.isEmpty()) {
            LessonMts lessonMts1 = lessonMtsList.get(0);
            if (lessonMts1 == null) return;
            part1Title.setText(lessonMts1.title);
            part1LockIcon.setVisibility(View.GONE);
            if (lessonMts1.isStepFinished()) {
                part1CheckIcon.setVisibility(View.VISIBLE);
            } else {
                part1CheckIcon.setVisibility(View.GONE);
            }
        }
        if (lessonMtsList.size() > 1) {
            LessonMts lessonMts2 = lessonMtsList.get(1);
            part2Title.setText(lessonMts2.title);
            part2LockIcon.setVisibility(View.GONE);
            if (lessonMts2.isStepFinished()) {
                part2CheckIcon.setVisibility(View.VISIBLE);
            } else {
                part2CheckIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The caller receives RESULT_OK on back whatever changed here.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    private void bindListeners() {
        findViewById(R.id.layout_part1).setOnClickListener(this);
        findViewById(R.id.layout_part2).setOnClickListener(this);
    }

    private void initViews() {
        part1LockIcon = findViewById(R.id.iv_prat1_lock);
        part2LockIcon = findViewById(R.id.iv_prat2_lock);
        part1CheckIcon = findViewById(R.id.iv_prat1_check);
        part2CheckIcon = findViewById(R.id.iv_prat2_check);
        part1Title = (TextView) findViewById(R.id.tv_part1_title);
        part2Title = (TextView) findViewById(R.id.tv_part2_title);
    }

    @Override
    public void onClick(View v) {
        // A finished part opens its class record, lessonStatus 1 opens booking with request 1, and
        // lessonStatus 2 opens class info with request 3. Any other status does nothing. The size
        // guards keep a tap on an empty slot from reading past the list.
        switch (v.getId()) {
            case R.id.layout_part1:
                // Part 1中点，有三种情况
                if (lessonMtsList.isEmpty()) break;
                LessonMts mts1 = lessonMtsList.get(0);
                if (mts1.isFinished()) {// 已完成状态
                    startActivity(BizClassRecordActivity.createIntent(this, mts1.classId, false));
                } else if (mts1.lessonStatus == 1) {// open状态
                    startActivityForResult(BizBookClassActivity.createLessonIntent(this, lessonId, 1, mts1.status, combosId, mts1), 1);
                } else if (mts1.lessonStatus == 2) {// 已预约
                    startActivityForResult(BizBookClassInfoActivity.newIntent(this, mts1.classId), 3);
                }
                break;
            case R.id.layout_part2:
                // Part 2中点，有三种情况
                if (lessonMtsList.size() < 2) break;
                LessonMts mts2 = lessonMtsList.get(1);
                if (mts2.isFinished()) {// 已完成状态
                    startActivity(BizClassRecordActivity.createIntent(this, mts2.classId, false));
                } else if (mts2.lessonStatus == 1) {// open状态
                    startActivityForResult(BizBookClassActivity.createLessonIntent(v.getContext(), lessonId, 1, mts2.status, combosId, mts2), 1);
                } else if (mts2.lessonStatus == 2) {// 已预约
                    startActivityForResult(BizBookClassInfoActivity.newIntent(v.getContext(), mts2.classId), 3);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 from class info means the class in extra_data_class_id is released. The
        // matching part loses its classId and returns to status 3 if its step is finished,
        // otherwise to status 1. This screen then finishes even when no data came back. RESULT_OK
        // is -1, so this branch and the one below never both run.
        if (resultCode == 2 && requestCode == 3) {
            if (data != null) {
                long classId = data.getLongExtra("extra_data_class_id", 0);
                for (int i = 0; i < lessonMtsList.size(); i++) {
                    if (lessonMtsList.get(i).classId == classId) {
                        lessonMtsList.get(i).classId = 0;
                        if (lessonMtsList.get(i).isStepFinished()) {
                            lessonMtsList.get(i).lessonStatus = 3;
                        } else {
                            lessonMtsList.get(i).lessonStatus = 1;
                        }
                        showParts();
                        break;
                    }
                }
            }
            finish();
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:// 预约课程页面返回结果
                    if (data != null) {
                        Serializable serializable = data.getSerializableExtra("extra_data_class_info");
                        if (serializable != null && serializable instanceof BizBookClass.BookClassInfo) {
                            BizBookClass.BookClassInfo bookClassInfo = (BizBookClass.BookClassInfo) serializable;

                            // Parts are matched by lesson step id. For example, lessonStepId 12
                            // with classId 345 sets that part's classId to 345 and status to 2, so
                            // the next tap opens class info. The long classId is narrowed to int.
                            for (int i = 0; i < lessonMtsList.size(); i++) {
                                if (lessonMtsList.get(i).lsnStepId == bookClassInfo.getBookClass().lessonStepId) {
                                    lessonMtsList.get(i).classId = (int) bookClassInfo.getBookClass().classId;
                                    lessonMtsList.get(i).lessonStatus = 2;
                                    showParts();
                                    break;
                                }
                            }
                        }
                        // The returned intent is itself started with request 3 and this screen
                        // closes; both happen even when no part matched.
                        startActivityForResult(data, 3);
                        finish();
                    }
                    break;
                case 3:// 课程信息页面返回结果
                    if (data != null) {
                        Serializable serializable = data.getSerializableExtra("extra_data_class_info");
                        if (serializable != null && serializable instanceof BizBookClass.BookClassInfo) {
                            BizBookClass.BookClassInfo bookClassInfo = (BizBookClass.BookClassInfo) serializable;

                            // Same update as for request 1, but this screen stays open.
                            for (int i = 0; i < lessonMtsList.size(); i++) {
                                if (lessonMtsList.get(i).lsnStepId == bookClassInfo.getBookClass().lessonStepId) {
                                    lessonMtsList.get(i).classId = (int) bookClassInfo.getBookClass().classId;
                                    lessonMtsList.get(i).lessonStatus = 2;
                                    showParts();
                                    break;
                                }
                            }
                        }
                    }

                    break;
            }
        }
    }
}
