/*
 * Lists time slots between a 10dp spacer header and a trailing row, lets the user select one slot
 * at a time, and reports the chosen time, or null on deselection, to a TimeSelectListener.
 * getItemViewType picks a row kind by counting header, list, footer and tail rows.
 * bindItemViewHolder shifts positions so that slot holders receive indexes into scheduleItems. The
 * selection is kept as such an index, and each change rebinds every row so the highlight moves. In
 * mode 2, slots whose open type is 1 also show a student state view.
 */
package com.tordezo.business.adapter;

import android.content.Context;
import android.graphics.Color;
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

/**
 * 预约时间Adapter
 *
 */
public class ClassScheduleAdapter2 extends RecyclerView.Adapter<ClassScheduleAdapter2.BaseViewHolder> {
    /**
     * Slots per list row. getListCount divides by it and bind multiplies by it, so at 1 each row
     * holds exactly one slot.
     */
    public static final int ITEM_SPAN = 1;
    public static final int HEADER_SPAN = 1;
    public static final int TIP_SPAN = 1;
    public static final int FOOTER_SPAN = 1;

    private List<BizClassScheduleItem> scheduleItems;
    private LayoutInflater inflater;
    private Context context;
    private TimeSelectListener timeListener;

    /**
     * Index into scheduleItems of the selected slot, or -1 when nothing is selected.
     */
    private int selectedPosition = -1;
    // 模式为 2 时显示学员状态
    private int mode = 1;

    private static final int VIEW_TYPE_SCHEDULE = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_TIP = 2;
    private static final int VIEW_TYPE_FOOTER = 3;

    public ClassScheduleAdapter2(Context context, List<BizClassScheduleItem> scheduleItems) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.scheduleItems = scheduleItems;
    }

    public void setTimeSelectListener(TimeSelectListener listener) {
        this.timeListener = listener;
    }

    /**
     * Rebinds every row because each slot's state view visibility depends on mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    //创建ViewHolder
    @Override
    public ClassScheduleAdapter2.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Slot rows come from item_class_schedule. Header and tip rows share an empty View 10dp tall
     * used as a spacer. Any other type gets a padded TextView showing the choose-time tip.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        if (viewType == VIEW_TYPE_SCHEDULE) {
            View scheduleView = inflater.inflate(R.layout.item_class_schedule, parent, false);
            holder = new ScheduleViewHolder(scheduleView);
        } else if (viewType == VIEW_TYPE_TIP || viewType == VIEW_TYPE_HEADER) {
            View view = new View(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) DensityUtil.dpToPx(context, 10)));
            holder = new PlaceholderViewHolder(view);
        } else {
            TextView tipView = new TextView(context);
            tipView.setText(R.string.biz_group_class_choose_time_tip);
            tipView.setTextSize(14);
            tipView.setTextColor(context.getResources().getColor(R.color.biz_choose_time_group_tips));
            tipView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tipView.setBackgroundResource(R.color.biz_choose_time_group_tips_background);
            // intValue truncates: 10dp at a density of 1.5 gives 15px, and a fractional result
            // loses its fraction.
            int margin = Float.valueOf(DensityUtil.dpToPx(context, 10)).intValue();
            tipView.setPadding(margin,margin,margin,margin);
            holder = new PlaceholderViewHolder(tipView);
        }
        return holder;
    }

    /**
     * 绑定 ViewHolder
     *
     * @param holder   ViewHolder
     * @param position 全局 position
     */
    public void bindItemViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof ScheduleViewHolder) {
            // Slot holders take a list index: with the single header, adapter position 1 binds
            // scheduleItems index 0.
            holder.bind(position - getHeaderCount());
        } else {
            holder.bind(position);
        }
    }

    @Override
    public void onBindViewHolder(ClassScheduleAdapter2.BaseViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    public void clearSelection() {
        // Notifies so the old highlight also disappears on screen.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With three slots, the count is 1 header + 3 + 1 + 0 = 5 rows.
        return getHeaderCount() + getListCount() + getFooterCount() + getTailCount();
    }

    /**
     * Rounds up so a partial last row still counts. At a span of 2, five items would give 3 rows;
     * at the current span of 1, it equals the item count. A null list gives 0.
     */
    private int getListCount() {
        int listCount = 0;
        if (scheduleItems != null) {
            listCount = scheduleItems.size() / ITEM_SPAN;
            if (scheduleItems.size() % ITEM_SPAN != 0) {
                listCount = listCount + 1;
            }
        }
        return listCount;
    }

    @Override
    public int getItemViewType(int position) {
        // With three slots, position 0 is the header, positions 1 to 3 are slots and position 4 is
        // the tip, since header + list + footer equals the row count of 5.
        int itemViewType;
        /*
         * [0, header)                                 -> header
         * [header, header + list)                     -> schedule
         * [header + list, header + list + footer)     -> tip
         * [header + list + footer, count)             -> footer
         */
        if (position < getHeaderCount()) {
            itemViewType = VIEW_TYPE_HEADER;
        } else if (position >= getHeaderCount() + getListCount() + getFooterCount()) {
            itemViewType = VIEW_TYPE_FOOTER;
        } else if (position >= getHeaderCount() + getListCount()) {
            itemViewType = VIEW_TYPE_TIP;
        } else {
            itemViewType = VIEW_TYPE_SCHEDULE;
        }

        return itemViewType;
    }

    private int getHeaderCount() {
        return 1;

    }

    private int getFooterCount() {
        return 1;
    }

    private int getTailCount() {
        return 0;
    }

    public class ScheduleViewHolder extends BaseViewHolder {
        public TextView timeView;
        public TextView stateView;

        public ScheduleViewHolder(View view) {
            super(view);
            // Child lookups need a ViewGroup. The visibility set here reflects the mode at
            // creation; bind sets it again.
            if (view instanceof ViewGroup) {
                timeView = (TextView) view.findViewById(R.id.schedule_time_item);
                stateView = (TextView) view.findViewById(R.id.schedule_student_state);
                stateView.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * @param position 列表内的 position
         */
        @Override
        void bind(final int position) {
            // A null list or an out-of-range position leaves the row as it was.
            if (scheduleItems != null && position >= 0 && position < getListCount()) {
                final int index = position * ITEM_SPAN;
                if (index >= scheduleItems.size()) {
                    timeView.setVisibility(View.INVISIBLE);
                    stateView.setVisibility(View.INVISIBLE);
                }
                timeView.setVisibility(View.VISIBLE);
                BizClassScheduleItem item = scheduleItems.get(position * ITEM_SPAN);
                // Reset on every bind because setMode can change mode after this holder was
                // created.
                stateView.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
                // 有效时间段, 可以点击预定
                if (item != null) {
                    // Bookable slots get the enabled colour and others the disabled one.
                    // Unbookable slots still show their time but ignore clicks.
                    if (isBookable(item)) {
                        timeView.setTextColor(context.getResources().getColor(R.color.biz_class_book_item_enable));
                    } else {
                        timeView.setTextColor(context.getResources().getColor(R.color.biz_class_book_item_disable));
                    }

                    timeView.setText(item.getTime());
                    // The item is stored as the tag so the click handler reads the slot bound at
                    // that moment.
                    timeView.setTag(item);
                    // Only the slot whose index equals selectedPosition is highlighted; all others
                    // are cleared to transparent.
                    if (selectedPosition == index) {
                        timeView.setBackgroundResource(R.drawable.bg_book_class_item);
                    } else {
                        timeView.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // In mode 2 the state view stays visible only for open type 1. A missing or
                    // unreadable type parses to -1 and hides it.
                    if (mode == 2 && NumberParser.parseInt(item.getOpenType(), -1) != 1) {
                        stateView.setVisibility(View.GONE);
                    }
                    // Each bind sets a new listener in place of the old one, and that listener
                    // captures this slot's index.
                    timeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Object o = v.getTag();
                            if (o != null && o instanceof BizClassScheduleItem) {
                                BizClassScheduleItem item = (BizClassScheduleItem) o;
                                int beforePosition = selectedPosition;
                                // 取消前一个选择
                                if (isBookable(item)) {
                                    // Tapping the selected slot again clears the selection and
                                    // reports null. Tapping any other bookable slot selects it and
                                    // reports its time.
                                    String timeStr = null;
                                    // 点击选择某一个时间段
                                    if (index == selectedPosition) {
                                        // 再次点击该时间段, 取消选择
                                        selectedPosition = -1;
                                        timeStr = null;
                                    } else {
                                        selectedPosition = index;
                                        timeStr = item.getTime();
                                    }

                                    // Rebinds every row so the previous slot loses the highlight
                                    // and the new one gains it.
                                    notifyDataSetChanged();
                                    if (timeListener != null) {
                                        timeListener.onTimeSelected(timeStr);
                                    }
                                }
                            }
                        }
                    });
                }
            }

        }

        /**
         * A slot is bookable when its open type parses to 0 or 1. Anything else, including text
         * parseInt cannot read and so turns into -1, is not bookable.
         */
        private boolean isBookable(BizClassScheduleItem item) {
            int openStatus = NumberParser.parseInt(item.getOpenType(), -1);
            return openStatus == 0 || openStatus == 1;
        }
    }

    /**
     * Used for spacer and tip rows. bind does nothing because their content is fixed when they are
     * created.
     */
    public static class PlaceholderViewHolder extends BaseViewHolder {
        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(int position) {

        }
    }

    /**
     * Common base so one adapter can hold both slot and placeholder rows. Each subclass decides
     * what bind's position means.
     */
    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(int position);
    }

    /**
     * Receives the selected time, or null when the selection is cleared.
     */
    public interface TimeSelectListener {
        void onTimeSelected(String time);
    }
}
