/*
 * Buys the business package from its detail screen and follows the order through a cancelled
 * payment. The test notes how many orders exist first, so waitForNewOrder can pick out the one
 * this purchase adds. It then checks that order's title and total. After the payment answer it
 * checks that the account screen opened, that this screen finished and that the same order is
 * still the last one.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.business.activity.PersonalActivity;
import com.tordezo.shop.ShopSupport;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The business package shows its price; buying it asks for a charge of that package from the
 * chosen start date; the payment answers cancelled, the order stays unpaid, the account page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseBuyBusinessDetailActivityTest {

    @Test
    public void buyingLeavesAnUnpaidOrderOfTheBusinessPackage() throws Exception {
        TestServer.logIn();
        ChooseBuyBusinessDetailActivity screen = Robolectric.buildActivity(ChooseBuyBusinessDetailActivity.class).setup().get();
        // ¥1200 showing means the price has loaded. clearStarted drops earlier intents so that
        // nextStarted later sees only this flow's.
        ShopSupport.waitForText(screen, "¥1200");
        ShopSupport.clearStarted();
        int before = ShopSupport.orders().size();

        screen.findViewById(R.id.tv_to_buy).performClick();
        // The click posts to the cart and then shows a channel dialog. The three conditions hold
        // together only once the Alipay choice can be clicked.
        TestServer.waitFor(() -> TestServer.get().hits("V2/Order/acoinCart") > 0
                && org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(ShopSupport.ALIPAY) != null);
        ShopSupport.chooseChannel(ShopSupport.ALIPAY);
        JsonObject order = ShopSupport.waitForNewOrder(before);

        assertEquals("Business English Basics", order.get("title").getAsString());
        assertEquals("1200", order.get("total_money").getAsString());
        ShopSupport.answerPayment(screen);
        ShopSupport.nextStarted(PersonalActivity.class);
        assertTrue(screen.isFinishing());
        // The last order still equals the one captured before the answer, so cancelling left it in
        // place as it was.
        assertEquals(order, ShopSupport.orders().get(ShopSupport.orders().size() - 1));
    }
}
