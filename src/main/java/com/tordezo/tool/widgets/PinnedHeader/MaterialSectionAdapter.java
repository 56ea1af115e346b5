/*
 * Shows material classes as pinned-header sections, each with a header of class name and type and
 * a single row holding a grid of its textbooks. setSections supplies the data; the section count
 * is zero until it is set. Every bind makes a new TextbookAdapter for the section and a click
 * listener. Tapping a cell opens MaterialListActivity with the textbook and class names and fixed
 * flags.
 */
package com.tordezo.tool.widgets.PinnedHeader;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tordezo.http.entity.MaterialEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.MaterialListActivity;

import java.util.ArrayList;

public class MaterialSectionAdapter extends SectionedAdapter {
    private ArrayList<MaterialEntity.TextbookClass> sections;
    private LayoutInflater inflater;
    private Context context;

    public void setSections(ArrayList<MaterialEntity.TextbookClass> sections) {
        this.sections = sections;
    }

    /**
     * The data is supplied later through setSections.
     */
    public MaterialSectionAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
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
        // Each section is one row, because all its textbooks are laid out in that row's GridView.
        return 1;
    }

    @Override
    public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
        MaterialGridHolder viewHolder;

        if (convertView == null) {
            viewHolder = new MaterialGridHolder();
            convertView = inflater.inflate(R.layout.item_books_detailed, parent, false);

            viewHolder.gridView = (GridView) convertView.findViewById(R.id.gridview);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MaterialGridHolder) convertView.getTag();
        }
        // A fresh adapter is made on every bind, because a recycled row's grid may still show
        // another section's data.
        TextbookAdapter adapter = new TextbookAdapter(context, sections.get(section).data);
        viewHolder.gridView.setAdapter(adapter);
        viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, MaterialListActivity.class);
                intent.putExtra("stype",
                        sections.get(section).data.get(position).tId);
                intent.putExtra("tName",
                        sections.get(section).data.get(position).tName);
                // Unlike BookSectionAdapter, these extras are constants: isRecmd is always "-1"
                // and isChange and isFromTeacherDetail are always false. No course or teacher
                // extras are added.
                intent.putExtra("isRecmd", "-1");
                intent.putExtra("cName", sections.get(section).cName);
                intent.putExtra("isChange", false);
                intent.putExtra("isFromTeacherDetail", false);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        MaterialHeaderHolder headerHolder;

        if (convertView == null) {
            headerHolder = new MaterialHeaderHolder();
            convertView = inflater.inflate(R.layout.item_book_header, parent, false);
            headerHolder.titleView = (TextView) convertView.findViewById(R.id.tv_cName);
            headerHolder.typeView = (TextView) convertView.findViewById(R.id.tv_type);

            convertView.setTag(headerHolder);
        } else {
            headerHolder = (MaterialHeaderHolder) convertView.getTag();
        }

        // The header's text comes from the section's cName and type fields.
        headerHolder.titleView.setText(sections.get(section).cName);
        headerHolder.typeView.setText(sections.get(section).type);

        return convertView;
    }

    /**
     * Header child views, stored as the header view's tag.
     */
    private static class MaterialHeaderHolder {
        TextView titleView;
        TextView typeView;
    }

    private static class MaterialGridHolder {
        GridView gridView;
    }

}
