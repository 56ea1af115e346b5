/*
 * Shows a month-by-month list of coin records fetched from the server, with buttons that step back
 * and forward from the current month. The field offset counts months relative to the current
 * month. Clicks, pull-to-refresh and onResume all pass offset to showMonth, which uses MonthCursor
 * to work out the target year and month, clears the list and requests that month's records. The
 * response callback rebuilds the shared records list through addRecord only while offset still
 * equals the requested offset, so late replies for a month the user has left are dropped.
 * RecordAdapter renders each record with an icon and colour chosen by whether it is income.
 */
package com.tordezo.tool.fragment;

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

import com.tordezo.BaseFragment;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.AcoinRecordEntity;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.tool.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AcoinLogFragment extends BaseFragment {

    /**
     * Row model for the list. The placeholder row leaves amount and date null and income false.
     */
    class AcoinRecord {
        public String title;
        public String remark;
        public boolean income;
        public String amount;
        public String date;
    }

    /**
     * Turns a month offset from a fixed starting month and year into a calendar month and year by
     * wrapping in steps of 12.
     */
    class MonthCursor {
        private int month, year;

        public MonthCursor(int month, int year) {
            this.month = month;
            this.year = year;
        }

        /**
         * Adds last to the starting month, then wraps into 1..12 until it fits, so offsets of any
         * size work. For example, month 2 with last -3 gives -1, and adding 12 gives 11.
         */
        public int getMonth(int last) {
            int tempMonth = month + last;
            while (true) {
                if (tempMonth < 1 || tempMonth > 12) {
                    if (tempMonth > 12) {
                        tempMonth -= 12;
                    } else if (tempMonth < 1) {
                        tempMonth += 12;
                    }
                } else {
                    return tempMonth;
                }
            }
        }

        /**
         * Uses the same wrapping as getMonth but moves the year by one for each 12 months crossed.
         * From month 2 with last -3, -1 becomes 11 and the year drops by one.
         */
        public int getYear(int last) {
            int tempYear = year;
            int tempMonth = month + last;
            while (true) {
                if (tempMonth < 1 || tempMonth > 12) {
                    if (tempMonth > 12) {
                        tempMonth -= 12;
                        tempYear++;
                    } else if (tempMonth < 1) {
                        tempMonth += 12;
                        tempYear--;
                    }
                } else {
                    return tempYear;
                }
            }
        }

    }

    /**
     * Caches a row's child views on the convertView tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {

        public TextView titleView;
        public TextView coinView;
        public TextView contentView;
        public TextView timeView;
        public ImageView iconView;

    }

    private ArrayList<AcoinRecord> records;
    private RecordAdapter adapter;
    private ListView listView;
    /**
     * Months relative to the current month, where 0 is the current month. It stays at or below
     * zero because the next button is hidden whenever the shown offset is zero or more.
     */
    private int offset = 0;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout lastButton, nextButton;
    private TextView monthText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_acoin_log, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These views are looked up through the activity, not this fragment's own view, so the
        // layout must already be in the activity's hierarchy when this runs.
        lastButton = (RelativeLayout) getActivity().findViewById(R.id.last);
        nextButton = (RelativeLayout) getActivity().findViewById(R.id.next);
        monthText = (TextView) getActivity().findViewById(R.id.month);
        refreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh reloads the month already shown and leaves offset unchanged.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                showMonth(offset);
            }

        });

        listView = (ListView) getActivity().findViewById(R.id.list_acoin_log);
        records = new ArrayList<>();
        adapter = new RecordAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setAdapter(adapter);

        // A single listener serves both buttons: "last" moves one month back, "next" one month
        // forward, and then the new month is loaded.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.last: {
                        offset--;
                        break;
                    }
                    case R.id.next: {
                        offset++;
                        break;
                    }
                }
                showMonth(offset);
            }
        };
        lastButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches the shown month every time the fragment resumes.
        showMonth(offset);
    }

    /**
     * Builds a row from raw server fields. The date is a seconds-since-epoch string: Long.decode
     * parses it and the value is multiplied by 1000 to get milliseconds for yyyy-MM-dd formatting.
     * An amount starting with "-" counts as spending; any other amount gets a "+" prefix, so "5A币"
     * becomes "+5A币". A null date or amount leaves that field null.
     */
    private void addRecord(String title, String remark, String amount, String date) {
        AcoinRecord record = new AcoinRecord();
        record.title = title;
        record.remark = remark;
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String sd = sdf.format(Long.decode(date) * 1000L);
            record.date = sd;
        }
        if (amount != null) {
            char amount_c = amount.charAt(0);
            String amount_s = amount_c + "";
            if (amount_s.equals("-")) {
                record.income = false;
            } else {
                record.income = true;
                amount = "+" + amount;
            }
            record.amount = amount;
        }
        records.add(record);
    }

    /**
     * Drops a leading zero from a two-character month string, so "03" becomes "3". A one-character
     * string, or one not starting with '0', is returned unchanged.
     */
    private String stripLeadingZero(String s) {
        return s.length() > 1 && '0' == s.charAt(0) ? s.substring(1, 2) : s;
    }

    /**
     * 显示月份
     */
    private void showMonth(int last) {
        // The year and month are read from the clock on every call, so offset is always relative
        // to the month at call time.
        long time = System.currentTimeMillis();
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        String MonthWithZero = monthFormat.format(time);
        String MonthWithZeroString = stripLeadingZero(MonthWithZero);
        // The zero must be stripped first because Integer.decode treats a leading 0 as octal, and
        // "08" or "09" would then fail to parse.
        int currentMonth = Integer.decode(MonthWithZeroString);
        int currentYear = Integer.decode(yearFormat.format(time));

        MonthCursor cursor = new MonthCursor(currentMonth, currentYear);
        // The header shows the target year and month. The side buttons show the neighbouring
        // months with wrapping: when the current month is 1 and last is 0, the previous label
        // reads 12.
        monthText.setText(cursor.getYear(last) + getString(R.string.pay_year) + cursor.getMonth(last) + getString(R.string.pay_month));
        ((TextView) lastButton.findViewById(R.id.last_month)).setText(cursor.getMonth(last - 1) + getString(R.string.pay_month));
        ((TextView) nextButton.findViewById(R.id.next_month)).setText(cursor.getMonth(last + 1) + getString(R.string.pay_month));
        // Hiding the next button at the current month keeps the user from stepping into future
        // months.
        if (last >= 0) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
        // Clears the old month's rows right away, so they don't stay visible while the new request
        // runs.
        records.clear();
        adapter.notifyDataSetChanged();
        // Posted to the list's message queue, so the spinner is switched on from the UI thread
        // after pending view work.
        listView.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // Remembers which month this request is for; the callback compares it with the offset at
        // response time.
        final int requestedOffset = last;
        // The month is sent as two digits, zero-padded below 10, so month 3 goes out as "03".
        ApiClient.getInstance().loadAcoinRecords(getContext(), cursor.getYear(last) + "", cursor.getMonth(last) >= 10 ? cursor.getMonth(last) + "" : "0" + cursor.getMonth(last), new AsyncHttpClientUtil.ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                showRecords((AcoinRecordEntity) entity);
            }

            public void showRecords(AcoinRecordEntity entity) {
                // Ignores the reply if the fragment has lost its activity or the user has moved to
                // another month. In the second case the spinner stays on for the newer request.
                if (getActivity() != null && requestedOffset == offset) {
                    refreshLayout.setRefreshing(false);
                    records.clear();
                    if (entity.data != null && entity.data.size() > 0) {
                        for (AcoinRecordEntity.Data data : entity.data) {
                            addRecord(data.type, "", data.acoin + "A币", data.create_time);
                        }
                    } else {
                        // An empty month gets one placeholder row with a null amount, which
                        // getView uses to hide the icon.
                        addRecord("没有记录", null, null, null);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(BaseEntity entity) {
                // Stops the spinner on failure. The list stays empty because showMonth already
                // cleared it.
                refreshLayout.setRefreshing(false);
                super.onFailed(entity);
            }
        });
    }

    public class RecordAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        /**
         * 构造函数
         */
        private RecordAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a record; getView reads records directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_acoinlog, null);
                holder.coinView = (TextView) convertView.findViewById(R.id.coin);
                holder.contentView = (TextView) convertView.findViewById(R.id.text);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_coin);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AcoinRecord record = records.get(position);
            // Income rows get the "in" icon and one colour; other rows get the "out" icon and
            // another colour. The placeholder row takes the "out" branch, then its icon is hidden
            // below.
            if (record.income) {
                holder.iconView.setImageResource(R.drawable.coin_icon_in);
                holder.coinView.setText(record.amount);
                holder.coinView.setTextColor(Color.parseColor("#4dc5ad"));
            } else {
                holder.iconView.setImageResource(R.drawable.coin_icon_out);
                holder.coinView.setText(record.amount);
                holder.coinView.setTextColor(Color.parseColor("#fa7a7a"));
            }
            // The icon is shown only when the row has an amount.
            if (!TextUtils.isEmpty(record.amount)) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(record.title)) {
                holder.titleView.setText(record.title.trim());
            } else {
                holder.titleView.setText("");
            }
            holder.timeView.setText(record.date);
            holder.contentView.setText(record.remark);
            return convertView;
        }

    }
}
