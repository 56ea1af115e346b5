/*
 * Shows one purchasable card fetched through ApiClient and lets the user pay for it over one of
 * two channels. onCreate binds the views and requests the card details; a successful reply fills
 * the text views and stores the card id in cardId, which the later charge request sends. Tapping a
 * channel row requests a charge, cuts the charge object out of the raw response text and starts a
 * payment activity for a result. Every result for PAY_REQUEST_CODE opens the course store and
 * finishes this screen, and onDestroy then calls the cart-clearing API.
 */
package com.tordezo.tool.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.PaymentCardDetailsEntity;
import com.tordezo.tool.R;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.UserAcoinManager;

public class PayBusinessCardActivity extends BaseToolBarActivity {
    /**
     * Request code given when the payment activity is launched; onActivityResult acts only on
     * results that carry this code.
     */
    static final int PAY_REQUEST_CODE = 1401;
    static final int WX_REQUEST_CODE = 1402;
    static final int ALIPAY_REQUEST_CODE = 1403;
    /**
     * Channel strings sent along with the charge request; only CHANNEL_WX and CHANNEL_ALIPAY are
     * wired to rows in the pay layout.
     */
    public static final String CHANNEL_UPMP = "upmp";
    public static final String CHANNEL_WX = "wx";
    public static final String CHANNEL_WX_PUB = "wx_pub";
    public static final String CHANNEL_ALIPAY = "alipay";
    public static final String CHANNEL_ALIPAY_WAP = "alipay_wap";

    private TextView cardNameView;
    private TextView cardCountView;
    private TextView validityPeriodView;
    private TextView priceView;
    private TextView buyButton;

    //支付窗口
    private com.f.a.a.a payDialog;
    //商品的id
    private String cardId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

    }

    private void initViews() {
        cardNameView = (TextView) findViewById(R.id.tv_card_name);
        cardCountView = (TextView) findViewById(R.id.tv_card_count);
        validityPeriodView = (TextView) findViewById(R.id.tv_validity_period);
        priceView = (TextView) findViewById(R.id.tv_price);

        buyButton = (TextView) findViewById(R.id.tv_to_buy);
        // A new payDialog is built from pay_bottom_view on every tap, so each tap replaces the
        // field and rebinds the three rows; onActivityResult later works on whichever instance was
        // built last.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payDialog = new com.f.a.a.a(PayBusinessCardActivity.this, R.style.BottomViewTheme_Defalut,
                        R.layout.pay_bottom_view);
                payDialog.a(R.style.BottomToTopAnim);
                payDialog.a(true);
                LinearLayout payCancel = (LinearLayout) payDialog.b().findViewById(R.id.linear_pay_cancel);
                payCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payDialog.c();
                    }
                });
                LinearLayout payWeixin = (LinearLayout) payDialog.b().findViewById(R.id.linear_pay_weixin);
                payWeixin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The charge request starts as soon as a row is tapped; cardId is set only
                        // by a successful details load, so before that it is still null when
                        // passed.
                        payWithChannel(CHANNEL_WX);
                    }
                });
                LinearLayout payAlipay = (LinearLayout) payDialog.b().findViewById(R.id.linear_pay_alipay);
                payAlipay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payWithChannel(CHANNEL_ALIPAY);
                    }
                });
            }
        });

        // Details are requested after the listeners are bound, so the buy button can be tapped
        // before cardId has arrived.
        loadCardDetails();
    }

    //加载支付的信息
    private void loadCardDetails() {
        // The progress dialog is cancelled on both the success path and the failure path.
        final Dialog dialog = DialogUtil.createProgressDialog(this, getString(R
                .string.wait_teacher_tools), true);
        dialog.show();

        ApiClient.getInstance().loadCardCartInfo(this, new AsyncHttpClientUtil.ResponseHandler<PaymentCardDetailsEntity>() {
            @Override
            public void onSuccess(PaymentCardDetailsEntity entity) {
                handleCardDetails(entity);
            }

            public void handleCardDetails(PaymentCardDetailsEntity entity) {
                dialog.cancel();
                // An empty or missing payload leaves the views and cardId unchanged; only the
                // dialog is closed.
                if (entity != null && entity.data != null) {
                    showCardDetails(entity);
                }
            }

            @Override
            public void onFailed(BaseEntity entity) {
                super.onFailed(entity);
                dialog.cancel();
            }
        });

    }

    private void payWithChannel(final String channel) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.show();
        // The typed onSuccess is left empty; this handler acts through the onSuccess(String)
        // overload that receives the result as text.
        ApiClient.getInstance().payMakeupCard(this, cardId,channel,new AsyncHttpClientUtil.ResponseHandler<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity entity) {
            }

            @Override
            public void onFailed(BaseEntity entity) {
                progressDialog.dismiss();
                super.onFailed(entity);
            }

            @Override
            public void onSuccess(String result) {
                // The charge is cut out as text instead of being parsed: for
                // {"code":0,"data":{"id":"ch_1"}} the index lands just after "data": and the
                // substring stops before the last }, giving {"id":"ch_1"}. Without a "data": key
                // nothing is launched and only the progress dialog closes.
                int index = 0;
                if (result.contains("\"data\":")) {
                    index = result.indexOf("\"data\":")+"\"data\":".length();
                    String charge = result.substring(index,result.lastIndexOf("}"));
                    launchPaymentActivity(charge,channel);
                }
                progressDialog.dismiss();
            }
        });
    }


    /**
     * The component is resolved by class name inside this app's own package, so that activity must
     * be declared in this app's manifest; only the charge text goes into the intent, and the
     * channel argument is not put into it.
     */
    private void launchPaymentActivity(String chargeToPing, String channal){
        Intent intent = new Intent();
        String packageName = getPackageName();
        ComponentName componentName = new ComponentName(packageName,
                "com.pingplusplus.android.PaymentActivity");
        intent.setComponent(componentName);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE",chargeToPing);
        startActivityForResult(intent, PAY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String result;
        //支付页面返回处理
        if (requestCode == PAY_REQUEST_CODE) {
            // A result other than RESULT_OK skips every toast but still falls through to opening
            // the course store and finishing.
            if (resultCode == Activity.RESULT_OK) {
                result = data.getExtras().getString("pay_result");
                if (result.equals("success")) {
                    Toast.makeText(this,"支付成功",Toast.LENGTH_SHORT).show();
                    // After a successful payment UserAcoinManager.refreshAcoin is called.
                    UserAcoinManager.getInstance(this).refreshAcoin();
                } else if(data.getExtras().getString("error_msg").equals("wx_app_not_installed")){
                    Toast.makeText(this, "微信没有安装", Toast.LENGTH_SHORT).show();
                }else {
                    String error_msg = data.getExtras().toString();
                    Log.d("error_msg",error_msg);
                }
            }
            // Every PAY_REQUEST_CODE result, paid or not, ends here: the course store opens, the
            // last payDialog built (if any) gets c(), and this screen finishes.
            startActivity(new Intent(getApplicationContext(), CourseStoreActivity.class));
            if (payDialog != null) {
                payDialog.c();
            }
            finish();
        }
    }

    /**
     * Fills the four views and records data.id as the card to pay for; for card_expire 30 and
     * price 99 the views read "30天" and "¥ 99".
     */
    private void showCardDetails(PaymentCardDetailsEntity entity) {
        PaymentCardDetailsEntity.PaymentCardDetailsData data = entity.data;

        cardId = data.id;
        cardNameView.setText(data.card_title);

        cardCountView.setText(data.amount);

        validityPeriodView.setText(data.card_expire + "天");

        priceView.setText("¥ " + data.price);
    }

    private void clearCart() {

        // The response is ignored; nothing on screen depends on whether the cart was cleared.
        ApiClient.getInstance().clearCart(this, new AsyncHttpClientUtil.ResponseHandler<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity entity) {

            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pay_business_card;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.order;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cart is cleared each time this activity is destroyed, including right after finish()
        // in onActivityResult.
        clearCart();
    }
}
