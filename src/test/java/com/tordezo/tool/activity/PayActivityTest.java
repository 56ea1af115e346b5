/*
 * Checks the cart payment screen. Before each test, the cart is emptied and package "51" is added
 * through the API client, then the payment screen is opened. The test picks the 50 coupon on the
 * coupon list and waits for the server cart to hold it. It then sees the total drop and pays by
 * Alipay. A new order with the lowered total appears. The payment is answered as cancelled, after
 * which the store opens and the order is left as it was.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tordezo.MyApplication;
import com.tordezo.TestServer;
import com.tordezo.http.ApiClient;
import com.tordezo.shop.ShopSupport;
import com.tordezo.tool.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The cart's payment screen shows the package, takes a coupon chosen on the coupon list,
 * and pays: the payment answers cancelled, the order stays unpaid and the store opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    /**
     * Built anew in the setup method for each test, after the cart holds only the one package.
     */
    private PayActivity pay;

    @Before
    public void fillTheCart() throws Exception {
        TestServer.logIn();
        // The cart is cleared and the clear waited for before adding, so the cart holds only
        // package "51" whatever earlier tests left there.
        TestServer.Result cleared = new TestServer.Result();
        ApiClient.getInstance().clearCart(MyApplication.getInstance(), cleared);
        TestServer.waitFor(cleared::done);
        TestServer.Result added = new TestServer.Result();
        ApiClient.getInstance().addToCart(MyApplication.getInstance(), "51", 1, "2030-01-02", added);
        TestServer.waitFor(added::done);
        pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        ShopSupport.waitForText(pay, "General English, 1 class a day");
        // Starts from opening the screen are cleared so nextStarted sees only the screens the test
        // opens.
        ShopSupport.clearStarted();
    }

    @Test
    public void aChosenCouponLowersThePriceAndPayingLeavesItUnpaid() throws Exception {
        // Without a coupon the total is the package price, ¥600.0.
        assertEquals("¥600.0", ((TextView) pay.findViewById(R.id.tv_total_money)).getText().toString());

        pay.findViewById(R.id.pay_ll_coupon).performClick();
        ActivityController<CardContentListActivity> coupons = Robolectric.buildActivity(CardContentListActivity.class,
                ShopSupport.nextStarted(CardContentListActivity.class)).setup();
        ListView list = (ListView) coupons.get().findViewById(R.id.listView);
        TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
        ShopSupport.clickRow(list, "50");
        // Choosing the row is confirmed on the server: the cart's coupon list must hold exactly
        // one coupon before going on.
        TestServer.waitFor(() -> ShopSupport.shop().getAsJsonObject("cart").getAsJsonArray("coupons").size() == 1);
        ShopSupport.idle();
        // The coupon screen is taken through pause, stop and destroy to leave it, so the payment
        // screen can show the new total: ¥600.0 minus the 50 coupon gives ¥550.0, while the
        // original total stays ¥600.0.
        coupons.pause().stop().destroy();
        ShopSupport.waitForText(pay, "¥550.0");
        assertEquals("¥600.0", ((TextView) pay.findViewById(R.id.tv_origin_total_money)).getText().toString());

        // The order count before paying lets waitForNewOrder wait for the list to grow past it.
        int before = ShopSupport.orders().size();
        pay.findViewById(R.id.tv_to_buy).performClick();
        ShopSupport.chooseChannel(ShopSupport.ALIPAY);
        JsonObject order = ShopSupport.waitForNewOrder(before);
        assertEquals("550", order.get("total_money").getAsString());

        ShopSupport.answerPayment(pay);
        ShopSupport.nextStarted(CourseStoreActivity.class);
        assertTrue(pay.isFinishing());
        // The last order still equals the order first created, so the cancelled payment left it
        // unpaid and unchanged.
        assertEquals(order, ShopSupport.orders().get(ShopSupport.orders().size() - 1));
    }
}
