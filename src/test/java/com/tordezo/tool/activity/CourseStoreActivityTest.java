/*
 * Robolectric tests of the course store screen and its order record, run against the test server.
 * open() builds the store and waits for its package list, filling the store field that orderRow
 * needs, so open must come first. unpaidOrder creates an order through the API before the screen
 * opens. orderRow then switches the pager to the record page and returns the list row that shows
 * that order. The tests click packages, re-pay or long-press that row, and open the purchase
 * instructions.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.tordezo.MyApplication;
import com.tordezo.TestServer;
import com.tordezo.http.ApiClient;
import com.tordezo.shop.ShopSupport;
import com.tordezo.tool.OneToOneSupport;
import com.tordezo.tool.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The course store's packages lead to their purchase screens; the order record re-pays an
 * unpaid order (it stays unpaid: the payment answers cancelled) or deletes it; the purchase
 * instructions.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseStoreActivityTest {
    /**
     * The screen under test, set by open(); orderRow and the tests read it.
     */
    private CourseStoreActivity store;

    @Before
    public void logIn() throws Exception {
        TestServer.logIn();
    }

    private void open() throws Exception {
        store = Robolectric.buildActivity(CourseStoreActivity.class).setup().get();
        ShopSupport.waitForText(store, "General English packages");
    }

    /** An unpaid order of the VIP package, made as its buy screen makes it; its id. */
    private String unpaidOrder() throws Exception {
        // The count taken before paying lets waitForNewOrder tell the new order from older ones.
        int before = ShopSupport.orders().size();
        // Pays the current cart with the "alipay" channel through the same API call the buy screen
        // uses, and ignores the answer. The new order is found on the server instead.
        ApiClient.getInstance().payCart(MyApplication.getInstance(), "alipay", new TestServer.Result());
        return ShopSupport.waitForNewOrder(before).get("order_id").getAsString();
    }

    /** The order record page's row that shows this order number. */
    private View orderRow(String orderId) throws Exception {
        ((ViewPager) store.findViewById(R.id.acoin_viewpager)).setCurrentItem(1);
        // A ListView creates row views only when it is laid out, so each poll forces a layout
        // before searching for the order id.
        final ListView orders = (ListView) store.findViewById(R.id.list_cart);
        TestServer.waitFor(() -> {
            OneToOneSupport.layout(orders);
            return ShopSupport.find(orders, orderId) != null;
        });
        // find may match a view nested inside a row, so each direct child is searched to return
        // the whole row.
        for (int i = 0; i < orders.getChildCount(); i++) {
            if (ShopSupport.find(orders.getChildAt(i), orderId) != null) {
                return orders.getChildAt(i);
            }
        }
        // Reached when no direct child of the list holds the order id.
        throw new AssertionError("no row of order " + orderId);
    }

    @Test
    public void packagesOpenTheirPurchaseScreens() throws Exception {
        open();
        ListView packages = (ListView) store.findViewById(R.id.lv_buy_acoin);
        // Drops intents started earlier, so nextStarted sees only those from the clicks below.
        ShopSupport.clearStarted();

        ShopSupport.clickRow(packages, "General English packages");
        // The General English row passes catalog "1" to its purchase screen. The Business English
        // row only has to start its own screen.
        assertEquals("1", ShopSupport.nextStarted(ChooseBuyEuropePackageActivity.class).getStringExtra("catalog"));
        ShopSupport.clickRow(packages, "Business English");
        ShopSupport.nextStarted(ChooseBuyBusinessDetailActivity.class);
    }

    @Test
    public void anUnpaidOrderCanBePaidAgainAndStaysUnpaid() throws Exception {
        String orderId = unpaidOrder();
        open();
        View row = orderRow(orderId);
        View pay = row.findViewById(R.id.item_cart_btn_pay);
        // The payNow hit count taken before the click is the baseline for waiting on the re-pay
        // request.
        int repays = TestServer.get().hits("V1/Order/payNow");

        pay.performClick();
        ShopSupport.chooseChannel(ShopSupport.ALIPAY);
        TestServer.waitFor(() -> TestServer.get().hits("V1/Order/payNow") > repays);
        ShopSupport.idle();

        // The payment is answered as cancelled. The returned intent, sent to the payment activity,
        // must still carry a charge.
        android.content.Intent payment = ShopSupport.answerPayment(store);
        assertNotNull(payment.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
        JsonObject order = com.tordezo.stubserver.Store.find(ShopSupport.orders(), "order_id", orderId);
        // The pay button keeps its unpaid label after the cancelled payment, and the server still
        // holds the order.
        assertEquals("the order must stay unpaid", "立即支付", ((android.widget.TextView) pay).getText().toString());
        assertNotNull(order);
    }

    @Test
    public void longPressDeletesAnUnpaidOrder() throws Exception {
        String orderId = unpaidOrder();
        open();
        View row = orderRow(orderId);

        row.performLongClick();
        // The long press shows a confirming AlertDialog, and its positive button sends the delete.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the server no longer lists the order, then waits for the screen to drop it.
        TestServer.waitFor(() -> com.tordezo.stubserver.Store.find(ShopSupport.orders(), "order_id", orderId) == null);

        // the list drops the row once the server's answer has come
        ListView orders = (ListView) store.findViewById(R.id.list_cart);
        TestServer.waitFor(() -> {
            OneToOneSupport.layout(orders);
            return ShopSupport.find(orders, orderId) == null;
        });
    }

    @Test
    public void buyIntroShowsTheNumberedInstructions() throws Exception {
        open();
        ShopSupport.clearStarted();
        store.findViewById(R.id.buy_intro).performClick();
        // The intent that the buy_intro click queued is used to build the instructions screen, as
        // the system would.
        PurchaseInstructionsActivity intro = Robolectric.buildActivity(PurchaseInstructionsActivity.class,
                ShopSupport.nextStarted(PurchaseInstructionsActivity.class)).setup().get();

        ShopSupport.waitForText(intro, "1、1 A-coin is 1 yuan.");
        // The second instruction is a list row, which exists only after layout.
        OneToOneSupport.layout(intro.findViewById(R.id.lv_instructions));
        assertNotNull(ShopSupport.find(intro.findViewById(R.id.lv_instructions), "2、A package starts on the date you choose."));
        // The latest dialog must exist and no longer be showing once the instructions have loaded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
