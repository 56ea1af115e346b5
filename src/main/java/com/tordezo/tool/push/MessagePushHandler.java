/*
 * Opens a pushed message: the main tab screen, then the message center for the payload's message
 * type, then the message itself on top.
 */
package com.tordezo.tool.push;

import android.content.Context;
import android.content.Intent;

import com.tordezo.http.entity.MessagesEntity;
import com.tordezo.tool.activity.MessageCenterActivity;
import com.tordezo.tool.activity.PlainMessageActivity;
import com.tordezo.tool.activity.TabMainActivity;

public class MessagePushHandler extends BasePushHandler {



    public MessagePushHandler(PushPayload payload) {
        super(payload);
    }

    @Override
    public Intent[] createBackStack(Context context) {
        Intent home = new Intent(context, TabMainActivity.class);

        Intent msgCenter = MessageCenterActivity.newIntent(context, payload.getMsgType());
        msgCenter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent data = new Intent(context, PlainMessageActivity.class);
        // The message screen gets a MessagesEntity.Data rebuilt from the payload under the data
        // extra; the int message id becomes a string, so 35 is sent as "35".
        MessagesEntity.Data entity = new MessagesEntity.Data();
        entity.content = getContent();
        entity.title = getTitle();
        entity.id = String.valueOf(payload.getMsgId());
        entity.msgType = payload.getMsgType();

        data.putExtra("data", entity);

        data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return  new Intent[]{home, msgCenter, data};

    }
}
