/*
 * Binds a list of MenuItem2 entries into menu rows, each showing a title whose color and check
 * icon reflect the entry's selected flag. Tapping a title calls the registered SelectListener with
 * the SelectType fixed at construction and the row position. The adapter itself never changes any
 * selected flag, so a change of selection has to come from the caller.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.tool.R;
import com.tordezo.util.ConstantUtil;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    private ArrayList<MenuItem2> items = new ArrayList<>();
    private Context context;
    private ConstantUtil.SelectType selectType;
    private SelectListener listener;

    public MenuAdapter(Context context, ArrayList<MenuItem2> items,ConstantUtil.SelectType selectType) {
        super();
        this.context = context;
        // The caller's list is kept by reference, so later edits to it show once the list is
        // redrawn.
        this.items = items;
        this.selectType = selectType;
    }

    public interface SelectListener {
        public void onSelect(ConstantUtil.SelectType selectType, int selectIndex);
    }

    public void setOnSelectListener(SelectListener listener) {
        this.listener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This fresh holder is filled only for a newly inflated row; a recycled row replaces it
        // with the holder stored in its tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_menu, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.menuTitle);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.selectImage);
            holder.discountIcon = (ImageView) convertView.findViewById(R.id.iv_discount);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleText.setText(items.get(position).title);
        // The listener is replaced on every bind, so a recycled row reports its current position,
        // not the one it was first built for.
        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onSelect(selectType,position);
                }
            }
        });
        // Both branches set icon visibility and text color, so a recycled row never keeps the look
        // of an earlier item.
        if(items.get(position).selected){
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.titleText.setTextColor(Color.parseColor("#498dfd"));
        }else{
            holder.selectIcon.setVisibility(View.GONE);
            holder.titleText.setTextColor(Color.parseColor("#666666"));
        }
        return convertView;
    }

    class ViewHolder {
        TextView titleText;
        ImageView selectIcon;
        ImageView discountIcon;
    }
}
