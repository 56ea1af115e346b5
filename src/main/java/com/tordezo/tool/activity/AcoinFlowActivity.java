/*
 * Shows coin transaction records one calendar month at a time. Back and forward buttons step
 * through months, and pull-to-refresh reloads the current one. Both paths go through monthOffset,
 * a month count relative to today. They then call loadMonth, which derives the target year and
 * month with MonthCalculator, clears the list, requests that month's records and refills entries
 * through addEntry. FlowAdapter reads the shared entries list directly, so every change to it is
 * followed by notifyDataSetChanged. requestSeq tags each request so a successful response is
 * applied only if no newer request has started.
 */
package com.tordezo.tool.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.AcoinRecordEntity;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.tool.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AcoinFlowActivity extends BaseToolBarActivity {
    private ListView listView;
    /**
     * Filled by addEntry and read by FlowAdapter by row index, so list order is display order.
     */
    private ArrayList<FlowEntry> entries;
    private FlowAdapter adapter;

    private RelativeLayout lastButton;
    private RelativeLayout nextButton;
    private TextView monthText;
    /**
     * Zero is the current month and -1 the month before. The next button is hidden whenever the
     * offset is 0 or more, so the buttons keep it at 0 or below.
     */
    private int monthOffset = 0;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Raised once per loadMonth call; each request captures its own value to compare against this
     * one.
     */
    private int requestSeq = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_acoin_log;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.coin_tab_number;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lastButton = (RelativeLayout) findViewById(R.id.last);
        nextButton = (RelativeLayout) findViewById(R.id.next);
        monthText = (TextView) findViewById(R.id.month);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the month already shown without changing the offset.
                loadMonth(monthOffset);
            }
        });

        listView = (ListView) findViewById(R.id.list_acoin_log);
        entries = new ArrayList<FlowEntry>();
        adapter = new FlowAdapter(this);

        listView.setAdapter(adapter);
        listView.setAdapter(adapter);

        final View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One listener serves both buttons; the view id decides which way the offset moves
                // before reloading.
                int id = v.getId();
                switch (id) {
                    case R.id.last:
                        --monthOffset;
                        break;
                    case R.id.next:
                        ++monthOffset;
                        break;
                }

                loadMonth(monthOffset);
            }
        };

        lastButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the foreground, so the list is reloaded each
        // time the screen becomes visible.
        loadMonth(monthOffset);
    }

    /**
     * Builds one row and appends it to entries. A null time or coin leaves that field unset, which
     * is how the empty-month placeholder row is built.
     */
    private void addEntry(String title, String text, String coin, String time) {

        FlowEntry entry = new FlowEntry();

        entry.title = title;
        entry.text = text;

        if (time != null){
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // time holds seconds, so it is multiplied by 1000 to give the milliseconds Date
            // expects, then printed as yyyy-MM-dd.
            Date showTime = new Date(Long.decode(time)*1000L);
            time = dateFormat.format(showTime);
            entry.time = time;
        }

        if (coin != null) {
            // A leading minus marks spending. Any other first character marks income and gets a
            // plus sign, so "15A币" becomes "+15A币".
            char ch = coin.charAt(0);
            if (("" + ch).equals("-")) {
                entry.isIncome = false;
            } else {
                entry.isIncome = true;
                coin = "+" + coin;
            }
            entry.coin = coin;
        }
        entries.add(entry);
    }

    static class ViewHolder {
        public TextView titleView;
        public TextView textView;
        public TextView coinView;
        public TextView timeView;
        public ImageView iconView;

    }

    /**
     * Maps a month offset onto a base month and year without Calendar by wrapping the month into
     * 1..12.
     */
    class MonthCalculator {
        private int month;
        private int year;

        public MonthCalculator(int month, int year) {
            this.month = month;
            this.year = year;
        }

        public int getMonth(int offset) {
            int temp = month;
            temp += offset;
            // Wraps by whole years. For month 3 and offset -14 the sum is -11, which becomes 1.
            while (temp < 1 || temp > 12) {
                if (temp > 12)
                    temp -= 12;
                else if (temp < 1)
                    temp += 12;
            }

            return temp;
        }

        /**
         * Repeats getMonth's wrap but counts each wrap as a year change. For month 1 and offset -1
         * the sum 0 becomes 12, and the year drops by one.
         */
        public int getYear(int offset) {
            int y = year;

            int temp = month;
            temp += offset;
            while (temp < 1 || temp > 12) {
                if (temp > 12) {
                    temp -= 12;
                    ++y;
                } else if (temp < 1) {
                    temp += 12;
                    --y;
                }
            }

            return y;
        }
    }

    class FlowEntry {
        public String title;
        public String text;
        public boolean isIncome;
        public String coin;
        public String time;
    }

    /**
     * Binds entries to rows in item_acoinlog, reusing recycled row views through ViewHolder.
     */
    public class FlowAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        private FlowAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the entry; getView reads entries directly
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A new row is inflated and its child views are looked up once, then cached in the
            // tag. Recycled rows reuse the cached holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_acoinlog, null);
                holder.coinView = (TextView) convertView.findViewById(R.id.coin);
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_coin);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FlowEntry entry = entries.get(position);

            // Income rows get the in icon and one text color, spending rows the out icon and
            // another. Every field is set on both branches because recycled rows keep old values.
            if (entry.isIncome) {
                holder.iconView.setImageResource(R.drawable.coin_icon_in);
                holder.coinView.setText(entry.coin);
                holder.coinView.setTextColor(Color.parseColor("#4dc5ad"));
            } else {
                holder.iconView.setImageResource(R.drawable.coin_icon_out);
                holder.coinView.setText(entry.coin);
                holder.coinView.setTextColor(Color.parseColor("#fa7a7a"));
            }

            // Hides the coin icon when there is no amount, as on the placeholder row whose coin is
            // null.
            if (!TextUtils.isEmpty(entry.coin)) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(entry.title)) {
                holder.titleView.setText(entry.title.trim());
            } else {
                holder.titleView.setText("");
            }

            holder.timeView.setText(entry.time);

            holder.textView.setText(entry.text);
            return convertView;
        }
    }


    // Strips a leading zero so that Integer.decode does not read the month as octal
    private String stripLeadingZero(String month) {
        // Only the first character is checked, so "03" becomes "3" while "10" and "12" are kept
        // whole.
        if (month.length() > 1) {
            if ('0' == month.charAt(0)) {
                month = month.substring(1, 2);
            }
        }
        return month;
    }

    /**
     * Works out the target month from the device clock plus offset and updates the month labels
     * and next-button visibility. It then empties the list, shows the refresh spinner and requests
     * that month's records.
     */
    private void loadMonth(int offset) {
        long currentTime = System.currentTimeMillis();

        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        SimpleDateFormat format1 = new SimpleDateFormat("MM");
        String temp = format1.format(currentTime);

        temp = stripLeadingZero(temp);

        int month = Integer.decode(temp);
        int year = Integer.decode(format.format(currentTime));
        MonthCalculator calculator = new MonthCalculator(month, year);

        // The side buttons show the months on either side of the target. At offset 0 in January,
        // back reads 12 and forward reads 2.
        monthText.setText(calculator.getYear(offset) + getString(R.string.pay_year) + calculator.getMonth(offset) + getString(R.string.pay_month));
        TextView tx = (TextView) lastButton.findViewById(R.id.last_month);
        tx.setText(calculator.getMonth(offset - 1) + getString(R.string.pay_month));
        tx = (TextView) nextButton.findViewById(R.id.next_month);
        tx.setText(calculator.getMonth(offset + 1) + getString(R.string.pay_month));

        if(offset >= 0){
            nextButton.setVisibility(View.INVISIBLE);
        }else {
            nextButton.setVisibility(View.VISIBLE);
        }

        // The list is emptied before the request so the previous month's rows do not stay visible
        // while loading.
        entries.clear();
        adapter.notifyDataSetChanged();

        // setRefreshing is posted to the list view's queue instead of being called right away.
        listView.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });

        String year_send = calculator.getYear(offset)+"";
        // The month is sent as two digits, so 3 becomes "03" and 11 stays "11".
        String month_send = calculator.getMonth(offset) >= 10 ? calculator.getMonth(offset)+"" : "0"+calculator.getMonth(offset);

        final int seq = ++requestSeq;
        ApiClient.getInstance().loadAcoinRecords(this, year_send, month_send, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                // A response is dropped if loadMonth has run again since its request started, so
                // fast month switching shows only the latest month.
                if (seq != requestSeq) {
                    return;
                }
                handleRecords((AcoinRecordEntity) entity);
            }

            public void handleRecords(AcoinRecordEntity entity) {
                swipeRefresh.setRefreshing(false);
                entries.clear();

                if (entity.data != null && entity.data.size() > 0) {
                    for (AcoinRecordEntity.Data data : entity.data) {
                        // Each record becomes a row with empty body text and an amount suffixed
                        // with A币. An acoin of "-20" yields a spending row "-20A币".
                        addEntry(data.type, "", data.acoin + "A币", data.create_time);
                    }
                } else {
                    // An empty or missing data list produces one title-only row with no amount,
                    // time or icon.
                    addEntry("没有记录", null, null, null);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(BaseEntity entity) {
                // The spinner is stopped before the base handler's own failure handling runs.
                swipeRefresh.setRefreshing(false);
                super.onFailed(entity);
            }
        });
    }
}
