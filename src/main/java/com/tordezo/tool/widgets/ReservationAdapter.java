/*
 * Supplies a fixed three rows of the item_reservation layout with no backing data; each row's
 * button shows a short toast when tapped.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.tool.R;

public class ReservationAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Context context;

    public ReservationAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Row count is constant; getItem returns null and every id is 0, so callers cannot look up
        // row data through the adapter.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This holder is used only when a row is inflated; recycled rows take the one kept in
        // their tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_reservation, parent,
                    false);
            holder.actionButton = convertView.findViewById(R.id.book_list_item_bt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, including recycled rows; the listener uses the adapter's context for
        // the toast.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context,"修改教材",Toast.LENGTH_SHORT).show();
            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView titleText;
        public View actionButton;
    }
}
