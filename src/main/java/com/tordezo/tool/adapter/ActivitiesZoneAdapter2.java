package com.tordezo.tool.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.http.entity.ActivitiesZoneContentEntity;
import com.tordezo.http.entity.ShareEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.CommunityActivity;
import com.tordezo.tool.activity.MessageCenterActivity;
import com.tordezo.tool.activity.WebViewActivity;
import com.tordezo.tool.userdeta.CookieStore;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.MessageTabPrefs;
import com.tordezo.util.UIUtil;
import com.tordezo.util.recycler.MultiTypeRecyclerAdapter;
import com.tordezo.util.recycler.VirtualRecyclerViewAdapter;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds activity-zone entries into list_item_event rows. It sits inside a
 * MultiTypeRecyclerAdapter, so positions from the RecyclerView have to be mapped back to indexes
 * in items.
 */
public class ActivitiesZoneAdapter2 extends VirtualRecyclerViewAdapter {

    private List<ActivitiesZoneContentEntity.Data> items;
    private MessageTabPrefs unreadConfig;

    public ActivitiesZoneAdapter2(Context context, LayoutInflater inflater, MultiTypeRecyclerAdapter adapter) {
        super(context, inflater, adapter);
        // The last-seen timestamp for each event type is kept under "activity_unread_config". The
        // red dot and the click handler both read and write it.
        unreadConfig = new MessageTabPrefs(context, "activity_unread_config");
    }

    private void sendTestNotification(){
        CustomNotification notification = new CustomNotification();
        notification.setSessionId("im_dev_100000");
        notification.setSessionType(SessionTypeEnum.P2P);
        JSONObject object = new JSONObject();
        try {
            object.put("name", "test.user");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notification.setContent(object.toString());

        NIMClient.getService(MsgService.class).sendCustomNotification(notification)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        LogUtil.log("dev_debug", "onSuccess");
                    }

                    @Override
                    public void onFailed(int i) {
                        LogUtil.log("dev_debug", "onFailed:i:" + i);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        LogUtil.log("dev_debug", "onException:throwable:" + throwable);
                    }
                });
    }

    /**
     * Keeps the caller's list by reference and triggers no refresh, so the caller must notify the
     * outer adapter after calling this.
     */
    public void setItems(List<ActivitiesZoneContentEntity.Data> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_event, parent, false);
        return new ActivitiesZoneViewHolder(view);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null list or an out-of-range position binds nothing, and the recycled row keeps
        // whatever it showed before.
        if(items == null || position >= items.size()){
            return;
        }

        ActivitiesZoneContentEntity.Data data = items.get(position);
        // Null entries are skipped the same way, leaving the holder's previous content in place.
        if(data != null){
            ActivitiesZoneViewHolder zoneViewHolder = (ActivitiesZoneViewHolder) holder;
            zoneViewHolder.bind(data);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class ActivitiesZoneViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView titleView;
        public TextView contentView;
        public TextView timeView;
        public ImageView redDotView;

        public ActivitiesZoneViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.contact_image);
            titleView = (TextView) view.findViewById(R.id.contact_title);
            contentView = (TextView) view.findViewById(R.id.contact_content);
            timeView = (TextView) view.findViewById(R.id.contact_time);
            redDotView = (ImageView) view.findViewById(R.id.image_red_dot);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is the position in the outer adapter. It is mapped to
                    // this adapter's own index before touching items.
                    int position = getBoundPosition();
                    // Checking both bounds covers a negative position (for example while the row
                    // is being laid out) and a list that shrank after binding.
                    if (items != null && position < items.size() && position >= 0) {
                        ActivitiesZoneContentEntity.Data data = items.get(position);
                        //更新事件时间戳，如果是红点则消除红点
                        unreadConfig.setEventTimestamp(data.type, data.create_time);
                        // Type 1 opens the community screen and type 2 opens a shareable web page.
                        // Types 3 and 4 open the message center for that type, and any other type
                        // opens a plain web page.
                        switch (data.type) {
                            case 1:
                                MobclickAgent.c(view.getContext(), "enter_study_circle");
                                view.getContext().startActivity(CommunityActivity.newIntent(view.getContext(), data.title));
                                break;

                            case 2:
                                // Cookies for data.url are synced before the web view intent is
                                // built and started.
                                CookieStore.synCookies(context, data.url);
                                Intent intent = WebViewActivity.buildLaunchIntent(context,
                                        data.url, true, null);
                                // The web view gets the "share" flag together with a "share_data"
                                // entity holding the item's description, title and url.
                                intent.putExtra("share", true);
                                ShareEntity shareEntity = new ShareEntity();
                                shareEntity.content = data.description;
                                shareEntity.title = data.title;
                                shareEntity.url = data.url;
                                intent.putExtra("share_data", shareEntity);
                                context.startActivity(intent);
                                break;

                            case 3:
                                intent = MessageCenterActivity.newIntent(context, data.type);
                                view.getContext().startActivity(intent);
                                break;

                            case 4:
                                intent = MessageCenterActivity.newIntent(context, data.type);
                                view.getContext().startActivity(intent);
                                break;
                            default:
                                WebViewActivity.startWebViewWithConfig(context, new WebViewActivity.WebLaunchConfig(data.url, data.title));
                                break;
                        }
                    }
                }
            });
        }

        /**
         * Converts the holder's outer adapter position into an index in items.
         */
        private int getBoundPosition() {
            int position = getAdapterPosition();
            return adapter.positionInAdapter(ActivitiesZoneAdapter2.this, position);
        }

        public void bind(ActivitiesZoneContentEntity.Data data){
            if(data != null){
                ImageLoaderUtil.displayImageWithDefault(avatarView, data.image);

                UIUtil.setTextOrHide(titleView, data.title);

                UIUtil.setTextOrHide(contentView, data.description);

                // create_time is in seconds and is scaled to milliseconds. For example, 1500000000
                // becomes 1500000000000. A value of 0 or below yields an empty string.
                String time = data.create_time > 0 ? (TimeUtil.getTimeShowString(data.create_time * 1000, false)) : "";
                UIUtil.setTextOrHide(timeView, time);


                //当事件的时间大于上次获取的时间时显示红点，提示用户需要访问
                boolean isRead = data.create_time <= unreadConfig.getEventTimestamp(data.type);
                // An equal timestamp counts as read. INVISIBLE, not GONE, keeps the row's layout
                // unchanged whether or not the dot shows.
                redDotView.setVisibility(isRead ? View.INVISIBLE : View.VISIBLE);
            }
        }

    }
}
