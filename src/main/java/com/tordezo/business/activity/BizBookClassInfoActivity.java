/*
 * onCreate binds the views and then either shows the class passed in the intent or loads it by id.
 * showClass fills the views and sets classInfo and classId, which every button handler reads. Taps
 * are ignored until that has happened. A change of time goes through the booking screen and comes
 * back in onActivityResult, which shows the new class and hands it on to the caller. A confirmed
 * cancel posts LearnCircleEvent and finishes with RESULT_CANCELED_CLASS.
 */
package com.tordezo.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tordezo.business.entity.LoadingEntityCallback;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.biz.BizBookClass;
import com.tordezo.http.entity.biz.BizLessonDetailEntity;
import com.tordezo.teach.activity.PdfActivity;
import com.tordezo.teach.activity.TeachingActivityFT;
import com.tordezo.tool.R;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.ImageLoaderUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A booked class: its lesson, time, teacher and classmates, with the course book, a change of
 * time, a cancel and the way into the classroom. Started with the class (as returned by booking)
 * or with its id, which is then loaded. Results: RESULT_OK with extra_data_class_info after a
 * change of time; 2 with extra_data_class_id (long) after a cancel.
 */
public class BizBookClassInfoActivity extends BizBaseLessonActivity implements View.OnClickListener {

    public static final String EXTRA_CLASS_ID = "extra_data_class_id";
    public static final String EXTRA_CLASS_INFO = "extra_data_class_info";
    /**
     * The value 2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a
     * cancelled class from a plain back press.
     */
    public static final int RESULT_CANCELED_CLASS = 2;
    /**
     * The request code that onActivityResult matches for the change-of-time screen.
     */
    private static final int REQUEST_CHANGE_TIME = 1;

    public static Intent newIntent(Context context, long classId) {
        Intent intent = new Intent(context, BizBookClassInfoActivity.class);
        intent.putExtra(EXTRA_CLASS_ID, classId);
        return intent;
    }

    /**
     * Showing a class started this way needs no request, because onCreate uses this extra
     * directly.
     */
    public static Intent newIntent(Context context, BizBookClass.BookClassInfo info) {
        Intent intent = new Intent(context, BizBookClassInfoActivity.class);
        intent.putExtra(EXTRA_CLASS_INFO, info);
        return intent;
    }

    /**
     * Read from the intent, then replaced in showClass by the shown class's own id, which later
     * requests use. It is 0 when the intent carries only the info.
     */
    private long classId;
    /**
     * Stays null until a class is shown, and onClick returns early while it is null.
     */
    private BizBookClass.BookClassInfo classInfo;

    private ImageView classImage;
    private TextView titleEn;
    private TextView titleCn;
    private TextView className;
    private TextView classTime;
    private TextView teacherName;
    private TextView studentNames;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_biz_book_class_info;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.biz_class_info_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classImage = (ImageView) findViewById(R.id.iv_class_image);
        titleEn = (TextView) findViewById(R.id.tv_class_title_en);
        titleCn = (TextView) findViewById(R.id.tv_class_title_cn);
        className = (TextView) findViewById(R.id.tv_class_name);
        classTime = (TextView) findViewById(R.id.tv_class_time);
        teacherName = (TextView) findViewById(R.id.tv_teacher_name);
        studentNames = (TextView) findViewById(R.id.tv_student_names);
        findViewById(R.id.rl_lookup_book).setOnClickListener(this);
        findViewById(R.id.btn_enter_classroom).setOnClickListener(this);
        findViewById(R.id.btn_change_time).setOnClickListener(this);
        findViewById(R.id.btn_cancel_class).setOnClickListener(this);

        classId = getIntent().getLongExtra(EXTRA_CLASS_ID, 0);
        Serializable info = getIntent().getSerializableExtra(EXTRA_CLASS_INFO);
        // Info without a book class counts as missing, so the class is loaded by the id extra
        // instead.
        if (info instanceof BizBookClass.BookClassInfo && ((BizBookClass.BookClassInfo) info).getBookClass() != null) {
            showClass((BizBookClass.BookClassInfo) info);
        } else {
            loadClass();
        }
    }

    private void loadClass() {
        // The click listener given to the callback reruns this same load and serves as the retry
        // action.
        ApiClient.getInstance().loadBizClassDetail(this, classId, new LoadingEntityCallback<BizBookClass>(this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadClass();
                    }
                }) {
            @Override
            public void onSuccess(BizBookClass entity) {
                // A reply without data or without a book class shows the no-data view and leaves
                // classInfo null, so the buttons do nothing.
                if (entity != null && entity.getData() != null && entity.getData().getBookClass() != null) {
                    showClass(entity.getData());
                } else {
                    defaultViewUtil.showNoData();
                }
            }
        });
    }

    private void showClass(BizBookClass.BookClassInfo info) {
        classInfo = info;
        BizBookClass.BookClass bookClass = info.getBookClass();
        // Taking the id from the class keeps later requests on the class that is shown, even when
        // the screen was started with info only.
        classId = bookClass.getClassId();
        ImageLoaderUtil.displayImageWithDefault(classImage, bookClass.bookImage);
        titleEn.setText(bookClass.getClassTitleEn());
        titleCn.setText(bookClass.getClassTitleCn());
        String lessonName = bookClass.getLessonName();
        // With unit name "Unit 3" and lesson name "Lesson 2" this shows "Unit 3 Lesson 2"; with an
        // empty lesson name it shows "Unit 3".
        className.setText(TextUtils.isEmpty(lessonName) ? bookClass.getUnitName()
                : bookClass.getUnitName() + " " + lessonName);
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.biz_class_info_time_format), Locale.getDefault());
        // The begin time is shown in UTC+8 whatever the device's time zone is.
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // The begin time is in seconds; multiplying by 1000L turns it into milliseconds and keeps
        // the product in long arithmetic.
        classTime.setText(format.format(new Date(bookClass.getBeginTime() * 1000L)));
        teacherName.setText(info.getTeacher() == null ? "" : info.getTeacher().getName());
        StringBuilder names = new StringBuilder();
        if (info.getStudents() != null) {
            for (BizBookClass.User student : info.getStudents()) {
                if (names.length() > 0) {
                    // Names are joined with the ideographic comma, so students A and B show as
                    // "A、B"; with no students the text is empty.
                    names.append("、");
                }
                names.append(student.getName());
            }
        }
        studentNames.setText(names);
    }

    @Override
    public void onClick(View v) {
        if (classInfo == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_lookup_book:
                // A class without a book URL makes this tap do nothing.
                if (!TextUtils.isEmpty(classInfo.getBookClass().getBookUrl())) {
                    PdfActivity.createIntentWithColor(this, classInfo.getBookClass().getBookUrl(), R.color.biz_main_color);
                }
                break;
            case R.id.btn_enter_classroom:
                enterClassroom();
                break;
            case R.id.btn_change_time:
                changeTime();
                break;
            case R.id.btn_cancel_class:
                // The cancel request is sent only from the confirm dialog's positive button.
                DialogUtil.showConfirmWithCancel(this, getString(R.string.biz_cancel_class_confirm),
                        getString(R.string.biz_cancel_class), new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                cancelClass();
                            }
                        });
                break;
        }
    }

    /**
     * The server says whether the classroom is open now; if not, its message is shown.
     */
    private void enterClassroom() {
        // The null listener means no retry action is offered if this request fails.
        ApiClient.getInstance().loadClassroomInfo(this, String.valueOf(classId), new LoadingEntityCallback<BizBookClass>(this, null) {
            @Override
            public void onSuccess(BizBookClass entity) {
                BizBookClass.BookClassInfo room = entity == null ? null : entity.getData();
                // The server's allow flag decides whether the classroom opens; otherwise its
                // lesson message is shown, or a default text when there is none.
                if (room != null && room.isAllow()) {
                    TeachingActivityFT.start(BizBookClassInfoActivity.this, String.valueOf(classId),
                            classInfo.getBookClass().getClassType());
                } else if (room != null && !TextUtils.isEmpty(room.getLessonMessage())) {
                    showMessage(room.getLessonMessage());
                } else {
                    showMessage(R.string.biz_classroom_not_open);
                }
            }
        });
    }

    /**
     * Opens the booking screen for this class; a new time comes back in onActivityResult.
     */
    private void changeTime() {
        BizBookClass.BookClass bookClass = classInfo.getBookClass();
        BizLessonDetailEntity.LessonMts mts = new BizLessonDetailEntity.LessonMts();
        // The class id is narrowed to int for the booking screen's LessonMts.
        mts.classId = (int) bookClass.getClassId();
        mts.mid = bookClass.mid;
        mts.stype = bookClass.stype;
        mts.lsnStepId = bookClass.lessonStepId;
        mts.title = bookClass.getLessonName();
        // The student's package id travels with the students of the class.
        int combosId = 0;
        if (classInfo.getStudents() != null) {
            for (BizBookClass.User student : classInfo.getStudents()) {
                // The first student with a positive package id supplies it; if none has one,
                // combosId stays 0.
                if (student.studentCombosId > 0) {
                    combosId = student.studentCombosId;
                    break;
                }
            }
        }
        // The current begin time is passed as a Date so the booking screen knows the slot being
        // changed.
        startActivityForResult(BizBookClassActivity.createChangeIntent(this, bookClass.getClassId(),
                bookClass.getClassType(), combosId, mts, new Date(bookClass.getBeginTime() * 1000L)), REQUEST_CHANGE_TIME);
    }

    private void cancelClass() {
        ApiClient.getInstance().cancelBizClass(this, classId, new LoadingEntityCallback<BaseEntity>(this, null) {
            @Override
            public void onSuccess(BaseEntity entity) {
                showMessage(R.string.biz_cancel_class_success);
                // Posting LearnCircleEvent makes the screens that list lessons load again after
                // the cancel.
                EventBus.getDefault().post(new BizLearnCircleActivity.LearnCircleEvent());
                // The caller gets the cancelled class's id along with RESULT_CANCELED_CLASS.
                setResult(RESULT_CANCELED_CLASS, new Intent().putExtra(EXTRA_CLASS_ID, classId));
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful change with data is handled; a back press from the booking screen
        // leaves the shown class as it is.
        if (requestCode == REQUEST_CHANGE_TIME && resultCode == RESULT_OK && data != null) {
            Serializable info = data.getSerializableExtra(EXTRA_CLASS_INFO);
            if (info instanceof BizBookClass.BookClassInfo && ((BizBookClass.BookClassInfo) info).getBookClass() != null) {
                showClass((BizBookClass.BookClassInfo) info);
                // The new class is passed on with RESULT_OK so the caller sees the new time.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_CLASS_INFO, info));
            }
        }
    }
}
