/*
 * Lets the user pick a class time for a lesson and sends it to the server, either as a new booking
 * or as a change to an existing class. classId > 0 selects change mode. onCreate reads the extras
 * set by the intent builders and loads the schedule. It then builds one BizTimeChooseFragment page
 * and one tab title per day, and preselects the tab whose date matches the previous class time.
 * Fragments report picks through onTimeSelected, which stores selectedDate; the action button
 * sends that time in whole seconds and, on success, returns a BizBookClassInfoActivity intent as
 * the result and finishes.
 */
package com.tordezo.business.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.MyApplication;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.business.fragment.BizTimeChooseFragment;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.biz.BizBookClass;
import com.tordezo.http.entity.biz.BizClassScheduleInDay;
import com.tordezo.http.entity.biz.BizClassScheduleList;
import com.tordezo.http.entity.biz.BizLessonDetailEntity;
import com.tordezo.teach.activity.PdfActivity;
import com.tordezo.tool.R;
import com.tordezo.util.ImageLoaderUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 预约上课时间控制器
 */
public class BizBookClassActivity extends BizBaseLessonActivity implements View.OnClickListener, BizTimeChooseFragment.TimeChooseListener {

    /**
     * CLASS_TYPE_2 is the only constant the code here tests: it shows the tips view and picks the
     * discussion title. Every class type is passed on unchanged to the schedule, booking and
     * getClassType calls.
     */
    public final static int CLASS_TYPE_1 = 1;
    public final static int CLASS_TYPE_2 = 2;//讨论课
    public final static int CLASS_TYPE_3 = 3;
    public final static int CLASS_TYPE_4 = 4;

    public final static String EXTRA_CLASS_TYPE = "extra_data_class_type";//课程类型

    public final static String EXTRA_LESSON_ID = "extra_data_lesson_id";//课程ID

    private final static String EXTRA_STEP_STATUS = "extra_data_step_status";

    public final static String EXTRA_COMBOS_ID = "extra_data_combos_id";//套餐ID

    public final static String EXTRA_LESSON_MTS = "extra_data_lesson_mts";

    public final static String EXTRA_CLASS_ID = "extra_data_class_id";//课程ID

    public final static String EXTRA_CLASS_TIME = "extra_data_class_time";//课程时间


    /**
     * Carries only the class type, so onCreate falls back to lessonId 0, classId 0, combosId 0 and
     * a null lessonMts, which means booking mode with zeroed schedule and booking parameters.
     */
    public static Intent createClassTypeIntent(Context context, int classType) {
        Intent intent = new Intent(context, BizBookClassActivity.class);
        intent.putExtra(EXTRA_CLASS_TYPE, classType);
        return intent;
    }

    /**
     * Sets no class id, so the screen opens in booking mode; lessonMts supplies mid, stype and
     * lsnStepId for the schedule and booking requests.
     */
    public static Intent createLessonIntent(Context context, int lessonId, int classType, int stepStatus, int combosId, BizLessonDetailEntity.LessonMts lessonMts) {
        Intent intent = new Intent(context, BizBookClassActivity.class);
        intent.putExtra(EXTRA_LESSON_ID, lessonId);
        intent.putExtra(EXTRA_CLASS_TYPE, classType);
        intent.putExtra(EXTRA_STEP_STATUS, stepStatus);
        intent.putExtra(EXTRA_COMBOS_ID, combosId);
        intent.putExtra(EXTRA_LESSON_MTS, lessonMts);
        return intent;
    }

    /**
     * A classId above 0 puts the screen in change mode. classTime travels as a Serializable Date
     * and is later used to preselect the tab for the same day.
     */
    public static Intent createChangeIntent(Context context, long classId, int classType, int combosId, BizLessonDetailEntity.LessonMts lessonMts,Date classTime) {
        Intent intent = new Intent(context, BizBookClassActivity.class);
        intent.putExtra(EXTRA_CLASS_ID, classId);
        intent.putExtra(EXTRA_LESSON_MTS, lessonMts);
        intent.putExtra(EXTRA_CLASS_TIME,classTime);
        intent.putExtra(EXTRA_COMBOS_ID, combosId);
        intent.putExtra(EXTRA_CLASS_TYPE, classType);
        return intent;
    }

    private TextView titleEn;
    private TextView titleCn;
    private TextView className;
    private ImageView classImage;
    TextView chooseTimeTips;//选择时间的提示语
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Button actionButton;


    private int classType;//课程类型
    private int lessonId;//课程ID
    private int combosId;//套餐ID
    private BizLessonDetailEntity.LessonMts lessonMts;
    private Dialog loadingDialog;
    private ProgressBar loadingProgress;
    /**
     * Stays null when the intent has no class time; formatDate then returns its default string and
     * no tab is matched, so page 0 stays selected.
     */
    private Date classTime;//上一的上课时间
    /**
     * Read with default 0, so any intent without this extra is treated as a booking.
     */
    private long classId;//课程ID,如果ID>0的话，说明是改课

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lessonId = getIntent().getIntExtra(EXTRA_LESSON_ID, 0);
        classId = getIntent().getLongExtra(EXTRA_CLASS_ID, 0);

        classType = getIntent().getIntExtra(EXTRA_CLASS_TYPE, 0);
        combosId = getIntent().getIntExtra(EXTRA_COMBOS_ID, 0);
        Serializable serializable = getIntent().getSerializableExtra(EXTRA_LESSON_MTS);
        if (serializable != null) {
            lessonMts = (BizLessonDetailEntity.LessonMts) serializable;
        }
        Serializable classTime = getIntent().getSerializableExtra(EXTRA_CLASS_TIME);
        if (classTime != null) {
            this.classTime = (Date) classTime;

            //ui界面展示选中指定日期对应的weekday界面
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(this.classTime);
            calendar.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            this.classTime = calendar.getTime();
        }
        // The extras are read before super.onCreate, so overrides the base setup may call
        // (getClassType returns classType) already see them.
        super.onCreate(savedInstanceState);

        // bindViews must run before the lines below, which dereference actionButton,
        // chooseTimeTips, tabLayout and viewPager; reordering would throw a NullPointerException.
        bindViews();
        initLoadingDialog();
        bindListeners();
        // In booking mode the toolbar title is set a few lines below from the class type; in
        // change mode it is set here and never overwritten.
        if(classId <= 0){
            actionButton.setText(R.string.biz_confirm_book_class);
        } else {
            setToolbarTitle(getString(R.string.biz_change_class_time));
            actionButton.setText(R.string.biz_confirm_change);
        }


        chooseTimeTips.setVisibility(classType == CLASS_TYPE_2 ? View.VISIBLE : View.GONE);//讨论课显示提示语
        if (classId <= 0) setToolbarTitle(getString(classType == CLASS_TYPE_2 ? R.string.biz_discussion_class_title : R.string.biz_class_title));


        //提示语中的标签文字用图片展示
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_biz_group_class_flag);
        ImageSpan imageSpan = new ImageSpan(this, bitmap, ImageSpan.ALIGN_BASELINE);
        String chooseTimeTTip = getString(R.string.biz_choose_time_tips_tag);
        String chooseTimeTBefore = getString(R.string.biz_choose_time_tips_before);
        String chooseTimeTAfter = getString(R.string.biz_choose_time_tips_after);
        SpannableString spannableString = new SpannableString(chooseTimeTBefore + chooseTimeTTip + chooseTimeTAfter);
        // The image replaces exactly the tag text: for a 5-character prefix and a 2-character tag,
        // the span covers characters 5 to 7, leaving the prefix and suffix as text.
        spannableString.setSpan(imageSpan, chooseTimeTBefore.length(), chooseTimeTBefore.length() + chooseTimeTTip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//标签图片替换展示
        chooseTimeTips.setText(spannableString);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The adapter keeps references to the same fragments and titles lists, so showSchedule can
        // clear and refill them and call notifyDataSetChanged without creating a new adapter.
        adapter = new BizBookClassActivity.ClassPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);

        updateSelectedDate(this.classTime);

        loadClassSchedule();
    }

    @Override
    public void onBackPressed() {
        // Back navigation also reports RESULT_OK, but with no data intent, unlike a successful
        // booking, which attaches one.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    private void bindListeners() {
        actionButton.setOnClickListener(this);
    }

    private void loadClassSchedule() {
        // With no lessonMts, both mid and stype are sent as 0 in the schedule request.
        int mid = 0;
        int stype = 0;
        if (lessonMts != null) {
            mid = lessonMts.mid;
            stype = lessonMts.stype;
        }

        ApiClient.getInstance().loadBizClassSchedule(BizBookClassActivity.this, combosId, mid, stype, classType, new AsyncHttpClientUtil.ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity result) {
                showSchedule((BizClassScheduleList) result);
            }

            @Override
            public void onStart() {
                // The dialog is shown or dismissed only while the activity is not finishing, so
                // the callbacks can arrive after the user leaves without touching a closing
                // window.
                if(loadingDialog != null && !isFinishing()) {
                    loadingProgress.startAnimation(AnimationUtils.loadAnimation(loadingDialog.getContext(), R.anim.biz_loading_style));
                    loadingDialog.show();
                }
                super.onStart();
            }

            @Override
            public void onFinish() {
                if(loadingDialog != null && !isFinishing()) {
                    loadingDialog.dismiss();
                }
                super.onFinish();
            }

            @Override
            public void onFailed(BaseEntity entity) {
                // Error code -1234 gets the fixed no-network tip; every other code shows the
                // message text the server returned.
                switch (entity.getErrorCode()) {
                    case -1234://无网络
                        Toast.makeText(BizBookClassActivity.this, R.string.tip_no_network, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(BizBookClassActivity.this, entity.getErrorMsg(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            void showSchedule(final BizClassScheduleList schedule) {
                // The lists are emptied and the adapter notified first, so the old pages disappear
                // even when the new schedule turns out null or empty.
                fragments.clear();
                titles.clear();
                adapter.notifyDataSetChanged();
                if (schedule != null && schedule.data != null) {
                    titleEn.setText(schedule.getTitle_en());
                    titleCn.setText(schedule.getTitle_cn());
                    ImageLoaderUtil.displayImageWithDefault(classImage, schedule.data.imageUrl);
                    String lessonName = schedule.data.lessonName;
                    // For unitName "Unit 3" and lessonName "Lesson 2" the label reads "Unit 3
                    // Lesson 2"; with an empty or null lessonName it is just "Unit 3".
                    if (TextUtils.isEmpty(lessonName)) {
                        className.setText(schedule.data.unitName);
                    } else {
                        className.setText(schedule.data.unitName + " " + lessonName);
                    }

                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PdfActivity.createIntentWithColor(v.getContext(), schedule.data.pdfUrl, R.color.biz_main_color);
                        }
                    };
                    // Both the book link and the class info block share one listener that passes
                    // the schedule's pdfUrl and the main biz color to
                    // PdfActivity.createIntentWithColor.
                    findViewById(R.id.rl_lookup_book).setOnClickListener(listener);
                    findViewById(R.id.rll_class_info_layout).setOnClickListener(listener);
                }

                if (schedule != null && schedule.getClassScheduleList() != null) {
                    Date selectedDate = null;
                    int posision = 0;
                    // Builds page i and title i together, so fragments and titles stay the same
                    // size, which getPageTitle relies on.
                    for (int i = 0; i < schedule.getClassScheduleList().size(); i++) {
                        BizClassScheduleInDay classScheduleInDay = schedule.getClassScheduleList().get(i);
                        fragments.add(BizTimeChooseFragment.newInstance(classScheduleInDay));
                        Calendar calendar = Calendar.getInstance();
                        // getDate is in seconds; the 1000L literal forces a long multiplication,
                        // since a value like 1,700,000,000 times 1000 would overflow an int.
                        calendar.setTimeInMillis(classScheduleInDay.getDate() * 1000L);
                        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                        selectedDate = calendar.getTime();
                        titles.add(buildTabTitle(String.valueOf(getDayOfMonth(selectedDate)), getWeekdayName(selectedDate)));

                        // Days are matched by comparing formatDate strings, not instants. If
                        // several days match, the last one wins; with no match or no classTime,
                        // posision stays 0.
                        if (classTime != null && formatDate(classTime).equalsIgnoreCase(formatDate(selectedDate))) {
                            posision = i;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Runs after the lists are filled and the adapter notified, so the tabs are
                    // built from the new pages and titles.
                    tabLayout.setupWithViewPager(viewPager);
                    tabLayout.setTabsFromPagerAdapter(adapter);

                    //选中与上课时间同一天的tab，默认第0个
                    viewPager.setCurrentItem(posision);
                }
            }
        });
    }

    /**
     * Formats with the pattern from resources in the device's default locale; a null date gives
     * the default date string instead of throwing.
     */
    private String formatDate(Date d) {
        if (d == null) {
            return getString(R.string.biz_book_class_date_default);
        }
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.biz_book_class_data_format_str), Locale.getDefault());
        return format.format(d);
    }

    private String formatTime(Date d) {
        if (d == null) {
            return getString(R.string.biz_book_class_time_default);
        }
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.biz_book_class_time_format_str), Locale.getDefault());
        return format.format(d);
    }

    /**
     * Reads the day of month in GMT+08:00, so an instant near midnight is counted on its GMT+08:00
     * date; null returns 0.
     */
    private int getDayOfMonth(Date date) {
        if (date == null) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Maps DAY_OF_WEEK, read in GMT+08:00, to the weekday string resources; a null date returns a
     * fixed placeholder string instead.
     */
    private String getWeekdayName(Date date) {
        if (date == null) {
            return "星期x";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);

        String weekdays = "";
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case Calendar.MONDAY:
                weekdays = getString(R.string.biz_monday);
                break;
            case Calendar.TUESDAY:
                weekdays = getString(R.string.biz_tuesday);
                break;
            case Calendar.WEDNESDAY:
                weekdays = getString(R.string.biz_wednesday);
                break;
            case Calendar.THURSDAY:
                weekdays = getString(R.string.biz_thursday);
                break;
            case Calendar.FRIDAY:
                weekdays = getString(R.string.biz_friday);
                break;
            case Calendar.SATURDAY:
                weekdays = getString(R.string.biz_saturday);
                break;
            case Calendar.SUNDAY:
                weekdays = getString(R.string.biz_sunday);
                break;
        }
        return weekdays;
    }

    /**
     * Puts the day number on the first line and the weekday on the second, enlarging only the
     * number. For "15" the title starts with it, so indexOf returns 0 and the 20dip span covers
     * characters 0 to 2.
     */
    private SpannableString buildTabTitle(String dayOfMonth, String weekday) {
        String title = dayOfMonth + "\n" + weekday;
        SpannableString spannableString = new SpannableString(title);
        int index = title.indexOf(dayOfMonth);
        spannableString.setSpan(new AbsoluteSizeSpan(20, true), index, index + dayOfMonth.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void bindViews() {
        titleEn = (TextView) findViewById(R.id.tv_class_title_en);
        titleCn = (TextView) findViewById(R.id.tv_class_title_cn);
        className = (TextView) findViewById(R.id.tv_class_name);
        classImage = (ImageView) findViewById(R.id.iv_class_image);
        chooseTimeTips = (TextView) findViewById(R.id.tv_choose_data_tips);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.indicator_layout);
        actionButton = (Button) findViewById(R.id.btn_action);
    }

    /**
     * Builds the dialog once and reuses it for both requests; it can be cancelled by the user, and
     * loadingProgress is kept so the schedule request can start its animation.
     */
    private void initLoadingDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.biz_layout_loading, null);
        loadingDialog = new Dialog(this, R.style.edit_AlertDialog_style);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(view);
        loadingProgress = (ProgressBar) view.findViewById(R.id.biz_loading_progress);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_biz_book_class;
    }

    /**
     * Reads the activity's own lists on every call, so changes to them show only after
     * notifyDataSetChanged; getPageTitle expects titles to hold as many entries as fragments.
     */
    public static class ClassPagerAdapter extends FragmentPagerAdapter {
        ArrayList<CharSequence> titles;
        ArrayList<Fragment> fragments;

        public ClassPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<CharSequence> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_action:
                // Without a picked time, only a toast is shown and no request is sent.
                if(selectedDate == null){
                    Toast.makeText(this, R.string.biz_pls_choose_time, Toast.LENGTH_SHORT).show();
                    break;
                }

                AsyncHttpClientUtil.ResponseHandler handler = new AsyncHttpClientUtil.ResponseHandler() {
                    @Override
                    public void onStart() {
                        if(loadingDialog != null && !isFinishing()) {
                            loadingDialog.show();
                        }
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if(loadingDialog != null && !isFinishing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(BaseEntity result) {
                        handleBookResult((BizBookClass) result);
                    }

                    @Override
                    public void onFailed(BaseEntity result) {
                        super.onFailed(result);
                    }

                    void handleBookResult(final BizBookClass result) {
                        // Success here means the response carries a nested bookClass; any other
                        // response leaves the screen open with no message.
                        if(result != null && result.getData() != null && result.getData().getBookClass() != null){//表示预约课程成功
                            Toast.makeText(MyApplication.getInstance(), classId <= 0 ? getString(R.string.biz_book_class_succuss)
                                    : getString(R.string.biz_change_book_class_succuss), Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new BizLearnCircleActivity.LearnCircleEvent());//通知学习圈页面

                            BizBookClass.BookClassInfo bookClassInfo = result.getData();
                            // Overwrites the returned begin time with the selected time in seconds
                            // before the info is handed to the next screen.
                            bookClassInfo.getBookClass().setBeginTime(selectedDate.getTime()/1000);
                            Intent intent = BizBookClassInfoActivity.newIntent(BizBookClassActivity.this, bookClassInfo);
                            // The caller gets RESULT_OK with an intent built by
                            // BizBookClassInfoActivity.newIntent, then this screen closes.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                };

                if(classId <= 0 ){//表示预约
                    // Without lessonMts, booking sends 0 for stype, mid and lsn_step_id, as the
                    // schedule request does. Times go to the server in whole seconds;
                    // getTime()/1000 drops the milliseconds.
                    ApiClient.getInstance().bookBizClass(this, lessonMts == null ? 0 : lessonMts.stype, lessonMts == null ? 0 : lessonMts.mid, classType,
                            (selectedDate.getTime() / 1000), combosId, lessonMts == null ? 0 : lessonMts.lsnStepId, handler);
                } else {//表示改课
                    // Change mode sends only the existing class id and the new time in seconds;
                    // class type, combo and lessonMts are not sent.
                    ApiClient.getInstance().modifyBizClass(this, classId, selectedDate.getTime()/1000, handler);
                }
                break;
        }
    }

    /**
     * Null until a fragment reports a selection and set back to null on deselection; onClick
     * refuses to submit while it is null.
     */
    private Date selectedDate;

    @Override
    public void onTimeSelected(boolean selected, Date time) {
        if (selected) {
            selectedDate = time;
            updateSelectedDate(time);
        } else {
            selectedDate = null;
            updateSelectedDate(null);
        }

        for (Fragment fragment : fragments) {
            if (fragment != null && fragment instanceof BizTimeChooseFragment) {
                if (fragment != fragments.get(viewPager.getCurrentItem())) {
                    ((BizTimeChooseFragment) fragment).refresh();
                }
            }
        }
    }

    @Override
    public int getClassType() {
        return classType;
    }

    @Override
    public int getPageCount() {
        // Returns 0 until onCreate has created the adapter.
        return adapter == null ? 0 : adapter.getCount();
    }

    private void updateSelectedDate(Date date) {
    }

    /**
     * Assigned in onCreate; showSchedule and getPageCount read it afterwards.
     */
    private ClassPagerAdapter adapter;
    /**
     * Created at declaration so the adapter gets non-null lists in onCreate; showSchedule clears
     * and refills them, and onTimeSelected walks them.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<CharSequence> titles = new ArrayList<>();

}
