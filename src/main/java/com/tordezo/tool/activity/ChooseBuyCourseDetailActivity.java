/*
 * Lets the user pick one course package from a catalog and course type passed in the Intent, shows
 * its lessons, coin amount, validity and price, then buys it. getToolbarTitle stores the catalog
 * and type; onCreate then lays out the views for that type and calls loadCourseDetails. The loaded
 * entries fill the option grids through addOptionViews, whose clicks set the selected* fields and
 * call updatePriceText to find the matching entry id. The buy button checks the selection and runs
 * submitPurchase, which clears the cart, adds the chosen entry and opens PayActivity.
 */
package com.tordezo.tool.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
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
import com.tordezo.util.DialogUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NumberParser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Description: 选择购买课程类别详情页面
 */
public class ChooseBuyCourseDetailActivity extends BaseToolBarActivity {


    private TextView aCoinNumText;
    private TextView courseNumText;
    private TextView validityText;
    private TextView priceText;
    private TextView timeLengthTitleText;
    private TextView perDayTitleText;

    /**
     * Distinct positive values from the loaded entries, in response order; they back the option
     * grids and drive which labels and selection fields addOptionViews uses.
     */
    private ArrayList<Integer> perDayOptions;
    private ArrayList<Integer> monthOptions;
    private ArrayList<Integer> totalLessonOptions;

    private FlowLayout perDayLayout;
    private FlowLayout timeLengthLayout;

    /**
     * Entries from the last successful detail load; updatePriceText scans it for the one matching
     * the current selection.
     */
    ArrayList<BuyCourseDetailEntity.BuyCourseDetailData> courseDetails;
    // 课程的目录（菲律宾，欧美）和类型（套餐，自由选课）
    private String courseCatalog, courseType;
    TextView buyButton;
    private TextView startDateText;
    /**
     * Values of the currently selected options; 0 means nothing is chosen in that grid, and the
     * buy button and price lookup both test for 0.
     */
    private int selectedPerDay, selectedMonths, selectedTotalLessons;
    private TextView buyNumberText;
    /**
     * Shared by the detail load and the purchase chain; each finishing callback cancels it.
     */
    Dialog progressDialog;
    private String logTag = "ChooseBuyCourseDetailActivity";
    /**
     * totalMoney is the unit price of the matched free-course entry; buyCount is the quantity the
     * plus and minus buttons change.
     */
    private int totalMoney, buyCount = 0;
    private View buyNumberLayout;
    private int initialCount = 1;
    /**
     * Id of the entry that matches the selection; updatePriceText sets it to null before each
     * lookup, so it stays null when no entry matches.
     */
    private String selectedCourseId;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_choose_buy_course_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists are created before setupTypeViews and loadCourseDetails, which read them and
        // fill them.
        perDayOptions = new ArrayList<>();
        monthOptions = new ArrayList<>();
        totalLessonOptions = new ArrayList<>();
        // 加进度显示
        progressDialog = DialogUtil.createProgressDialog(ChooseBuyCourseDetailActivity.this, getString(R.string
                .wait_teacher_tools), true);

        perDayTitleText = (TextView) findViewById(R.id.tv_title_per_day);
        timeLengthTitleText = (TextView) findViewById(R.id.tv_title_time_length);
        perDayLayout = (FlowLayout) findViewById(R.id.fl_per_day);
        timeLengthLayout = (FlowLayout) findViewById(R.id.fl_time_length);
        startDateText = (TextView) findViewById(R.id.tv_choose_start_date);
        // The default start date is tomorrow, while the picker below allows today as well.
        startDateText.setText(DateUtil.formatDate(getNextDay(new Date())));
        courseNumText = (TextView) findViewById(R.id.tv_course_num);
        aCoinNumText = (TextView) findViewById(R.id.tv_a_coin_num);
        validityText = (TextView) findViewById(R.id.tv_validity_period);
        priceText = (TextView) findViewById(R.id.tv_price);
        buyNumberText = (TextView) findViewById(R.id.tv_buy_course_number);
        buyButton = (TextView) findViewById(R.id.tv_to_buy);
        buyNumberLayout = findViewById(R.id.ll_buy_number);
        View reduce = findViewById(R.id.iv_reduce);
        View plus = findViewById(R.id.iv_plus);
        // 减少购买数量
        reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the quantity at least 1; updatePriceText(false) then multiplies the
                // free-course unit price by the new count.
                if (buyCount > 1) {
                    buyCount--;
                    buyNumberText.setText(buyCount + "");
                    updatePriceText(false);
                }
            }
        });
        // 增加购买数量
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps the quantity at 99. buyCount starts at 0, so the first tap shows 1.
                if (buyCount < 99) {
                    buyCount++;
                    buyNumberText.setText(buyCount + "");
                    updatePriceText(false);
                }
            }
        });
        // Relies on courseType having been set from the Intent in getToolbarTitle; courseType and
        // courseCatalog are assigned nowhere else.
        setupTypeViews();
        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view,
                                          int year, int monthOfYear, int dayOfMonth) {

                                int month = monthOfYear + 1;
                                // Zero-pads month and day to two digits; for example monthOfYear 2
                                // and dayOfMonth 5 give "-03-05" after the year, because the
                                // picker's month is zero-based.
                                String date = year + (month >= 10 ? "-" : "-0") + month + (dayOfMonth >= 10 ? "-" : "-0")
                                        + dayOfMonth;
                                startDateText.setText(date);

                            }
                        }, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                // The calendar holds the current time, so it also sets the picker's initial date
                // and prevents choosing a past day.
                datePickerDialog.setMinDate(calendar);
                datePickerDialog.show(getFragmentManager(), "datePickerDialog");
            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // With no course type the click does nothing. A type that is neither package nor
                // free skips the selection checks and goes straight to the date check.
                if (!TextUtils.isEmpty(courseType)) {
                    if (courseType.equals(BuyCoursePriceListEntity.COURSE_TYPE_PACKAGE)) {
                        if (selectedPerDay == 0) {
                            showMessage(R.string.please_choose_per_day);
                            return;
                        } else if (selectedMonths == 0) {
                            showMessage(getString(R.string.please_choose_buy_time_length));
                            return;
                        }
                    } else if (courseType.equals(BuyCoursePriceListEntity.COURSE_TYPE_FREE)) {
                        if (selectedTotalLessons == 0) {
                            showMessage(getString(R.string.please_choose_course_number));
                            return;
                        }
                    }
                    String date = startDateText.getText().toString();

                    if (!TextUtils.isEmpty(date)) {

                        // Disabled to block repeat submits; every branch of submitPurchase and
                        // createOrder turns it back on when the chain ends.
                        buyButton.setClickable(false);

                        // The date string is sent as shown, either the formatted default or the
                        // picker's padded text.
                        submitPurchase(date);

                    } else {
                        showMessage(R.string.begin_time_is_wrong);
                    }
                }
            }
        });
        loadCourseDetails();
    }

    @Override
    protected int getToolbarTitle() {
        // 取出课程目录和类型
        Intent intent = getIntent();
        // Both extras must be present; otherwise the fields keep their current values.
        if (intent.hasExtra("catalog") && intent.hasExtra("type")) {
            courseCatalog = intent.getStringExtra("catalog");
            courseType = intent.getStringExtra("type");
        }

        // Returns 0 when the catalog or type is empty. Any catalog other than the Philippines one
        // gets the European titles, and any type other than package gets the free-course title.
        if (!TextUtils.isEmpty(courseCatalog)) {

            if (courseCatalog.equals(BuyCoursePriceListEntity.PHILIPPINES_CATALOG)) {
                if (!TextUtils.isEmpty(courseType)) {
                    if (courseType.equals(BuyCoursePriceListEntity.COURSE_TYPE_PACKAGE)) {
                        return R.string.philippines_package;
                    } else {
                        return R.string.philippines_free_course;

                    }
                }

            } else {
                if (!TextUtils.isEmpty(courseType)) {
                    if (courseType.equals(BuyCoursePriceListEntity.COURSE_TYPE_PACKAGE)) {
                        return R.string.european_packages;
                    } else {
                        return R.string.european_free_course;
                    }
                }
            }
        }


        return 0;
    }


    private void submitPurchase(final String date) {

        // Clears the cart first, so the cart holds only the entry added in createOrder.
        progressDialog.show();
        ApiClient.getInstance().clearCart(ChooseBuyCourseDetailActivity.this, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {

                // The order is created only after clearCart succeeds.
                createOrder(date);
            }

            @Override
            public void onFailed(BaseEntity entity) {
                super.onFailed(entity);

                // On failure the chain stops here, so the button and dialog are restored here and
                // createOrder is not called.
                buyButton.setClickable(true);
                progressDialog.cancel();
            }
        });
    }

    private void createOrder(String date) {
        // An empty id means the current selection matched no loaded entry; nothing is added, and
        // the button and dialog are only reset.
        if (!TextUtils.isEmpty(selectedCourseId)) {
            // The quantity is read back from the displayed count rather than from buyCount.
            int buyNumber = NumberParser.parseInt(buyNumberText.getText().toString(), 1);


            ApiClient.getInstance().addToCart(ChooseBuyCourseDetailActivity.this, selectedCourseId,
                    buyNumber, date, new ResponseHandler<BaseEntity>() {
                        @Override
                        public void onSuccess(BaseEntity entity) {

                            // PayActivity is opened with no extras.
                            Intent intent = new Intent(ChooseBuyCourseDetailActivity.this, PayActivity.class);

                            startActivity(intent);
                            buyButton.setClickable(true);
                            progressDialog.cancel();


                        }

                        @Override
                        public void onFailed(BaseEntity entity) {
                            super.onFailed(entity);

                            buyButton.setClickable(true);
                            progressDialog.cancel();

                        }
                    });


        } else {
            buyButton.setClickable(true);
            progressDialog.cancel();
        }
    }


    /**
     * Package mode shows the per-day and months grids and hides the quantity row. Free mode reuses
     * perDayLayout for lesson-count options, hides the months grid and shows the quantity row.
     */
    private void setupTypeViews() {
        if (!TextUtils.isEmpty(courseType)) {

            if (courseType.equals(BuyCoursePriceListEntity.COURSE_TYPE_PACKAGE)) {
                buyNumberLayout.setVisibility(View.GONE);
                timeLengthLayout.setVisibility(View.VISIBLE);
                perDayTitleText.setText(getString(R.string.num_per_day));
                timeLengthTitleText.setText(getString(R.string.but_time_length));
            } else if (courseType.equals(BuyCoursePriceListEntity.COURSE_TYPE_FREE)) {
                buyNumberLayout.setVisibility(View.VISIBLE);
                timeLengthLayout.setVisibility(View.GONE);
                perDayTitleText.setText(R.string.number_of_course);
                timeLengthTitleText.setText(R.string.number);

            }
        }
    }

    private Date getNextDay(Date date) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);
        // Calendar carries overflow, so the last day of a month or year moves into the next one.
        calendar.add(Calendar.DAY_OF_MONTH, +1);

        return calendar.getTime();
    }


    /**
     * 加载课程购买详情
     */
    private void loadCourseDetails() {

        // Without both catalog and type nothing is requested, and the grids stay empty.
        if (!TextUtils.isEmpty(courseCatalog) && !TextUtils.isEmpty(courseType)) {

            progressDialog.show();
            ApiClient.getInstance().loadCourseDetail(ChooseBuyCourseDetailActivity.this, courseCatalog,
                    courseType, new ResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                        }

                        @Override
                        public void onSuccess(BaseEntity entity) {
                            // Assumes the response handler produced a BuyCourseDetailEntity for
                            // this request.
                            handleCourseDetails((BuyCourseDetailEntity) entity);
                        }


                        public void handleCourseDetails(BuyCourseDetailEntity entity) {

                            progressDialog.cancel();
                            if (entity != null) {
                                if (entity.data != null) {
                                    courseDetails = entity.data;

                                }
                            }
                            // If this response has no data, any earlier courseDetails is kept.
                            // Options are appended each time, with duplicates and values of 0 or
                            // less skipped.
                            if (courseDetails != null) {
                                for (BuyCourseDetailEntity.BuyCourseDetailData data : courseDetails) {
                                    if (!perDayOptions.contains(data.lsns_per_day) && data.lsns_per_day > 0) {
                                        perDayOptions.add(data.lsns_per_day);
                                    }
                                    if (!monthOptions.contains(data.months) && data.months > 0) {
                                        monthOptions.add(data.months);
                                    }

                                    // Lesson totals are gathered only while no per-day value has
                                    // been seen, so a response with any positive lsns_per_day
                                    // yields per-day and month grids instead of a lesson-count
                                    // grid.
                                    if (perDayOptions.size() == 0 && !totalLessonOptions.contains(data.total_lsns) &&
                                            data.total_lsns > 0) {
                                        totalLessonOptions.add(data.total_lsns);
                                    }
                                }
                                if (perDayOptions.size() != 0) {

                                    // The per-day grid is built before the months grid. The
                                    // package default click on the first per-day item leaves
                                    // selectedMonths at 0, so the price appears only after the
                                    // months grid's own default click.
                                    addOptionViews(perDayLayout, perDayOptions);
                                    addOptionViews(timeLengthLayout, monthOptions);
                                } else if (totalLessonOptions.size() != 0) {
                                    // Lesson-count options go into perDayLayout, which
                                    // setupTypeViews retitled for free mode.
                                    addOptionViews(perDayLayout, totalLessonOptions);

                                }
                            }
                        }

                        @Override
                        public void onFailed(BaseEntity entity) {

                            progressDialog.cancel();
                            super.onFailed(entity);
                        }
                    });


        }
    }

    private ViewGroup.MarginLayoutParams buildOptionLayoutParams() {
        // Converts dp to pixels with the screen density, and the cast truncates; at density 2.0,
        // 36dp becomes 72px and the item becomes 160 by 80 px.
        int left = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        int top = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        int right = 0;
        int bottom = 0;
        int itemWidth = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        int itemHeight = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(itemWidth,
                itemHeight);
        params.setMargins(left, top, right, bottom);
        return params;
    }


    /**
     * Each option view keeps its Integer value as its tag and its own click listener. Inside one
     * grid the options act as single choice: a new selection clears its siblings, and tapping the
     * selected item clears it again.
     */
    private void addOptionViews(final FlowLayout flowLayout, final ArrayList<Integer> options) {
        for (int i = 0; i < options.size(); i++) {
            final LinearLayout optionLayout = (LinearLayout) getLayoutInflater().inflate(R.layout
                    .item_choose_buy_course_detail, flowLayout, false);
            TextView textView = (TextView) optionLayout.findViewById(R.id.tv_item);

            if (perDayOptions.size() != 0) {
                // Identity decides the label: the per-day list gets the lesson suffix, and any
                // other list passed here while per-day options exist gets the month suffix.
                if (options == perDayOptions) {
                    textView.setText(String.valueOf(options.get(i)) + getString(R.string.section));
                } else {
                    textView.setText(String.valueOf(options.get(i)) + getString(R.string.month));
                }
            } else if (totalLessonOptions.size() != 0) {
                if (options.equals(totalLessonOptions)) {
                    textView.setText(String.valueOf(options.get(i)) + getString(R.string.section));
                }
            }
            // Fresh layout params are built for each child, so every option gets the same size and
            // margins.
            flowLayout.addView(optionLayout, buildOptionLayoutParams());
            optionLayout.setTag(options.get(i));
            optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int value = 0;
                    if (v.getTag() != null) {

                        value = (Integer) v.getTag();

                    }
                    if (optionLayout.isSelected()) {
                        optionLayout.setSelected(false);
                        // Clearing a choice resets all the detail texts to 0 whether or not the
                        // other grid still has a selection; the reset reads none of the selection
                        // fields.
                        updatePriceText(true);

                        if (perDayOptions.size() != 0) {
                            if (options == perDayOptions) {
                                selectedPerDay = 0;
                            } else {
                                selectedMonths = 0;
                            }
                        } else if (totalLessonOptions.size() != 0) {
                            if (options.equals(totalLessonOptions)) {
                                selectedTotalLessons = 0;
                            }
                        }

                    } else {
                        optionLayout.setSelected(true);

                        if (perDayOptions.size() != 0) {
                            if (options == perDayOptions) {
                                selectedPerDay = value;
                            } else {
                                selectedMonths = value;
                            }
                            // The price is looked up only once both package values are set,
                            // because an entry needs both lsns_per_day and months to match.
                            if (selectedPerDay != 0 && selectedMonths != 0) {
                                updatePriceText(false);
                            }
                        } else if (totalLessonOptions.size() != 0) {

                            if (options.equals(totalLessonOptions)) {
                                selectedTotalLessons = value;
                            }
                            if (selectedTotalLessons != 0) {
                                updatePriceText(false);
                            }
                        }
                        // Compares children to the tapped view so that only the other options in
                        // this grid are deselected.
                        if (flowLayout.getChildCount() != 0) {
                            for (int j = 0; j < flowLayout.getChildCount(); j++) {
                                View child = flowLayout.getChildAt(j);
                                if (!child.equals(optionLayout) && child != optionLayout) {
                                    child.setSelected(false);
                                }
                            }
                        }
                    }
                }
            });
        }

        // 默认选中项
        if (!TextUtils.isEmpty(courseType)) {

            if (courseType.equals(BuyCoursePriceListEntity.COURSE_TYPE_PACKAGE)) {

                if (flowLayout == perDayLayout) {
                    // 按天数，选中第一项
                    if (flowLayout.getChildCount() >= 1) {
                        // performClick runs the listener above, so the default goes through the
                        // same path as a tap and sets the selection field and price text.
                        flowLayout.getChildAt(0).performClick();
                    }
                } else if (flowLayout == timeLengthLayout) {
                    // 按月份，选中第一项
                    if (flowLayout.getChildCount() >= 1) {
                        flowLayout.getChildAt(0).performClick();
                    }
                }


            } else if (courseType.equals(BuyCoursePriceListEntity.COURSE_TYPE_FREE)) {
                // 按课数，选中第三项
                if (flowLayout == perDayLayout) {
                    // Free mode preselects the third lesson-count option only when at least three
                    // exist; with fewer, nothing is preselected and the buy button asks for a
                    // choice.
                    if (flowLayout.getChildCount() >= 3) {

                        flowLayout.getChildAt(2).performClick();
                    }
                }
            }
        }
    }

    /**
     * With isReset true the four texts show zero values and the selection fields are left alone.
     * Otherwise the first entry matching the current selection sets selectedCourseId and fills the
     * texts with its totals, coins, expiry and price.
     */
    private void updatePriceText(boolean isReset) {
        if (isReset) {

            courseNumText.setText(getString(R.string.course_num) + "\n" + "0" + getString(R.string.discount_num));
            aCoinNumText.setText(getString(R.string.a_currency) + "\n" + "0" + getString(R.string
                    .a_coin_individual));
            validityText.setText(getString(R.string.a_coin_validity_period) + "\n" + "0" + getString(R.string.day));
            priceText.setText("¥ " + "0");

        } else {
            selectedCourseId = null;
            // Package matching needs both values; if either is 0, control falls to the free-course
            // check, which does nothing in package mode because selectedTotalLessons stays 0.
            if (!(selectedPerDay == 0 || selectedMonths == 0)) {
                if (courseDetails != null) {
                    for (BuyCourseDetailEntity.BuyCourseDetailData course : courseDetails           ) {
                        if (course.lsns_per_day == selectedPerDay && course.months == selectedMonths) {
                            selectedCourseId = course.id;
                            String total_lsns = course.total_lsns + "";
                            String acoin = course.acoin + "";
                            String expiry = course.expiry + "";

                            // The highlight starts at index 4, just after the label and line
                            // break, and covers the number; for total_lsns 120 the span is 4 to 7.
                            setHighlightedText(getString(R.string.course_num) + "\n" + total_lsns +
                                    getString(R.string.discount_num),
                                    courseNumText, 4, total_lsns.length() + 4);
                            // This label is one character shorter, so the number starts at index
                            // 3.
                            setHighlightedText(getString(R.string.a_currency) + "\n" + acoin + getString(R
                                    .string.a_coin_individual), aCoinNumText, 3, acoin.length() + 3);

                            setHighlightedText(getString(R.string.a_coin_validity_period) + "\n" + expiry + getString
                                    (R.string.day), validityText, 4, expiry.length() + 4);
                            // Package price is the entry's total as given, since package mode
                            // hides the quantity row.
                            priceText.setText("¥ " + course.total_money);
                            break;
                        }
                    }
                }


            } else if (!(selectedTotalLessons == 0)) {
                if (courseDetails != null) {
                    for (BuyCourseDetailEntity.BuyCourseDetailData course : courseDetails           ) {

                        // Free courses match only on total lessons; the first entry with that
                        // total wins.
                        if (course.total_lsns == selectedTotalLessons) {
                            selectedCourseId = course.id;
                            int buyNumber = 1;
                            // An empty quantity text leaves buyNumber at 1; a parse exception is
                            // logged and buyNumber keeps its previous value.
                            if (!TextUtils.isEmpty(buyNumberText.getText().toString())) {
                                try {
                                    buyNumber = NumberParser.parseIntOrMinusOne(buyNumberText.getText().toString());
                                } catch (Exception e) {
                                    LogUtil.error(logTag, "Integer parseInt");

                                }


                            }

                            String total_lsns = course.total_lsns + "";
                            String acoin = course.acoin + "";
                            String expiry = course.expiry + "";

                            setHighlightedText(getString(R.string.course_num) + "\n" + total_lsns +
                                    getString(R.string.discount_num),
                                    courseNumText, 4, total_lsns.length() + 4);
                            setHighlightedText(getString(R.string.a_currency) + "\n" + acoin + getString(R
                                    .string.a_coin_individual), aCoinNumText, 3, acoin.length() + 3);

                            setHighlightedText(getString(R.string.a_coin_validity_period) + "\n" + expiry
                                    + getString(R.string.day), validityText, 4, expiry.length() + 4);

                            totalMoney = course.total_money;
                            // Shows the unit price times the quantity; for example total_money 300
                            // and a quantity of 2 display "¥ 600".
                            priceText.setText("¥ " + (totalMoney * buyNumber));


                            break;
                        }

                    }
                }
            }
        }
    }

    /**
     * Sets the text with the number tinted in the primary color; end is exclusive, so the span
     * covers characters start through end minus 1.
     */
    private void setHighlightedText(String text, TextView textView, int start, int end) {

        // If either index is negative the TextView is not updated and keeps its previous text.
        if (start >= 0 && end >= 0) {
            SpannableString spanString = new SpannableString(text);
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));


            // 以SPAN_INCLUSIVE_INCLUSIVE的方式给[start, end)区间着色
            spanString.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            //设置textView显示
            textView.setText(spanString);
        }

    }
}
