/*
 * Lists messages of one category, fixed at construction, and stamps that category onto each item
 * whenever it is bound or clicked, so the detail screen and read requests carry it. Each row shows
 * the title, a formatted time, the content (with web links made tappable when it contains "http")
 * and an unread dot driven by the item's display flag. A click marks the message read, posts a
 * Toggle event on EventBus and hides the dot. It then opens PlainMessageActivity or
 * WebViewActivity depending on whether the message has a URL. markAllRead changes only the local
 * flags and redraws.
 */
package com.tordezo.tool.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.MessagesEntity;
import com.tordezo.model.Toggle;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.PlainMessageActivity;
import com.tordezo.tool.activity.WebViewActivity;
import com.tordezo.util.DateUtil;

import de.greenrobot.event.EventBus;

public class MessageCenterAdapter extends BaseListAdapter<MessagesEntity.Data> {
    private Context hostContext;
    /**
     * This category is copied into every item's msgType before the item is shown, sent or passed
     * on.
     */
    private int msgType;

    public MessageCenterAdapter(Context context, int messageType) {
        super(context);
        this.hostContext = context;
        msgType = messageType;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_message_center_message;
    }

    @Override
    protected BaseViewHolder createViewHolder(View view, int viewType) {
        MessageViewHolder holder = new MessageViewHolder();
        holder.itemView = view;
        holder.titleView = (TextView) view.findViewById(R.id.item_title);
        holder.messageView = (TextView) view.findViewById(R.id.item_message);
        holder.timeView = (TextView) view.findViewById(R.id.item_time);
        holder.readDot = view.findViewById(R.id.is_has_read);
        return holder;
    }

    @Override
    protected void bindItem(final int position, final MessagesEntity.Data data, final BaseViewHolder viewHolder) {
        super.bindItem(position, data, viewHolder);

        if (data != null) {
            // Stamped here so the same Data object carries its category if it is later passed as
            // an Intent extra or sent in markMessageRead.
            data.msgType = msgType;

            MessageViewHolder holder = (MessageViewHolder) viewHolder;
            holder.titleView.setText(data.title);
            holder.timeView.setText(DateUtil.formatTimeShow(data.createTime));
            holder.messageView.setText(data.content);

            //contains links,needs set Autolink mask and links move
            if (data.content.contains("http")) {
                // The auto-link mask turns web URLs in the content into link spans, and
                // LinkMovementMethod lets taps on those spans be handled.
                holder.messageView.setAutoLinkMask(Linkify.WEB_URLS);
                holder.messageView.setMovementMethod(LinkMovementMethod.getInstance());

            }

            // The dot is hidden only when display equals MESSAGE_IS_READ; any other value shows
            // it.
            if (data.display == MessagesEntity.Data.MESSAGE_IS_READ) {
                holder.readDot.setVisibility(View.GONE);
            } else {
                holder.readDot.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onItemClick(int position, MessagesEntity.Data data, BaseViewHolder viewHolder) {
        if (data != null) {
            data.msgType = msgType;

            // Marking runs before navigation, so the row already shows as read when the user
            // returns.
            markRead(data, (MessageViewHolder) viewHolder);

            // A null or empty url opens the plain detail screen with the whole Data as an extra;
            // otherwise the web view opens the url, titled with the message title.
            if (TextUtils.isEmpty(data.url)) {
                Intent intent = new Intent(hostContext, PlainMessageActivity.class);
                intent.putExtra("data", data);
                hostContext.startActivity(intent);
            } else {
                WebViewActivity.startWebViewWithConfig(hostContext, new WebViewActivity.WebLaunchConfig(data.url, data.title));
            }
        }
    }

    private void markRead(MessagesEntity.Data data, MessageViewHolder holder) {
        // The server request is sent only on the first read, so repeated clicks do not resend it.
        // The local flag flips at once without waiting for the response, and the response handlers
        // ignore the result.
        if (data.display != MessagesEntity.Data.MESSAGE_IS_READ) {
            sendReadRequest(data);
            data.display = MessagesEntity.Data.MESSAGE_IS_READ;
        }

        // The event and the dot update happen on every click, including clicks on messages that
        // were already read.
        postReadEvent();
        holder.readDot.setVisibility(View.GONE);
    }

    public void markAllRead() {
        // No server request is made here; only the in-memory flags change before the list is
        // redrawn.
        for (MessagesEntity.Data item : items) {
            item.display = MessagesEntity.Data.MESSAGE_IS_READ;
        }

        notifyDataSetChanged();
    }

    private void sendReadRequest(MessagesEntity.Data data) {
        if (hostContext != null) {
            ApiClient.getInstance().markMessageRead(hostContext, data.id, data.msgType, new ResponseHandler() {
                @Override
                public void onSuccess(BaseEntity baseEntity) {
                }

                @Override
                public void onFailed(BaseEntity baseEntity) {
                }
            });
        }
    }

    private void postReadEvent() {
        Toggle toggle = new Toggle();
        toggle.enabled = false;
        EventBus.getDefault().post(toggle);
    }

    class MessageViewHolder extends BaseViewHolder {
        public TextView titleView;
        public TextView messageView;
        public TextView timeView;
        public View readDot;
    }
}
