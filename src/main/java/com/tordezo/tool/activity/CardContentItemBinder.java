/*
 * Adapts the activity's bindDiscountCard method to the ItemBinder interface, so the card list
 * adapter can fill a row from a CardEntity.CardItem with the date format captured at creation.
 */
package com.tordezo.tool.activity;

import com.tordezo.http.entity.CardEntity;

import java.text.SimpleDateFormat;

final class CardContentItemBinder implements CardContentListActivity.ItemBinder<Object> {
    private final CardContentListActivity activity;
    private final SimpleDateFormat format;
    
    private CardContentItemBinder(CardContentListActivity activity, SimpleDateFormat format) {
        this.activity = activity;
        this.format = format;
    }
    
    public static CardContentListActivity.ItemBinder<Object> create(CardContentListActivity activity, SimpleDateFormat format) {
        return new CardContentItemBinder(activity,format);
    }

    @Override
    public void bind(CardContentListActivity.CardItemAdapter.ViewHolder viewHolder, Object obj) {
        // The cast expects CardEntity.CardItem items. Any other non-null type throws
        // ClassCastException, and the activity's bindDiscountCard method does the row filling
        // itself.
        activity.bindDiscountCard(format, viewHolder, (CardEntity.CardItem)obj);
    }
}
