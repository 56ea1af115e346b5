/*
 * Shows textbook classes under pinned headers, with one header and one GridView row for each
 * MaterialEntity.TextbookClass supplied through setSections. Each grid row gets a
 * TextbookGridAdapter over that class's books. Tapping any book starts MaterialListActivity with
 * the book's tId and tName and the class's cName. Unlike SectionedTextbookAdapter, no lock check
 * gates the click.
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

public class TextbookClassAdapter extends SectionedAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until setSections is called, and getSectionCount reports no sections while it is null.
     */
    private ArrayList<MaterialEntity.TextbookClass> sections;
    private static class HeaderHolder {
        TextView className;
        TextView type;
    }
    private static class GridHolder{
        GridView gridView;
    }

    public void setSections(ArrayList<MaterialEntity.TextbookClass> sections){
        this.sections = sections;
    }

    public TextbookClassAdapter(Context context) {
        inflater = LayoutInflater.from(context);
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
        // Each section is a single row, and its books are laid out inside that row's grid.
        return 1;
    }

    @Override
    public View getItemView(final int section, int position, View view, ViewGroup parent) {

        GridHolder holder;
        if (view == null) {
            holder = new GridHolder();
            view = inflater.inflate(R.layout.item_books_detailed, parent, false);
            holder.gridView = (GridView)view.findViewById(R.id.gridview);
            view.setTag(holder);
        }else{
            holder = (GridHolder) view.getTag();
        }

        // The adapter and listener are replaced on every bind because a recycled row may have
        // shown another section. The listener captures this bind's section index and reads
        // sections only when clicked.
        TextbookGridAdapter adapter = new TextbookGridAdapter(context, sections.get(section).data);
        holder.gridView.setAdapter(adapter);
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, MaterialListActivity.class);
                // The book's tId is sent under the "stype" key, matching what
                // SectionedTextbookAdapter sends.
                intent.putExtra("stype", sections.get(section).data.get(position).tId);
                intent.putExtra("tName", sections.get(section).data.get(position).tName);
                // isRecmd is always sent as "-1" from this screen, rather than a per-book value.
                intent.putExtra("isRecmd", "-1");
                final String cName = sections.get(section).cName;
                intent.putExtra("cName", cName);
                // 课本类型变化
                final boolean isChange = false;
                intent.putExtra("isChange", isChange);
                //not from Teacher Detail Activity
                intent.putExtra("isFromTeacherDetail",false);
                context.startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public View getSectionHeaderView(int section, View view, ViewGroup parent) {

        HeaderHolder holder;
        if (view == null) {
            holder = new HeaderHolder();
            view = inflater.inflate(R.layout.item_book_header, parent, false);
            holder.className = (TextView) view.findViewById(R.id.tv_cName);
            holder.type = (TextView) view.findViewById(R.id.tv_type);
            view.setTag(holder);
        } else {
            holder = (HeaderHolder) view.getTag();
        }
        // Header texts come straight from the class's cName and type fields.
        holder.className.setText(sections.get(section).cName);
        holder.type.setText(sections.get(section).type);
        return view;
    }

}
