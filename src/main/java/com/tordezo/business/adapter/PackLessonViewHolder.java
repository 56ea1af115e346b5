/*
 * Binds one lesson row nested under a pack: it fills the round progress bar, the step counter and
 * both titles from the item, then decides whether the row draws a bottom line. The line appears
 * only under the final child of the final pack.
 */
package com.tordezo.business.adapter;

import android.view.View;
import android.widget.TextView;

import com.tordezo.http.entity.biz.BizPackListEntity;
import com.tordezo.prepare.widget.CustomRoundProgress;
import com.tordezo.tool.R;
import com.tordezo.util.LogUtil;

public class PackLessonViewHolder extends com.b.a.c.b {
    private static final String TAG = "BizHome.PackViewHolder";

    private TextView titleCnText, titleEnText;
    private CustomRoundProgress progressBar;
    private TextView progressText;
    private View bottomLine;

    public PackLessonViewHolder(View itemView) {
        super(itemView);
        titleCnText = (TextView) itemView.findViewById(R.id.tv_lesson_title_cn);
        titleEnText = (TextView) itemView.findViewById(R.id.tv_lesson_title_en);
        progressBar = (CustomRoundProgress) itemView.findViewById(R.id.roundProgress);
        progressText = (TextView) itemView.findViewById(R.id.tv_progress);
        bottomLine = itemView.findViewById(R.id.bottom_line);
    }

    public void bindItem(BizPackListEntity.BizPack pack, BizPackListEntity.BizPackItem item, int position) {
        if (item == null || pack == null) {
            return;
        }
        // 子项点击不做处理
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        progressBar.setTotalIndex(item.stepCount);
        progressBar.setCurrentProgress(item.currenStep);
        LogUtil.log(TAG, " onBind + " + item.currenStep + "  " + item.stepCount);
        // Plain concatenation, e.g. step 3 of 8 gives "3/8".
        progressText.setText(item.currenStep + "/" + item.stepCount);
        titleCnText.setText(item.titleCn);
        titleEnText.setText(item.titleEn);

        /**
         * 子item最后一项和最后一个item显示底线
         */
        int total = pack.getChildItemList().size();
        // indexOf relies on the item's equals; an item not found gives -1, which becomes 0 below
        // and so hides the line for any non-empty list.
        int finalIndex = pack.getChildItemList().indexOf(item);
        // The pack is last when index + 1 reaches packCount, e.g. index 4 of 5 packs. Then, with 3
        // children, the child at index 2 becomes 3, meets total and shows the line.
        if (pack.index + 1 >= pack.packCount && total > 0) {
            finalIndex++;
            if (finalIndex >= total) {
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                bottomLine.setVisibility(View.GONE);
            }
        } else {
            bottomLine.setVisibility(View.GONE);
        }
    }
}
