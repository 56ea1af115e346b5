/*
 * Shows a history of class records grouped by day in a sectioned list with pinned headers. The
 * caller passes a list of HistorySection objects; the section count and per-section row counts
 * come straight from it, and each header and row is inflated once and then reused through holders
 * kept in the view's tag. Each row shows one ClassRecord, and its attendance and comment state
 * picks which of three bottom views is visible. Row taps go to the ItemClickListener and taps on
 * the comment button go to the ItemActionListener; both are set after construction.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordezo.tool.R;
import com.tordezo.util.DateUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.tool.widgets.PinnedHeader.SectionedAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class HistoryCourseAdapter extends SectionedAdapter {
    private static final String TAG = "LogAdapter";
    /**
     * The caller's list itself is held, so counts and rows reflect whatever it contains when the
     * list asks for them.
     */
    private ArrayList<HistorySection> sections;
    private LayoutInflater inflater;
    private Context context;
    ItemActionListener actionListener;
    ItemClickListener itemListener;

    public HistoryCourseAdapter(Context context, ArrayList<HistorySection> data) {
        this.sections = new ArrayList<HistorySection>();
        this.inflater = LayoutInflater.from(context);
        // This replaces the empty list made above, so a null data argument leaves sections null
        // and the first count call throws.
        this.sections = data;
        this.context = context;
    }


    /**
     * No item object is exposed here; getItemView reads its ClassRecord directly from sections.
     */
    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    @Override
    public int getCountForSection(int section) {
        // Row count is the size of that section's items, so an empty section shows only its
        // header.
        return sections.get(section).items.size();
    }

    @Override
    public View getItemView(final int section, final int position, View convertView,
                            ViewGroup parent) {
        HistoryItemHolder holder;
        // A new row is inflated only when there is no recycled view; the holder saved as the tag
        // lets reused rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_historycourse, parent, false);
            holder = new HistoryItemHolder();
            holder.courseNameView = (TextView) convertView
                    .findViewById(R.id.item_historycourse_tvMName);
            holder.teacherNameView = (TextView) convertView
                    .findViewById(R.id.item_historycourse_tvTName);
            holder.timeView = (TextView) convertView.findViewById(R.id.item_historycourse_tv_time);
            holder.avatarView = (RoundedImageView) convertView
                    .findViewById(R.id.item_historycourse_iv_avatar);
            holder.flagIcon = (ImageView) convertView
                    .findViewById(R.id.item_historycourse_iv_flag_biz);
            holder.commentLevelIcon = (ImageView) convertView
                    .findViewById(R.id.item_historycourse_iv_commentlevel);
            holder.commentLevelText = (TextView) convertView
                    .findViewById(R.id.item_historycourse_tv_commentlevel);
            holder.appraiseLayout = (LinearLayout) convertView
                    .findViewById(R.id.historycourse_line_appraise);
            holder.unattendButton = (Button) convertView
                    .findViewById(R.id.historycourse_btn_unattend);
            holder.uncommentButton = (Button) convertView
                    .findViewById(R.id.historycourse_btn_uncomment);
            convertView.setTag(holder);
        } else {
            holder = (HistoryItemHolder) convertView.getTag();
        }

        // Declared final so the click listeners below keep this row's record even after the view
        // is recycled.
        final ClassRecord record = sections.get(section).items.get(position);
        // trim() is called on materialName and teacherName, so both must be non-null.
        holder.courseNameView.setText(record.materialName.trim());
        holder.teacherNameView.setText(record.teacherName.trim());
        holder.timeView.setText(record.timeText);
        ImageLoaderUtil.loadAndFillImage(record.teacherAvatar, holder.avatarView, ImageLoaderUtil
                .defaultOptions());
        // courseType 2 shows the flag icon; any other value hides it. Both cases are set because a
        // recycled row may still show the flag from its previous record.
        if (record.courseType == 2) {
            holder.flagIcon.setVisibility(View.VISIBLE);
        } else {
            holder.flagIcon.setVisibility(View.GONE);
        }
        // attended -1 shows only the unattend button. Otherwise canComment picks the rating or
        // the comment button. Every branch sets all three views, so nothing carries over from the
        // row's last record.
        if (record.attended == -1) {
            holder.appraiseLayout.setVisibility(View.GONE);
            holder.uncommentButton.setVisibility(View.GONE);
            holder.unattendButton.setVisibility(View.VISIBLE);
        } else {
            if (!record.canComment) {
                holder.unattendButton.setVisibility(View.GONE);
                holder.uncommentButton.setVisibility(View.GONE);
                holder.appraiseLayout.setVisibility(View.VISIBLE);
                // Only this branch shows the rating, so the comment level is bound only when the
                // appraise layout is visible.
                bindCommentLevel(record.comment, holder);
            } else {
                holder.appraiseLayout.setVisibility(View.GONE);
                holder.unattendButton.setVisibility(View.GONE);
                holder.uncommentButton.setVisibility(View.VISIBLE);
            }
        }
        // A new listener is set on each bind so the recycled button acts on this row's record,
        // section and position. The click does nothing when canComment is false or no action
        // listener is set.
        holder.uncommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (record.canComment) {
                    if (actionListener != null) {
                        actionListener.onClick(v, section, position, record.teacherAvatar,
                                record.teacherNickname, record.teacherId);
                    }
                }
            }
        });
        // The item listener is called with no null check, so setItemListener must be called before
        // any row can be tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onClick(v, record);
            }
        });
        return convertView;
    }

    /**
     * Maps a comment level from -2 to 2 to a face icon and label; for example 1 gives the manyi
     * drawable and string. Any other value matches no case, leaves icon at -1, and clears both
     * views.
     */
    private void bindCommentLevel(int praiseLevel, HistoryItemHolder itemHolder) {
        // Logs at error level on every bind of a rated row.
        LogUtil.error(TAG, "setCommentLevel praiseState=" + praiseLevel);
        int icon = -1, text = -1;
        switch (praiseLevel) {
            case -2:
                icon = R.drawable.very_bumanyi;
                text = R.string.fcbmy;
                break;
            case -1:
                icon = R.drawable.bumanyi;
                text = R.string.bmy;
                break;
            case 0:
                icon = R.drawable.normal;
                text = R.string.yb;
                break;
            case 1:
                icon = R.drawable.manyi;
                text = R.string.manyi;
                break;
            case 2:
                icon = R.drawable.strong_recommend;
                text = R.string.qltj;
                break;
        }
        // Clearing the text and image stops a recycled row from keeping the icon and label of an
        // earlier record.
        if (icon == -1) {
            itemHolder.commentLevelText.setText("");
            itemHolder.commentLevelIcon.setImageDrawable(null);
        } else {
            itemHolder.commentLevelIcon.setImageResource(icon);
            itemHolder.commentLevelText.setText(text);
        }
    }

    @Override
    public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
        HistoryHeaderHolder holder;
        int dayOfOffset;
        String day;

        if (convertView == null) {
            holder = new HistoryHeaderHolder();
            convertView = inflater.inflate(R.layout.item_historycourse_header, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.historycourse_tv_title);
            convertView.setTag(holder);
        } else {
            holder = (HistoryHeaderHolder) convertView.getTag();
        }

        // dayOffset 1 adds the today label before the date, -1 adds the yesterday label, and any
        // other value shows the date alone.
        dayOfOffset = sections.get(section).dayOffset;
        day = formatDate(sections.get(section).date);
        if (dayOfOffset == 1) {
            holder.titleView.setText(context.getString(R.string.today) + " " + day);
        } else if (dayOfOffset == -1) {
            holder.titleView.setText(context.getString(R.string.yestoday) + " " + day);
        } else {
            holder.titleView.setText(day);
        }
        return convertView;
    }

    // "-" becomes "/", followed by the weekday
    private String formatDate(String date) {
        // The weekday is looked up from the original dash-separated string, not from the slash
        // version, so date must be non-null and in whatever form DateUtil expects.
        return date.replace("-", "/") + " " + context.getString(DateUtil.getWeekdayStringRes(date));
    }

    /**
     * May be left unset; the comment button then ignores clicks.
     */
    public void setActionListener(ItemActionListener listener) {
        this.actionListener = listener;
    }

    public void setItemListener(ItemClickListener listener) {
        this.itemListener = listener;
    }

    /**
     * Child views of one history row, created once per inflated view and stored as its tag.
     */
    public final class HistoryItemHolder {
        TextView courseNameView;
        TextView teacherNameView;
        TextView timeView;
        RoundedImageView avatarView;
        ImageView flagIcon;
        TextView commentLevelText;
        ImageView commentLevelIcon;
        LinearLayout appraiseLayout;
        Button unattendButton;
        Button uncommentButton;
    }

    /**
     * Holds the header's title view so reused headers skip findViewById.
     */
    private static class HistoryHeaderHolder {
        TextView titleView;
    }

    /**
     * Called from the comment button. teacherName receives the record's teacherNickname, not
     * teacherName.
     */
    public interface ItemActionListener {
        void onClick(View v, int section, int pos, String avatar, String teacherName,
                     String teacherId);
    }

    /**
     * Called for a tap anywhere on a row, with that row's whole record.
     */
    public interface ItemClickListener {
        void onClick(View v, ClassRecord record);
    }
}
