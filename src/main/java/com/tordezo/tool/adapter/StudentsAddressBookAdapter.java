/*
 * Lists a tutor's students in an expandable list, where each GroupData is a named group whose
 * children are its students. getGroupView shows the arrow for the expanded state, the group name,
 * the student count, and a divider that is hidden on the last group. getChildView delegates to
 * ChildViewHolder, which loads a square-cropped avatar and turns it grey for students who are not
 * logged in. The holder also fills the nickname, level and id, and picks one of two divider lines
 * from the row's position. Tapping a child opens StudentsDataCardActivity for that student.
 */
package com.tordezo.tool.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.http.entity.StudentsOfTutorEntity.Student;
import com.tordezo.teach.utils.BitmapCropper;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.StudentsDataCardActivity;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.UIUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StudentsAddressBookAdapter extends BaseExpandableListAdapter {

    private Context context;

    /**
     * Null until setGroups is called; getGroupCount treats that as no groups.
     */
    private List<GroupData> groups;

    public StudentsAddressBookAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the list by reference and redraws at once.
     */
    public void setGroups(List<GroupData> items) {
        groups = items;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).students.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).students.get(childPosition);
    }

    /**
     * Ids are plain positions, matching hasStableIds returning false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_students_address_book_group, null);
            holder = new GroupViewHolder();
            holder.arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            holder.groupName = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_child_cnt);
            holder.line = convertView.findViewById(R.id.view_line);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Both branches set a background, so a recycled group row always shows the arrow for its
        // own state.
        if (!isExpanded) {
            holder.arrow.setBackgroundResource(R.drawable.ic_arrow_closed);
        } else {
            holder.arrow.setBackgroundResource(R.drawable.ic_arrow_open);
        }

        final GroupData data = groups.get(groupPosition);

        holder.groupName.setText(data.name);
        // The count is the size of the group's student list, so 4 students shows "4".
        holder.countText.setText(data.students.size() + "");

        // The last group has no bottom divider; every other group shows it.
        final boolean isLast = groupPosition == groups.size() - 1;

        UIUtil.setViewVisible(holder.line, !isLast);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_students_address_book_child, null);
            holder = new ChildViewHolder(convertView, context);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        final GroupData parent2 = groups.get(groupPosition);
        final Student student = parent2.students.get(childPosition);
        // Passes whether this is the final group and whether the student is the last in its group;
        // the holder derives both dividers from these two flags.
        holder.bind(student, groupPosition == groups.size() - 1,
                childPosition == (parent2.students.size() - 1));

        // Set on every bind, so a tap opens the student now shown rather than one from before the
        // view was recycled.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStudentCard(student);
            }
        });

        return convertView;
    }

    /**
     * Passes student.is_login along with the id to startWithImCheck.
     */
    private void openStudentCard(Student student) {
        if (student != null) {
            StudentsDataCardActivity.startWithImCheck(context, student.id, student.is_login);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public static class GroupData implements Serializable {
        public String name;

        /**
         * Starts empty, so a group built with only a name reports zero children.
         */
        public List<Student> students = new ArrayList<>();

        public GroupData(String name) {
            this.name = name;
        }
    }

    /**
     * Finds its views once in the constructor and keeps the context for string resources.
     */
    static class ChildViewHolder extends BaseListAdapter.BaseViewHolder {
        ImageView avatar;
        TextView nickname;
        TextView levelText;
        TextView idText;

        private Context context;

        View childLine;
        View groupLine;

        ChildViewHolder(View view, Context context) {
            avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            nickname = (TextView) view.findViewById(R.id.tv_nickname);
            levelText = (TextView) view.findViewById(R.id.tv_level);
            idText = (TextView) view.findViewById(R.id.tv_id);
            childLine = view.findViewById(R.id.view_child_line);
            groupLine = view.findViewById(R.id.view_group_line);

            this.context = context;
        }

        public void bind(Student student,
                         boolean isGroupLastItem,
                         boolean isChildLastItem) {
            bindText(student);

            // The child line always shows in the final group and elsewhere shows on all but the
            // last child. The group line shows only on the last child of a non-final group. For
            // example, with two groups, the first group's last child hides the child line and
            // shows the group line, while the second group's last child keeps the child line.
            final boolean showLine = isGroupLastItem
                    ? true
                    : !isChildLastItem;

            UIUtil.setViewVisible(childLine, showLine);

            UIUtil.setViewVisible(groupLine, isChildLastItem && !isGroupLastItem);
        }

        public void bindText(final Student student) {
            loadAvatar(student);

            UIUtil.setTextOrHide(nickname, student.nick);

            // An empty or null level shows the not_evaluation text. Otherwise the level
            // abbreviation is followed by level and sub_level, so "3" and "2" give the
            // abbreviation then "32".
            if (TextUtils.isEmpty(student.level)) {
                UIUtil.setTextOrHide(levelText, context.getString(R.string.not_evaluation));
            } else {
                UIUtil.setTextOrHide(levelText, context.getString(R.string.level_abbreviation)
                        + student.level + student.sub_level);
            }

            // The id follows the id_prefix string, so id 57 shows that prefix then "57".
            UIUtil.setTextOrHide(idText, context.getString(R.string.id_prefix) + student.id);
        }

        private void loadAvatar(final Student student) {
            // Every callback except onLoadingStarted ends in grayOutOffline, so greying applies to
            // whatever image ends up in the view.
            ImageLoader.getInstance().displayImage(student.avatar, avatar, ImageLoaderUtil.defaultOptions(),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            grayOutOffline(student);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // A null bitmap falls back to the default avatar; otherwise the image
                            // is cropped to a square before display.
                            if(bitmap == null) {
                                avatar.setImageResource(R.drawable.avatar);
                            }else {
                                avatar.setImageBitmap(BitmapCropper.cropToSquare(bitmap));
                            }
                            grayOutOffline(student);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            grayOutOffline(student);
                        }
                    });
        }

        /**
         * Zero saturation turns the current drawable grey for students who are not logged in.
         * mutate keeps the filter off other views that share the drawable's state.
         */
        private void grayOutOffline(Student student) {
            if (student != null && !student.is_login) {
                final Drawable drawable = avatar.getDrawable();
                if (drawable != null) {
                    final ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    drawable.mutate().setColorFilter(filter);
                }
            }
        }
    }

    /**
     * Group row views, looked up once per inflated row.
     */
    private class GroupViewHolder {

        ImageView arrow;
        TextView groupName;
        TextView countText;
        View line;

    }
}
