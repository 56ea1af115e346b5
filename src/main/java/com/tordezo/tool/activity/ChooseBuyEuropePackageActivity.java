/*
 * Shows the course package options for the catalog and type passed in the intent and adds the
 * chosen package to the cart before opening payment. One server request fills two option rows:
 * days per week and lessons per day. Choosing a value in both rows fills a third row with the
 * matching month lengths. Choosing a month shows that package's lesson count, coin amount,
 * validity and price, and records its id. The buy button clears the cart, then adds that id with
 * the chosen start date, and opens PayActivity only after both requests succeed.
 */
package com.tordezo.tool.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.BuyCourseDetailEntity;
import com.tordezo.http.entity.BuyCoursePriceListEntity;
import com.tordezo.prepare.widget.FlowLayout;
import com.tordezo.tool.R;
import com.tordezo.util.DateUtil;
import com.tordezo.util.DensityUtil;
import com.tordezo.util.DialogUtil;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChooseBuyEuropePackageActivity extends BaseToolBarActivity implements View.OnClickListener {

    private String logTag = ChooseBuyEuropePackageActivity.class.getSimpleName();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_choose_eur_package;
    }

    @Override
    protected int getToolbarTitle() {
        Intent intent = getIntent();
        // With both extras present, the Philippines catalog gets its own title and every other
        // catalog value gets the European title. Without both extras, the European title is used.
        return intent.hasExtra("catalog") && intent.hasExtra("type") ? (BuyCoursePriceListEntity.EUROPE_CATALOG.equals(intent.getStringExtra("catalog")) ? R.string.european_packages : BuyCoursePriceListEntity.PHILIPPINES_CATALOG.equals(intent.getStringExtra("catalog")) ? R.string.philippines_package : R.string.european_packages) : R.string.european_packages;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Both extras must be present. Otherwise catalog and type stay null and loadCourseDetails
        // returns before making any request.
        if (intent.hasExtra("catalog") && intent.hasExtra("type")) {
            catalog = intent.getStringExtra("catalog");
            type = intent.getStringExtra("type");
        }
        // The order matters: views must be found before setupViews attaches listeners, and
        // setupViews must create loadingDialog before the request callbacks show it.
        initViews();
        setupViews();
        loadCourseDetails();
    }


    private String catalog;
    private String type;
    private FlowLayout dayLayout;
    private FlowLayout weekLayout;
    private FlowLayout lengthLayout;
    private TextView priceText;
    private TextView buyButton;
    private TextView coinText;
    private TextView courseNumText;
    private TextView validityText;
    private TextView startDateText;
    private Dialog loadingDialog;

    private void initViews() {
        dayLayout = (FlowLayout) findViewById(R.id.fl_per_day);
        weekLayout = (FlowLayout) findViewById(R.id.fl_per_week);
        lengthLayout = (FlowLayout) findViewById(R.id.fl_time_length);
        priceText = (TextView) findViewById(R.id.tv_price);
        buyButton = (TextView) findViewById(R.id.tv_to_buy);
        coinText = (TextView) findViewById(R.id.tv_a_coin_num);
        courseNumText = (TextView) findViewById(R.id.tv_course_num);
        validityText = (TextView) findViewById(R.id.tv_validity_period);
        startDateText = (TextView) findViewById(R.id.tv_choose_start_date);

    }

    private void setupViews() {
        // One dialog is shared by the detail request and the two cart requests, so each request's
        // end handlers cancel it.
        loadingDialog = DialogUtil.createProgressDialog(this, getString(R.string.wait_teacher_tools), true);
        buyButton.setOnClickListener(this);
        startDateText.setOnClickListener(this);
        // The default start date is tomorrow
        startDateText.setText(DateUtil.formatDate(getTomorrow(new Date())));
    }

    /**
     * Distinct option values, in the order they first appear in courseDetails.
     */
    private List<Integer> dayOptions, weekOptions, monthOptions;
    private List<BuyCourseDetailEntity.BuyCourseDetailData> courseDetails;
    /**
     * Built once and passed to every option view and to the no-package hint.
     */
    private ViewGroup.MarginLayoutParams itemLayoutParams;

    private void loadCourseDetails() {
        // The params and lists are created before the early return, so later code never finds them
        // null even when no request is made.
        itemLayoutParams = createItemLayoutParams();

        dayOptions = new ArrayList<>();
        weekOptions = new ArrayList<>();
        monthOptions = new ArrayList<>();

        if (TextUtils.isEmpty(catalog) || TextUtils.isEmpty(type)) {
            return;
        }
        ApiClient.getInstance().loadCourseDetail(this, catalog, type, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                handleCourseDetail((BuyCourseDetailEntity) entity);
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            // Collects distinct values from the rows. For example, rows (3 days, 1 lesson), (5
            // days, 1 lesson) and (3 days, 2 lessons) give weekOptions [3, 5] and dayOptions [1,
            // 2].
            public void handleCourseDetail(BuyCourseDetailEntity buyCourseDetailEntity) {
                if (buyCourseDetailEntity != null && buyCourseDetailEntity.data != null) {
                    courseDetails = buyCourseDetailEntity.data;
                    for (BuyCourseDetailEntity.BuyCourseDetailData data : courseDetails) {
                        if (!weekOptions.contains(data.days_per_week)) {
                            weekOptions.add(data.days_per_week);
                        }
                        if (!dayOptions.contains(data.lsns_per_day)) {
                            dayOptions.add(data.lsns_per_day);
                        }
                    }
                    // The week row is rendered first, and its first entry is auto-selected with
                    // the day value still 0, so no months load yet. Rendering the day row then
                    // selects its first entry, and that calls loadMonths with both first values.
                    if (weekOptions.size() > 0) {
                        renderOptions(weekLayout, weekOptions, R.string.day);
                    }
                    if (dayOptions.size() > 0) {
                        renderOptions(dayLayout, dayOptions, R.string.section);
                    }
                }
            }

            @Override
            public void onFailed(BaseEntity entity) {
                super.onFailed(entity);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after either success or failure, so the dialog closes in both cases.
                loadingDialog.cancel();
            }
        });

    }

    /**
     * The flowLayout parameter receives both the week and the day rows.
     */
    private void renderOptions(FlowLayout flowLayout, List<Integer> options, int resString) {
        // Each view is tagged with its Integer value so that a click can read the value back
        // without a lookup.
        for (int i = 0; i < options.size(); i++) {
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_choose_buy_course_detail, flowLayout, false);
            TextView textView = (TextView) layout.findViewById(R.id.tv_item);
            textView.setText(String.valueOf(options.get(i)) + getString(resString));
            flowLayout.addView(layout, itemLayoutParams);
            layout.setTag(options.get(i));
            layout.setOnClickListener(v -> onOptionViewClick(flowLayout, layout, options, v));
        }

        // Auto-selects the first entry so that a value is always chosen once the row has options.
        if (flowLayout.getChildCount() > 0) {
            selectOption(flowLayout,(LinearLayout) flowLayout.getChildAt(0), options);
        }
    }

    void onOptionViewClick(FlowLayout flowLayout, LinearLayout layout,List options,View v) {
        selectOption(flowLayout,layout, options);
    }

    /**
     * A value of 0 means nothing is chosen yet. Each real option value comes from a tag.
     */
    private int selectedDayValue = 0, selectedWeekValue = 0, selectedMonthValue = 0;

    private void selectOption(FlowLayout flowLayout,LinearLayout layout, List<Integer> options) {
        // Tapping the option that is already selected does nothing, so the month list is not
        // rebuilt.
        if (!layout.isSelected()) {
            if(layout.getTag()!=null){
                // The weekOptions list itself updates the week value. Any other list updates the
                // day value.
                if (options == weekOptions) {
                    selectedWeekValue = (int) layout.getTag();
                } else {
                    selectedDayValue = (int) layout.getTag();
                }
                // Months load only when both a week value and a day value are chosen.
                if (selectedWeekValue != 0 && selectedDayValue != 0) {
                    loadMonths(selectedWeekValue, selectedDayValue);
                }
            }
            markSelected(flowLayout,layout);
        }
    }

    /**
     * Rebuilds the month row for a new week and day pair. The old month choice is dropped, so the
     * buy button refuses to proceed until a month is picked again.
     */
    private void loadMonths(int weekValue, int dayValue) {

        monthOptions.clear();
        selectedMonthValue = 0;
        lengthLayout.removeAllViews();
        // Resets the info texts and the price to zero while no month is selected.
        updateCourseInfo(true);

        // Keeps every matching row's month value in data order, duplicates included.
        for (BuyCourseDetailEntity.BuyCourseDetailData data : courseDetails) {
            if (weekValue == data.days_per_week && dayValue == data.lsns_per_day) {
                monthOptions.add(data.months);
            }
        }
        renderMonths(monthOptions);
    }

    // Only the first rendered month list selects its first entry automatically
    private boolean firstLoad = true;

    /**
     * The firstLoad flag is cleared only when the list is non-empty, so an empty first result does
     * not use up the automatic selection.
     */
    private void renderMonths(List<Integer> options) {
        if (options.size() == 0) {
            // The hint view has no tag and no listener, so it can never be selected.
            showNoPackageHint();
        } else {
            for (int i = 0; i < options.size(); i++) {
                LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_choose_buy_course_detail, lengthLayout, false);
                TextView textView = (TextView) layout.findViewById(R.id.tv_item);
                textView.setText(String.valueOf(options.get(i)) + getString(R.string.month));
                lengthLayout.addView(layout, itemLayoutParams);
                layout.setTag(options.get(i));
                layout.setOnClickListener(v -> onMonthViewClick(layout, v));
            }

            if (firstLoad) {
                firstLoad = false;
                if (lengthLayout.getChildCount() > 0) {
                    selectMonth((LinearLayout) lengthLayout.getChildAt(0));
                }
            }

        }
    }

    void onMonthViewClick(LinearLayout layout,View view) {
        selectMonth(layout);
    }

    private void selectMonth(LinearLayout layout) {
        if (!layout.isSelected()) {
            if(layout.getTag()!=null){
                selectedMonthValue = (int) layout.getTag();
                // All three values must be non-zero before the package info is looked up.
                if (selectedDayValue!=0&&selectedWeekValue!=0&&selectedMonthValue!=0) {
                    updateCourseInfo(false);
                }
            }
            markSelected(lengthLayout,layout);
        }
    }

    /**
     * Gives single selection within one row: the tapped view is marked selected and every other
     * child of the same layout is cleared.
     */
    private void markSelected(FlowLayout flowLayout, LinearLayout view) {
        view.setSelected(true);
        if (flowLayout.getChildCount() != 0) {
            for (int i = 0; i < flowLayout.getChildCount(); i++) {
                View v = flowLayout.getChildAt(i);
                if (!v.equals(view) && v != view) {
                    v.setSelected(false);
                }
            }
        }
    }


    /**
     * Uses a separate item layout with smaller text to show that no package has this week and day
     * combination.
     */
    private void showNoPackageHint() {
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_choose_buy_business_detail, lengthLayout, false);
        TextView textView = (TextView) layout.findViewById(R.id.tv_item);
        textView.setTextSize(10);
        textView.setText(R.string.biz_no_this_package);
        lengthLayout.addView(layout, itemLayoutParams);
    }

    /**
     * Sent to addToCart. submitOrder stops if this was never set.
     */
    private String selectedCourseId;

    /**
     * With reset false, it finds the first row matching the selected day, week and month values.
     * If no row matches, the texts are left as they were.
     */
    private void updateCourseInfo(boolean reset) {
        if (!reset) {
            String str = getString(R.string.course_num);
            // The +1 skips the newline after the label. For a 4-character label and 120 lessons,
            // the span runs from index 5 to 8 and colours exactly "120".
            int startIndex = str.length() + 1;
            String currency = getString(R.string.a_currency);
            int coinIndex = currency.length() + 1;
            String period = getString(R.string.a_coin_validity_period);
            int periodStart = period.length() + 1;
            for (BuyCourseDetailEntity.BuyCourseDetailData data : courseDetails) {
                if (data.lsns_per_day == selectedDayValue
                        && data.months == selectedMonthValue
                        && data.days_per_week == selectedWeekValue) {

                    selectedCourseId = data.id;
                    String countNum = "" + data.total_lsns;
                    String coin = "" + data.acoin;
                    String periodNum = "" + data.expiry;

                    setHighlightText(str + "\n" + countNum + getString(R.string.discount_num), courseNumText, startIndex, startIndex + countNum.length());
                    setHighlightText(currency + "\n" + coin + getString(R.string.a_coin_individual), coinText, coinIndex, coinIndex + coin.length());
                    setHighlightText(period + "\n" + periodNum + getString(R.string.day), validityText, periodStart, periodStart + periodNum.length());

                    priceText.setText(getString(R.string.str_money_Symbol) + data.total_money);
                    break;
                }
            }
        } else {
            // Fills the same layout as the filled state, but with zeros and no highlight.
            courseNumText.setText(getString(R.string.course_num) + "\n" + "0" + getString(R.string.discount_num));
            coinText.setText(getString(R.string.a_currency) + "\n" + "0" + getString(R.string.a_coin_individual));
            validityText.setText(getString(R.string.a_coin_validity_period) + "\n" + "0" + getString(R.string.day));

            priceText.setText("¥ " + "0");
        }
    }

    /**
     * Converts dp to pixels: 80 by 40 items with 36 on the left and 16 on top, so spacing stays
     * consistent across screen densities.
     */
    private ViewGroup.MarginLayoutParams createItemLayoutParams() {
        int leftMargin = (int) DensityUtil.toPx(this, 36);
        int topMargin = (int) DensityUtil.toPx(this, 16);
        int width = (int) DensityUtil.toPx(this, 80);
        int height = (int) DensityUtil.toPx(this, 40);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(width, height);

        layoutParams.setMargins(leftMargin, topMargin, 0, 0);
        return layoutParams;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_to_buy:
                String dateText = startDateText.getText().toString();
                // The field starts out as tomorrow's date, so it is empty only if its text is
                // cleared elsewhere.
                if(!TextUtils.isEmpty(dateText)){
                    if (selectedMonthValue == 0) {
                        showMessage(getString(R.string.please_choose_buy_time_length));
                        return;
                    }
                    // Blocks repeated taps. Only the cart request callbacks make the button
                    // clickable again.
                    buyButton.setClickable(false);
                    prepareOrder(dateText);
                }else{
                    showMessage(R.string.begin_time_is_wrong);
                }

                break;

            case R.id.tv_choose_start_date:
                showDatePicker();
                break;
        }
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = DatePickerDialog
                .newInstance(this::onDateSet, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The picker opens on today and allows today as the earliest date, even though the default
        // start is tomorrow.
        dialog.setMinDate(calendar);
        dialog.show(getFragmentManager(), "datePickerDialog");
    }

    void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // Calendar months are zero-based, so 1 is added. Month and day are zero-padded, so month
        // index 0 becomes 01 and day 7 becomes 07, giving year-MM-dd.
        StringBuilder stringBuilder = new StringBuilder().append(year).append(month+1 >= 10 ? "-" : "-0").append(month+1)
                .append(day >= 10 ? "-" : "-0").append(day);
        startDateText.setText(stringBuilder.toString());
    }


    /**
     * Calendar.add rolls over month and year ends, so the last day of a month gives the first day
     * of the next.
     */
    private Date getTomorrow(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, 1);
        return c.getTime();
    }

    private void prepareOrder(final String dateText) {
        loadingDialog.show();
        // The order is created only after clearCart succeeds.
        ApiClient.getInstance().clearCart(this, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                // The dialog stays open here. The addToCart callbacks close it.
                submitOrder(dateText);
            }

            @Override
            public void onFailed(BaseEntity entity) {
                super.onFailed(entity);
                buyButton.setClickable(true);
                loadingDialog.cancel();
            }
        });
    }

    private void submitOrder(String dateText) {
        if(TextUtils.isEmpty(selectedCourseId)){
            return;
        }
        // Adds the package with quantity 1 and the chosen start date, and moves to payment only on
        // success.
        ApiClient.getInstance().addToCart(this, selectedCourseId, 1, dateText, new ResponseHandler<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity entity) {
                Intent intent = new Intent(ChooseBuyEuropePackageActivity.this, PayActivity.class);
                startActivity(intent);
                buyButton.setClickable(true);
                loadingDialog.cancel();
            }

            @Override
            public void onFailed(BaseEntity entity) {
                super.onFailed(entity);
                buyButton.setClickable(true);
                loadingDialog.cancel();
            }
        });


    }

    private void setHighlightText(String content, TextView textView, int start, int end) {
        // Both indexes come from the lengths of strings inside content, so end never passes the
        // text length.
        if (start >= 0 && end >= 0) {
            SpannableString spanString = new SpannableString(content);
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
            spanString.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            textView.setText(spanString);
        }
    }
}
