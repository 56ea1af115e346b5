/*
 * Wraps BizLessonAdapter with one invisible row before the lessons and one after, so each lesson
 * row moves down by one position.
 */
package com.tordezo.business.adapter;

import android.content.Context;
import android.view.View;

public class PaddedLessonAdapter extends BizLessonAdapter {
    public PaddedLessonAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(LessonViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + 2;
    }

    /**
     * With 3 lessons there are 5 rows: positions 0 and 4 are hidden, and positions 1 to 3 bind
     * lessons 0 to 2. Visibility is set in both branches because holders are recycled between
     * padding and lesson positions.
     */
    @Override
    public void bindItemViewHolder(LessonViewHolder holder, int position) {
        if (position <= 0 || position == getItemCount() - 1) {
            holder.itemView.setVisibility(View.INVISIBLE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            super.bindItemViewHolder(holder, position - 1);
        }
    }

}
