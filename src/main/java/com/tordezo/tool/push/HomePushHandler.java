/*
 * Handles home pushes; tapping the notification opens only the main tab screen, as a one-intent
 * back stack.
 */
package com.tordezo.tool.push;

import android.content.Context;
import android.content.Intent;

import com.tordezo.tool.activity.TabMainActivity;

public class HomePushHandler extends BasePushHandler {

    public HomePushHandler(PushPayload payload) {
        super(payload);
    }

    @Override
    public Intent[] createBackStack(Context context) {
        return new Intent[]{new Intent(context, TabMainActivity.class)};

    }
}
