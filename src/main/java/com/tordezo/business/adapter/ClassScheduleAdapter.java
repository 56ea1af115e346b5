/*
 * RecyclerView adapter for a column of schedule times framed by five blank rows above and five
 * below. Adapter positions are split into top padding, schedules and bottom padding, and
 * bindViewHolder converts an adapter position back to a schedule index. Clicking a bookable time
 * toggles a single selection stored as that index, reports it to OnScheduleSelectedListener and
 * rebinds every row. In mode 2 a state text is shown next to each time.
 */
package com.tordezo.business.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordezo.http.entity.biz.BizClassScheduleItem;
import com.tordezo.tool.R;
import com.tordezo.util.DensityUtil;
import com.tordezo.util.NumberParser;

import java.util.List;

public class ClassScheduleAdapter extends RecyclerView.Adapter {

    private static final int TYPE_SCHEDULE = 0;
    private static final int TYPE_TOP_PADDING = 1;
    private static final int TYPE_BOTTOM_PADDING = 2;

    /**
     * Header and footer counts are fixed, so getItemCount is the schedule count plus 10; for
     * example 3 schedules give 13 items.
     */
    public static final int HEADER_COUNT = 5;
    public static final int FOOTER_COUNT = 5;

    private List<BizClassScheduleItem> schedules;
    private Context context;
    private LayoutInflater inflater;
    private OnScheduleSelectedListener listener;
    /**
     * Schedule index, not adapter position, of the chosen time; -1 means nothing is selected.
     */
    private int selectedIndex = -1;
    private int mode = 1; // 1:选择时间 2:查看时间

    public ClassScheduleAdapter(Context context, List<BizClassScheduleItem> schedules) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.schedules = schedules;
    }

    public void setOnScheduleSelectedListener(OnScheduleSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * @param mode 1:选择时间, 2: 查看时间
     */
    public void setMode(int mode) {
        this.mode = mode;
        // Rebinding all rows is needed because each holder sets the state text's visibility from
        // mode when it binds.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        if (viewType == TYPE_SCHEDULE) {
            // Both padding types share one blank View, WRAP_CONTENT wide and 10dp high.
            viewHolder = new ScheduleViewHolder(inflater.inflate(R.layout.item_class_schedule, parent, false));
        } else {
            View headerView = new View(context);
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) DensityUtil.dp2px(context, 10.0F)));
            viewHolder = new PaddingViewHolder(headerView);
        }
        return viewHolder;
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof ScheduleViewHolder) {
            // Subtracts the 5 top padding rows, so adapter position 5 is schedule 0; padding
            // holders ignore their position.
            holder.bindPosition(position - getTopPaddingCount());
        } else {
            holder.bindPosition(position);
        }
    }

    public void clearSelection() {
        selectedIndex = -1;
        // The listener is not told about this reset.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return getTopPaddingCount() + getScheduleCount() + getBottomPaddingCount();
    }

    private int getScheduleCount() {
        return schedules == null ? 0 : schedules.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 schedules, positions 0–4 are top padding, 5–7 are schedules and 8–12 are bottom
        // padding.
        if (position < getTopPaddingCount()) {
            return TYPE_TOP_PADDING;
        } else if (position >= getTopPaddingCount() + getScheduleCount()) {
            return TYPE_BOTTOM_PADDING;
        }
        return TYPE_SCHEDULE;
    }

    private int getTopPaddingCount() {
        return HEADER_COUNT;
    }

    private int getBottomPaddingCount() {
        return FOOTER_COUNT;
    }

    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bindPosition(int position);
    }

    public static class PaddingViewHolder extends BaseViewHolder {

        public PaddingViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bindPosition(int position) {
        }

    }

    public class ScheduleViewHolder extends BaseViewHolder {

        public TextView timeText;
        public TextView stateText; // 学生选择的约课状态

        public ScheduleViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.schedule_time_item);
            stateText = (TextView) itemView.findViewById(R.id.schedule_student_state);
            // Set here for new holders and again on every bind, since a bind may hide it for some
            // rows.
            stateText.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        }

        @Override
        void bindPosition(final int position) {
            // Guards the index derived in bindViewHolder against a missing or shorter list.
            if (schedules == null || position < 0 || position >= schedules.size()) {
                return;
            }

            final BizClassScheduleItem item = schedules.get(position);
            stateText.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);

            if (item != null) {
                // 是否可选择当前item
                if (isBookable(item)) {
                    timeText.setTextColor(context.getResources().getColor(R.color.biz_class_book_item_enable));
                } else {
                    timeText.setTextColor(context.getResources().getColor(R.color.biz_class_book_item_disable));
                }
                // 显示数据
                timeText.setText(item.getTime());
                // The item is kept as the tag so the click handler reads the item this view was
                // last bound to.
                timeText.setTag(item);
                // 是否选中当前item
                if (selectedIndex == position) {
                    timeText.setBackgroundResource(R.drawable.bg_book_class_item);
                } else {
                    timeText.setBackgroundColor(0);
                }

                // 约课状态
                if (mode == 2) {
                    // State text: openType 1 shows "2" when selected and "1" otherwise; any other
                    // openType shows "1" when selected, and is cleared and hidden when not.
                    int studentState = NumberParser.parseInt(item.getOpenType(), -1);
                    if (studentState == 1) {
                        if (selectedIndex == position) {
                            stateText.setText("2");
                        } else {
                            stateText.setText("1");
                        }
                    } else {
                        if (selectedIndex == position) {
                            stateText.setText("1");
                        } else {
                            stateText.setText("");
                            stateText.setVisibility(View.GONE);
                        }
                    }
                }
                // 点击
                timeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object obj = v.getTag();
                        if (obj != null && obj instanceof BizClassScheduleItem) {
                            BizClassScheduleItem scheduleItem = (BizClassScheduleItem)obj;
                            if (isBookable(scheduleItem)) {
                                String selection = null;
                                // A second click on the selected time clears it and sends null to
                                // the listener; a new choice sends its time and replaces any
                                // previous selection.
                                if (position == selectedIndex) {
                                    selectedIndex = -1;
                                } else {
                                    selectedIndex = position;
                                    // selection 回调返回给 Activity，表示当前选择的
                                    selection = scheduleItem.getTime();
                                }
                                if (listener != null) {
                                    listener.onScheduleSelected(selection);
                                }
                            }

                            // Runs for every tagged click, bookable or not, so all rows redraw
                            // their selection and state.
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        // openType 为 0 或 1 时可选择
        private boolean isBookable(BizClassScheduleItem item) {
            // Parsed with -1 passed as the fallback; only 0 and 1 count as bookable, so any other
            // or unparsable value greys the text and blocks selection.
            int code = NumberParser.parseInt(item.getOpenType(), -1);

            return code == 0 || code == 1;
        }
    }

    public interface OnScheduleSelectedListener {
        /**
         * Receives the chosen time, or null when a click cleared the selection.
         */
        void onScheduleSelected(String time);
    }

}
