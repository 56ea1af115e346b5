package com.tordezo.tool.push;

import android.content.Context;
import android.content.Intent;

/**
 * Push handler. Handles push notification.
 *
 */

public interface PushHandler {

    /**
     * Create backStack for the pending intent, e.g. deeplink.
     */
    Intent[] createBackStack(Context context);

    /**
     * The title of the notification.
     */
    String getTitle();

    /**
     * Content of the notification
     */
    String getContent();

    /**
     * Posts a notification built from the title, content and back stack above.
     */
    void showNotification(Context context);

    /**
     * Notifies in-app listeners that a push arrived.
     */
    void postEvent(Context context);
}
