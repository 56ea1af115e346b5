/*
 * Shows textbook classes as pinned-header sections, each with a header of class name and type and
 * a single row holding a grid of that class's books. setSections must supply the data before
 * anything is shown, and getSectionCount reports zero until then. Each time a row is bound it gets
 * a new BookAdapter and a click listener. Tapping a book opens MaterialListActivity with the book,
 * class, course and teacher details that were passed to the constructor.
 */
package com.tordezo.tool.widgets.PinnedHeader;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tordezo.http.entity.ClassMaterialEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.MaterialListActivity;

import java.util.ArrayList;

public class BookSectionAdapter extends SectionedAdapter {
    private ArrayList<ClassMaterialEntity.TextbookClass> sections;
    private LayoutInflater inflater;
    private Context context;
    private String courseId;
    private boolean fromTeacherDetail;
    private String teacherName;
    private String teacherId;

    /**
     * The list is kept by reference, not copied.
     */
    public void setSections(ArrayList<ClassMaterialEntity.TextbookClass> sections) {
        this.sections = sections;
    }

    public BookSectionAdapter(Context context, String courseId,
                              boolean fromTeacherDetail,
                              String teacherName, String teacherId) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.courseId = courseId;
        this.fromTeacherDetail = fromTeacherDetail;
        this.teacherName = teacherName;
        this.teacherId = teacherId;
    }

    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return sections == null ? 0 : sections.size();
    }

    @Override
    public int getCountForSection(int section) {
        // Each section is one row, because all of its books are laid out inside that row's
        // GridView.
        return 1;
    }

    @Override
    public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
        BookGridHolder viewHolder;

        if (convertView == null) {
            viewHolder = new BookGridHolder();
            convertView = inflater.inflate(R.layout.item_books_detailed, parent, false);

            viewHolder.gridView = (GridView) convertView.findViewById(R.id.gridview);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BookGridHolder) convertView.getTag();
        }
        // A new BookAdapter is made on every bind, because a recycled row's grid may still hold
        // another section's books.
        BookAdapter adapter = new BookAdapter(context, sections.get(section).isRcmd, sections.get(section).data);
        viewHolder.gridView.setAdapter(adapter);
        // The listener captures this bind's section, so a tap looks up the book in the section
        // that was bound last.
        viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, MaterialListActivity.class);
                intent.putExtra("stype",
                        sections.get(section).data.get(position).tid);
                intent.putExtra("tName",
                        sections.get(section).data.get(position).tname);
                // isRecmd is "1" only when the section's isRcmd equals "1"; null, empty or any
                // other value gives "-1".
                if (TextUtils.isEmpty(sections.get(section).isRcmd)) {
                    intent.putExtra("isRecmd", "-1");
                } else if (sections.get(section).isRcmd.equals("1")) {
                    intent.putExtra("isRecmd", "1");
                } else {
                    intent.putExtra("isRecmd", "-1");
                }
                intent.putExtra("cName", sections.get(section).cName);
                // isChange is true only when a non-empty courseId was given to the constructor.
                if (TextUtils.isEmpty(courseId)) {
                    intent.putExtra("isChange", false);
                } else {
                    intent.putExtra("isChange", true);
                }
                intent.putExtra("courseId", courseId);
                intent.putExtra("isFromTeacherDetail", fromTeacherDetail);
                intent.putExtra("teacherId", teacherId);
                intent.putExtra("teacherName", teacherName);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        BookHeaderHolder headerHolder;

        if (convertView == null) {
            headerHolder = new BookHeaderHolder();
            convertView = inflater.inflate(R.layout.item_book_header, parent, false);
            headerHolder.titleView = (TextView) convertView.findViewById(R.id.tv_cName);
            headerHolder.typeView = (TextView) convertView.findViewById(R.id.tv_type);

            convertView.setTag(headerHolder);
        } else {
            headerHolder = (BookHeaderHolder) convertView.getTag();
        }

        headerHolder.titleView.setText(sections.get(section).cName);
        headerHolder.typeView.setText(sections.get(section).type);

        return convertView;
    }

    /**
     * Header child views, stored as the header view's tag.
     */
    private static class BookHeaderHolder {
        TextView titleView;
        TextView typeView;
    }

    /**
     * The row's grid, stored as the row view's tag.
     */
    private static class BookGridHolder {
        GridView gridView;
    }

}
