/*
 * Shared base for push handlers: keeps the parsed payload, builds a notification from the title,
 * content and the subclass's back stack, and broadcasts a Toggle event.
 */
package com.tordezo.tool.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.tordezo.model.Toggle;
import com.tordezo.tool.R;

import de.greenrobot.event.EventBus;

/**
 * Base handler
 */
public abstract class BasePushHandler implements PushHandler {

    /**
     * Package-private so subclasses read payload fields directly when building their intents.
     */
    PushPayload payload;

    public BasePushHandler(PushPayload payload) {
        this.payload = payload;
    }

    @Override
    public String getTitle() {
        return payload.getTitle();
    }

    @Override
    public String getContent() {
        return payload.getContent();
    }

    @Override
    public void showNotification(Context context) {


        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);


        Intent[] intents = createBackStack(context);
        // getActivities starts the whole array as a back stack; with request code 0 and
        // FLAG_UPDATE_CURRENT, the new intents' extras replace those of the existing pending
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivities(
                context, 0, intents,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = builder.setContentTitle(getTitle())
                .setTicker(getTitle()).setContentText(getContent())
                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pendingIntent)
                .build();

        // Fixed id 0, so each push replaces the previous notification instead of adding another.
        manager.notify(0, notification);
    }

    @Override
    public void postEvent(Context context) {
        // An empty Toggle is posted; the context argument is not used.
        Toggle event = new Toggle();
        EventBus.getDefault().post(event);
    }
}
