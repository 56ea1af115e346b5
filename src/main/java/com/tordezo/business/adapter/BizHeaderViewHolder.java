/*
 * Binds the header row of a lesson list. bindData fills the description and loads a background
 * image. It shows the unit count, the lesson count and a buy button only when the data is not
 * paid, and sizes a mask layer to the height of an info block. The constructor looks up the child
 * views once and logs how long that took. bindData logs its own elapsed time and does nothing when
 * passed null. A nested item type starts collapsed and reports no child list.
 */
package com.tordezo.business.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.http.entity.biz.BizUnitListEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.BuyMokaLessonActivity;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BizHeaderViewHolder extends com.b.a.c.c {
    private static final String TAG = "BizHeaderViewHolder";


    TextView descriptionView;
    View infoLayout;
    View buyButton;
    TextView unitCountView;
    TextView lessonCountView;
    View maskLayout;
    View englishInfoLayout;
    ImageView backgroundView;
    TextView nameView;

    public BizHeaderViewHolder(View itemView) {
        super(itemView);

        // Start time for the millisecond figure logged after all lookups finish.
        long s = System.currentTimeMillis();
        nameView = (TextView) itemView.findViewById(R.id.tv_biz_name);
        descriptionView = (TextView) itemView.findViewById(R.id.tv_biz_description);
        infoLayout = itemView.findViewById(R.id.layout_biz_info);
        buyButton = itemView.findViewById(R.id.tv_biz_buy);
        unitCountView = (TextView) itemView.findViewById(R.id.tv_biz_unit_count);
        lessonCountView = (TextView) itemView.findViewById(R.id.tv_biz_lesson_count);
        maskLayout = itemView.findViewById(R.id.rl_layout_mast_and_image);
        englishInfoLayout = itemView.findViewById(R.id.ll_biz_english_info);
        backgroundView = (ImageView) itemView.findViewById(R.id.iv_biz_background);
        LogUtil.log(TAG, "new BizHeaderViewHolder  inflate header view " +
                " time : " + (System.currentTimeMillis() - s));
    }

    /**
     * Each branch below sets the visibility of both the info block and the buy button, so a
     * recycled holder moving from paid to unpaid data, or back, never keeps the earlier state.
     */
    public void bindData(final BizUnitListEntity.Data data, int position){
        long s = System.currentTimeMillis();

        if (null != data) {

            TextView nameView = (TextView) itemView.findViewById(R.id.tv_biz_name);
            nameView.setText("示例学堂");

            TextView descriptionView = (TextView) itemView.findViewById(R.id.tv_biz_description);
            descriptionView.setText(data.description);

            View infoLayout = itemView.findViewById(R.id.layout_biz_info);
            View buyButton = itemView.findViewById(R.id.tv_biz_buy);

            // 是否已经购买
            if (data.isPaid()) {
                // Paid data hides the counts and the buy button; the count views keep whatever
                // text they last had.
                infoLayout.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);

            } else {
                infoLayout.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.VISIBLE);

                // 设置信息
                unitCountView.setText(String.valueOf(data.unitCount));
                lessonCountView.setText(String.valueOf(data.lessonCount));

                // 设置点击事件
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs the analytics event through MobclickAgent before opening
                        // BuyMokaLessonActivity from the button's own context. Each unpaid bind
                        // sets a fresh listener in place of the earlier one.
                        MobclickAgent.onEvent(v.getContext(), "elite_page_buy_btn");
                        v.getContext().startActivity(new Intent(v.getContext(), BuyMokaLessonActivity.class));
                    }
                });
            }

            /* 遮罩图层 */
            final View maskLayout = itemView.findViewById(R.id.rl_layout_mast_and_image);
            final View englishInfoLayout = itemView.findViewById(R.id.ll_biz_english_info);
            // The height logged here is read during bind and can still be 0 if the view has not
            // been measured yet.
            Log.d(TAG, " height " + englishInfoLayout.getMeasuredHeight());
            // Posting defers the read to a later turn of the UI thread's queue, so the mask takes
            // the info block's measured height rather than the value seen at bind time. The mask
            // spans the full width.
            englishInfoLayout.post(new Runnable() {
                @Override
                public void run() {
                    // These are FrameLayout params, so the mask's parent must be a FrameLayout to
                    // accept them.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            englishInfoLayout.getMeasuredHeight());
                    maskLayout.setLayoutParams(params);
                }
            });

            /* 背景图片 */
            ImageView backgroundView = (ImageView) itemView.findViewById(R.id.iv_biz_background);
            // Fails fast with a NullPointerException if the layout lacks the background view,
            // before any image load is attempted.
            requireView(backgroundView);
            ImageLoaderUtil.displayImageWithDefault(backgroundView, data.background);
            LogUtil.log(TAG, "setHeaderData " + " " +
                    " time : " + (System.currentTimeMillis() - s));

        }
    }

    /**
     * Throws for a null target and returns silently otherwise; it only guards and hands nothing
     * back.
     */
    private void requireView(Object target) {
        if(null == target) throw new NullPointerException("Header Data findView is null!!");
    }

    /**
     * Item used where a com.b.a.b.a is expected. isInitiallyExpanded returns false and
     * getChildItemList returns null, so it starts collapsed and carries no children.
     */
    public static class ExpandableHeaderItem implements com.b.a.b.a {

        @Override
        public boolean isInitiallyExpanded() {
            return false;
        }

        @Override
        public List<?> getChildItemList() {
            return null;
        }
    }
}
