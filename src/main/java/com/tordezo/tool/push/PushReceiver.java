/*
 * Receives push broadcasts; for action 10001 it decodes the byte payload to text, parses it into a
 * handler, shows its notification and posts its event.
 */
package com.tordezo.tool.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据

                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // Decoded with the platform default charset; a null payload is skipped, so no
                    // notification is shown.
                    String data = new String(payload);

                    Log.d("GetuiSdkDemo", "Got Payload:" + data);

                    PushHandler handler = PushParser.parse(data);

                    handler.showNotification(context);
                    handler.postEvent(context);

                }
                break;

            default:
                break;
        }
    }
}
