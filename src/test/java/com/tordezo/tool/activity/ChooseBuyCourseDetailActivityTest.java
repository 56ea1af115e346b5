/*
 * Tests the package screen opened for catalog 1, type 1. The @Before method logs in, builds the
 * screen, waits for the ¥ 600 price and clears earlier intents, so each test starts on a priced
 * screen. One test buys and expects the payment screen plus a server cart with combo 51. The other
 * leaves no length chosen and expects a toast with no new acoinCart request.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.tordezo.TestServer;
import com.tordezo.shop.ShopSupport;
import com.tordezo.tool.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The package screen prices the chosen classes a day and length, and buys only a full
 * choice.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseBuyCourseDetailActivityTest {
    /**
     * Built afresh by open before each test, so no state carries over between tests.
     */
    private ChooseBuyCourseDetailActivity screen;

    @Before
    public void open() throws Exception {
        TestServer.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseBuyCourseDetailActivity.class);
        intent.putExtra("catalog", "1");
        intent.putExtra("type", "1");
        screen = Robolectric.buildActivity(ChooseBuyCourseDetailActivity.class, intent).setup().get();
        ShopSupport.waitForText(screen, "¥ 600");
        ShopSupport.clearStarted();
    }

    @Test
    public void buyingTheChosenPackageOpensPayment() throws Exception {
        screen.findViewById(R.id.tv_to_buy).performClick();
        TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        ShopSupport.nextStarted(PayActivity.class);
        assertEquals("51", ShopSupport.shop().getAsJsonObject("cart").get("combo_id").getAsString());
    }

    @Test
    public void withoutALengthNothingIsBought() throws Exception {
        // Cart hits are counted before the click; an equal count afterwards means no cart request
        // was sent.
        int carts = TestServer.get().hits("V1/Order/acoinCart");
        ((ViewGroup) screen.findViewById(R.id.fl_time_length)).getChildAt(0).performClick();

        // With no length chosen, the buy click must stop at the toast checked below.
        screen.findViewById(R.id.tv_to_buy).performClick();
        // The screen is idled so any work the click queued has run before the count is compared.
        ShopSupport.idle();

        assertEquals(screen.getString(R.string.please_choose_buy_time_length), ShadowToast.getTextOfLatestToast());
        assertEquals(carts, TestServer.get().hits("V1/Order/acoinCart"));
    }
}
