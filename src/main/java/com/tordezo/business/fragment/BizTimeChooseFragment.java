/*
 * Lists one day's class times in a RecyclerView and opens scrolled to the first time whose open
 * type parses to 0 or 1. A tapped time is turned into a Date for the host. The schedule comes from
 * the arguments in onCreate. The host activity, captured in onAttach as TimeChooseListener,
 * supplies the adapter mode and receives the chosen time. The view is built only once and returned
 * again on later onCreateView calls, so adapter state survives them; refresh clears the selection.
 */
package com.tordezo.business.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordezo.business.adapter.ClassScheduleAdapter2;
import com.tordezo.http.entity.biz.BizClassScheduleInDay;
import com.tordezo.tool.R;
import com.tordezo.util.NumberParser;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class BizTimeChooseFragment extends Fragment {
    private static final String KEY_SCHEDULE_IN_DAY = "arguments_data_schedule_in_day";
    public static final int DEFAULT_VISIBLE_ITEMS= 5;

    private BizClassScheduleInDay schedule;

    private TimeChooseListener listener;

    private ClassScheduleAdapter2 adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        schedule = (BizClassScheduleInDay) getArguments().getSerializable(KEY_SCHEDULE_IN_DAY);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface leaves listener null.
        if (activity instanceof TimeChooseListener) {
            listener = (TimeChooseListener) activity;
        }
    }

    private View rootView;

    public void refresh() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view; later calls reuse rootView along with its adapter
        // and scroll position.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_class_time_choose, container, false);
            final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Stays 0 when the list is null or nothing matches. An unparsable open type becomes -1
            // and never matches.
            int defaultPosition = 0;
            if (schedule != null && schedule.getTimeList() != null) {
                for (int i = 0; i < schedule.getTimeList().size(); i++) {
                    int openType = NumberParser.parseInt(schedule.getTimeList().get(i).getOpenType(), -1);
                    if (openType == 1 || openType == 0) {
                        defaultPosition = i;
                        break;
                    }
                }
            }
            adapter = new ClassScheduleAdapter2(getActivity(), schedule.getTimeList());
            adapter.setMode(listener.getClassType());
            adapter.setTimeSelectListener(new ClassScheduleAdapter2.TimeSelectListener() {
                @Override
                public void onTimeSelected(String time) {
                    if (listener != null) {
                        // The schedule date is in seconds and is read in GMT+08:00. A time of
                        // "14:30" sets 14:30:00.000 on that day, and an unparsable part becomes 0.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                        calendar.setTimeInMillis(schedule.getDate() * 1000L);
                        if (!TextUtils.isEmpty(time)) {
                            String[] temps = time.split(":");
                            if (temps.length > 1) {
                                int hour = NumberParser.parseInt(temps[0], 0);
                                int minutes = NumberParser.parseInt(temps[1], 0);
                                calendar.set(Calendar.HOUR_OF_DAY, hour);
                                calendar.set(Calendar.MINUTE, minutes);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MILLISECOND, 0);
                            }
                        }
                        // An empty time reports false with the bare schedule instant. A time
                        // without a colon reports true, but the date is left unchanged.
                        listener.onTimeSelected(!TextUtils.isEmpty(time), calendar.getTime());
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            final int scrollPosition = defaultPosition;
            // Posting defers the scroll until queued UI work has run after the adapter is set. An
            // offset of 0 puts the chosen item at the top.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(scrollPosition, 0);
                }
            });
        }
        return rootView;
    }

    public static BizTimeChooseFragment newInstance(BizClassScheduleInDay schedule) {
        BizTimeChooseFragment fragment = new BizTimeChooseFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_SCHEDULE_IN_DAY, schedule);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Implemented by the host activity: getClassType picks the adapter mode, and onTimeSelected
     * gets false when the tapped time is empty.
     */
    public interface TimeChooseListener {
        int getClassType();

        int getPageCount();

        void onTimeSelected(boolean selected, Date date);
    }
}
