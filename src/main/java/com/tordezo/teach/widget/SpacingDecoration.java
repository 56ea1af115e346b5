/*
 * Adds bottomSpacing below every item and topSpacing above only the item at layout position 0. The
 * list therefore gets space above its first row and between rows.
 */
package com.tordezo.teach.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 消息的RecyclerView的间距DECORATION
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int bottomSpacing;
    private int topSpacing;

    public SpacingDecoration(int bottomSpacing,int topSpacing) {
        this.bottomSpacing = bottomSpacing;
        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if(parent.getChildLayoutPosition(view)==0){
            outRect.top=topSpacing;
        }
        outRect.bottom=bottomSpacing;
    }
}
