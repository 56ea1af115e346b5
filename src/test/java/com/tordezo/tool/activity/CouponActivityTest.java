/*
 * Empties the cart through ApiClient and waits on a TestServer.Result until that call completes.
 * It then opens the coupon picker and waits for its single coupon, worth 50. Clicking the coupon
 * must bring the server's refusal as a toast, leave it unselected and leave the shop with no cart.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;

import com.tordezo.MyApplication;
import com.tordezo.TestServer;
import com.tordezo.http.ApiClient;
import com.tordezo.shop.ShopSupport;
import com.tordezo.tool.R;
import com.tordezo.tool.widgets.CouponItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The older coupon picker lists the coupons; with an empty cart the server refuses a coupon,
 * the refusal shows and the coupon stays unmarked.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {

    @Test
    public void aCouponForAnEmptyCartIsRefused() throws Exception {
        TestServer.logIn();
        // Result is the callback for clearCart. Waiting on done keeps the picker from opening
        // before the cart is empty.
        TestServer.Result cleared = new TestServer.Result();
        ApiClient.getInstance().clearCart(MyApplication.getInstance(), cleared);
        TestServer.waitFor(cleared::done);
        CouponActivity picker = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ViewGroup items = (ViewGroup) picker.findViewById(R.id.activity_coupon_ll_items);
        // Coupon views are added after loading, so the test waits for exactly one child.
        TestServer.waitFor(() -> items.getChildCount() == 1);
        CouponItemView coupon = (CouponItemView) items.getChildAt(0);
        assertEquals(50, coupon.getAmount());

        coupon.performClick();
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("the cart is empty", ShadowToast.getTextOfLatestToast());
        assertFalse(coupon.isSelected());
        // has("cart") is mapped to 1 or 0, so the check reads as "no cart present".
        assertEquals(0, ShopSupport.shop().has("cart") ? 1 : 0);
    }
}
