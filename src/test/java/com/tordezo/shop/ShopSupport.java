package com.tordezo.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pingplusplus.android.PaymentActivity;
import com.tordezo.TestServer;
import com.tordezo.stubserver.Store;
import com.tordezo.tool.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Shared by the purchase tests: the seed student's shop state on the API server, the
 * payment channel sheet, the payment screen's answer, and what a screen shows.
 */
public final class ShopSupport {
    public static final String SID = "10001";

    private ShopSupport() {
    }

    /** A copy of the seed student's shop state on the server (cart, orders, coupons...). */
    public static JsonObject shop() {
        Store store = TestServer.get().store();
        synchronized (store) {
            return store.mine(SID, "shop").deepCopy();
        }
    }

    /** A copy of the seed student's orders, oldest first. */
    public static JsonArray orders() {
        JsonObject shop = shop();
        return shop.has("orders") ? shop.getAsJsonArray("orders") : new JsonArray();
    }

    /** Taps a channel (R.id.linear_pay_alipay or linear_pay_weixin) on the shown payment sheet. */
    public static void chooseChannel(int channel) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull("no payment sheet", sheet);
        View row = sheet.findViewById(channel);
        assertNotNull("the shown dialog is not the payment sheet", row);
        row.performClick();
    }

    /** Waits until the server holds one more order than before; returns the new one. */
    public static JsonObject waitForNewOrder(final int before) throws Exception {
        TestServer.waitFor(() -> orders().size() > before);
        idle();
        return orders().get(orders().size() - 1).getAsJsonObject();
    }

    /**
     * Runs the payment screen that the caller started for a result (the Ping++ stand-in) and hands
     * its answer back to the caller, as the system does.
     */
    public static Intent answerPayment(Activity caller) throws Exception {
        final ShadowActivity shadow = shadowOf(caller);
        try {
            // screens it started for a result before (a coupon list) are not the payment screen
            TestServer.waitFor(() -> {
                ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
                while (next != null
                        && !PaymentActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                    shadow.getNextStartedActivityForResult();
                    next = shadow.peekNextStartedActivityForResult();
                }
                return next != null;
            });
        } catch (AssertionError timedOut) {
            // checked below
        }
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull("no payment screen was started", started);
        assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        shadow.receiveResult(started.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        idle();
        return started.intent;
    }

    /** Runs the main looper a little (posted work, animations), without waiting for the network. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The next screen started anywhere in the app, which must be of this class. */
    public static Intent nextStarted(Class<? extends Activity> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started, expected " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Forgets the screens started so far. */
    public static void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** Runs the looper until the screen shows this text (10 s at most). */
    public static void waitForText(final Activity activity, final String text) throws Exception {
        TestServer.waitFor(() -> find(activity.getWindow().getDecorView(), text) != null);
    }

    /** The shown view whose text contains this text, or null. */
    public static TextView find(View view, String text) {
        return com.tordezo.tool.OneToOneSupport.find(view, text);
    }

    /** Taps the row that shows this text, once the list (laid out) shows it (10 s at most). */
    public static View clickRow(final AdapterView<?> list, final String text) throws Exception {
        View row = com.tordezo.tool.OneToOneSupport.rowShowing(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return row;
    }

    /** The R id of the payment sheet's Alipay row. */
    public static final int ALIPAY = R.id.linear_pay_alipay;
}
