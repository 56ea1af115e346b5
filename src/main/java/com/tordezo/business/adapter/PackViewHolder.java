/*
 * Binds a pack header row: it fills the name, background image and counts, then picks which status
 * text to show from the pay, active, level-match, progress and remaining-day fields. Paid packs
 * show the countdown and at most one limit message, chosen by a fixed override order. Unpaid packs
 * show the info block and the pack's own description in the limit area. The bottom line is drawn
 * here only for a final pack with no children; otherwise the last child row draws it.
 */
package com.tordezo.business.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.http.entity.biz.BizPackListEntity;
import com.tordezo.tool.R;
import com.tordezo.util.ImageLoaderUtil;

public class PackViewHolder extends com.b.a.c.d {
    private static final String TAG = "BizHome.PackViewHolder";

    private TextView progressText;
    private View infoLayout;
    private TextView nameText;
    private TextView courseTypeText;
    private ImageView backgroundImage;
    private TextView descriptionText;
    private TextView levelText;
    private TextView unitCountText;
    private TextView lessonCountText;
    private View limitLayout;
    private final TextView limitText;
    private View bottomLine;

    public PackViewHolder(View itemView) {
        super(itemView);
        progressText = (TextView) itemView.findViewById(R.id.tv_progress);
        nameText = (TextView) itemView.findViewById(R.id.tv_biz_name);
        courseTypeText = (TextView) itemView.findViewById(R.id.tv_biz_homepage_course_type);
        backgroundImage = (ImageView) itemView.findViewById(R.id.iv_biz_background);
        descriptionText = (TextView) itemView.findViewById(R.id.tv_biz_description);
        infoLayout = itemView.findViewById(R.id.layout_biz_info);
        levelText = (TextView) itemView.findViewById(R.id.tv_biz_level);
        unitCountText = (TextView) itemView.findViewById(R.id.tv_biz_unit_count);
        lessonCountText = (TextView) itemView.findViewById(R.id.tv_biz_lesson_count);
        limitLayout = itemView.findViewById(R.id.layout_limit_view);
        limitText = (TextView) itemView.findViewById(R.id.tv_limit_text);
        bottomLine = itemView.findViewById(R.id.bottom_line);
    }

    public void bindPack(BizPackListEntity.BizPack pack, int position) {
        // A null pack only refreshes selection; every view keeps whatever the recycled holder last
        // showed.
        if (pack == null) {
            updateSelection(b());
            return;
        }

        // Stores the pack on the row view so code holding only the view can reach it.
        itemView.setTag(pack);
        Context context = itemView.getContext();
        progressText.setText(context.getString(R.string.biz_pack_precent, pack.percent));
        // Percentage shows only when all three flags equal 1; any other value, not just 0, hides
        // it.
        if (pack.isPay == 1 && pack.isActive == 1 && pack.isLevelMatch == 1) {
            progressText.setVisibility(View.VISIBLE);
        } else {
            progressText.setVisibility(View.GONE);
        }

        /**
         * 如果没有购买，也因该显示文字。
         */
        if (pack.isPay == 1 && pack.isActive == 1) {
            limitLayout.setVisibility(View.GONE);
        } else {
            limitLayout.setVisibility(View.VISIBLE);
        }
        /**
         * 设置倒计时显示
         */
        if (pack.leftDays <= 0) {
            descriptionText.setText(R.string.biz_pkg_is_out_of_date);
        } else {
            descriptionText.setText(context.getString(R.string.biz_pkg_left_days, pack.leftDays));
        }

        if (pack.isPay == 1) {
            infoLayout.setVisibility(View.GONE);
            descriptionText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(pack.tch_from)) {
                courseTypeText.setText(pack.tch_from);
                courseTypeText.setVisibility(View.VISIBLE);
            } else {
                courseTypeText.setVisibility(View.INVISIBLE);
            }

            // From here the checks only ever make the limit area visible and overwrite its text,
            // so when several apply the later one wins: not active over level mismatch over
            // expired over done. For example, a pack with leftDays 0 and isActive 0 shows the
            // not-active text.
            if (pack.isLevelMatch == 1 && pack.isActive == 1) {
                limitLayout.setVisibility(View.GONE);
            } else {
                limitLayout.setVisibility(View.VISIBLE);
            }

            /**
             * 如果已经学完，则需要覆盖其他项
             */
            if (pack.percent >= 100 && (pack.items == null || pack.items.isEmpty())) {
                limitLayout.setVisibility(View.VISIBLE);
                limitText.setText(R.string.biz_pack_done);
            }

            /**
             * 如果过期，则需要覆盖其他项
             */
            if (pack.leftDays <= 0) {
                limitLayout.setVisibility(View.VISIBLE);
                limitText.setText(R.string.biz_pack_date_out);
            }

            /**
             * 如果不匹配等级，则需要提示
             */
            if (pack.isLevelMatch != 1) {
                limitLayout.setVisibility(View.VISIBLE);
                limitText.setText(limitText.getContext().getString(R.string.biz_pack_level_limit, pack.levelCount));
            }

            /**
             * 如果不激活，也需要提示
             */
            if (pack.isActive != 1) {
                limitLayout.setVisibility(View.VISIBLE);
                limitText.setText(R.string.biz_pack_not_active);
            }

        } else {
            infoLayout.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.GONE);
            limitLayout.setVisibility(View.VISIBLE);
            limitText.setText(pack.desc);
            // INVISIBLE rather than GONE keeps the course type's space in the layout.
            courseTypeText.setVisibility(View.INVISIBLE);
        }
        nameText.setText(pack.name);
        ImageLoaderUtil.displayImage(backgroundImage, pack.imageUrl, ImageLoaderUtil.optionsForResId(R.drawable.biz_header_bg_normal));
        levelText.setText(pack.levelCount);
        unitCountText.setText(pack.unitCount);
        lessonCountText.setText(pack.lessonCount);

        // Example: the fifth of five packs (index 4) with no children shows the line; if it has
        // children, PackLessonViewHolder draws it under its last child instead.
        if (pack.getChildItemList().isEmpty() && pack.index + 1 >= pack.packCount) {
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            bottomLine.setVisibility(View.GONE);
        }

        updateSelection(b());
    }

    @Override
    @SuppressLint("NewApi")
    public void a(boolean animate) {
        super.a(animate);
        // Passes the flag straight through, while b(animate) below passes its negation.
        updateSelection(animate);
    }

    @Override
    public void b(boolean animate) {
        super.b(animate);
        updateSelection(!animate);
    }

    private void updateSelection(boolean animate) {
    }

    @Override
    public void onClick(View v) {

    }
}
