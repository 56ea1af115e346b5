/*
 * Lets the user pick coupons from the server's list of usable coupons, applying or removing each
 * on the server before the choice is recorded locally. onCreate seeds the selected ids from the
 * "couponIds" extra, wires the back and save buttons, and calls loadCoupons. loadCoupons' handler
 * rebuilds the list with one CouponItemView per coupon. Tapping a row calls selectCoupon or
 * deselectCoupon, depending on the row's selected state. Each of those makes its own request and,
 * on success, updates the row, selectedCouponIds and selectedTotalAmount together. Whenever the
 * activity is destroyed, it posts a Segment event on the default EventBus.
 */
package com.tordezo.tool.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.BaseActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.GetCpnsCanUseEntity;
import com.tordezo.model.Segment;
import com.tordezo.tool.R;
import com.tordezo.tool.widgets.CouponItemView;
import com.tordezo.util.DialogUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CouponActivity extends BaseActivity {

    private LinearLayout couponListLayout;
    /**
     * Replaced in onCreate by the list from the "couponIds" extra when that extra is present and
     * non-null; otherwise it starts empty.
     */
    private ArrayList<String> selectedCouponIds = new ArrayList<>();
    /**
     * Running sum of the amounts of coupons selected on this screen. It starts at zero and changes
     * only in the success handlers of selectCoupon and deselectCoupon, so ids handed in through
     * the intent add nothing to it.
     */
    private int                selectedTotalAmount;
    private int                initialAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        Intent intent = getIntent();
        if (intent.hasExtra("couponIds")) {
            ArrayList<String> sourceData = intent.getStringArrayListExtra("couponIds");
            if (sourceData != null) {
                selectedCouponIds = sourceData;
            }
        }
        ((LinearLayout)findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        couponListLayout = (LinearLayout) findViewById(R.id.activity_coupon_ll_items);

        ((TextView) findViewById(R.id.activity_coupon_tv_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save needs at least one selected id, counting ids that came in through the
                // intent; with none it shows a toast and the screen stays open.
                if (selectedCouponIds.size() == 0) {
                    Toast.makeText(CouponActivity.this, "请选择优惠券", Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
            }
        });

        loadCoupons();
    }


    private void loadCoupons() {
        // The dialog stays up until the handler reaches showCoupons or onFailed, and both of those
        // dismiss it.
        final Dialog dialog = DialogUtil.showLoadingDialog(CouponActivity.this);

        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity response) {

                showCoupons((GetCpnsCanUseEntity)response);

            }

            public void showCoupons(GetCpnsCanUseEntity response) {
                dialog.dismiss();
                // Clearing first makes a reload replace the rows rather than append to them; a
                // null or empty data list leaves the layout empty.
                couponListLayout.removeAllViews();
                if(response.data!=null && response.data.size()>0) {
                    for (GetCpnsCanUseEntity.coupon coupon : response.data) {
                        CouponItemView couponItemView = new CouponItemView(getApplicationContext());
                        // Integer.decode parses the amount string, so a leading 0x or # is read as
                        // hexadecimal and a leading 0 as octal; a non-numeric value throws
                        // NumberFormatException.
                        couponItemView.setAmout(Integer.decode(coupon.amount));
                        couponItemView.setCouponId(coupon.id);

                        // Rows whose id is already in the selected list start with the indicator
                        // shown, so reopening with the same extra shows the earlier choice.
                        if (selectedCouponIds.contains(coupon.id)) {
                            couponItemView.setIndicatorShown(true);
                        }

                        SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd");

                        // The deadline is taken as seconds and multiplied by 1000 to get the
                        // milliseconds SimpleDateFormat expects, so 90 becomes 90000. Long.decode
                        // follows the same prefix rules as Integer.decode, and the date is
                        // formatted in the device's default time zone.
                        long mSec = Long.decode(coupon.deadline) * 1000;
                        couponItemView.setTime(formatterDate.format(mSec));
                        couponItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The id is read from the tapped view rather than from the loop
                                // variable, so each row acts on its own coupon.
                                final CouponItemView couponItem = (CouponItemView) view;
                                // The id list, total and the row's indicator change only when
                                // the matching request succeeds.
                                if (couponItem.isSelected()) {
                                    deselectCoupon(couponItem.getCouponId(), couponItem);
                                } else {
                                    selectCoupon(couponItem.getCouponId(), couponItem);
                                }

                            }
                        });
                        couponListLayout.addView(couponItemView);
                    }
                }
            }

            @Override
            public void onFailed(BaseEntity response) {
                dialog.dismiss();
                super.onFailed(response);
            }
        };
        ApiClient.getInstance().loadUsableCoupons(this, handler);
    }

    /**
     * Shows its own loading dialog and sets the row's indicator once useCoupon
     * succeeds. On failure the indicator keeps its state.
     */
    private void selectCoupon(String couponId, final CouponItemView itemView) {
        final Dialog dialog = DialogUtil.showLoadingDialog(CouponActivity.this);
        dialog.show();

        ApiClient.getInstance().useCoupon(this, couponId, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity response) {
                dialog.cancel();
                itemView.setIndicatorShown(true);
                // The contains check keeps a repeated success for the same id from being counted
                // twice. With coupons of 5 and 10 selected the total is 15, and selecting the 5
                // coupon again leaves it at 15.
                if (!selectedCouponIds.contains(itemView.getCouponId())) {
                    selectedTotalAmount = selectedTotalAmount + itemView.getAmount();
                    selectedCouponIds.add(itemView.getCouponId());
                }
            }

            @Override
            public void onFailed(BaseEntity entity) {
                super.onFailed(entity);
                dialog.cancel();
            }
        });
    }

    /**
     * Works like selectCoupon but goes through removeCoupon, and clears the indicator before
     * closing the dialog.
     */
    private void deselectCoupon(String couponId, final CouponItemView itemView) {
        final Dialog dialog = DialogUtil.showLoadingDialog(CouponActivity.this);
        dialog.show();

        ApiClient.getInstance().removeCoupon(this, couponId, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity response) {
                itemView.setIndicatorShown(false);
                // List.remove returns true only when the id was present, so the amount is
                // subtracted once. A total of 15 from coupons of 5 and 10 drops to 5 when the 10
                // coupon is removed, and stays at 5 if a second removal also succeeds.
                if (selectedCouponIds.remove(itemView.getCouponId())) {
                    selectedTotalAmount = selectedTotalAmount - itemView.getAmount();
                }
                dialog.cancel();
            }

            @Override
            public void onFailed(BaseEntity entity) {
                super.onFailed(entity);
                dialog.cancel();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Posted on every destroy, whether reached through back, save or the system, so
        // subscribers hear about it however the screen closes.
        EventBus.getDefault().post(new Segment());
        super.onDestroy();
    }
}
