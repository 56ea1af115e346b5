/*
 * Logs in with a second account whose wallet holds one card of each of three kinds and checks that
 * every kind row shows a count of 1. It then opens the cash-coupon kind and checks that its single
 * coupon shows the amount 50 and the not-used label.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;
import android.widget.TextView;

import com.tordezo.TestServer;
import com.tordezo.shop.ShopSupport;
import com.tordezo.tool.OneToOneSupport;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The card wallet lists the kinds with their counts (Max: a coupon, a discount card, a
 * make-up card); a kind opens its cards.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTypeListActivityTest {

    @Test
    public void cashCouponsOpenWithTheStudentsCoupon() throws Exception {
        TestServer.logIn("13800000003", "max456");
        CardTypeListActivity wallet = Robolectric.buildActivity(CardTypeListActivity.class).setup().get();
        ListView kinds = (ListView) wallet.findViewById(R.id.listView);
        // Waits for three kinds before laying the list out, since getChildAt returns rows only
        // after layout has created them.
        TestServer.waitFor(() -> kinds.getAdapter().getCount() == 3);
        OneToOneSupport.layout(kinds);
        for (int i = 0; i < 3; i++) {
            assertEquals("1", ((TextView) kinds.getChildAt(i).findViewById(R.id.tv_card_count)).getText().toString());
        }
        // Clearing earlier started intents means nextStarted below returns the one started by this
        // row click.
        ShopSupport.clearStarted();

        ShopSupport.clickRow(kinds, wallet.getString(R.string.card_type_coupon_cash));
        CardContentListActivity cards = Robolectric.buildActivity(CardContentListActivity.class,
                ShopSupport.nextStarted(CardContentListActivity.class)).setup().get();
        ListView list = (ListView) cards.findViewById(R.id.listView);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        OneToOneSupport.layout(list);

        assertNotNull(ShopSupport.find(list, "50"));
        assertNotNull(ShopSupport.find(list, cards.getString(R.string.not_used)));
    }
}
