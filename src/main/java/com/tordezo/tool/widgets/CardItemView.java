/*
 * List item view that inflates the card layout into itself and shows a card's amount, validity
 * time, usage label and a selection indicator. It also holds the card id, status, and begin and
 * end times for callers to read back.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.tool.R;

public class CardItemView extends FrameLayout {
    private TextView amountView, timeView, usedView;
    private ImageView indicatorView;
    private float amount;
    private boolean selected;
    private String cardId, beginTime, endTime;
    private String status;//卡使用状态：是否是未激活状态
    public CardItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_card, this, true);
        amountView = (TextView) findViewById(R.id.item_card_tv_amount);
        timeView = (TextView) findViewById(R.id.item_card_tv_time);
        usedView = (TextView)findViewById(R.id.tvUsed);
        indicatorView = (ImageView) findViewById(R.id.item_card_iv_indicator);
        indicatorView.setVisibility(View.INVISIBLE);
    }

    /**
     * The amount is shown with Float's default formatting, so 50 appears as 50.0.
     */
    public void setAmout(float amount) {
        this.amount = amount;
        amountView.setText("" + amount);
    }

    public void setTime(String time) {
        timeView.setVisibility(View.VISIBLE);
        timeView.setText("有效期: " + time);
    }

    public void setChosen(boolean isChosen) {
        selected = isChosen;
        if (selected) {
            indicatorView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the indicator's space, so the row layout does not
            // shift.
            indicatorView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reports the flag set by setChosen rather than the View's own selected state.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    public float getAmount() {
        return amount;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setStatus(String status){
        this.status = status;
        // status must be non-null. Only the exact not-activated string shows the unused label; any
        // other value shows the used label.
        if(status.equals("未激活")){
            usedView.setText("未使用");
        }else{
            usedView.setText("已使用");
        }
    }

    public String getStatus(){
        return status;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getBeginTime() {
        return beginTime;
    }
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
