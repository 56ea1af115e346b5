// Stand-in for the Ping++ payment screen (com.pingplusplus.android.PaymentActivity), not served. Four
// screens start it by class name with the charge in "com.pingplusplus.android.PaymentActivity.CHARGE";
// it needs a manifest entry. No payment channel is reachable, so it at once returns the unpaid
// (cancelled) result that Pingpp gives.
package com.pingplusplus.android;

import android.app.Activity;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, Pingpp.cancelledResult());
        finish();
    }
}
