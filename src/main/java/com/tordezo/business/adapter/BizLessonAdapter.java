/*
 * RecyclerView adapter showing the lessons passed to setLessons, one list_item_biz_lesson row
 * each. Binding tints a mask and shows a lock icon for locked lessons, loads the lesson image, and
 * sets or hides the text fields. A click on a row reports the lesson index and status to the
 * listener from setOnLessonClickListener. The onCreateViewHolder and onBindViewHolder overrides
 * only delegate, so subclasses can replace the create and bind steps.
 */
package com.tordezo.business.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.http.entity.biz.BizLessonListEntity;
import com.tordezo.tool.R;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.UIUtil;

import java.util.List;

/**
 * 课程列表
 * <p>
 */
public class BizLessonAdapter extends RecyclerView.Adapter<BizLessonAdapter.LessonViewHolder> {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<BizLessonListEntity.Lesson> lessons;

    private OnLessonClickListener clickListener;

    public BizLessonAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list reference and calls no notify method, so the caller must notify the
     * adapter for the new list to appear.
     */
    public void setLessons(List<BizLessonListEntity.Lesson> lessons) {
        this.lessons = lessons;
    }

    public LessonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.list_item_biz_lesson, parent, false);
        return new LessonViewHolder(itemView);
    }

    /**
     * position is an index into lessons. A null entry skips all binding for that row.
     */
    public void bindItemViewHolder(LessonViewHolder holder, int position) {
        BizLessonListEntity.Lesson lesson = lessons.get(position);
        if (lesson != null) {
            // The position is stored on the row as a String tag.
            holder.itemView.setTag(position + "");
            // Both branches set the mask colour and the lock visibility, so a recycled row never
            // keeps the other lesson's lock state.
            if (lesson.isLock()) {
                holder.maskView.setBackgroundColor(context.getResources().getColor(R.color.biz_lesson_list_background));
                holder.lockView.setVisibility(View.VISIBLE);
            } else {
                holder.maskView.setBackgroundColor(context.getResources().getColor(R.color.biz_lesson_unlock_background));
                holder.lockView.setVisibility(View.GONE);
            }
            ImageLoaderUtil.displayImageWithDefault(holder.imageView, lesson.imageUrl);
            UIUtil.setTextOrHide(holder.nameView, lesson.name);
            UIUtil.setTextOrHide(holder.titleEnView, lesson.title_en);
            UIUtil.setTextOrHide(holder.titleCnView, lesson.title_cn);
        }
    }


    @Override
    public int getItemCount() {
        // Zero rows until setLessons supplies a non-null list.
        return lessons == null ? 0 : lessons.size();
    }

    public void setOnLessonClickListener(OnLessonClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(LessonViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public LessonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public interface OnLessonClickListener {
        /**
         * lessonStatus is the lesson's status field, passed through unchanged.
         */
        void onLessonClick(View itemView, int lessonPosition, int lessonStatus);
    }

    public class LessonViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public ImageView imageView;
        public View maskView;
        public ImageView lockView;
        public TextView titleEnView;
        public TextView titleCnView;

        public LessonViewHolder(View itemView) {
            super(itemView);

            maskView = itemView.findViewById(R.id.mask_view);
            imageView = (ImageView) itemView.findViewById(R.id.image_lesson);
            lockView = (ImageView) itemView.findViewById(R.id.image_lock);
            titleCnView = (TextView) itemView.findViewById(R.id.text_titleCN);
            titleEnView = (TextView) itemView.findViewById(R.id.text_titleEN);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subtracts one to turn the adapter position into an index into lessons, which
                    // matches the single leading row that PaddedLessonAdapter adds. For example,
                    // adapter position 3 reports lesson 2 together with that lesson's status.
                    int lessonPosition = getAdapterPosition() - 1;
                    clickListener.onLessonClick(v, lessonPosition, lessons.get(lessonPosition).status);
                }
            });
        }
    }
}
