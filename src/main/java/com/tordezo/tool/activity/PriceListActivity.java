/*
 * Lists the price packages of one catalog in a list with sticky headers and opens PayActivity for
 * the tapped package. onCreate wires the back button and the list, then requests the price list
 * for the catalog extra behind a progress dialog that cannot be cancelled. The reply, a list of
 * groups, is flattened in order into priceItems, the same list the adapter holds, and the adapter
 * is notified. Header ids come from lessonsPerDay, so adjacent items with the same value share one
 * header that shows either free lessons or the monthly schedule.
 */
package com.tordezo.tool.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordezo.BaseActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.PriceListEntity;
import com.tordezo.tool.R;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 课程商店
 */
public class PriceListActivity extends BaseActivity {

    StickyListHeadersListView listView;
    PriceAdapter adapter;

    /**
     * The adapter holds this same list by reference, so adding to it and calling
     * notifyDataSetChanged is how rows appear.
     */
    List<PriceItem> priceItems = new ArrayList<PriceItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_list);
        LinearLayout buttonBack = (LinearLayout) this.findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PriceListActivity.this.finish();
            }
        });

        listView = (StickyListHeadersListView) findViewById(R.id.list);
        // Defaults to -1 when the intent has no catalog extra, and is passed unchanged to both the
        // price request (as a string, e.g. "-1") and PayActivity.
        final int catalog = getIntent().getIntExtra("catalog", -1);
        adapter = new PriceAdapter(this, priceItems);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Extras are read from priceItems at the tapped position; "type" and "catalog" are
                // ints, while id, month, money and lsns are strings.
                Intent it = new Intent(getApplicationContext(),
                        PayActivity.class);
                it.putExtra("id", priceItems.get(position).id);
                it.putExtra("month", priceItems.get(position).months);
                it.putExtra("money", priceItems.get(position).money);
                it.putExtra("catalog", catalog);
                it.putExtra("type", priceItems.get(position).lessonsPerDay);
                it.putExtra("lsns", priceItems.get(position).totalLessons);
                startActivity(it);
            }
        });

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("载入中...");
        dialog.show();

        ApiClient.getInstance().loadPriceList(this, catalog + "", new AsyncHttpClientUtil.ResponseHandler<PriceListEntity>() {

            @Override
            public void onSuccess(PriceListEntity entity) {
                handleResponse(entity);
            }

            public void handleResponse(PriceListEntity entity) {
                dialog.dismiss();
                // Groups are appended in reply order without clearing the list first, so each
                // successful reply adds to what is already listed.
                if (entity.data != null && entity.data.size() > 0) {
                    for (List<PriceListEntity.Data> list : entity.data) {
                        for (PriceListEntity.Data data : list) {
                            PriceItem pitem = new PriceItem();
                            pitem.id = data.id;
                            pitem.months = data.months;
                            pitem.money = data.total_money;
                            // The gift line is set only when max360 is present; otherwise giftText
                            // stays null and that row's gift view shows nothing.
                            if (data.max360 != null)
                                pitem.giftText = "赠" + data.max360 + "元360Max口语视频";
                            pitem.totalMoneyText = "¥" + data.total_money;
                            pitem.unitPriceText = data.price + "元/节";
                            // Integer.decode reads decimal, 0x hex and leading-zero octal, so "3"
                            // gives 3 but "010" gives 8, and text that is not a number throws
                            // NumberFormatException here.
                            pitem.lessonsPerDay = Integer.decode(data.lsns_per_day);
                            pitem.daysPerWeek = Integer.decode(data.days_per_week);
                            pitem.totalLessons = data.total_lsns;
                            // Packages with lessons per day use combo_name; those with zero are
                            // named from the lesson count, e.g. total_lsns 20 becomes "20节".
                            if (pitem.lessonsPerDay != 0)
                                pitem.name = data.combo_name;
                            else
                                pitem.name = data.total_lsns + "节";
                            priceItems.add(pitem);
                        }
                    }
                    adapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onFailed(BaseEntity entity) {
                dialog.dismiss();
                super.onFailed(entity);
            }
        });

    }

    /**
     * Adapter over the shared priceItems list; row views are reused through ViewHolder tags and
     * header views through HeaderViewHolder tags.
     */
    class PriceAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        private List<PriceItem> items;
        private LayoutInflater inflater;

        public PriceAdapter(Context context, List<PriceItem> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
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
            // The position doubles as the id, so ids hold only as long as the list order does not
            // change.
            return position;
        }

        class ViewHolder {
            TextView teacherView;
            TextView createTimeView;
            TextView payButton;
            TextView totalPriceView;
        }

        class HeaderViewHolder {
            TextView titleView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_price_list, parent,
                        false);
                holder.teacherView = (TextView) convertView
                        .findViewById(R.id.item_cart_teacher_from_show);
                holder.createTimeView = (TextView) convertView
                        .findViewById(R.id.item_cart_create_time);
                holder.payButton = (TextView) convertView
                        .findViewById(R.id.item_cart_btn_pay);
                holder.totalPriceView = (TextView) convertView
                        .findViewById(R.id.item_cart_tv_totalprice);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The holder fields are filled by position, not by their names: teacherView gets the
            // package name, createTimeView the gift text, payButton the total price and
            // totalPriceView the unit price.
            PriceItem item = items.get(position);
            holder.teacherView.setText(item.name);
            holder.createTimeView.setText(item.giftText);
            holder.payButton.setText(item.totalMoneyText);
            holder.totalPriceView.setText(item.unitPriceText);

            return convertView;
        }

        @Override
        public View getHeaderView(int i, View view, ViewGroup viewGroup) {
            final HeaderViewHolder holder;
            if (view == null) {
                holder = new HeaderViewHolder();
                view = inflater.inflate(R.layout.item_price_list_head, viewGroup,
                        false);
                holder.titleView = (TextView) view.findViewById(R.id.text);
                view.setTag(holder);
            } else {
                holder = (HeaderViewHolder) view.getTag();
            }
            // Header text comes from the item at position i; for lessonsPerDay 2 and daysPerWeek 5
            // it reads 包月课程(每天2课,每周5天), and for 0 it reads 自由课时.
            PriceItem item = items.get(i);
            String time = "";
            if (item.lessonsPerDay == 0)
                time = "自由课时";
            else
                time = "包月课程(每天" + item.lessonsPerDay + "课,每周" + item.daysPerWeek + "天)";

            holder.titleView.setText(time);
            return view;
        }

        @Override
        public long getHeaderId(int i) {
            // Only adjacent items with equal header ids share a header, so two separate runs of
            // the same lessonsPerDay each get their own header.
            return items.get(i).lessonsPerDay;
        }
    }

    /**
     * A row built from one reply record: the text fields are formatted for the row views, while
     * id, money, months and totalLessons are passed on to PayActivity as they are.
     */
    class PriceItem {
        String name;
        String giftText;
        String totalMoneyText;
        String unitPriceText;
        int lessonsPerDay;
        int daysPerWeek;
        String id;
        String money;
        String months;
        String totalLessons;// 总节数
    }
}
