/*
 * Opens the older card picker for the logged-in student and waits for its V1/Cards request. It
 * then checks that the list is empty and that tapping save only shows the card-request toast: the
 * cardActive hit count stays the same and the screen stays open.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;

import com.tordezo.TestServer;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The older discount-card picker, for a student with no card: nothing listed, and confirming
 * asks for a card instead of activating one.
 */
@RunWith(RobolectricTestRunner.class)
public class CardActivityTest {

    @Test
    public void confirmingWithNoCardAsksForOne() throws Exception {
        TestServer.logIn();
        int loads = TestServer.get().hits("V1/Cards");
        CardActivity picker = Robolectric.buildActivity(CardActivity.class).setup().get();
        // Hit counts taken beforehand make each wait depend on this test's own request;
        // ShopSupport.idle() then lets the response apply before the rows are counted.
        TestServer.waitFor(() -> TestServer.get().hits("V1/Cards") > loads);
        com.tordezo.shop.ShopSupport.idle();
        assertEquals(0, ((ViewGroup) picker.findViewById(R.id.activity_card_ll_items)).getChildCount());
        int uses = TestServer.get().hits("V1/Cards/cardActive");

        picker.findViewById(R.id.activity_coupon_tv_save).performClick();

        assertEquals("请选择打折卡", ShadowToast.getTextOfLatestToast());
        assertEquals(uses, TestServer.get().hits("V1/Cards/cardActive"));
        assertFalse(picker.isFinishing());
    }
}
