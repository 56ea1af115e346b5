/*
 * Shows a dialogue as a list, alternating speakers between left and right layouts and colouring
 * the row at playingPosition differently. getView binds each row from listenData.list and
 * registers the adapter as a layout listener on it. The next layout of that row stores its height
 * into rowHeights, which setListenData fills with zeros and getRowHeights returns to callers.
 * setListenData must run before any row is laid out, or the index write in onLayoutChange has no
 * slot to set.
 */
package com.tordezo.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.http.entity.biz.BizListenDataEntity;
import com.tordezo.tool.R;
import com.tordezo.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Dialog list that also records each row's laid-out height in rowHeights, indexed by list position.
 */
public class ListenDialogAdapter extends BaseAdapter implements View.OnLayoutChangeListener {

    private BizListenDataEntity.ListenData listenData;
    private Context context;
    /**
     * -1 means no row is highlighted.
     */
    private int playingPosition = -1;
    private int playingColor;
    private int noPlayColor;

    private ArrayList<Integer> rowHeights = new ArrayList<>();

    public ListenDialogAdapter(Context context) {
        this.context = context;
        noPlayColor = context.getResources().getColor(R.color.biz_listen_no_play_text);
        playingColor = context.getResources().getColor(R.color.biz_listen_playing_text);
    }

    /**
     * Calls no notify method. The new colour shows when getView next runs for the affected rows.
     */
    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

    /**
     * Appends one 0 per dialogue entry so onLayoutChange can write by index. Earlier entries are
     * kept, so two calls with 3 entries each leave 6 zeros.
     */
    public void setListenData(BizListenDataEntity.ListenData data) {
        listenData = data;
        for (int i = 0; i < data.list.size(); i++) {
            rowHeights.add(0);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is enabled, so list clicks and selection are off.
        return false;
    }

    @Override
    public int getCount() {
        return listenData == null ? 0 : listenData.list.size();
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
        // A recycled view brings its own holder from its tag, and that holder replaces this one.
        ListenViewHolder holder = new ListenViewHolder();
        if (convertView == null) {
            // Inflated with a null parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listen, null);
            holder.leftAvatar = (ImageView) convertView.findViewById(R.id.listen_left_avatar);
            holder.rightAvatar = (ImageView) convertView.findViewById(R.id.listen_right_avatar);
            holder.leftName = (TextView) convertView.findViewById(R.id.listen_left_name);
            holder.rightName = (TextView) convertView.findViewById(R.id.listen_right_name);
            holder.leftText = (TextView) convertView.findViewById(R.id.dialog_text_left);
            holder.rightText = (TextView) convertView.findViewById(R.id.dialog_text_right);
            convertView.setTag(holder);
        } else {
            holder = (ListenViewHolder) convertView.getTag();
        }

        // The position goes in a keyed tag so it does not overwrite the holder in the plain tag.
        // Adding the listener on every bind means a recycled row is measured again for its new
        // position.
        tagPosition(convertView, position);

        BizListenDataEntity.ListenDetail listenDetail = listenData.list.get(position);

        // Even positions go left and odd positions go right. Position 0 gives 0+1 = 1, which is
        // odd, so it is shown left; position 1 is shown right.
        if ((position + 1) % 2 != 0) {
            showLeftSide(holder);
            holder.leftName.setText(listenDetail.name);
            holder.leftText.setText(listenDetail.text);
            ImageLoader.getInstance().displayImage(listenDetail.avatar, holder.leftAvatar, ImageLoaderUtil.buildCacheOptions());
        } else {
            showRightSide(holder);
            holder.rightName.setText(listenDetail.name);
            holder.rightText.setText(listenDetail.text);
            ImageLoader.getInstance().displayImage(listenDetail.avatar, holder.rightAvatar, ImageLoaderUtil.buildCacheOptions());
        }

        // Both texts get a colour whichever side is visible, so a recycled row never keeps an
        // earlier highlight.
        if (position == playingPosition) {
            holder.leftText.setTextColor(playingColor);
            holder.rightText.setTextColor(playingColor);
        } else {
            holder.leftText.setTextColor(noPlayColor);
            holder.rightText.setTextColor(noPlayColor);
        }

        return convertView;
    }

    private void tagPosition(View view, int position) {
        view.setTag(R.id.tag_listen_biz, position);
        view.addOnLayoutChangeListener(this);
    }

    /**
     * Each side method shows its own avatar, name and text and hides the other side's three views,
     * so a row never shows both sides.
     */
    private void showRightSide(ListenViewHolder holder) {
        holder.leftAvatar.setVisibility(View.GONE);
        holder.leftName.setVisibility(View.GONE);
        holder.leftText.setVisibility(View.GONE);
        holder.rightText.setVisibility(View.VISIBLE);
        holder.rightAvatar.setVisibility(View.VISIBLE);
        holder.rightName.setVisibility(View.VISIBLE);
    }

    private void showLeftSide(ListenViewHolder holder) {
        holder.leftAvatar.setVisibility(View.VISIBLE);
        holder.leftName.setVisibility(View.VISIBLE);
        holder.leftText.setVisibility(View.VISIBLE);
        holder.rightText.setVisibility(View.GONE);
        holder.rightAvatar.setVisibility(View.GONE);
        holder.rightName.setVisibility(View.GONE);
    }

    /**
     * Returns the field itself, so heights recorded later also appear in the list a caller already
     * holds.
     */
    public ArrayList<Integer> getRowHeights() {
        return rowHeights;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Stores the row height in pixels (bottom - top) at that position, then unregisters, so
        // each getView is measured once. The keyed tag must hold an Integer index into rowHeights.
        rowHeights.set((Integer) v.getTag(R.id.tag_listen_biz), bottom - top);
        v.removeOnLayoutChangeListener(this);
    }

    public static class ListenViewHolder {
        public ImageView leftAvatar;
        public ImageView rightAvatar;
        public TextView leftName;
        public TextView rightName;
        public TextView leftText;
        public TextView rightText;
    }
}
