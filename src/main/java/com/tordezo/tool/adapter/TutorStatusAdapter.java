/*
 * Shows a single-choice list of tutor statuses. Each row tints a shape background with the item's
 * colour, shows its label, shows a check mark when selected and hides the divider on the first
 * row. Binding records the selected item's value in selectedIndex, which callers read through
 * getSelectedIndex. Tapping an unselected item moves the selection to it and posts a full refresh,
 * and the rebinding that follows updates selectedIndex.
 */
package com.tordezo.tool.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.tool.R;
import com.tordezo.tool.activity.TutorStatusSettingActivity;
import com.tordezo.util.UIUtil;

public class TutorStatusAdapter extends BaseListAdapter<TutorStatusSettingActivity.StatusItem> {

    /**
     * Holds the value of the last bound selected item, not its position; it stays 0 until a
     * selected item has been bound. Because it changes only during binding, it lags a click until
     * the posted refresh has run.
     */
    private int selectedIndex = 0;

    public TutorStatusAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_tutor_status;
    }

    @Override
    protected BaseViewHolder createViewHolder(View view, int viewType) {
        return new TutorStatusViewHolder(view);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void bindItem(int position, final TutorStatusSettingActivity.StatusItem item, BaseViewHolder viewHolder) {
        super.bindItem(position, item, viewHolder);

        final TutorStatusViewHolder holder = (TutorStatusViewHolder) viewHolder;
        // The cast requires the iv_status background to be a GradientDrawable, which setColor then
        // recolours in place.
        GradientDrawable drawable = (GradientDrawable) holder.statusIcon.getBackground();
        drawable.setColor(context.getResources().getColor(item.colorRes));
        holder.statusIcon.setBackgroundDrawable(drawable);

        holder.descText.setText(item.label);
        holder.selectedIcon.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
        if (item.selected) {
            selectedIndex = item.value;
        }

        // Only the first row hides its divider, so a line separates each pair of adjacent rows.
        boolean firstItem = position == 0;
        UIUtil.setViewVisible(holder.lineView, !firstItem);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStatus(item, holder);
            }
        });
    }

    private void selectStatus(TutorStatusSettingActivity.StatusItem selectedItem, TutorStatusViewHolder viewHolder) {
        // Tapping the already selected item does nothing.
        if (!selectedItem.selected) {
            for (TutorStatusSettingActivity.StatusItem item : items) {
                // Comparing by identity leaves exactly the tapped item selected and clears all the
                // others.
                item.selected = item == selectedItem;
            }
            // Posting the refresh onto the view's queue runs it after the current click is
            // handled; selectedIndex catches up when that rebind reaches the selected row.
            viewHolder.statusIcon.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    private class TutorStatusViewHolder extends BaseViewHolder {
        ImageView statusIcon;
        TextView descText;
        ImageView selectedIcon;
        View lineView;

        TutorStatusViewHolder(View view) {
            // itemView is set here because bindItem attaches the row click listener to it.
            itemView = view;
            statusIcon = (ImageView) view.findViewById(R.id.iv_status);
            descText = (TextView) view.findViewById(R.id.tv_desc);
            selectedIcon = (ImageView) view.findViewById(R.id.iv_selected);
            lineView = view.findViewById(R.id.view_line);
        }
    }
}
