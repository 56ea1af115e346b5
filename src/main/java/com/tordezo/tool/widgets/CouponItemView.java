/*
 * A coupon row that inflates item_coupon into itself and exposes setters for the amount, the
 * validity text and the coupon id. setIndicatorShown both toggles the indicator image and records
 * the state that isSelected reports.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.tool.R;

public class CouponItemView extends FrameLayout {
    private ImageView indicatorView;
    private TextView amountView;
    private TextView timeView;
    /**
     * Kept apart from View's own selected flag; the isSelected override returns this field
     * instead.
     */
    private boolean selected;
    private int amount;
    private String couponId;

    public CouponItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_coupon, this, true);

        amountView = (TextView) findViewById(R.id.item_coupon_tv_amount);
        timeView = (TextView) findViewById(R.id.item_coupon_tv_time);
        indicatorView = (ImageView) findViewById(R.id.item_coupon_iv_indicator);
        // INVISIBLE rather than GONE keeps the indicator's space, so the row does not shift when
        // it appears.
        indicatorView.setVisibility(View.INVISIBLE);
    }

    public void setAmout(int amount) {
        this.amount=amount;
        // Prefixing an empty string turns the int into text, so 50 shows as "50"; setText(int)
        // would look up a string resource instead.
        amountView.setText(""+amount);
    }

    public void setTime(String time){
        timeView.setText("有效期:" + time);
    }

    public void setIndicatorShown(boolean shown){
        this.selected = shown;
        if(selected){
            indicatorView.setVisibility(VISIBLE);
        }else{
            indicatorView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public int getAmount(){
        return amount;
    }

    public void setCouponId(String couponId){
        this.couponId=couponId;
    }

    public String getCouponId(){
        return couponId;
    }
}
