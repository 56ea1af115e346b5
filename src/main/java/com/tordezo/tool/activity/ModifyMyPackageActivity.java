/*
 * Lets the user change which weekdays a package's lessons fall on. The PackageType passed in
 * KEY_INPUT supplies the days already chosen, the required number of days and the change rules. A
 * server time request decides which day boxes may still be changed. Only after a usable time
 * arrives are the content and commit button shown and bound. Commit saves only when the number of
 * checked days equals the package's days per week, then posts a Route event and closes.
 */
package com.tordezo.tool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.CourseStartTimeEntity;
import com.tordezo.http.entity.MyPackageDetailEntity;
import com.tordezo.model.Route;
import com.tordezo.tool.R;
import com.tordezo.tool.handler.LoadingResponseHandler;
import com.tordezo.util.DateUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NumberParser;
import com.tordezo.util.UIUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 更换套餐界面
 */
public class ModifyMyPackageActivity extends BaseToolBarActivity {

    /**
     * Intent extra holding the MyPackageDetailEntity.PackageType to edit; without it the screen
     * loads nothing.
     */
    public static final String KEY_INPUT = "key_input";

    private MyPackageDetailEntity.PackageType packageType;

    /**
     * Day numbers parsed from the package, used only to preselect the boxes.
     */
    private List<Integer> selectedDays = new ArrayList<>();

    private CheckBox dayBox1;
    private CheckBox dayBox2;
    private CheckBox dayBox3;
    private CheckBox dayBox4;
    private CheckBox dayBox5;
    private CheckBox dayBox6;
    private CheckBox dayBox7;

    private static final String TAG = "ModifyMyPackageActivity";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // Parsing, view lookup and the time request all run only when the extra is present, so
            // a missing package leaves the screen unbound.
            packageType = (MyPackageDetailEntity.PackageType) intent.getSerializableExtra(KEY_INPUT);
            if (packageType != null) {
                parseDetail();
                findDayBoxes();
                loadServerTime();
            }
        }
    }

    private void findDayBoxes() {
        dayBox1 = (CheckBox) $(R.id.check_1);
        dayBox2 = (CheckBox) $(R.id.check_2);
        dayBox3 = (CheckBox) $(R.id.check_3);
        dayBox4 = (CheckBox) $(R.id.check_4);
        dayBox5 = (CheckBox) $(R.id.check_5);
        dayBox6 = (CheckBox) $(R.id.check_6);
        dayBox7 = (CheckBox) $(R.id.check_7);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_modify_my_package;
    }


    private void parseDetail() {

        if (packageType != null && packageType.weekdays_eu_num != null
                && !packageType.weekdays_eu_num.isEmpty()) {

            for (String item : packageType.weekdays_eu_num) {
                // An unparseable entry becomes -1, which never matches a box number from 1 to 7,
                // so it preselects nothing.
                selectedDays.add(NumberParser.parseIntOrMinusOne(item));
            }
        }
    }

    private void loadServerTime() {
        ApiClient.getInstance().loadCourseStartTimes(this, new LoadingResponseHandler(this, true) {
            @Override
            public void onSuccess(BaseEntity response) {
                applyServerTime((CourseStartTimeEntity) response);
            }

            public void applyServerTime(CourseStartTimeEntity response) {
                if (response.data != null && !TextUtils.isEmpty(response.data.time)) {
                    // The server time is treated as seconds and scaled to milliseconds, for
                    // example "1500000000" becomes 1500000000000; a non-numeric value parses to 0.
                    int weekDay = DateUtil.getWeekdayIndex(
                            NumberParser.parseLongOrZero(response.data.time) * 1000L);

                    $(R.id.container_content).setVisibility(View.VISIBLE);
                    $(R.id.text_commit).setVisibility(View.VISIBLE);
                    bindDayBoxes(weekDay);
                    showChangeRule();
                    bindCommitButton();

                } else {
                    LogUtil.log(TAG, "wrong server time format");
                }
            }
        });
    }

    private void bindCommitButton() {
        ((TextView) $(R.id.text_commit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectDays = 0;

                List<Integer> checkedDays = new ArrayList<>();

                // Boxes are checked in order 1 to 7, so checkedDays is always ascending, and
                // locked boxes that are still checked are counted too.
                if (dayBox1.isChecked()) {
                    selectDays++;
                    checkedDays.add(1);
                }
                if (dayBox2.isChecked()) {
                    selectDays++;
                    checkedDays.add(2);
                }
                if (dayBox3.isChecked()) {
                    selectDays++;
                    checkedDays.add(3);
                }
                if (dayBox4.isChecked()) {
                    selectDays++;
                    checkedDays.add(4);
                }
                if (dayBox5.isChecked()) {
                    selectDays++;
                    checkedDays.add(5);
                }
                if (dayBox6.isChecked()) {
                    selectDays++;
                    checkedDays.add(6);
                }
                if (dayBox7.isChecked()) {
                    selectDays++;
                    checkedDays.add(7);
                }

                // Example: days_per_week_eu "3" with boxes 1, 3 and 5 checked gives 3 and saves
                // [1, 3, 5], while four checked boxes show the mismatch message; an unparseable
                // value gives -1, which no count matches.
                if (selectDays != NumberParser.parseIntOrMinusOne(packageType.days_per_week_eu)) {
                    showMessage(getString(R.string.my_package_diffrent_days));
                } else {
                    ApiClient.getInstance().saveCommonWeekdays(
                            ModifyMyPackageActivity.this, checkedDays, new LoadingResponseHandler(ModifyMyPackageActivity.this, true) {
                                @Override
                                public void onSuccess(BaseEntity response) {
                                    showMessage(getString(R.string.save_my_package_ok));
                                    // The Route event goes out on the default EventBus before
                                    // finish, so any subscriber can react to the saved change.
                                    EventBus.getDefault().post(new Route());
                                    finish();
                                }
                            });
                }
            }
        });
    }

    private void showChangeRule() {
        String rule = buildChangeRule();
        UIUtil.setTextOrHide((TextView) $(R.id.text_rule), rule);
    }

    /**
     * Each rule is followed by a newline, so a non-empty result ends with one; a null or empty
     * list yields "".
     */
    private String buildChangeRule() {
        String rule;
        if (packageType != null && packageType.change_rule != null
                && !packageType.change_rule.isEmpty()) {

            StringBuilder builder = new StringBuilder();
            for (String item : packageType.change_rule) {
                builder.append(item).append("\n");
            }
            rule = builder.toString();
        } else {
            rule = "";
        }

        return rule;
    }

    private void bindDayBoxes(int todayIndex) {
        bindDayBox($(R.id.container_1), dayBox1, 1, todayIndex);
        bindDayBox($(R.id.container_2), dayBox2, 2, todayIndex);
        bindDayBox($(R.id.container_3), dayBox3, 3, todayIndex);
        bindDayBox($(R.id.container_4), dayBox4, 4, todayIndex);
        bindDayBox($(R.id.container_5), dayBox5, 5, todayIndex);
        bindDayBox($(R.id.container_6), dayBox6, 6, todayIndex);
        bindDayBox($(R.id.container_7), dayBox7, 7, todayIndex);
    }

    /**
     * A locked box still shows its saved checked state but gets no row click listener, so its
     * value is kept on commit.
     */
    private void bindDayBox(View container, final CheckBox box, int day, int todayIndex) {
        final boolean enabled = isDayEnabled(day, todayIndex);
        box.setChecked(isDaySelected(day));
        box.setEnabled(enabled);
        if (enabled) {
            bindToggle(container, box);
        }
    }

    private void bindToggle(View container, final CheckBox box) {
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box.setChecked(!box.isChecked());
            }
        });
    }


    private boolean isDaySelected(int day) {
        return selectedDays.indexOf(day) >= 0;

    }

    /**
     * Example: with todayIndex 3, days 3 to 7 are editable and days 1 and 2 are locked.
     */
    private boolean isDayEnabled(int day, int todayIndex) {
        return day >= todayIndex;
    }


}
