/*
 * Shows the order page for the current cart and starts payment for it. loadCartInfo fetches the
 * cart and fills in the lesson counts, months, coins, validity, prices, discount card and coupons;
 * it also sets cartId and possibly beginDate. The begin-date picker, the coupon and card pickers,
 * and the buy button change or use that state. payWithChannel sends cartId, beginDate and the
 * channel to the server, cuts the charge object out of the raw reply and starts a payment
 * activity. onActivityResult handles the reply and then leaves for CourseStoreActivity. Any
 * Segment event on the default EventBus reloads the cart, and onDestroy asks the server to clear
 * it.
 */
package com.tordezo.tool.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.PaymentDetailsEntity;
import com.tordezo.http.entity.PaymentDetailsEntity.CouponData;
import com.tordezo.http.entity.PaymentDetailsEntity.DiscountCartData;
import com.tordezo.http.entity.PaymentDetailsEntity.PaymentDetailsData;
import com.tordezo.http.entity.PaymentDetailsEntity.ShoppingCartData;
import com.tordezo.model.Segment;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.UserAcoinManager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

import de.greenrobot.event.EventBus;

/**
 * 类介绍:支付界面
 */
public class PayActivity extends BaseToolBarActivity {
    /**
     * Channel names sent to the server in payCombo; the shown handlers only ever pass CHANNEL_WX
     * and CHANNEL_ALIPAY.
     */
    public static final String CHANNEL_UPMP = "upmp";
    public static final String CHANNEL_WX = "wx";
    public static final String CHANNEL_WX_PUB = "wx_pub";
    public static final String CHANNEL_ALIPAY = "alipay";
    public static final String CHANNEL_ALIPAY_WAP = "alipay_wap";
    /**
     * Boolean extra; when true, onCreate hides the discount-card row and its divider.
     */
    public static final String EXTRA_IS_FROM_BUSINESS = "is_from_business";

    private static final String TAG = PayActivity.class.getName();

    /**
     * Set from carts.id on each cart load when it is non-empty, and sent by payWithChannel. It
     * stays null if no load has supplied one.
     */
    String cartId;

    /**
     * Sent as the begin date in payCombo. It is null until the cart supplies begin_date or the
     * user picks a date, both in yyyy-MM-dd form.
     */
    String beginDate;
    float amount;
    LinearLayout couponLayout;
    LinearLayout cardLayout;
    String cardId;
    View numberPerDayLayout;
    View monthLayout;
    View buyButton;

    TextView numberPerDayView;
    TextView courseNumberView;
    TextView acoinView;
    TextView validityView;
    TextView totalMoneyView;
    TextView originTotalMoneyView;
    TextView monthView;
    TextView beginDayView;
    TextView couponView;
    TextView cardView;
    TextView courseTypeView;
    private com.f.a.a.a payBottomDialog;

    LinearLayout beginDayLayout;

    View.OnClickListener alipayClickListener;

    /**
     * Request code for the payment activity; onActivityResult reacts only to this code.
     */
    static final int REQUEST_CODE_PAY = 1401;
    static final int REQUEST_CODE_SECOND = 1402;
    static final int REQUEST_CODE_THIRD = 1403;

    UserProfileManger userProfile;


    /**
     * Ids of the coupons applied to the cart, rebuilt on each load that has coupons and emptied
     * when a later load has none. It is handed to the coupon picker and may still be null if no
     * load has returned coupons.
     */
    private ArrayList<String> couponIds;    // 券包ids

    ArrayList<String> selectedCardIds;

    private float scale = 1f;
    private float baseAmount = 0f;
    boolean fromBusiness = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views are bound, because the hiding of the card row below depends on it.
        fromBusiness = getIntent().getBooleanExtra(EXTRA_IS_FROM_BUSINESS, false);
        // Paired with the unregister in onDestroy; while registered, each Segment event reloads
        // the cart.
        EventBus.getDefault().register(this);
        beginDate = null;
        userProfile = UserProfileManger.getInstance(getApplicationContext());

        courseTypeView = (TextView) findViewById(R.id.tv_course_type);
        numberPerDayLayout = findViewById(R.id.ll_number_per_day);
        monthLayout = findViewById(R.id.ll_month);
        numberPerDayView = (TextView) findViewById(R.id.tv_number_per_day);
        courseNumberView = (TextView) findViewById(R.id.tv_course_number);
        monthView = (TextView) findViewById(R.id.pay_tv_month);
        acoinView = (TextView) findViewById(R.id.tv_a_coin_number);
        validityView = (TextView) findViewById(R.id.tv_validity_period);
        beginDayView = (TextView) findViewById(R.id.pay_tv_begin_day);
        couponLayout = (LinearLayout) findViewById(R.id.pay_ll_coupon);
        cardLayout = (LinearLayout) findViewById(R.id.pay_ll_card);
        couponView = (TextView) findViewById(R.id.pay_tv_coupon);
        cardView = (TextView) findViewById(R.id.pay_tv_card);
        totalMoneyView = (TextView) findViewById(R.id.tv_total_money);
        buyButton = findViewById(R.id.tv_to_buy);
        originTotalMoneyView = (TextView) findViewById(R.id.tv_origin_total_money);
        beginDayLayout = (LinearLayout) findViewById(R.id.pay_ll_begin_day);

        // Business orders skip the discount-card row entirely, so cardLayout's listener can never
        // be tapped in that mode.
        if (fromBusiness) {
            // 从商务那儿过来不显示折扣卡
            findViewById(R.id.pay_divider).setVisibility(View.GONE);
            cardLayout.setVisibility(View.GONE);
        }


        beginDayLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                // 展示日期选择盘
                DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePickerDialog view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so it is raised by one and zero-padded, as is
                        // the day: month index 2 and day 5 yield "-03-05" after the year.
                        String time = year + "-"
                                + (monthOfYear + 1 > 9 ? "" : "0")
                                + (monthOfYear + 1) + "-"
                                + (dayOfMonth > 9 ? "" : "0") + dayOfMonth;
                        beginDate = time;
                        beginDayView.setText(time);
                    }
                },
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                // The minimum date is the current moment, so days before today cannot be picked.
                dpd.setMinDate(calendar);

                dpd.show(getFragmentManager(), "DatePickerDialog");
            }
        });

        alipayClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                v.getId();
                payWithChannel(CHANNEL_ALIPAY);
            }
        };

        couponLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the coupon picker with the ids currently applied to the cart, or null if
                // none have been loaded.
                CardContentListActivity.startCouponSelect(v.getContext(), couponIds);
            }

        });

        cardLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the discount-card picker; no card ids are passed.
                CardContentListActivity.startDiscountSelect(v.getContext());
            }
        });

        buyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //判断开课时间是否显示
                if (beginDayLayout.isShown()) {
                    // When the begin-day row is visible and still shows the "未选择" placeholder,
                    // buying is blocked with a toast and no payment panel opens.
                    if ("未选择".equals(beginDayView.getText().toString())) {
                        Toast.makeText(getApplicationContext(), "开课时间不能为空", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // A new panel is built from R.layout.pay_bottom_view on every tap;
                // onActivityResult later calls c() on the most recent one.
                payBottomDialog = new com.f.a.a.a(PayActivity.this,
                        R.style.BottomViewTheme_Defalut, R.layout.pay_bottom_view);
                payBottomDialog.a(R.style.BottomToTopAnim);
                payBottomDialog.a(true);

                ((LinearLayout) (payBottomDialog.b()
                        .findViewById(R.id.linear_pay_cancel))).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        payBottomDialog.c();
                    }
                });

                ((LinearLayout) payBottomDialog.b()
                        .findViewById(R.id.linear_pay_weixin)).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Both channel rows go through payWithChannel, which uses the cartId and
                        // beginDate current at the time of the tap.
                        payWithChannel(CHANNEL_WX);
                    }
                });

                ((LinearLayout) payBottomDialog.b()
                        .findViewById(R.id.linear_pay_alipay)).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        payWithChannel(CHANNEL_ALIPAY);
                    }
                });
            }
        });

        // The first cart load runs once all listeners are wired, so the page can be operated as
        // soon as data arrives.
        loadCartInfo();
    }

    /**
     * Any Segment posted to the default bus triggers a full reload, rebuilding the card, coupon
     * and price display from the server.
     */
    public void onEvent(Segment s) {
        loadCartInfo();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pay;
    }


    @Override
    protected int getToolbarTitle() {
        return R.string.order;
    }

    private void loadCartInfo() {

        // The third argument is passed as true; the dialog is cancelled in both the success and
        // failure callbacks.
        final Dialog progressDialog = DialogUtil
                .createProgressDialog(this, getString(R.string.wait_teacher_tools), true);
        progressDialog.show();

        ApiClient.getInstance().loadCartInfo(this, new ResponseHandler() {

            @Override
            public void onSuccess(BaseEntity baseEntity) {
                showDetails((PaymentDetailsEntity) baseEntity);
            }

            public void showDetails(PaymentDetailsEntity baseEntity) {
                // The dialog is cancelled before the null check, so an empty reply still clears it
                // and leaves the previous view contents in place.
                progressDialog.cancel();
                if (baseEntity == null || baseEntity.data == null) {
                    return;
                }
                PaymentDetailsData data = baseEntity.data;

                // The course-type label is only replaced when combo_name is present, otherwise the
                // earlier text stays.
                if (data.carts != null && data.carts.combo_name != null) {
                    courseTypeView.setText(data.carts.combo_name);
                }

                ShoppingCartData carts = null;
                if (data.carts != null) {
                    carts = data.carts;
                }
                DiscountCartData cartInfo = null;
                if (data.cart_info != null) {
                    cartInfo = data.cart_info;
                }
                ArrayList<CouponData> cartCoupon = null;
                if (data.cart_coupon != null) {
                    cartCoupon = data.cart_coupon;
                }

                if (carts != null) {
                    if (!TextUtils.isEmpty(carts.id)) {
                        cartId = carts.id;
                    }

                    // Only the number is coloured: the span ends at the length of the number's
                    // string form, so a count of 12 colours the first two characters.
                    setColoredText(
                            carts.lsns_per_day + getString(R.string.section),
                            numberPerDayView, 0,
                            (carts.lsns_per_day + "").length());
                    setColoredText(
                            carts.total_lsns + getString(R.string.section),
                            courseNumberView, 0,
                            (carts.total_lsns + "").length());
                    setColoredText(carts.months + getString(R.string.a_coin_individual)
                                    + getString(R.string.month), monthView, 0,
                            (carts.months + "").length());

                    if (!TextUtils.isEmpty(carts.begin_date)) {
                        beginDate = carts.begin_date;
                        beginDayView.setText(carts.begin_date);
                    }
                }

                if (cartInfo != null) {
                    setColoredText(
                            cartInfo.total_acoin + getString(R.string.a_coin_individual),
                            acoinView, 0,
                            (cartInfo.total_acoin + "").length());
                    // Equal prices hide the original-price view; otherwise it shows the original
                    // amount struck through next to the payable total.
                    if (cartInfo.total_money == cartInfo.origin_total_money) {
                        // 没折扣情况
                        originTotalMoneyView.setVisibility(View.GONE);
                    } else {
                        // 显示带中划线的原价
                        originTotalMoneyView.setVisibility(View.VISIBLE);
                        originTotalMoneyView.setText("¥" + cartInfo.origin_total_money);
                        originTotalMoneyView.getPaint().setFlags(
                                Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    }
                    totalMoneyView.setText("¥" + cartInfo.total_money);
//                    设置购物车中的有效时长 为acoin_expiry
                    setColoredText(cartInfo.acoin_expiry + getString(R.string.day),
                            validityView, 0,
                            (cartInfo.acoin_expiry + "").length());

                    // use_card of 1 shows the applied card and records its id, -1 clears it. Any
                    // other value leaves cardView and cardId as they were.
                    if (cartInfo.use_card == 1) {
                        // 已使用折扣卡
                        cardView.setTextColor(getResources().getColor(R.color.yellow));
                        // card_num is multiplied by 1000 and divided by 100, that is by ten, so a
                        // card_num of 0.8 is shown as 8.0 followed by the discount text.
                        cardView.setText(cartInfo.card_num * 1000f / 100f
                                + getString(R.string.discount));
                        cardId = cartInfo.card_id;
                    } else if (cartInfo.use_card == -1) {
                        cardId = null;
                        cardView.setTextColor(getResources().getColor(R.color.class_three_text_color));
                        cardView.setText(R.string.no_choose);
                    }
                }

                // The coupon ids are collected and their amounts summed, so two coupons of 5 and
                // 10 show as the reduce text, then 15.0, then the yuan text.
                if (cartCoupon != null && cartCoupon.size() > 0) {
                    // 有优惠券信息
                    couponIds = new ArrayList<String>();
                    float amount = 0;
                    for (CouponData couponData : cartCoupon) {
                        couponIds.add(couponData.id);
                        amount += couponData.amount;
                    }
                    couponView.setTextColor(getResources().getColor(R.color.yellow));
                    couponView.setText(getString(R.string.reduce) + amount + getString(R.string.yuan));
                } else {
                    // couponIds is emptied only if an earlier load created it, so the coupon
                    // picker may still receive null.
                    if (couponIds != null) couponIds.clear();
                    couponView.setTextColor(getResources().getColor(R.color.class_three_text_color));
                    couponView.setText(R.string.no_choose);
                }
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed(baseEntity);
                // On failure only the dialog is cancelled, and the fields keep the values from the
                // last successful load.
                progressDialog.cancel();
            }
        });
    }

    /**
     * Asks the server to clear the cart; the success callback is empty, so the reply is ignored.
     */
    private void clearCart() {
        ApiClient.getInstance().clearCart(this, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {

            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Any result for REQUEST_CODE_PAY, including a cancel, ends with the jump to
        // CourseStoreActivity and finish(); other request codes are ignored.
        if (requestCode == REQUEST_CODE_PAY) {
            if (resultCode == RESULT_OK) {
                // With RESULT_OK, pay_result "success" shows a toast and refreshes the coin
                // balance. Other results read error_msg, which is either shown as a toast or
                // logged.
                String result = data.getExtras().getString("pay_result");
                if (result.equals("success")) {
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                    UserAcoinManager.getInstance(this).refreshAcoin();
                } else {
                    String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                    if (errorMsg.equals("wx_app_not_installed")) {
                        Toast.makeText(this, "微信没有安装", Toast.LENGTH_SHORT).show();
                    } else Log.d("error_msg", data.getExtras().toString());
                }
            }
            // The panel from the buy button is closed with c() if one was created, then this
            // screen finishes.
            startActivity(new Intent(getApplicationContext(), CourseStoreActivity.class));
            if (payBottomDialog != null) {
                payBottomDialog.c();
            }
            finish();

        }

    }

    private void payWithChannel(final String paymentChannel) {

        // The progress dialog is dismissed in the failure callback and in the raw-string success
        // callback; the BaseEntity success callback is left empty.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.show();
        ApiClient.getInstance().payCombo(this, cartId, beginDate, paymentChannel, new ResponseHandler() {

            @Override
            public void onSuccess(BaseEntity baseEntity) {
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                pd.dismiss();
                super.onFailed(baseEntity);
            }

            @Override
            public void onSuccess(String respone) {
                LogUtil.info(TAG, "--onSuccess(String respone)");
                // The charge object is cut from just after the first "data": up to the last
                // closing brace, so {"code":0,"data":{X}} yields {X}. A reply without that key
                // launches nothing.
                if (respone.contains("\"data\":")) {
                    respone = respone.substring(respone.indexOf("\"data\":") + ("\"data\":").length(), respone.lastIndexOf("}"));
                    launchPingpp(respone, paymentChannel);
                }
                // Dismissed after the payment activity is started, or right away when the reply
                // has no data block.
                pd.dismiss();
            }
        });
    }

    private void launchPingpp(String respone, String paymentChannel) {
        LogUtil.info(TAG, "paycharge:" + respone);
        Intent intent = new Intent();
        String packageName = getPackageName();
        // The target activity is named by class name inside this app's own package, and the charge
        // JSON travels as a string extra; its result returns to onActivityResult as
        // REQUEST_CODE_PAY.
        intent.setComponent(new ComponentName(packageName, "com.pingplusplus.android.PaymentActivity"));
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", respone);

        startActivityForResult(intent, REQUEST_CODE_PAY);
    }


    private void setColoredText(String text, TextView view, int start, int end) {
        // With a negative bound the view is left untouched; otherwise characters from start up to
        // end get colorPrimary, and end must not exceed the text length.
        if (start >= 0 && end >= 0) {
            SpannableString back = new SpannableString(text);
            back.setSpan(
                    new ForegroundColorSpan(
                            getResources().getColor(R.color.colorPrimary)),
                    start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            view.setText(back);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before clearing the cart on exit. The response is not used.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        clearCart();
    }

}
