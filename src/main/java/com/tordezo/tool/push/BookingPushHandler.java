/*
 * Opens the booking class screen from a booking push, with the main tab screen beneath it so back
 * leads home.
 */
package com.tordezo.tool.push;

import android.content.Context;
import android.content.Intent;

import com.tordezo.tool.activity.BookingClassActivity;
import com.tordezo.tool.activity.TabMainActivity;

public class BookingPushHandler extends BasePushHandler {

    public BookingPushHandler(PushPayload payload) {
        super(payload);
    }

    @Override
    public Intent[] createBackStack(Context context) {
        Intent home = new Intent(context, TabMainActivity.class);

        Intent booking = new Intent(context, BookingClassActivity.class);
        // Only the top intent gets these flags; the home intent keeps none.
        booking.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return  new Intent[]{home, booking};
    }
}
