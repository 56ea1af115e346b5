package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;
import com.tordezo.MyApplication;
import com.tordezo.TestServer;
import com.tordezo.http.ApiClient;
import com.tordezo.shop.ShopSupport;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Buying the VIP lesson package asks the server for a charge and hands it to the payment
 * SDK, which answers cancelled: an unpaid order stays on the server and nothing opens.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyMokaLessonActivityTest {

    @Test
    public void buyingLeavesAnUnpaidOrderAndUnlocksNothing() throws Exception {
        TestServer.logIn();
        // nothing left in the cart: the buy button pays the VIP package
        TestServer.Result cleared = new TestServer.Result();
        ApiClient.getInstance().clearCart(MyApplication.getInstance(), cleared);
        TestServer.waitFor(cleared::done);
        int before = ShopSupport.orders().size();
        BuyMokaLessonActivity screen = Robolectric.buildActivity(BuyMokaLessonActivity.class).setup().get();

        screen.findViewById(R.id.buy_now).performClick();
        ShopSupport.chooseChannel(ShopSupport.ALIPAY);
        JsonObject order = ShopSupport.waitForNewOrder(before);

        assertEquals("Business English Basics", order.get("title").getAsString());
        assertEquals("1200", order.get("total_money").getAsString());
        // the payment answered cancelled: no unlocked home opens, the order is still unpaid
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(order, ShopSupport.orders().get(ShopSupport.orders().size() - 1));
    }
}
