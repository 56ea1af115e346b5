/*
 * Opens CardContentListActivity with a card type in EXTRA_CARD_TYPE for a student with no cards of
 * that type, and waits for the no-data container to become visible. For type 2 it also selects
 * menu item 1, which must show the card-request toast without calling V1/Cards/cardActive and
 * without closing the screen.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.tordezo.TestServer;
import com.tordezo.tool.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A student with no discount or make-up card sees the empty state, and "use" with no card
 * chosen is refused on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CardContentListActivityTest {

    @Before
    public void logIn() throws Exception {
        TestServer.logIn();
    }

    /**
     * Builds the activity through create, start and resume with the card type in the intent;
     * callers pass 2 for discount cards and 3 for make-up cards, as their test names show.
     */
    private static CardContentListActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardContentListActivity.class);
        intent.putExtra(CardContentListActivity.EXTRA_CARD_TYPE, type);
        return Robolectric.buildActivity(CardContentListActivity.class, intent).setup().get();
    }

    @Test
    public void noDiscountCardShowsEmptyAndUseAsksForOne() throws Exception {
        CardContentListActivity cards = open(2);
        View empty = cards.findViewById(R.id.container_no_data);
        TestServer.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        int uses = TestServer.get().hits("V1/Cards/cardActive");

        shadowOf(cards).clickMenuItem(1);

        assertEquals("请选择打折卡", ShadowToast.getTextOfLatestToast());
        assertEquals(uses, TestServer.get().hits("V1/Cards/cardActive"));
        assertFalse(cards.isFinishing());
    }

    @Test
    public void noMakeupCardShowsEmpty() throws Exception {
        CardContentListActivity cards = open(3);
        View empty = cards.findViewById(R.id.container_no_data);

        TestServer.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // The empty state must come with an adapter holding no rows, not just a container made
        // visible.
        assertEquals(0, ((android.widget.ListView) cards.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
