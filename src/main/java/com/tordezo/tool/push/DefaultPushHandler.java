/*
 * Handles push types the parser does not recognize by opening the message center, built with the
 * fixed argument 4, above the main tab screen.
 */
package com.tordezo.tool.push;

import android.content.Context;
import android.content.Intent;

import com.tordezo.tool.activity.MessageCenterActivity;
import com.tordezo.tool.activity.TabMainActivity;

/**
 * Default handler
 */
public class DefaultPushHandler extends BasePushHandler {

    public DefaultPushHandler(PushPayload payload) {
        super(payload);
    }

    @Override
    public Intent[] createBackStack(Context context) {
        Intent home = new Intent(context, TabMainActivity.class);
        Intent msgCenter = MessageCenterActivity.newIntent(context, 4);

        msgCenter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return new Intent[]{home, msgCenter};
    }

    @Override
    public String getTitle() {
        // This fixed title replaces the payload title in both the notification title and the
        // ticker.
        return "Learning Hub";
    }
}
