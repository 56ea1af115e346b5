/*
 * Opens the Europe package screen for catalog 1, type 1, waits for the ¥600 price and records the
 * start date it shows, then buys. Once an activity start is queued, the test checks that the
 * payment screen was started. It also checks that the server's cart holds combo 51 with the same
 * start date the screen showed.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.shop.ShopSupport;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A package's options come from the server with the first of each chosen; buying puts that
 * package into the server's cart with the start date and opens the payment screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseBuyEuropePackageActivityTest {

    @Test
    public void buyingPutsTheChosenPackageIntoTheCart() throws Exception {
        TestServer.logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseBuyEuropePackageActivity.class);
        intent.putExtra("catalog", "1");
        intent.putExtra("type", "1");
        ChooseBuyEuropePackageActivity screen = Robolectric.buildActivity(ChooseBuyEuropePackageActivity.class, intent).setup().get();
        ShopSupport.waitForText(screen, "¥600");
        // The date is read off the screen before buying, so the check compares the cart with
        // whatever default the screen chose rather than a fixed day.
        String date = ((TextView) screen.findViewById(R.id.tv_choose_start_date)).getText().toString();
        ShopSupport.clearStarted();

        screen.findViewById(R.id.tv_to_buy).performClick();
        // peekNextStartedActivity looks without taking the intent, leaving it for nextStarted to
        // consume.
        TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        ShopSupport.nextStarted(PayActivity.class);
        JsonObject cart = ShopSupport.shop().getAsJsonObject("cart");
        assertEquals("51", cart.get("combo_id").getAsString());
        assertEquals(date, cart.get("begin_date").getAsString());
    }
}
