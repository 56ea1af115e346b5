/*
 * Adapter for a time-slot list in which each row shows one MenuItem2 time in up to five
 * checkboxes, each carrying the matching entry of tags as its id. Selection is stored in the
 * MenuItem2 objects. A click clears every item, marks the clicked item and slot, then tells the
 * listener, and getView reapplies the stored slot to the checkboxes on each bind. The adapter does
 * not refresh other rows itself. Slot 1 is disabled for times earlier than the time given to the
 * constructor, and the fifth slot appears only when showExtraSlot is set.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordezo.tool.R;
import com.tordezo.util.NumberParser;

import java.util.ArrayList;

public class TeacherTimeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MenuItem2> timeSlots = new ArrayList<MenuItem2>();
    private OnTimeSelectedListener selectListener;
    private boolean showExtraSlot = false;
    private String[] tags;
    private int mode;
    private int earliestMinutes;

    public interface OnTimeSelectedListener {
        void onTimeSelected(String cid, String time, int slotIndex, int position);
    }

    /**
     * time must be non-null. Removing the colon turns a clock time into an HHMM number, so "08:30"
     * becomes "0830" for comparison with each slot's time. tags needs four entries, or five when
     * showExtraSlot is true.
     */
    public TeacherTimeAdapter(Context context, ArrayList<MenuItem2> timeSlots, String[] tags, boolean showExtraSlot, int mode, String time) {
        this.context = context;
        this.timeSlots = timeSlots;
        this.showExtraSlot = showExtraSlot;
        this.tags = tags;
        this.mode = mode;
        earliestMinutes = NumberParser.parseIntOrMinusOne(time.replace(":", ""));
    }

    public void setSelectListener(OnTimeSelectedListener listener) {
        this.selectListener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return timeSlots.size();
    }

    @Override
    public Object getItem(int position) {
        return timeSlots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder is created on each call but is replaced by the stored one when the row is
        // recycled.
        TimeViewHolder holder = new TimeViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_time, null);
            holder.slot1 = (CheckBox) convertView.findViewById(R.id.tv_one);
            holder.slot2 = (CheckBox) convertView.findViewById(R.id.tv_two);
            holder.slot3 = (CheckBox) convertView.findViewById(R.id.tv_three);
            holder.slot4 = (CheckBox) convertView.findViewById(R.id.tv_four);
            holder.slot5 = (CheckBox) convertView.findViewById(R.id.tv_five);
            holder.percentIcon = (ImageView) convertView.findViewById(R.id.iv_eighty_percent);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.lin_item);
            convertView.setTag(holder);
        } else {
            holder = (TimeViewHolder) convertView.getTag();
        }
        final MenuItem2 slot = timeSlots.get(position);

        // Slots 2 to 5 are enabled on every bind; slot 1's state is decided further down by the
        // earliest-time check.
        holder.slot1.setText(slot.time);
        holder.slot1.setTag(tags[0]);
        holder.slot2.setText(slot.time);
        holder.slot2.setTag(tags[1]);
        holder.slot2.setEnabled(true);
        holder.slot3.setText(slot.time);
        holder.slot3.setTag(tags[2]);
        holder.slot3.setEnabled(true);
        holder.slot4.setText(slot.time);
        holder.slot4.setTag(tags[3]);
        holder.slot4.setEnabled(true);
        holder.slot5.setText(slot.time);
        holder.slot5.setEnabled(true);

        // 改变显示效果
        if (mode == 1) {
            // In mode 1, positions 18 through 35 (eighteen rows) get the alternate background and
            // the percent icon. Every other row, and every row in other modes, uses the
            // selected-style background with the icon gone.
            if (position > 17 && position < 36) {
                holder.itemLayout.setBackgroundResource(R.drawable.bg_teacher_list_time);
                holder.percentIcon.setVisibility(View.VISIBLE);
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.bg_teacher_list_time_selected);
                holder.percentIcon.setVisibility(View.GONE);
            }
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.bg_teacher_list_time_selected);
            holder.percentIcon.setVisibility(View.GONE);
        }

        // Only the slot stored in checkedSlot is checked, and unchecked items clear all five. A
        // checkedSlot outside 1 to 5 matches no case and leaves the checkboxes as they were.
        if (slot.checked) {
            switch (slot.checkedSlot) {
                case 1:
                    holder.slot1.setChecked(true);
                    holder.slot2.setChecked(false);
                    holder.slot3.setChecked(false);
                    holder.slot4.setChecked(false);
                    holder.slot5.setChecked(false);
                    break;
                case 2:
                    holder.slot1.setChecked(false);
                    holder.slot2.setChecked(true);
                    holder.slot3.setChecked(false);
                    holder.slot4.setChecked(false);
                    holder.slot5.setChecked(false);
                    break;
                case 3:
                    holder.slot1.setChecked(false);
                    holder.slot2.setChecked(false);
                    holder.slot3.setChecked(true);
                    holder.slot4.setChecked(false);
                    holder.slot5.setChecked(false);
                    break;
                case 4:
                    holder.slot1.setChecked(false);
                    holder.slot2.setChecked(false);
                    holder.slot3.setChecked(false);
                    holder.slot4.setChecked(true);
                    holder.slot5.setChecked(false);
                    break;
                case 5:
                    holder.slot1.setChecked(false);
                    holder.slot2.setChecked(false);
                    holder.slot3.setChecked(false);
                    holder.slot4.setChecked(false);
                    holder.slot5.setChecked(true);
                    break;
            }
        } else {
            holder.slot1.setChecked(false);
            holder.slot2.setChecked(false);
            holder.slot3.setChecked(false);
            holder.slot4.setChecked(false);
            holder.slot5.setChecked(false);
        }

        // Times are compared as HHMM integers. With a constructor time of "09:00" (900), a slot at
        // "08:30" (830) is disabled and dimmed, while "09:00" stays enabled because the test is
        // strictly greater.
        if (earliestMinutes > NumberParser.parseIntOrMinusOne(slot.time.replace(":", ""))) {
            holder.slot1.setEnabled(false);
            holder.slot1.setAlpha(0.5f);
        } else {
            holder.slot1.setEnabled(true);
            holder.slot1.setAlpha(1f);
        }

        if (showExtraSlot) {
            holder.slot5.setVisibility(View.VISIBLE);
            holder.slot5.setTag(tags[4]);
        } else {
            // Without the extra slot, the fifth checkbox is hidden and its tag is set to an empty
            // string, so it carries no id from tags.
            holder.slot5.setVisibility(View.GONE);
            holder.slot5.setTag("");
        }

        // Each listener reads the id and time from its checkbox at click time and passes them on
        // with the slot number, 1 to 5, and the row position.
        final TimeViewHolder clickHolder = holder;
        holder.slot1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cid = clickHolder.slot1.getTag().toString();
                String time = clickHolder.slot1.getText().toString();
                onTimeChosen(slot, 1, position, cid, time);
            }
        });
        holder.slot2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cid = clickHolder.slot2.getTag().toString();
                String time = clickHolder.slot2.getText().toString();
                onTimeChosen(slot, 2, position, cid, time);
            }
        });
        holder.slot3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cid = clickHolder.slot3.getTag().toString();
                String time = clickHolder.slot3.getText().toString();
                onTimeChosen(slot, 3, position, cid, time);
            }
        });
        holder.slot4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cid = clickHolder.slot4.getTag().toString();
                String time = clickHolder.slot4.getText().toString();
                onTimeChosen(slot, 4, position, cid, time);
            }
        });
        holder.slot5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cid = clickHolder.slot5.getTag().toString();
                String time = clickHolder.slot5.getText().toString();
                onTimeChosen(slot, 5, position, cid, time);
            }
        });
        return convertView;
    }

    /**
     * Nothing changes when no listener is set. Otherwise every item is cleared first, so only one
     * slot in the whole list stays selected, and the listener is called after the new state is
     * stored.
     */
    private void onTimeChosen(MenuItem2 item, int index, int position, String cid, String time) {
        if (selectListener != null) {
            clearSelections();
            item.checked = true;
            item.checkedSlot = index;
            selectListener.onTimeSelected(cid, time, index, position);
        }
    }

    private void clearSelections() {
        int size = timeSlots.size();
        for (int i = 0; i < size; i++) {
            timeSlots.get(i).checked = false;
            timeSlots.get(i).checkedSlot = 0;
        }
    }

    /**
     * Holds the five slot checkboxes, the percent icon and the row layout, and is stored in the
     * row's tag.
     */
    class TimeViewHolder {
        CheckBox slot1, slot2, slot3, slot4, slot5;
        ImageView percentIcon;
        LinearLayout itemLayout;
    }
}
