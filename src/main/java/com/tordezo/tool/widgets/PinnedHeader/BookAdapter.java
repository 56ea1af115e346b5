/*
 * Fills a grid with textbook cells showing a title, a cover image and a progress count.
 * BookSectionAdapter creates it with one section's book list and recommendation flag. Each cell is
 * inflated once and reused through a holder kept in its tag; the cover is loaded by the image
 * loader, with the default cover drawable passed for all three of its options.
 */
package com.tordezo.tool.widgets.PinnedHeader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.http.entity.ClassMaterialEntity;
import com.tordezo.tool.R;
import com.tordezo.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BookAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private String recommendFlag;

    ArrayList<ClassMaterialEntity.Textbook> items = new ArrayList<ClassMaterialEntity.Textbook>();

    public BookAdapter(Context context, String recommendFlag, ArrayList<ClassMaterialEntity.Textbook> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.recommendFlag = recommendFlag;
    }

    @Override
    public int getCount() {
        // A null book list gives an empty grid instead of a failure.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookViewHolder holder;

        if (convertView == null) {
            // Inflated with a null parent, so the grid cell gets default layout parameters instead
            // of ones read from the layout's root.
            convertView = inflater.inflate(R.layout.book_item, null);
            holder = new BookViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.text);
            holder.coverView = (ImageView) convertView.findViewById(R.id.image);
            holder.progressView = (TextView) convertView.findViewById(R.id.courseProgress);
            convertView.setTag(holder);
        } else {
            holder = (BookViewHolder) convertView.getTag();
        }
        holder.titleView.setText(items.get(position).tname);
        ImageLoader.getInstance()
                .displayImage(items.get(position).img_url,
                        holder.coverView, ImageLoaderUtil.buildOptions(R.drawable.material_cover_default, R
                                        .drawable.material_cover_default,
                                R.drawable.material_cover_default));
        // recommendFlag is fixed for each adapter, so all cells in one grid take the same branch.
        // "1" hides progress; otherwise it shows count and totCount, so 3 and 10 display as 3/10.
        if ("1".equals(recommendFlag)) {
            holder.progressView.setVisibility(View.GONE);
        } else {
            holder.progressView.setText(items.get(position).count + "/" + items.get(position).totCount);
        }

        return convertView;
    }

    /**
     * Child views of one grid cell, stored as the cell's tag.
     */
    class BookViewHolder {
        public TextView titleView;
        public ImageView coverView;
        public TextView progressView;
    }
}
