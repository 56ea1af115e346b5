/*
 * List adapter for community posts, built on BaseListAdapter with a single row layout. It fills
 * each row with the avatar, nickname, subject, formatted time, read count and an optional picture.
 * Tapping a row opens a community web view for the post's URL with a fixed title from resources,
 * and hands the post data to that screen as well.
 */
package com.tordezo.tool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.http.entity.CommunityEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.CommunityWebViewActivity;
import com.tordezo.tool.activity.WebViewActivity;
import com.tordezo.util.DateUtil;
import com.tordezo.util.ImageLoaderUtil;

public class CommunityAdapter extends BaseListAdapter<CommunityEntity.Data> {

    /**
     * Holds the same context as the inherited field. It is used to launch the web view.
     */
    private Context context2;

    public CommunityAdapter(Context context) {
        super(context);
        context2 = context;
    }

    class CommunityViewHolder extends BaseViewHolder {
        public TextView nickname;
        public ImageView avatar;
        public ImageView picture;
        public TextView title;
        public TextView time;
        public TextView readCount;
    }

    @Override
    protected int getLayoutId(int position) {
        // Every row uses the same layout, so a recycled view always fits any position.
        return R.layout.community_list_item;
    }

    @Override
    protected BaseViewHolder createViewHolder(View view, int position) {
        CommunityViewHolder holder = new CommunityViewHolder();
        // The base class also sets itemView after this returns.
        holder.itemView = view;
        holder.nickname = (TextView) view.findViewById(R.id.community_name_personal);
        holder.avatar = (ImageView) view.findViewById(R.id.community_avatar);
        holder.picture = (ImageView) view.findViewById(R.id.community_pic);
        holder.title = (TextView) view.findViewById(R.id.community_title);
        holder.time = (TextView) view.findViewById(R.id.community_time);
        holder.readCount = (TextView) view.findViewById(R.id.community_read_count);
        return holder;
    }

    @Override
    protected void bindItem(int position, CommunityEntity.Data data, BaseViewHolder holder) {
        // The super call installs the row click listener. Without it, onItemClick would never be
        // called.
        super.bindItem(position, data, holder);
        CommunityViewHolder viewHolder = (CommunityViewHolder) holder;

        if (data != null) {
            ImageLoaderUtil.loadAndFillImage(data.avatar, viewHolder.avatar, ImageLoaderUtil.defaultOptions());
            viewHolder.nickname.setText(data.nickname);
            viewHolder.title.setText(data.subject);
            viewHolder.time.setText(DateUtil.formatTimeShow(data.dateline));
            viewHolder.readCount.setText(data.views);

            // Both a null and an empty pic hide the picture. A non-empty value shows it, with the
            // square placeholder while it loads.
            if (TextUtils.isEmpty(data.pic)) {
                viewHolder.picture.setVisibility(View.GONE);
            } else {
                viewHolder.picture.setVisibility(View.VISIBLE);
                ImageLoaderUtil.loadAndFillImage(data.pic, viewHolder.picture, ImageLoaderUtil.optionsForResId(R.drawable.loading_square_default));
            }
        }
    }

    @Override
    protected void onItemClick(int position, CommunityEntity.Data data, BaseViewHolder holder) {
        // The title comes from resources, not from the post. The data item is passed along with
        // the URL.
        CommunityWebViewActivity.start(context2, new WebViewActivity.WebLaunchConfig(data.url,context2.getResources().getString(R.string.community_h5_title)), data);
    }

}
