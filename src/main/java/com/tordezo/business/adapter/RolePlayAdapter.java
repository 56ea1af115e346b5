/*
 * Lists role-play dialogue lines as chat rows, each showing either the left speaker's name, text
 * and avatar or, on the right, the text and avatar under the fixed name "You". setData supplies
 * the lines, and each addLine call appends one side flag and sets the visible row count, so rows
 * appear as lines are added. Neither method notifies the list view, so the caller must refresh it.
 * Row views are reused through a holder kept in the view tag.
 */
package com.tordezo.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.http.entity.biz.BizRolePlayDataEntity;
import com.tordezo.tool.R;
import com.tordezo.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RolePlayAdapter extends BaseAdapter {

    public static final String TAG = "BizRolePlayAdapter";

    /**
     * Overwritten by each addLine with the caller's length, not computed from sides; getView
     * expects data.list and sides to hold at least this many items.
     */
    private int count = 0;

    private BizRolePlayDataEntity.RolePlayData data;

    /**
     * One entry per addLine call, indexed by row: 0 puts that row on the left, any other value on
     * the right.
     */
    private ArrayList<Integer> sides = new ArrayList<>();

    private Context context;

    public RolePlayAdapter(Context context) {
        this.context = context;
    }

    public void setData(BizRolePlayDataEntity.RolePlayData data) {
        this.data = data;
    }

    public void addLine(int itemLength, int side) {
        this.count = itemLength;
        sides.add(side);
    }

    @Override
    public int getCount() {
        // Zero until setData has been called, whatever addLine has set.
        return data == null ? 0 : count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RolePlayHolder holder = null;
        if(convertView == null){
            holder = new RolePlayHolder();
            // Inflated with a null parent, so layout params on the XML root are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_role_play, null);
            holder.leftAvatar = (ImageView) convertView.findViewById(R.id.role_left_avatar);
            holder.leftName = (TextView) convertView.findViewById(R.id.role_left_name);
            holder.leftText = (TextView) convertView.findViewById(R.id.dialog_text_left);

            holder.rightAvatar = (ImageView) convertView.findViewById(R.id.role_right_avatar);
            holder.rightName = (TextView) convertView.findViewById(R.id.role_right_name);
            holder.rightText = (TextView) convertView.findViewById(R.id.dialog_text_right);

            convertView.setTag(holder);
        }else{
            holder = (RolePlayHolder) convertView.getTag();
        }

        BizRolePlayDataEntity.RolePlayDetail data = this.data.list.get(position);
        // The row's side comes from sides and its text from data.list at the same position, so
        // both lists must line up by index.
        if(sides.get(position) == 0){
            // left show
            showLeftSpeaker(holder);

            holder.leftName.setText(data.name);
            holder.leftText.setText(data.text);
            ImageLoader.getInstance().displayImage(data.avatar, holder.leftAvatar, ImageLoaderUtil.defaultOptions());
        }else{
            // right show
            showRightSpeaker(holder);

            holder.rightName.setText("You");
            holder.rightText.setText(data.text);
            ImageLoader.getInstance().displayImage(data.avatar, holder.rightAvatar, ImageLoaderUtil.defaultOptions());

        }

        // set text size
        if(position + 1 == this.count){
            // Only the last visible row, position count - 1, gets 16sp text; with count 3 that is
            // position 2, and rows 0 and 1 get 14sp. Both sides are set so a reused view never
            // keeps the larger size.
            holder.leftText.setTextSize(16);
            holder.rightText.setTextSize(16);
        }else{
            holder.leftText.setTextSize(14);
            holder.rightText.setTextSize(14);
        }

        return convertView;
    }

    /**
     * Each show method sets all six views, so the result does not depend on what the reused row
     * showed before.
     */
    private void showRightSpeaker(RolePlayHolder holder) {
        holder.rightAvatar.setVisibility(View.VISIBLE);
        holder.rightName.setVisibility(View.VISIBLE);
        holder.rightText.setVisibility(View.VISIBLE);

        holder.leftAvatar.setVisibility(View.GONE);
        holder.leftName.setVisibility(View.GONE);
        holder.leftText.setVisibility(View.GONE);
    }

    private void showLeftSpeaker(RolePlayHolder holder) {
        holder.rightAvatar.setVisibility(View.GONE);
        holder.rightName.setVisibility(View.GONE);
        holder.rightText.setVisibility(View.GONE);

        holder.leftAvatar.setVisibility(View.VISIBLE);
        holder.leftName.setVisibility(View.VISIBLE);
        holder.leftText.setVisibility(View.VISIBLE);
    }

    /**
     * Caches the six looked-up views of one row; stored as the row's tag and read back when the
     * row is reused.
     */
    public static class RolePlayHolder{
        public ImageView leftAvatar;
        public TextView leftName;
        public TextView leftText;

        public ImageView rightAvatar;
        public TextView rightName;
        public TextView rightText;
    }
}
