// Stand-in for the Ping++ payment SDK (com.pingplusplus.android.Pingpp), not served. No payment
// channel is reachable, so a payment is never made: the calling activity's onActivityResult gets
// REQUEST_CODE_PAYMENT with RESULT_OK and the extras the callers read, "pay_result" = "cancel" and
// "error_msg" = "user_cancelled", posted to the main thread as the payment screen's result would be.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 1401;

    public static void createPayment(final Activity activity, String charge) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(activity, REQUEST_CODE_PAYMENT, cancelledResult());
            }
        });
    }

    /** The result of an unpaid payment, as the payment screen hands it back. */
    static Intent cancelledResult() {
        Intent data = new Intent();
        data.putExtra("pay_result", "cancel");
        data.putExtra("error_msg", "user_cancelled");
        return data;
    }

    private static void deliver(Activity activity, int requestCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                    int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, Activity.RESULT_OK, data);
        } catch (Exception e) {
            Log.e("Pingpp", "payment result not delivered", e);
        }
    }
}
