/*
 * Binds a unit row and handles its taps. bindUnit stores the unit on the row and its certificate
 * flag on halfFlagView, fills the number or certificate icon, titles and description, then calls
 * updateSelection. That method reads the stored flag and the description text to set the badge
 * background and which expanded parts show. Taps on certificate-test units are routed by status to
 * a dialog, the record screen, the booked-class screen or the booking screen; every other tap goes
 * to the superclass handler.
 */
package com.tordezo.business.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tordezo.business.activity.BizBookClassActivity;
import com.tordezo.business.activity.BizBookClassInfoActivity;
import com.tordezo.business.activity.BizClassRecordActivity;
import com.tordezo.http.entity.biz.BizLessonDetailEntity;
import com.tordezo.http.entity.biz.BizUnitListEntity;
import com.tordezo.tool.R;
import com.tordezo.util.DialogUtil;

public class UnitViewHolder extends com.b.a.c.d {
    private static final String TAG = "BizHome.UnitHolder";

    private View flagBackground, certificateFlag;
    private TextView flagText;
    private TextView titleCnText, titleEnText;
    private View descriptionLayout;
    private TextView descriptionText;
    private View bottomDriver;
    private View halfFlagView;
    public UnitViewHolder(View itemView) {
        super(itemView);
        flagBackground = itemView.findViewById(R.id.fl_unit_flag);
        certificateFlag = itemView.findViewById(R.id.iv_certificate_unit_flag);
        flagText = (TextView) itemView.findViewById(R.id.tv_unit_flag);
        titleCnText = (TextView) itemView.findViewById(R.id.tv_unit_title_cn);
        titleEnText = (TextView) itemView.findViewById(R.id.tv_unit_title_en);
        descriptionLayout = itemView.findViewById(R.id.tv_unit_description_layout);
        descriptionText = (TextView) itemView.findViewById(R.id.tv_unit_description);
        bottomDriver = itemView.findViewById(R.id.view_bottom_driver);
        halfFlagView = itemView.findViewById(R.id.view_flag_down_half);
    }

    public void bindUnit(BizUnitListEntity.UnitEntity unit, int position, BizUnitListEntity.Data data) {
        // A null unit only refreshes selection styling and leaves the old contents in place.
        if (unit == null) {
            updateSelection(b());
            return;
        }
        itemView.setTag(unit);
        // Reset first so a recycled holder never keeps a divider from an earlier position.
        bottomDriver.setVisibility(View.GONE);
        if (data != null && data.list != null) {
            // Shown only for the last unit: with 4 units, index 3 gives 4 >= 4. A unit not in the
            // list gives -1 + 1 = 0, which shows it only for an empty list.
            if ((data.list.indexOf(unit) + 1) >= data.list.size()) {
                bottomDriver.setVisibility(View.VISIBLE);
            }
        }
        // updateSelection takes no unit, so the certificate flag rides on this view's tag; it must
        // be set before the call at the end of this method.
        halfFlagView.setTag(unit.isCertificateTestUnit());
        if (unit.isCertificateTestUnit()) {
            flagText.setVisibility(View.GONE);
            certificateFlag.setVisibility(View.VISIBLE);
        } else {
            flagText.setText(String.valueOf(unit.index));
            flagText.setVisibility(View.VISIBLE);
            certificateFlag.setVisibility(View.GONE);
        }
        // Provisional: updateSelection(b()) at the end sets this layout again, after the
        // description text below is in place.
        if (b() && !TextUtils.isEmpty(unit.description)) {
            descriptionLayout.setVisibility(View.VISIBLE);
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }
        descriptionText.setText(unit.description);
        titleCnText.setText(unit.title_cn);
        titleEnText.setText(unit.title_en);

        // Must run last because it reads the description text and the halfFlagView tag set above.
        updateSelection(b());
    }

    @Override
    @SuppressLint("NewApi")
    public void a(boolean animate) {
        super.a(animate);
        updateSelection(animate);
    }

    @Override
    public void b(boolean animate) {
        super.b(animate);
        updateSelection(!animate);
    }

    /**
     * 删选对应的背景
     */
    private void updateSelection(boolean isSelect) {
        // Selected rows get the blue badge background, others the grey circle.
        if (isSelect) {
            flagBackground.setBackgroundResource(R.drawable.blue_radius);
        } else {
            flagBackground.setBackgroundResource(R.drawable.bg_circle_grey);
        }

        if (isSelect) {
            descriptionLayout.setVisibility(View.VISIBLE);
            // An empty description keeps the layout hidden even when selected.
            if (TextUtils.isEmpty(descriptionText.getText())) {
                descriptionLayout.setVisibility(View.GONE);
            }
            halfFlagView.setVisibility(View.VISIBLE);
        } else {
            descriptionLayout.setVisibility(View.GONE);
            halfFlagView.setVisibility(View.GONE);
        }
        // Certificate-test units never show the half flag, whatever the selection; a null tag, as
        // before any bindUnit, leaves the state chosen above.
        boolean isInvisible = false;
        Object tag = halfFlagView.getTag();
        if (tag != null) {
            boolean isCerti = (boolean) tag;
            if (isCerti) {
                isInvisible = true;
            }
        }
        if (isInvisible) {
            halfFlagView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Relies on the unit stored by bindUnit; a view without such a tag falls through to the
        // superclass handler.
        Object tag = v.getTag();
        if (tag != null && tag instanceof BizUnitListEntity.UnitEntity) {
            BizUnitListEntity.UnitEntity unit = (BizUnitListEntity.UnitEntity) tag;
            if (unit.isCertificateTestUnit()) {
                // Status -1 blocks entry and shows a one-button dialog with the
                // biz_test_class_must_finished text.
                if (unit.getStatus() == -1) {
                    DialogUtil.showConfirmDialogWithButton(v.getContext(), v.getContext().getString(R.string.biz_test_class_must_finished), v.getContext().getString(R.string.dialog_confirm));
                } else {
                    // Order matters: a learned unit opens the record screen even if it is also
                    // booked.
                    if (unit.isLearn()) {
                        // 如果是已学习的证书课程，直接进入版图界面
                        v.getContext().startActivity(BizClassRecordActivity.createIntent(v.getContext(), unit.getClassId(), unit.isCertificateTestUnit()));
                    } else if (unit.isBookd()) {
                        // 如果已预约，跳转到预约后的课程详情界面
                        v.getContext().startActivity(BizBookClassInfoActivity.newIntent(v.getContext(), unit.getClassId()));
                    } else {
                        // 如果是新证书课程, 跳转到预约课程界面
                        BizLessonDetailEntity.LessonMts mts = new BizLessonDetailEntity.LessonMts();
                        // Copies the unit's lesson fields into the LessonMts that the booking
                        // screen receives along with the unit id, status and studentCombosId.
                        mts.mid = unit.mid;
                        mts.status = unit.status;
                        mts.lsnStepId = unit.lessonStepId;
                        mts.classId = unit.classId;
                        mts.lessonStatus = unit.lessonStatus;
                        mts.stype = unit.stype;
                        mts.title = unit.name;
                        v.getContext().startActivity(BizBookClassActivity.createLessonIntent(v.getContext(),
                                unit.id, 3,
                                unit.status, unit.studentCombosId, mts));
                    }
                }
                // Returning skips super.onClick, so certificate units never get the default
                // handling.
                return;
            }
        }

        super.onClick(v);
    }
}
