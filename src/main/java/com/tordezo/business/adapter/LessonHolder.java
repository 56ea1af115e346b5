/*
 * Shows one lesson row and routes its click. The constructor looks up every child view once; bind
 * fills text and image from the lesson, toggles the current-lesson flag, the divider and the lock
 * overlay, and installs a click listener that captures the unit, the lesson and studentCombosId.
 * On click, a locked lesson opens a confirm dialog leading to BuyMokaLessonActivity, while an
 * unlocked one opens one of four screens chosen by whether it is a group-class lesson and whether
 * it has been learned or booked.
 */
package com.tordezo.business.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.tordezo.business.activity.BizBookClassActivity;
import com.tordezo.business.activity.BizBookClassInfoActivity;
import com.tordezo.business.activity.BizClassRecordActivity;
import com.tordezo.business.activity.BizLearnCircleActivity;
import com.tordezo.http.entity.biz.BizLessonDetailEntity;
import com.tordezo.http.entity.biz.BizLessonListEntity;
import com.tordezo.http.entity.biz.BizUnitListEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.BuyMokaLessonActivity;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.afollestad.materialdialogs.MaterialDialog;

public class LessonHolder extends com.b.a.c.b {

    private View driverView;
    private View centerFlag;
    private View halfFlagView;
    private ImageView lessonImage;
    private android.widget.TextView lessonIndex;
    private View imageMask;
    private View lockView;
    private android.widget.TextView lessonName;
    private android.widget.TextView lessonInfo;
    private android.view.View currentFlag;

    public LessonHolder(View itemView) {
        super(itemView);
        driverView = itemView.findViewById(R.id.view_lesson_driver);
        centerFlag = itemView.findViewById(R.id.center_flag);
        halfFlagView = itemView.findViewById(R.id.view_flag_down_half);
        lessonImage = (android.widget.ImageView) itemView.findViewById(R.id.iv_lesson_image);
        lessonIndex = (android.widget.TextView) itemView.findViewById(R.id.tv_lesson_index);
        imageMask = itemView.findViewById(R.id.view_lesson_image_mast);
        lockView = itemView.findViewById(R.id.view_lesson_lock);
        lessonName = (android.widget.TextView) itemView.findViewById(R.id.tv_lesson_name);
        lessonInfo = (android.widget.TextView) itemView.findViewById(R.id.tv_lesson_info);
        currentFlag = itemView.findViewById(R.id.fl_current_lesson_flag);
    }

    public void bind(final int studentCombosId, final BizUnitListEntity.UnitEntity unit, final BizLessonListEntity.Lesson lesson, final int position) {
        // A null lesson leaves the row as it was, including any listener and flags from an earlier
        // bind.
        if (lesson == null) return;
        currentFlag.setVisibility(lesson.isCurrentLesson ? View.VISIBLE : View.GONE);
        // A new listener replaces the old one on each bind, so after a bind with a lesson the
        // reused row opens that lesson.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLessonClick(v, studentCombosId, unit, lesson);
            }
        });
        ImageLoaderUtil.displayImageWithDefault(lessonImage, lesson.imageUrl);
        // The lesson name goes into the index view, which is hidden for group-class lessons.
        lessonIndex.setText(lesson.name);
        lessonIndex.setVisibility(lesson.isGroupClassLesson() ? View.GONE : View.VISIBLE);
        lessonName.setText(lesson.title_en);
        lessonInfo.setText(lesson.title_cn);
        // index and count stay 0 when the unit or its child list is missing.
        int index = 0;
        int count = 0;
        if (unit != null && unit.getChildItemList() != null) {
            index = unit.getChildItemList().indexOf(lesson);
            count = unit.getChildItemList().size();
        }
        // count is decremented before comparing, so the row is last when index equals size - 1:
        // with 5 lessons, index 4 gives end true. With no unit, -1 never equals 0, so end is
        // false; a lesson absent from an empty list gives -1 == -1, so end is true.
        boolean end = --count == index;
        // Last rows and group-class rows hide both the divider and the lower half of the flag
        // line; all other rows show both.
        if (end || lesson.isGroupClassLesson()) {
            driverView.setVisibility(View.GONE);
            halfFlagView.setVisibility(View.GONE);
        } else {
            driverView.setVisibility(View.VISIBLE);
            halfFlagView.setVisibility(View.VISIBLE);
        }


        // Both branches set both views, so a reused row does not keep the lock state of its
        // previous lesson.
        if (isLocked(lesson)) {
            imageMask.setVisibility(View.VISIBLE);
            lockView.setVisibility(View.VISIBLE);
        } else {
            imageMask.setVisibility(View.GONE);
            lockView.setVisibility(View.GONE);
        }

    }

    /**
     * bind and onLessonClick both use this check, so the lock overlay and the click behaviour
     * agree.
     */
    private boolean isLocked(BizLessonListEntity.Lesson lesson) {
        return lesson.isLock();
    }

    private void onLessonClick(final View view, int studentCombosId, BizUnitListEntity.UnitEntity unit, @NonNull BizLessonListEntity.Lesson lesson) {
        if (isLocked(lesson)) {
            // Cancelable confirm dialog; only the positive button acts, starting
            // BuyMokaLessonActivity from the clicked view's context.
            DialogUtil.showCancelableConfirmWithCancel(view.getContext(), "该课程尚未解锁，成为VIP后解锁全部课程", "成为VIP", new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    view.getContext().startActivity(new Intent(view.getContext(), BuyMokaLessonActivity.class));
                }
            }, true);
        } else {
            Intent intent = new Intent();
            // A null unit is replaced with a new empty UnitEntity so unit.id can be read in the
            // non-group branch without a null check.
            if (unit == null) {
                unit = new BizUnitListEntity.UnitEntity();
            }
            Context context = view.getContext();
            // Group-class lessons: learned ones open the class record and booked ones the booking
            // info for lesson.classId; the rest open the booking screen.
            if (lesson.isGroupClassLesson()) {
                if (lesson.isLearn()) {
                    context.startActivity(BizClassRecordActivity.createIntent(view.getContext(), lesson.classId, false));
                } else if (lesson.isBooked()) {
                    context.startActivity(BizBookClassInfoActivity.newIntent(context, lesson.classId));
                } else {
                    // Copies the lesson's booking fields into a LessonMts, taking lesson.name as
                    // its title and lessonStepId as lsnStepId, and passes it on with the lesson
                    // id, status and studentCombosId.
                    BizLessonDetailEntity.LessonMts lessonMts = new BizLessonDetailEntity.LessonMts();
                    lessonMts.mid = lesson.mid;
                    lessonMts.status = lesson.status;
                    lessonMts.lsnStepId = lesson.lessonStepId;
                    lessonMts.classId = lesson.classId;
                    lessonMts.lessonStatus = lesson.lessonStatus;
                    lessonMts.stype = lesson.stype;
                    lessonMts.title = lesson.name;
                    context.startActivity(BizBookClassActivity.createLessonIntent(context, lesson.id, 2, lesson.status, studentCombosId, lessonMts));
                }
            } else {
                // Ordinary lessons open BizLearnCircleActivity with the unit id, the lesson id and
                // studentCombosId.
                context.startActivity(BizLearnCircleActivity.createIntent(context, unit.id, lesson.id, studentCombosId));
            }
        }
    }


}
