/*
 * Adapts the activity's bindMarkupCard method to the ItemBinder interface, so a card row is filled
 * by the markup variant of the card binding rather than the discount one.
 */
package com.tordezo.tool.activity;

import com.tordezo.http.entity.CardEntity;

import java.text.SimpleDateFormat;

final class CardContentItemSelectBinder implements CardContentListActivity.ItemBinder<Object> {
    private final CardContentListActivity activity;
    private final SimpleDateFormat format;
    
    private CardContentItemSelectBinder(CardContentListActivity activity, SimpleDateFormat format) {
        this.activity = activity;
        this.format = format;
    }
    
    public static CardContentListActivity.ItemBinder<Object> create(CardContentListActivity activity, SimpleDateFormat format) {
        return new CardContentItemSelectBinder(activity,format);
    }

    @Override
    public void bind(CardContentListActivity.CardItemAdapter.ViewHolder viewHolder, Object obj) {
        // The same CardEntity.CardItem cast as the discount binder applies, but the activity's
        // bindMarkupCard method fills the row, with the format captured at creation.
        activity.bindMarkupCard(format, viewHolder, (CardEntity.CardItem)obj);
    }
}
