/*
 * Checks paying for a make-up card. The card is added to the cart through the API client. The card
 * screen shows its title and price, and paying by Alipay creates an order with that title and a
 * total of 50. The payment is answered as cancelled, the store opens, and the order stays as
 * created.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;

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

/**
 * A make-up card in the cart is shown with its price and paid by channel; the payment
 * answers cancelled, the card's order stays unpaid and the store opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PayBusinessCardActivityTest {

    @Test
    public void payingTheCardLeavesAnUnpaidOrder() throws Exception {
        TestServer.logIn();
        TestServer.Result added = new TestServer.Result();
        ApiClient.getInstance().addToCartV2(MyApplication.getInstance(), 81, 1, "2030-01-02", 2, added);
        TestServer.waitFor(added::done);
        PayBusinessCardActivity screen = Robolectric.buildActivity(PayBusinessCardActivity.class).setup().get();
        ShopSupport.waitForText(screen, "Make-up card");
        ShopSupport.waitForText(screen, "¥ 50");
        // Earlier starts are cleared so the check for the store screen below sees only what paying
        // started.
        ShopSupport.clearStarted();
        // The count before paying lets waitForNewOrder wait for exactly the order this click
        // creates.
        int before = ShopSupport.orders().size();

        screen.findViewById(R.id.tv_to_buy).performClick();
        ShopSupport.chooseChannel(ShopSupport.ALIPAY);
        JsonObject order = ShopSupport.waitForNewOrder(before);

        assertEquals("Make-up card", order.get("title").getAsString());
        assertEquals("50", order.get("total_money").getAsString());
        ShopSupport.answerPayment(screen);
        ShopSupport.nextStarted(CourseStoreActivity.class);
        // The newest order still equals the one first created, so the cancelled payment changed
        // nothing in it.
        assertEquals(order, ShopSupport.orders().get(ShopSupport.orders().size() - 1));
    }
}
