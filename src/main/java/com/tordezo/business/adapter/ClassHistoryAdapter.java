/*
 * List adapter for past classes: each row shows a BookClassInfo's start time, titles, unit and
 * lesson, class type, teacher avatar and name, and either a comment button or a rating display.
 * getView reuses rows through a HistoryViewHolder stored as the view tag, then bindHistoryItem
 * fills it. A click on the comment button goes to onCommentClicked, which opens the comment screen
 * or shows a toast. The list is held by reference and not changed here.
 */
package com.tordezo.business.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.http.entity.biz.BizBookClass.BookClass;
import com.tordezo.http.entity.biz.BizBookClass.BookClassInfo;
import com.tordezo.http.entity.biz.BizBookClass.User;
import com.tordezo.prepare.widget.CircleImageView;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.NewCommentActivity;
import com.tordezo.util.DateUtil;
import com.tordezo.util.ImageLoaderUtil;

import java.util.List;

public class ClassHistoryAdapter<T> extends BaseAdapter {

    private List<BookClassInfo> bookClasses;
    private Context context;

    public ClassHistoryAdapter(Context context, List<BookClassInfo> bookClasses) {
        this.context = context;
        this.bookClasses = bookClasses;
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return bookClasses == null ? 0 : bookClasses.size();
    }

    @Override
    public Object getItem(int position) {
        // The index must lie from 0 to size - 1; anything else, or a null list, returns null
        // rather than throwing.
        if (bookClasses != null && position >= 0 && position <= bookClasses.size() -1) {
            return bookClasses.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder;
        // Inflation and view lookups happen once per row view; recycled views get their holder
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_biz_class_history_item, parent, false);
            holder = new HistoryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }

        final BookClassInfo info = bookClasses.get(position);
        // A null entry leaves the row as inflated or as last bound.
        if (info != null) {
            bindHistoryItem(holder, info);
        }
        return convertView;
    }

    private void bindHistoryItem(HistoryViewHolder holder, final BookClassInfo info) {
        final BookClass bookClass = info.getBookClass();
        final User teacher = info.getTeacher();

        if (bookClass != null) {
            // 上课时间 如：周六 25号 12：10
            String time = String.valueOf(bookClass.getBeginTime());
            // The begin time is turned into its string form before DateUtil formats it.
            String date = DateUtil.formatDateWeekTime(time+"");
            holder.timeText.setText(date);
            // 评论
            if (bookClass.getCanCom() == 1) {
                // Reached only when canCom is 1: the button shows and the rating hides; any other
                // value does the reverse below.
                holder.commentButton.setVisibility(View.VISIBLE);
                holder.commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // info is the entry captured when this listener was set, and each bind
                        // sets a new listener, so the click acts on the row's current entry.
                        onCommentClicked(info);
                    }
                });
                holder.commentLayout.setVisibility(View.GONE);
            } else {
                holder.commentButton.setVisibility(View.GONE);
                holder.commentLayout.setVisibility(View.VISIBLE);
                // The icons follow choice: 0 lights the second icon only, 1 or more lights both,
                // and a negative value leaves both dark; the first icon is not set here.
                holder.comment2Icon.setBackgroundResource(bookClass.getChoice() >= 0 ? R.drawable.biz_comment_light : R.drawable.biz_comment_dark);
                holder.comment3Icon.setBackgroundResource(bookClass.getChoice() >= 1 ? R.drawable.biz_comment_light : R.drawable.biz_comment_dark);
            }

            // 标题
            holder.titleCnText.setText(bookClass.getClassTitleCn());
            holder.titleEnText.setText(bookClass.getClassTitleEn());
            // 单元和课次
            if (TextUtils.isEmpty(bookClass.getLessonName())) {
                // With no lesson name the unit line is hidden, even when a unit name exists.
                holder.unitText.setVisibility(View.GONE);
            } else {
                holder.unitText.setText(context.getString(R.string.biz_class_name_in_history_list
                        , bookClass.getUnitName()
                        , bookClass.getLessonName()));
                holder.unitText.setVisibility(View.VISIBLE);
            }
            // 课程类型
            holder.classTypeText.setText(getClassTypeName(String.valueOf(bookClass.getClassType())));
        }

        if (teacher != null) {
            // 老师头像、昵称
            ImageLoaderUtil.loadAndFillImage(teacher.getAvatar(), holder.avatarView, ImageLoaderUtil.defaultOptions());
            holder.teacherNameText.setText(teacher.getName());
        }
    }

    private void onCommentClicked(BookClassInfo info) {
        if (info == null || info.getBookClass() == null) return;
        BookClass bookClass = info.getBookClass();
        // canCom -1 shows a toast instead of opening the comment screen; any other value opens it
        // only when a teacher exists, passing the class id as a string with the teacher's name and
        // avatar.
        if (info.getBookClass().getCanCom() == -1){
            Toast.makeText(context, R.string.biz_had_comment_this, Toast.LENGTH_SHORT).show();
        }else {
            User teacher = info.getTeacher();
            if (teacher != null) {
                NewCommentActivity.start(context, String.valueOf(bookClass.getClassId()), teacher.getName(), teacher.getAvatar());
            }
        }
    }

    /**
     * 返回 课程类型对应的名称
     *
     * @param type 0:1v1  1:测试课  2:1v2
     */
    private String getClassTypeName(String type) {
        String name = "";
        if (type == null) {
            // The caller passes String.valueOf(getClassType()); any value other than "0", "1" or
            // "2" yields the empty string, which clears the type text.
            name = "";
        } else if (type.equals("0")) {
            name = context.getString(R.string.biz_class_type_1v1);
        } else if (type.equals("1")) {
            name = context.getString(R.string.biz_class_type_test_class);
        } else if (type.equals("2")) {
            name = context.getString(R.string.biz_class_type_1v2);
        }
        return name;
    }

    /**
     * Non-static inner class holding one row's views, each found once in bindViews by its layout
     * id.
     */
    public class HistoryViewHolder {

        // 上课时间 包括星期
        public TextView timeText;
        // 上课老师
        public TextView teacherNameText;
        // 课程类型
        public TextView classTypeText;
        // 标题1
        public TextView titleCnText;
        // 标题2
        public TextView titleEnText;
        // 单元和课次
        public TextView unitText;
        // 老师的头像
        public CircleImageView avatarView;
        // 评论结果
        public LinearLayout commentLayout;

        /**
         * comment1Icon is looked up but never changed by bindHistoryItem.
         */
        public ImageView comment1Icon;
        public ImageView comment2Icon;
        public ImageView comment3Icon;
        public Button commentButton;

        public HistoryViewHolder(View view) {
            bindViews(view);
        }

        public void bindViews(View view) {
            timeText = (TextView) view.findViewById(R.id.biz_classhistoryitem_tv_class_time);
            titleCnText = (TextView) view.findViewById(R.id.biz_classhistoryitem_tv_titlecn);
            titleEnText = (TextView) view.findViewById(R.id.biz_classhistoryitem_tv_titleen);
            unitText = (TextView) view.findViewById(R.id.biz_classhistoryitem_tv_unit);
            classTypeText = (TextView) view.findViewById(R.id.biz_classhistoryitem_tv_class_type);
            teacherNameText = (TextView) view.findViewById(R.id.biz_classhistoryitem_tv_teacher_nickname);
            avatarView = (CircleImageView) view.findViewById(R.id.biz_classhistoryitem_civ_teacher_avatar);

            commentLayout = (LinearLayout) view.findViewById(R.id.biz_classhistoryitem_line_comment);
            comment1Icon = (ImageView) view.findViewById(R.id.biz_classhistoryitem_iv_comment1);
            comment2Icon = (ImageView) view.findViewById(R.id.biz_classhistoryitem_iv_comment2);
            comment3Icon = (ImageView) view.findViewById(R.id.biz_classhistoryitem_iv_comment3);

            commentButton = (Button) view.findViewById(R.id.biz_classhistoryitem_btn_comment);
        }
    }
}
