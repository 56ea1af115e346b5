/*
 * Adapter that binds order entries to rows of the cart-title layout, reusing rows through a view
 * holder kept in each row's tag. Each bind fills in the title and a pay button whose label depends
 * on the paid status. It then fills in the times, order number and amounts according to the order
 * type, and reinstalls the click and long-click listeners for the current position. Pay clicks
 * reach the registered listener only for unpaid orders, while long clicks reach their listener for
 * every row. The list passed in is kept by reference.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordezo.http.entity.OrderListEntity;
import com.tordezo.tool.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OrderListAdapter extends BaseAdapter {
    /**
     * Status and type codes are compared as strings against the entity fields, so a null field
     * matches none of them.
     */
    private static final String STATUS_PAID = "1";
    private static final String TYPE_ONE = "1";
    private static final String TYPE_TWO = "2";
    private static final String TYPE_THREE = "3";

    private Context context;
    private LayoutInflater inflater;

    private ArrayList<OrderListEntity.Data> orders;

    private OnButtonClickListener buttonListener;

    public interface OnButtonClickListener {
        void onButtonClick(int position, View view);
    }

    public interface OnItemLongClickListener {
        void onClick(int position, View view);
    }

    private OnItemLongClickListener longClickListener;

    public void setButtonListener(OnButtonClickListener listener) {
        this.buttonListener = listener;
    }

    public void setLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public OrderListAdapter(Context context, ArrayList<OrderListEntity.Data> data) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.orders = data;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final OrderViewHolder holder;
        // Only a freshly inflated row looks up its views; recycled rows take the holder stored in
        // their tag.
        if (convertView == null) {
            holder = new OrderViewHolder();
            convertView = inflater.inflate(R.layout.item_cart_title, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_cart_teacher_from_show);
            holder.createTimeView = (TextView) convertView.findViewById(R.id.item_cart_create_time);
            holder.totalPriceView = (TextView) convertView.findViewById(R.id.item_cart_tv_totalprice);
            holder.payButton = (Button) convertView.findViewById(R.id.item_cart_btn_pay);
            holder.orderNoView = (TextView) convertView.findViewById(R.id.item_cart_tv_orderNo);
            holder.acoinView = (TextView) convertView.findViewById(R.id.item_cart_tv_acion);
            holder.beginDayView = (TextView) convertView.findViewById(R.id.item_cart_tv_begin_day);
            holder.acoinLayout = (LinearLayout) convertView.findViewById(R.id.acoin_ll);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        OrderListEntity.Data data = orders.get(position);
        holder.titleView.setText(data.title);
        // Any status other than "1", including null, labels the button for payment.
        holder.payButton.setText(STATUS_PAID.equals(data.status) ? "已支付" : "立即支付");
        // Only type "1" shows the coin row. Types "2" and "3" hide it and fill the same fields
        // except the coin amount. Rows of any other type leave these views as they were.
        if (TYPE_ONE.equals(data.type)) {
            holder.acoinLayout.setVisibility(View.VISIBLE);
            holder.createTimeView.setText(formatTime(data.c_time));
            holder.orderNoView.setText(data.order_id);
            holder.beginDayView.setText(formatTime(data.begin_time));
            holder.acoinView.setText(data.acoin);
            holder.totalPriceView.setText(data.total_money);
        } else if (TYPE_TWO.equals(data.type)) {
            holder.acoinLayout.setVisibility(View.GONE);
            holder.createTimeView.setText(formatTime(data.c_time));
            holder.orderNoView.setText(data.order_id);
            holder.beginDayView.setText(formatTime(data.begin_time));
            holder.totalPriceView.setText(data.total_money);
        } else if (TYPE_THREE.equals(data.type)) {
            holder.acoinLayout.setVisibility(View.GONE);
            holder.createTimeView.setText(formatTime(data.c_time));
            holder.orderNoView.setText(data.order_id);
            holder.beginDayView.setText(formatTime(data.begin_time));
            holder.totalPriceView.setText(data.total_money);
        }

        // Listeners are set again on every bind, so the captured position matches the row's
        // current data. The paid check compares the button's own label, so a paid order never
        // reaches the listener.
        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!holder.payButton.getText().equals("已支付"))
                    if (buttonListener != null) {
                        buttonListener.onButtonClick(position, v);
                    }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onClick(position, v);

                }
                // Returning true consumes the long press even when no listener is set.
                return true;
            }
        });

        return convertView;
    }

    /**
     * timestamp is in seconds and is multiplied by 1000 for Date, so "60" becomes 60000 ms.
     * Long.decode also accepts hex with a 0x prefix and reads a leading 0 as octal. A non-numeric
     * value throws NumberFormatException. Formatting uses the device's default time zone.
     */
    private String formatTime(String timestamp) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(Long.decode(timestamp) * 1000);
        return dateFormat.format(date);
    }

    class OrderViewHolder {
        TextView titleView;
        TextView createTimeView;
        TextView orderNoView;
        TextView beginDayView;
        TextView totalPriceView;
        TextView acoinView;
        Button payButton;
        LinearLayout acoinLayout;
    }
}
