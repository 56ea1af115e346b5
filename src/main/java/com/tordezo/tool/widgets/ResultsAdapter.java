/*
 * Binds a list of ResultEntry records into rows of the list_results_item layout showing teacher
 * photo and name, time, star count, a coin line and a star marker. Rows share one view type and
 * reuse holders stored in each view's tag. The photo is loaded through ImageLoaderUtil with its
 * default options.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.tool.R;
import com.tordezo.util.ImageLoaderUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**上课结果适配器
 */
public class ResultsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference; getCount, getItem and getView all read this list directly.
     */
    private List<ResultEntry> items;
    private Context context;

    public ResultsAdapter(Context context,List<ResultEntry> items) {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }
    @Override
    public int getItemViewType(int position) {
        // One view type and type 0 for every position, so any recycled row can serve any position.
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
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
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.list_results_item, parent,
                    false);
            holder = new ViewHolder();
            holder.teacherName = (TextView) convertView
                    .findViewById(R.id.results_item_textview_teacher);
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.results_item_textview_time);
            holder.starCount = (TextView) convertView
                    .findViewById(R.id.results_item_tv_star);
            holder.acoinText = (TextView) convertView
                    .findViewById(R.id.results_item_textview_acoin);
            holder.starIcon = (ImageView) convertView
                    .findViewById(R.id.results_item_iv_star);
            holder.teacherPic = (RoundedImageView) convertView
                    .findViewById(R.id.results_item_imageview_teacher_pic);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ResultEntry item = items.get(position);
        // Each bind tags the photo view with the URL of its current entry before the load starts.
        holder.teacherPic.setTag(item.picUrl);
        ImageLoaderUtil.loadAndFillImage(item.picUrl, holder.teacherPic, ImageLoaderUtil.defaultOptions());
        // A preset acoinText wins; otherwise the line is built from the two coin amounts, e.g.
        // monthlyAcoin 5 and freeAcoin 3 give "包月:5A币 自由:3A币".
        if (item.acoinText == null) {
            holder.acoinText.setText("包月:"+item.monthlyAcoin + "A币" + " 自由:" + item.freeAcoin + "A币");
        } else {
            holder.acoinText.setText(item.acoinText);
        }
        // Concatenation passes a string, so a numeric count is never taken by setText(int) as a
        // resource id.
        holder.starCount.setText("" + item.starCount);
        holder.teacherName.setText(item.teacherName);
        holder.timeText.setText(item.time);
        // INVISIBLE rather than GONE keeps the marker's space, so rows line up the same whether
        // starred or not.
        if(item.starred){
            holder.starIcon.setVisibility(View.VISIBLE);
        }else {
            holder.starIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public final class ViewHolder {
        TextView teacherName;
        TextView timeText;
        TextView acoinText;
        RoundedImageView teacherPic;
        TextView starCount;
        ImageView starIcon;
    }
}
