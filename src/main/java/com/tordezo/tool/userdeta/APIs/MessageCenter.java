package com.tordezo.tool.userdeta.APIs;

import android.content.Context;

import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.MessagesEntity;

/**
 * Keeps the first page of the bulletin messages (message type 4, the list the IM tab's notice row
 * opens) for that row: its newest message and whether any is unread. checkUpdate reloads the page
 * and then tells the listener whether the newest message or the unread count changed.
 */
public class MessageCenter {
    /** The message type of the bulletin list. */
    public static final int MSG_TYPE_BULLETIN = 4;

    public interface CheckedListener {
        void onChecked(boolean changed);
    }

    private static MessageCenter instance;

    private final Context context;
    private MessagesEntity messagesEntity;
    private int unreadNum;

    private MessageCenter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MessageCenter getInstance(Context context) {
        if (instance == null) {
            instance = new MessageCenter(context);
        }
        return instance;
    }

    /**
     * Loads page 1 again. On failure the last page is kept and the listener hears "not changed".
     */
    public void checkUpdate(final CheckedListener listener) {
        ApiClient.getInstance().loadMessages(context, MSG_TYPE_BULLETIN, null, null, 1,
                new AsyncHttpClientUtil.ResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity response) {
                        MessagesEntity entity = (MessagesEntity) response;
                        String oldNewest = newestId(messagesEntity);
                        int oldUnread = unreadNum;
                        messagesEntity = entity;
                        unreadNum = countUnread(entity);
                        boolean changed = oldUnread != unreadNum
                                || !String.valueOf(oldNewest).equals(String.valueOf(newestId(entity)));
                        if (listener != null) {
                            listener.onChecked(changed);
                        }
                    }

                    @Override
                    public void onFailed(BaseEntity response) {
                        if (listener != null) {
                            listener.onChecked(false);
                        }
                    }
                });
    }

    /** The last page loaded, or null before the first successful check. */
    public MessagesEntity getMessagesEntity() {
        return messagesEntity;
    }

    /** Unread messages on the last page loaded. */
    public int getUnreadNum() {
        return unreadNum;
    }

    private static String newestId(MessagesEntity entity) {
        if (entity == null || entity.data == null || entity.data.isEmpty() || entity.data.get(0) == null) {
            return null;
        }
        return entity.data.get(0).id;
    }

    /** A message counts as read the way the message list marks it: display is MESSAGE_IS_READ. */
    private static int countUnread(MessagesEntity entity) {
        int count = 0;
        if (entity != null && entity.data != null) {
            for (MessagesEntity.Data data : entity.data) {
                if (data != null && data.display != MessagesEntity.Data.MESSAGE_IS_READ) {
                    count++;
                }
            }
        }
        return count;
    }
}
