/*
 * Adapts the activity's bindCoupon method to the ItemBinder interface, so the card list adapter
 * can fill a row from a coupon with the date format chosen when the binder is created.
 */
package com.tordezo.tool.activity;

import com.tordezo.http.entity.GetCpnsCanUseEntity;

import java.text.SimpleDateFormat;

final class CardContentCouponBinder implements CardContentListActivity.ItemBinder<Object> {
    private final CardContentListActivity activity;
    private final SimpleDateFormat format;
    
    private CardContentCouponBinder(CardContentListActivity activity, SimpleDateFormat format) {
        this.activity = activity;
        this.format = format;
    }
    
    public static CardContentListActivity.ItemBinder<Object> create(CardContentListActivity activity, SimpleDateFormat format) {
        return new CardContentCouponBinder(activity,format);
    }

    @Override
    public void bind(CardContentListActivity.CardItemAdapter.ViewHolder viewHolder, Object obj) {
        // The cast expects only GetCpnsCanUseEntity.coupon items here. Any other non-null type
        // throws ClassCastException before the activity is reached.
        activity.bindCoupon(format, viewHolder, (GetCpnsCanUseEntity.coupon)obj);
    }
}
