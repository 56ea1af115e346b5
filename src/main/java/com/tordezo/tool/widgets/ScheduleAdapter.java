/*
 * Adapter over a list of ClassItem entries that reports count, items and position ids from that
 * list and declares two row view types, with holder classes laid out for header rows and class
 * rows.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ScheduleAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ClassItem> items;
    private Context context;

    public ScheduleAdapter(Context context,List<ClassItem> items) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }
    @Override
    public int getItemViewType(int position) {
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

    /**
     * ListView keeps one recycling pool per type, while getItemViewType reports type 0 for every
     * position.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    /**
     * Holder for a header row, which has only a title.
     */
    private static class HeaderHolder{
        TextView titleText;
    }

    /**
     * Holder for a class row: texts, a progress bar, four icons, a divider and the row's root
     * layout.
     */
    private static class ItemHolder{

        TextView valueText;
        TextView statusText;
        TextView titleText;
        TextView subtitleText;

        ProgressBar progressBar;
        ImageView iconOne;
        ImageView iconTwo;
        ImageView iconThree;
        ImageView iconFour;

        View divider;
        RelativeLayout rootLayout;

    }
}
