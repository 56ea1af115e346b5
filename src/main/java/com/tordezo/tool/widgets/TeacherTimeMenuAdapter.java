/*
 * Adapter that shows one checkbox per MenuItem2 time and sets each checkbox's enabled state and
 * colour from the bind-time list given through setBindTimes. The checked state comes from the
 * item's checked flag, and clicks are passed to the registered listener along with the checkbox
 * and the item. Until bind times are set, the status loop does not run, and checkboxes keep their
 * current enabled state and colour.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.tordezo.http.entity.TeacherBindTimesEntity;
import com.tordezo.tool.R;

import java.util.ArrayList;

public class TeacherTimeMenuAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MenuItem2> slots = new ArrayList<MenuItem2>();
    private OnMenuCheckListener checkListener;
    private TeacherBindTimesEntity bindTimes;

    public interface OnMenuCheckListener {
        void onCheckChanged(CheckBox checkBox, MenuItem2 entity);
    }

    public TeacherTimeMenuAdapter(Context context, ArrayList<MenuItem2> slots) {
        this.context = context;
        this.slots = slots;
    }

    public void setCheckListener(OnMenuCheckListener listener) {
        this.checkListener = listener;
    }

    public void setBindTimes(TeacherBindTimesEntity entity) {
        this.bindTimes = entity;
    }

    @Override
    public int getCount() {
        return slots.size();
    }

    @Override
    public Object getItem(int position) {
        return slots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is built each time but is replaced by the tagged one on recycled rows.
        MenuViewHolder holder = new MenuViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bind_teacher_menu_time, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.tv_item);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }
        final MenuItem2 slot = slots.get(position);
        // The text is reset to the time on each bind, which replaces any bound label a recycled
        // row may still show.
        holder.checkBox.setText(slot.time);
        holder.checkBox.setChecked(slot.checked);
        // checkListener must be set before any checkbox is clicked, because it is called without a
        // null check.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** 点击 CheckBox 时通知监听器*/
                checkListener.onCheckChanged((CheckBox) v, slot);
            }
        });

        // bindTimes.data must be non-null once bindTimes is set.
        if (bindTimes != null && bindTimes.data.lsn != null) {
            ArrayList<TeacherBindTimesEntity.TimeData> bindStatus = bindTimes.data.lsn;
                if(bindStatus.size()> 0){
                    // Entries are checked in order. A status -1 entry with this slot's time
                    // enables the checkbox and ends the loop, while every other entry greys it out
                    // and disables it; a non -1 entry with the same time also switches the text to
                    // the bound label. For entries [-1 at 08:00, 0 at 09:00], the 08:00 slot ends
                    // enabled, the 09:00 slot shows the bound label disabled, and a 10:00 slot
                    // stays disabled.
                    for (TeacherBindTimesEntity.TimeData timeData : bindStatus) {
                        /** 状态为 -1 时该时间可选*/
                        if (timeData.status == -1) {
                            /**看是不是当前时间的item*/
                            if (slot.time.equals(timeData.just_time)) {
                                /**选定当前按钮的状态*/
                                if (holder.checkBox.isChecked()) {
                                    // White or black text follows the checked state that
                                    // setChecked applied from the item above.
                                    holder.checkBox.setTextColor(Color.WHITE);
                                } else {
                                    holder.checkBox.setTextColor(Color.BLACK);
                                }
                                holder.checkBox.setTag(timeData.just_time);
                                holder.checkBox.setEnabled(true);
                                break;
                            } else {
                                holder.checkBox.setTextColor(context.getResources().getColor(R.color.teacher_cid_button));
                                holder.checkBox.setEnabled(false);
                                continue;
                            }
                        } else {
                            if (slot.time.equals(timeData.just_time)) {
                                holder.checkBox.setText(R.string.have_be_bound);
                                holder.checkBox.setTextColor(context.getResources().getColor(R.color.teacher_cid_button));
                                holder.checkBox.setEnabled(false);
                                continue;
                            } else {
                                holder.checkBox.setTextColor(context.getResources().getColor(R.color.teacher_cid_button));
                                holder.checkBox.setEnabled(false);
                            }
                        }
                    }
                }else{
                    // An empty list disables every slot.
                    holder.checkBox.setTextColor(context.getResources().getColor(R.color.teacher_cid_button));
                    holder.checkBox.setEnabled(false);
                }
        }
        return convertView;
    }

    private class MenuViewHolder {
        CheckBox checkBox;
    }
}
