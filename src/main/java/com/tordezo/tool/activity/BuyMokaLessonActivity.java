/*
 * Sells a lesson package. It shows the price from stored preferences, loads a description page in
 * a WebView with a progress bar, and runs payment on demand. Tapping buy opens a bottom sheet with
 * WeChat and Alipay choices. The chosen channel goes to requestCharge, which asks the server for a
 * charge and passes its data block to Pingpp.createPayment. The outcome comes back through
 * onActivityResult. The WebView's progress reaches the bar through a Handler message protocol:
 * what 0 shows progress arg1, what 1 hides the bar.
 */
package com.tordezo.tool.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.business.activity.BizHomeUnitListActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.tool.R;
import com.tordezo.util.PreferenceUtils;
import com.pingplusplus.android.Pingpp;

public class BuyMokaLessonActivity extends BaseToolBarActivity{

    private WebView webView;
    private ProgressBar progressBar;

    private TextView priceView;
    private RelativeLayout buyNowView;

    /**
     * Replaced by a new instance each time showPayDialog runs.
     */
    private com.f.a.a.a payDialog;
    /**
     * Channel names passed unchanged to payCart.
     */
    public static final String PAY_CHANNEL_WX = "wx";
    public static final String PAY_CHANNEL_ALIPAY = "alipay";
    static final int REQUEST_PAY = 1401;

    private static final String TAG = "BuyMokaLessonActivity";

    @Override
    protected int getToolbarTitle() {
        return R.string.activity_be_moka_vip;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_buy_moka_lesson;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    private void initViews(){
        priceView = (TextView) findViewById(R.id.price);

        // The stored integer is shown after a yuan sign, so a stored 99 displays as "￥99".
        priceView.setText(String.valueOf("￥"+ PreferenceUtils.getInt("price")));

        buyNowView = (RelativeLayout) findViewById(R.id.buy_now);

        buyNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPayDialog();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setAppCacheEnabled(false);
        //设置 缓存模式
        webView.getSettings().setDomStorageEnabled(true);
        // 开启 DOM storage API 功能
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置 WebView 不使用缓存，每次都重新获取新的数据

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Sends what 0 with arg1 left at 0, so the bar appears empty as soon as a link is
                // followed, before any progress arrives.
                handler.sendEmptyMessage(0);
                view.loadUrl(url);//使用当前WebView处理跳转
                return true;//true表示此事件在此处被处理，不需要再广播
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int progress){
                Message msg = Message.obtain();
                // 100 means loading finished and hides the bar; any other value shows it at that
                // percentage.
                if(progress == 100){
                    msg.what = 1;
                    handler.sendMessage(msg);
                }else{
                    msg.what = 0;
                    msg.arg1 = progress;
                    handler.sendMessage(msg);
                }
                super.onProgressChanged(view, progress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(view.getContext());
                b.setTitle("提示").setMessage(message).setPositiveButton("确定", null);
                b.setCancelable(false);
                b.setIcon(R.drawable.mocha_logo);
                b.create().show();
                result.confirm();
                return true;
            }
        });

        webView.loadUrl("http://www.lessons.example/");
    }

    /**
     * Created as a field on the activity, so it uses the looper of the thread that builds the
     * activity, and the progress bar is changed from there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(!Thread.currentThread().isInterrupted()){
                switch(msg.what){
                    case 0:
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(msg.arg1);
                        break;
                    case 1:
                        progressBar.setVisibility(View.GONE);
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };


    private void showPayDialog(){

        payDialog = new com.f.a.a.a(BuyMokaLessonActivity.this, R.style.BottomViewTheme_Defalut, R.layout.pay_bottom_view);
        payDialog.a(R.style.BottomToTopAnim);
        payDialog.a(true);

        LinearLayout linear_cancel = (LinearLayout)payDialog.b().findViewById(R.id.linear_pay_cancel);
        linear_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payDialog.c();
            }
        });

        LinearLayout linear_pay_weixin = (LinearLayout)payDialog.b().findViewById(R.id.linear_pay_weixin);
        // The WeChat choice calls payDialog.c() and then requests a charge on the "wx" channel;
        // the Alipay choice does the same with "alipay".
        linear_pay_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payDialog.c();

                requestCharge(PAY_CHANNEL_WX);
            }
        });

        LinearLayout linear_pay_alipay = (LinearLayout)payDialog.b().findViewById(R.id.linear_pay_alipay);
        linear_pay_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payDialog.c();

                requestCharge(PAY_CHANNEL_ALIPAY);
            }
        });

    }

    private void requestCharge(String channel){

        // The progress dialog stays up until the request fails or the string response has been
        // handled.
        final ProgressDialog progressDialog = new ProgressDialog(BuyMokaLessonActivity.this);
        progressDialog.show();

        ApiClient.getInstance().payCart(BuyMokaLessonActivity.this, channel, new ResponseHandler(){
            @Override
            public void onSuccess(BaseEntity baseEntity) {

            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                progressDialog.dismiss();
                super.onFailed(baseEntity);
            }

            public void onSuccess(String result){
                // Takes everything from the data value up to the last closing brace. For
                // {"code":0,"data":{"id":"x"}} the charge passed on is {"id":"x"}.
                if(result.contains("\"data\":")){
                    String data = result.substring(result.indexOf("\"data\":") + "\"data\":".length(),result.lastIndexOf("}"));
                    startPayment(data);
                }
                // Dismissed whether or not a data key was found, so a response without one just
                // ends the wait.
                progressDialog.dismiss();
            }
        });

    }

    private void startPayment(String charge){
        // The outcome arrives in onActivityResult under Pingpp.REQUEST_CODE_PAYMENT.
        Pingpp.createPayment(BuyMokaLessonActivity.this, charge);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK results are read. "success" opens BizHomeUnitListActivity with
                // state set to true, a missing WeChat app gets its own toast, and any other
                // outcome only logs error_msg.
                String result = data.getExtras().getString("pay_result");
                //处理返回值
                if("success".equals(result)){
                    Toast.makeText(this,"支付成功",Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(BuyMokaLessonActivity.this,BizHomeUnitListActivity.class);
                    intent.putExtra("state",true);
                    startActivity(intent);

                    Log.d(TAG, "success");
                }else if("wx_app_not_installed".equals(data.getExtras().getString("error_msg"))){
                    Toast.makeText(this,"微信没有安装",Toast.LENGTH_SHORT).show();
                }else {
                    Log.d("error_msg", data.getExtras().getString("error_msg"));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is released after the activity's own teardown.
        webView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's page history and leaves the screen only when there is
        // none.
        if (webView!=null && webView.canGoBack()){
            webView.goBack();
        }else{
            super.onBackPressed();
        }
    }

}
