/*
 * Opens the payload's URL in WebViewActivity above the main tab screen when the notification is
 * tapped.
 */
package com.tordezo.tool.push;

import android.content.Context;
import android.content.Intent;

import com.tordezo.tool.activity.TabMainActivity;
import com.tordezo.tool.activity.WebViewActivity;

public class WebPushHandler extends BasePushHandler {

    public WebPushHandler(PushPayload payload) {
        super(payload);
    }

    @Override
    public Intent[] createBackStack(Context context) {
        Intent home = new Intent(context, TabMainActivity.class);
        Intent web = WebViewActivity.buildLaunchIntent(context, payload.getUrl(), true, null);

        // Only the web intent gets NEW_TASK and CLEAR_TOP; the home intent keeps no flags.
        web.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return new Intent[] {home, web};
    }
}
