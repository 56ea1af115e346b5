/*
 * Shows textbook sections under pinned headers, with one header and one row per section, and that
 * row holds a GridView of the section's books. setSections supplies the TextBookDataEntity list,
 * and getSectionHeaderView writes each entry's cName and type. getItemView binds a fresh
 * RecommendBookAdapter to the row's grid and installs a click listener that starts
 * MaterialListActivity. A click only opens a book that passes the same lock rule
 * RecommendBookAdapter uses to hide the lock icon, so only books shown unlocked respond.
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

import com.tordezo.http.entity.TextBookDataEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.MaterialListActivity;
import com.tordezo.util.NumberParser;

import java.util.ArrayList;

public class SectionedTextbookAdapter extends SectionedAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Replaced wholesale by setSections; a null list makes getSectionCount return 0.
     */
    private ArrayList<TextBookDataEntity> sections = new ArrayList<>();

    class HeaderHolder {
        TextView className;
        TextView type;
    }
    class GridHolder{
        GridView gridView;
    }

    public SectionedTextbookAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setSections(ArrayList<TextBookDataEntity> sections){
        this.sections = sections;
    }

    @Override
    public Object getItem(int section, int position) {
        return sections;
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
        // Each section has exactly one row, because the whole book list sits inside that row's
        // grid rather than in separate rows.
        return sections == null ? 0 : 1;
    }

    @Override
    public View getItemView(final int section, int position, View view, ViewGroup parent) {

        GridHolder holder;
        if (view == null && inflater != null) {
            holder = new GridHolder();
            view = inflater.inflate(R.layout.item_books_detailed, parent, false);
            holder.gridView = (GridView)view.findViewById(R.id.gridview);
            view.setTag(holder);
        }else{
            holder = (GridHolder) view.getTag();
        }

        // The adapter and listener are set on every bind because a recycled row may last have
        // shown a different section. The listener captures this call's section index.
        RecommendBookAdapter adapter = new RecommendBookAdapter(context, sections.get(section).data, sections.get(section).stype);
        holder.gridView.setAdapter(adapter);
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                if(sections == null || sections.size() == 0){
                    return;
                }
                // The level is read from the current sections list at click time. The test below
                // allows empty stype, "-1", or stype at least tId as integers. For example, stype
                // "3" with tId "4" ignores the click. The empty check comes first in the
                // condition.
                final String userStype = sections.get(section).stype;
                // Only open books the user's level unlocks
                if(TextUtils.isEmpty(userStype)||NumberParser.parseInt(userStype,0)>=NumberParser.parseInt(sections.get(section).data.get(position).tId,0)||"-1".equals(userStype)){

                    Intent intent = new Intent(context, MaterialListActivity.class);
                    // The clicked book's tId is passed under the "stype" key, together with its
                    // name, its isRcmd flag and the section's cName.
                    intent.putExtra("stype", sections.get(section).data.get(position).tId);
                    intent.putExtra("tName", sections.get(section).data.get(position).tName);
                    intent.putExtra("isRecmd", sections.get(section).data.get(position).isRcmd);
                    intent.putExtra("cName", sections.get(section).cName);
                    // 课本类型变化
                    final boolean isChange = false;
                    intent.putExtra("isChange", isChange);
                    //not from Teacher Detail Activity
                    intent.putExtra("isFromTeacherDetail",false);
                    // lastStype is added only when everything is unlocked and the book is the
                    // section's last one. With four books that is position 3, and its tId is sent
                    // as a string.
                    if ("-1".equals(userStype)&& position == sections.get(section).data.size()-1){
                        intent.putExtra("lastStype",""+sections.get(section).data.get(position).tId);
                    }
                    context.startActivity(intent);
                }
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
        // Header texts come straight from the section's cName and type fields.
        holder.className.setText(sections.get(section).cName);
        holder.type.setText(sections.get(section).type);
        return view;
    }

}
