/*
 * Binds one row per MenuItem2 time slot; each row holds five CheckBoxes, one per column and all
 * showing the slot's time, and the fifth is shown only when showFifth is set. getView restores
 * each box's checked state from the item's flags and forwards box clicks to the
 * OnTimeClickListener with the 1-based column. When teacherTimes is set, each column list in its
 * data enables that column's box if it holds an entry with status 0 whose begin_time equals the
 * row's time, and tags the box with that entry's id and twoHour; otherwise the box is greyed and
 * disabled.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordezo.http.entity.TeacherTimesEntity;
import com.tordezo.tool.R;

import java.util.ArrayList;

public class TeacherTimeAdapter2 extends BaseAdapter {

    /**
     * Kept by reference from the constructor; getCount and getItem read it directly.
     */
    private ArrayList<MenuItem2> slots = new ArrayList<>();
    private Context context;
    /**
     * Any value other than 1 gives every row the selected background with the badge hidden.
     */
    private int style;
    private OnTimeClickListener listener;
    private TeacherTimesEntity teacherTimes;
    /**
     * False by default, which hides the fifth box until setTeacherTimes passes true.
     */
    private boolean showFifth = false;

    public TeacherTimeAdapter2(Context context, ArrayList<MenuItem2> slots, int style) {
        this.context = context;
        this.slots = slots;
        this.style = style;
    }

    public void setTimeClickListener(OnTimeClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the values; rows rebind with them after the adapter is notified, for example
     * through notifyDataSetChanged.
     */
    public void setTeacherTimes(TeacherTimesEntity teacherTimes, boolean showFifth) {
        this.teacherTimes = teacherTimes;
        this.showFifth = showFifth;
    }

    @Override
    public int getCount() {
        return slots.size();
    }

    @Override
    public Object getItem(int i) {
        return slots.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A new holder is made on each bind, but it is replaced by the tagged one when a recycled
        // row is passed in.
        TimeViewHolder holder = new TimeViewHolder();

        if (view == null) {
            // Inflated with a null root, so the layout params on the row XML's root are dropped
            // and the list supplies default ones.
            view = LayoutInflater.from(context).inflate(R.layout.item_teacher_menu_time, null);
            holder.firstBox = (CheckBox) view.findViewById(R.id.tv_one);
            holder.secondBox = (CheckBox) view.findViewById(R.id.tv_two);
            holder.thirdBox = (CheckBox) view.findViewById(R.id.tv_three);
            holder.fourthBox = (CheckBox) view.findViewById(R.id.tv_four);
            holder.fifthBox = (CheckBox) view.findViewById(R.id.tv_five);
            holder.percentBadge = (ImageView) view.findViewById(R.id.iv_eighty_percent);
            holder.itemLayout = (LinearLayout) view.findViewById(R.id.lin_item);
            view.setTag(holder);
        } else {
            holder = (TimeViewHolder) view.getTag();
        }

        final MenuItem2 item = slots.get(i);

        holder.firstBox.setText(item.time);
        holder.secondBox.setText(item.time);
        holder.thirdBox.setText(item.time);
        holder.fourthBox.setText(item.time);
        holder.fifthBox.setText(item.time);

        // Set on every bind so that a recycled row follows the current flag.
        if (showFifth) {
            holder.fifthBox.setVisibility(View.VISIBLE);
        } else {
            holder.fifthBox.setVisibility(View.GONE);
        }

        // style 为 1 时，第18到35行使用另一种背景并显示 80% 标记
        if (style == 1) {
            // i is 0-based, so the range starts at the 19th row and position 36 is the first one
            // back on the selected background.
            if (i > 17 && i < 36) {
                holder.itemLayout.setBackgroundResource(R.drawable.bg_teacher_list_time);
                holder.percentBadge.setVisibility(View.VISIBLE);
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.bg_teacher_list_time_selected);
                holder.percentBadge.setVisibility(View.GONE);
            }
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.bg_teacher_list_time_selected);
            holder.percentBadge.setVisibility(View.GONE);
        }

        // Checked state comes from the item on each bind, so it survives recycling; clicks do not
        // write these flags back here, and the listener receives the item instead.
        holder.firstBox.setChecked(item.firstChecked);
        holder.secondBox.setChecked(item.secondChecked);
        holder.thirdBox.setChecked(item.thirdChecked);
        holder.fourthBox.setChecked(item.fourthChecked);
        holder.fifthBox.setChecked(item.fifthChecked);

        // A final copy is needed because holder is reassigned above, and anonymous listeners may
        // only capture effectively final locals.
        final TimeViewHolder clickHolder = holder;

        // Listeners are replaced on every bind, so a recycled row reports the item for its current
        // position.
        holder.firstBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // A CheckBox toggles before it calls onClick, so
                    // clickHolder.firstBox.isChecked() already reflects the new state.
                    listener.onTimeClick(clickHolder.firstBox, 1, item);
                }
            }
        });

        holder.secondBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTimeClick(clickHolder.secondBox, 2, item);
                }
            }
        });

        holder.thirdBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTimeClick(clickHolder.thirdBox, 3, item);
                }
            }
        });

        holder.fourthBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTimeClick(clickHolder.fourthBox, 4, item);
                }
            }
        });

        holder.fifthBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTimeClick(clickHolder.fifthBox, 5, item);
                }
            }
        });

        // Without teacherTimes or its data, each box keeps its enabled state, text colour and tags
        // as they were.
        if (null != teacherTimes && null != teacherTimes.data) {

            // data is indexed by column: data.get(0) drives firstBox and data.get(4) drives
            // fifthBox.
            int count = teacherTimes.data.size();

            for (int j = 0; j < count; j++) {

                int countItem = teacherTimes.data.get(j).size();

                CheckBox checkBox = holder.firstBox;

                switch (j) {
                    case 0:
                        checkBox = holder.firstBox;
                        break;
                    case 1:
                        checkBox = holder.secondBox;
                        break;
                    case 2:
                        checkBox = holder.thirdBox;
                        break;
                    case 3:
                        checkBox = holder.fourthBox;
                        break;
                    case 4:
                        checkBox = holder.fifthBox;
                        break;
                    default:
                        break;
                }

                // An empty column list greys and disables its box.
                if (countItem > 0) {

                    for (int k = 0; k < countItem; k++) {
                        // Entries are checked in order: each non-matching one disables the box,
                        // and the first entry with status 0 and an equal begin_time re-enables it;
                        // for row 10:00 with entries 09:00 and 10:00, both with status 0, the box
                        // is disabled and then enabled.
                        if (teacherTimes.data.get(j).get(k).status == 0) {

                            String beginTime = teacherTimes.data.get(j).get(k).begin_time;

                            if (beginTime.equals(item.time)) {
                                // Text colour follows the bound checked state: white when checked,
                                // black when not.
                                if (checkBox.isChecked()) {
                                    checkBox.setTextColor(Color.WHITE);
                                } else {
                                    checkBox.setTextColor(Color.BLACK);
                                }
                                // Stores the entry's id and twoHour on the box under the
                                // tag_classId and tag_twoHoursId keys, where getTag(key) can read
                                // them back.
                                checkBox.setTag(R.id.tag_classId, teacherTimes.data.get(j).get(k).id);
                                checkBox.setTag(R.id.tag_twoHoursId, teacherTimes.data.get(j).get(k).twoHour);
                                checkBox.setEnabled(true);
                                // Stopping at the match keeps later entries from disabling the box
                                // again.
                                break;
                            } else {
                                checkBox.setTextColor(context.getResources().getColor(R.color.teacher_cid_button));
                                checkBox.setEnabled(false);
                            }
                        } else {
                            checkBox.setTextColor(context.getResources().getColor(R.color.teacher_cid_button));
                            checkBox.setEnabled(false);
                        }
                    }

                } else {
                    checkBox.setTextColor(context.getResources().getColor(R.color.teacher_cid_button));
                    checkBox.setEnabled(false);
                }
            }
        }

        return view;
    }

    private class TimeViewHolder {
        CheckBox firstBox;
        CheckBox secondBox;
        CheckBox thirdBox;
        CheckBox fourthBox;
        CheckBox fifthBox;
        LinearLayout itemLayout;   // 用来给整个item设置背景
        ImageView percentBadge;    // 百分之80 标记
    }

    public interface OnTimeClickListener {
        /**
         * column is the 1-based column index of the clicked box, 1 to 5.
         */
        void onTimeClick(CheckBox v, int column, MenuItem2 item);
    }
}
