/*
 * Loads one package's detail and uses the first price of its first group as the item to buy, with
 * quantity 1 and MODE_ONE. Buying runs a chain of requests: clearCart, then addToCartV2. In
 * MODE_ONE the chain then shows a choice of payment channel; payCombo returns raw JSON, and the
 * charge object cut out of it starts a payment activity for a result. onActivityResult handles
 * that result, then opens PersonalActivity and finishes. selectedPriceId, startDate and payMode
 * are set here and read at each step. The buy button is disabled for the length of the chain.
 */
package com.tordezo.tool.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.business.activity.PersonalActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.BuyBusinessDetailEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.widgets.AspectRatioImageView;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.DateUtil;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.UserAcoinManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * Shows a package's price and intro images and a start date that defaults to tomorrow. Buying
 * clears the cart, then places an order, then either a payment channel choice or PayBusinessCardActivity.
 */
public class ChooseBuyBusinessDetailActivity extends BaseToolBarActivity {
	private ImageView businessPic;
	private RelativeLayout mainLayout;
	private TextView tvPrice;
	private ViewGroup.MarginLayoutParams layoutParams;

	private TextView tvToBuy;

	/**
	 * Links launchPayment to the branch in onActivityResult.
	 */
	static final int REQUEST_CODE_PAYMENT = 1401;
	/**
	 * Of these channel names, only CHANNEL_WX and CHANNEL_ALIPAY are passed to payWithChannel in
	 * this class.
	 */
	public static final String CHANNEL_UPMP = "upmp";
	public static final String CHANNEL_WX = "wx";
	/**
	 * Kept in a field so onActivityResult can still reach it after payment returns.
	 */
	private com.f.a.a.a payDialog;
	public static final String CHANNEL_WX_PUB = "wx_pub";
	public static final String CHANNEL_ALIPAY = "alipay";
	public static final String CHANNEL_ALIPAY_WAP = "alipay_wap";
	public static final String EXTRA_IS_FROM_BUSINESS = "is_from_business";
	/**
	 * Mirrors the text in tvStartDate. It starts as tomorrow, changes on each date pick, and is
	 * sent with both the order and the payment request.
	 */
	private String startDate;
	private TextView tvStartDate;

	public final static int NO_SELECTION = -1;
	/**
	 * Stays NO_SELECTION until the detail load finds at least one price, so tapping buy before
	 * then only shows a message.
	 */
	private int selectedPriceId = NO_SELECTION;  //选择的课程id
	public final static int MODE_ONE = 1;
	public final static int MODE_TWO = 2;
	private int quantity = 1;// 购买数量
	/**
	 * Set to MODE_ONE when the detail loads. It is sent with the order, and in createOrder it
	 * picks between the channel choice and PayBusinessCardActivity.
	 */
	private int payMode;

	private Dialog loadingDialog;

	public static final String TAG = "ChooseBuyBusinessDetailActivity";
	private LinearLayout introPicLayout;

	private int requested;
	private int defaultCount = 2;
	private int defaultFlag = defaultCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
		loadBusinessDetail();
	}

	private void initViews() {
		// One dialog is reused by the detail load and by the purchase chain.
		loadingDialog = DialogUtil.createProgressDialog(this, getString(R.string.wait_teacher_tools), true);
		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		businessPic = (ImageView) findViewById(R.id.business_package_pic);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvToBuy = (TextView) findViewById(R.id.tv_to_buy);
		introPicLayout = (LinearLayout) findViewById(R.id.intro_pic_ll);
		tvStartDate = (TextView) findViewById(R.id.tv_choose_start_date);
		// The default start date is tomorrow, formatted by DateUtil.
		tvStartDate.setText( DateUtil.formatDate( getNextDay( new Date())));
		startDate = tvStartDate.getText().toString();
		tvStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on today, and setMinDate(now) blocks earlier days; today itself
				// can still be picked.
				Calendar now = Calendar.getInstance();
				DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, hence the +1, and one-digit parts get a
						// leading zero, e.g. month index 2 and day 5 give "-03-05".
						String date = year + (monthOfYear + 1 >= 10 ? "-" : "-0") + (monthOfYear + 1) +
								(dayOfMonth >= 10 ? "-" : "-0") + dayOfMonth;
						tvStartDate.setText(date);
						startDate = tvStartDate.getText().toString();
					}
				}
						, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                dpd.setMinDate(now);
				dpd.show(getFragmentManager(), "datePickerDialog");
			}
		});
		tvToBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is checked before the date, so with no price loaded the date
				// message never shows.
				if (selectedPriceId == NO_SELECTION)
				{
					showMessage( R.string.biz_no_choose_content);
				}
				else if(!TextUtils.isEmpty(startDate))
				{
					// Disabled to stop repeat submissions. Every failure in the chain re-enables
					// it, and so does createOrder's success.
					tvToBuy.setClickable(false);

					submitPurchase();
				}
				else {
					showMessage( R.string.begin_time_is_wrong);
				}
			}
		});
	}

	/**
	 * The order is submitted only after the cart has been cleared.
	 */
	private void submitPurchase() {
		loadingDialog.show();

		// The order is created only from this success callback. On failure the chain stops and the
		// loading dialog closes.
		ApiClient.getInstance().clearCart(this, new AsyncHttpClientUtil.ResponseHandler() {
			@Override
			public void onSuccess(BaseEntity baseEntity) {
				// The loading dialog stays open into createOrder and is closed there.
				createOrder();
			}

			@Override
			public void onFailed(BaseEntity baseEntity) {
				super.onFailed(baseEntity);
				tvToBuy.setClickable(true);
				loadingDialog.cancel();
			}

		});

	}

	private void createOrder() {
		ApiClient.getInstance().addToCartV2(this,selectedPriceId, quantity, startDate, payMode, new AsyncHttpClientUtil.ResponseHandler<BaseEntity>() {
			@Override
			public void onSuccess(BaseEntity baseEntity) {
				LinearLayout pay_cancel;
				LinearLayout pay_wx;
				LinearLayout pay_ali;

				// In MODE_ONE the payment choice is set up: the cancel row gets a handler, and the
				// WeChat and Alipay rows each call payWithChannel with their channel.
				if (payMode == MODE_ONE)
				{
					tvToBuy.setClickable(true);
					payDialog = new com.f.a.a.a(ChooseBuyBusinessDetailActivity.this, R.style.BottomViewTheme_Defalut, R.layout.pay_bottom_view);
					payDialog.a(R.style.BottomToTopAnim);
					payDialog.a(true);
					pay_cancel = (LinearLayout) payDialog.b().findViewById(R.id.linear_pay_cancel);
					pay_wx = (LinearLayout) payDialog.b().findViewById(R.id.linear_pay_weixin);
					pay_ali = (LinearLayout) payDialog.b().findViewById(R.id.linear_pay_alipay);

					pay_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							payDialog.c();
						}
					});

					/**
					 * 微信支付
					 */
					pay_wx.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							payWithChannel( CHANNEL_WX);
						}
					});

					/**
					 * 支付宝支付
					 */
					pay_ali.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							payWithChannel( CHANNEL_ALIPAY);
						}
					});
					loadingDialog.cancel();
				}
				else
				{
					// Any other mode opens PayBusinessCardActivity with no extras, and this screen
					// stays open beneath it.
					Intent intent = new Intent( ChooseBuyBusinessDetailActivity.this, PayBusinessCardActivity.class);
					startActivity( intent);
					tvToBuy.setClickable(true);
					loadingDialog.cancel();
				}
			}

			@Override
			public void onFailed(BaseEntity baseEntity) {
				super.onFailed(baseEntity);
				tvToBuy.setClickable(true);
				loadingDialog.cancel();
			}
		});
	}

	private void payWithChannel( final String channel)
	{
		// A separate progress dialog, dismissed in both the success and the failure path.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.show();
		// The price id is sent as a string together with the start date and the chosen channel.
		ApiClient.getInstance().payCombo( this, String.valueOf( selectedPriceId), startDate, channel, new AsyncHttpClientUtil.ResponseHandler() {
			@Override
			public void onSuccess( String response)
			{
				LogUtil.debug(TAG,"--onSuccess(String respone)");
				// The charge is the text after "data": up to the last closing brace, e.g.
				// {"code":0,"data":{"id":"x"}} yields {"id":"x"}. Without that key no payment
				// starts.
				String data = "\"data\":";
				if (response.contains( data))
				{
					String paycharge = response.substring( (response.indexOf( data) + data.length()),
							response.lastIndexOf( "}"));
					launchPayment( paycharge, channel);
				}
				pd.dismiss();
			}

			@Override
			public void onFailed(BaseEntity baseEntity) {
				pd.dismiss();
				super.onFailed(baseEntity);
			}

			@Override
			public void onSuccess(BaseEntity baseEntity) {

			}
		});
	}

	private void launchPayment( String charge, String channel) {
		// the charge carries payment credentials, so only its size is logged
		LogUtil.debug(TAG, "paycharge length:" + charge.length());
		Intent intent = new Intent();
		String packageName = getPackageName();
		// The payment activity is named by class inside this app's own package.
		ComponentName componentName = new ComponentName(
				packageName, "com.pingplusplus.android.PaymentActivity");
		intent.setComponent(componentName);

		// The extracted charge JSON is passed as an extra under the key the payment activity
		// reads.
		intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
		startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		//支付页面返回处理
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = intent.getExtras().getString("pay_result");
				if (result.equals("success")) {
					Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
					UserAcoinManager.getInstance(this).refreshAcoin();
				} else {
					String errorMsg = intent.getExtras().getString("error_msg"); // 错误信息
					if (errorMsg.equals("wx_app_not_installed")) {
						Toast.makeText(this, "微信没有安装", Toast.LENGTH_SHORT).show();
					} else {
						Log.d("error_msg", intent.getExtras().toString());
					}
				}
			}
			// Runs for any result code, including a cancel: it opens PersonalActivity, closes the
			// payment choice if one exists, and finishes this screen.
			startActivity(new Intent(getApplicationContext(), PersonalActivity.class));
			if (payDialog != null) {
				payDialog.c();
			}
			finish();
		}
	}

	private void loadBusinessDetail() {
		loadingDialog.show();
		ApiClient.getInstance().loadBusinessDetail(this, new AsyncHttpClientUtil.ResponseHandler() {
			@Override
			public void onSuccess(BaseEntity baseEntity) {
				onDetailLoaded((BuyBusinessDetailEntity) baseEntity);
			}

			public void onDetailLoaded(BuyBusinessDetailEntity entity) {
				loadingDialog.cancel();
				if (entity != null) {
					// Needs the intro content list and at least one price in the first group.
					// Otherwise the layout is not made visible and nothing stays selected.
					if (entity.data!= null && entity.data.content!= null
							&& entity.data.data != null && entity.data.data.size() > 0
							&& entity.data.data.get(0).data.size() > 0)
					{
						mainLayout.setVisibility(View.VISIBLE);
						showDetail(entity);
						// Only the first price of the first group is used; any others are ignored.
						BuyBusinessDetailEntity.BusinessDetail.BusinessData.Price price = entity.data.data.get(0).data.get(0);
						selectedPriceId = Integer.valueOf( price.id);
						quantity = 1;
						payMode = MODE_ONE;
						ImageLoaderUtil.displayImage(businessPic, price.pic,
								ImageLoaderUtil.buildOptions(R.drawable.loading_default, R.drawable.loading_failed, R.drawable.loading_failed));
						// The price label is the currency symbol string followed by the price
						// value.
						tvPrice.setText( String.valueOf(ChooseBuyBusinessDetailActivity.this.getResources()
								.getString( R.string.str_money_Symbol)
								+ price.price));
					}
				}
			}

			@Override
			public void onFailed(BaseEntity baseEntity) {
				loadingDialog.cancel();
				super.onFailed(baseEntity);
			}
		});
	}

	private void showDetail( BuyBusinessDetailEntity entity)
	{
		showIntroPics( entity);
	}

	private void showIntroPics( BuyBusinessDetailEntity entity)
	{
		// One layout params object, full width and wrapping height, is shared by every intro
		// image.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each content URL becomes its own image view, added below the previous ones in list
		// order.
		for( String pic : entity.data.content)
		{
			AspectRatioImageView imageView = new AspectRatioImageView( this);
			imageView.setLayoutParams( params);
			imageView.setAdjustViewBounds( true);
			ImageLoader.getInstance().displayImage( pic, imageView,
					ImageLoaderUtil.buildOptions( R.drawable.loading_default, R.drawable.loading_failed, R.drawable.loading_failed));
			introPicLayout.addView( imageView);
		}
	}

	private Date getNextDay( Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime( date);
		// Calendar.add rolls over month and year ends, so the last day of a month gives the first
		// of the next.
		calendar.add( Calendar.DATE, 1); //把日期往后增加一天,整数往后推,负数往前移动
		date = calendar.getTime();

		return date;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_choose_buy_business_detail;
	}

	@Override
	protected int getToolbarTitle() {
		return R.string.activity_buy_business_title;
	}
}
