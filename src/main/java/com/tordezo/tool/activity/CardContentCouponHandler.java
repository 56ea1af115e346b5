/*
 * Supplies a stateless ItemBinder that fills a coupon row through the static
 * bindCouponPlaceholder, so it captures neither an activity nor a date format.
 */
package com.tordezo.tool.activity;

import com.tordezo.http.entity.GetCpnsCanUseEntity;

final class CardContentCouponHandler implements CardContentListActivity.ItemBinder<Object> {
    
    /**
     * With no state to hold, every create call returns this same shared instance.
     */
    private static final CardContentCouponHandler INSTANCE = new CardContentCouponHandler();
    
    private CardContentCouponHandler() {
    }
    
    public static CardContentListActivity.ItemBinder<Object> create() {
        return INSTANCE;
    }

    @Override
    public void bind(CardContentListActivity.CardItemAdapter.ViewHolder viewHolder, Object obj) {
        CardContentListActivity.bindCouponPlaceholder(viewHolder, (GetCpnsCanUseEntity.coupon)obj);
    }
}
