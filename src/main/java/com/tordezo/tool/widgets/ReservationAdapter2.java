/*
 * Adapter that shows each ReservationItem's label with a check icon. Tapping a row toggles the
 * item's checked flag between 1 and 0 and updates the icon directly, so the row changes without
 * the adapter being notified.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordezo.tool.R;

import java.util.List;

public class ReservationAdapter2 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ReservationItem> items;
    private int selectedIndex = -1;

    public ReservationAdapter2(Context context, List<ReservationItem> initList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = initList;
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
        // A new row is inflated on every call, and convertView is never reused.
        View view = inflater.inflate(R.layout.item_reservation, parent, false);
        TextView tv = (TextView) view.findViewById(R.id.book_list_item_tv);
        final ImageView checkIcon = (ImageView) view.findViewById(R.id.book_list_item_bt);
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl);

        tv.setText(items.get(position).label);
        if (items.get(position).checked == 1) {
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE 配置为了保持右边位置在一列
            checkIcon.setVisibility(View.INVISIBLE);
        }
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap leaves any value other than 0 or 1 unchanged, and such values display as
                // unchecked.
                if (items.get(position).checked == 1) {
                    items.get(position).checked = 0;
                    checkIcon.setVisibility(View.INVISIBLE);
                } else {
                    if (items.get(position).checked == 0) {
                        checkIcon.setVisibility(View.VISIBLE);
                        items.get(position).checked = 1;
                    }
                }
            }
        });

        return view;
    }

    /**
     * Only resets selectedIndex; the items' checked flags stay as they are.
     */
    public void clearSelection() {
        selectedIndex = -1;
    }
}
