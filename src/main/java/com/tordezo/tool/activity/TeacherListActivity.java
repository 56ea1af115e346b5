/*
 * Hosts a filterable teacher list under a bar of four menu buttons: teacher type, class time,
 * class method and a combined filter. Every choice is written into one shared
 * TeacherListParameters object (plus the week field), and loadTeacherList then swaps in a new
 * TeacherListFragment built from it. The buttons open popups through showPopup, which keeps at
 * most one open and anchors it below the top shadow view. List selections come back through
 * onSelect and time selections through onTimeSelected. The filter popup writes params directly and
 * keeps the method button's item list in step through selectItem.
 */
package com.tordezo.tool.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.tordezo.BaseActivity;
import com.tordezo.http.entity.TeacherListParameters;
import com.tordezo.tool.R;
import com.tordezo.tool.fragment.TeacherListFragment;
import com.tordezo.tool.widgets.MenuAdapter;
import com.tordezo.tool.widgets.MenuItem2;
import com.tordezo.tool.widgets.TeacherCourseTimeTitle;
import com.tordezo.tool.widgets.TeacherMenuButton;
import com.tordezo.tool.widgets.TeacherTimeAdapter;
import com.tordezo.util.ConstantUtil;
import com.tordezo.util.DateUtil;
import com.tordezo.util.NumberParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TeacherListActivity extends BaseActivity implements MenuAdapter.SelectListener, TeacherTimeAdapter.OnTimeSelectedListener {
    private TeacherMenuButton teacherTypeButton;
    private TeacherMenuButton timeButton;
    private TeacherMenuButton classMethodButton;
    private TeacherMenuButton filterButton;


    private FragmentManager fragmentManager;
    private TeacherListFragment teacherFragment;
    private PopupWindow popupWindow;
    private RelativeLayout timeMenuView;

    /**
     * Option lists live for the whole activity, so each MenuItem2's selected flag survives popups
     * being rebuilt and dismissed.
     */
    private ArrayList<MenuItem2> teacherTypeItems = new ArrayList<>();
    private ArrayList<MenuItem2> methodItems = new ArrayList<>();
    private ArrayList<MenuItem2> dateItems = new ArrayList<>();
    /**
     * Time-slot labels from DateUtil; the same strings fill dateItems and are matched against the
     * current time to pick the initial scroll position.
     */
    private String[] dates;
    /**
     * Built once, lazily, in showTimeMenu together with timeMenuView, and reused after that.
     */
    TeacherTimeAdapter timeMenuAdapter;

    //data
    private TeacherListParameters params;
    /**
     * Which menu the last button click opened; null until the first click, so that click always
     * takes the "switch menu" branch in bindMenuButtons.
     */
    private ConstantUtil.SelectType selectType;

    private View topShadowView;
    /**
     * Stays -1 until the user picks a slot in the time menu, and is passed to every new fragment.
     */
    private int week = -1;

    //search by teacher name
    private LinearLayout searchLayout;
    /**
     * Extras read from the launching intent, handed unchanged to each fragment and to the
     * name-search screen.
     */
    private String sType, className, teacherName, menuName, menuId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_list);


        Intent intent = getIntent();
        sType = intent.getStringExtra("stype");
        className = intent.getStringExtra("cName");
        teacherName = intent.getStringExtra("tName");
        menuName = intent.getStringExtra("mName");
        menuId = intent.getStringExtra("mid");

        params = new TeacherListParameters();
        // The list starts out filtered to today's date with its separators stripped, before any
        // time is chosen.
        params.date = DateUtil.removeDateSeparators(DateUtil.getTodayWithWeekday());

        topShadowView = findViewById(R.id.topShadow);

        teacherTypeButton = (TeacherMenuButton) findViewById(R.id.txt_teacher_type);
        teacherTypeButton.setTitle(getString(R.string.teacher_type));
        timeButton = (TeacherMenuButton) findViewById(R.id.txt_time);
        timeButton.setTitle(getString(R.string.teacher_class_time));
        classMethodButton = (TeacherMenuButton) findViewById(R.id.txt_method);
        classMethodButton.setTitle(getString(R.string.teacher_class_method));
        filterButton = (TeacherMenuButton) findViewById(R.id.txtFilter);
        filterButton.setTitle(getString(R.string.teacher_filter));
        bindMenuButtons(teacherTypeButton, timeButton, classMethodButton, filterButton);

        String[] typeArray = new String[]{getString(R.string.pilipinas_teacher), getString(R.string.europe_teacher)};
        String[] methodArray = new String[]{getString(R.string.teacher_method_win), getString(R.string.teacher_method_qq),
                getString(R.string.teacher_method_skype)};
        dates = DateUtil.getTimeSlots();

        buildItems(typeArray, teacherTypeItems);
        // Teacher type is the only menu with a default: item 0 is marked selected and its label
        // shown, while the method and time lists start with nothing selected.
        teacherTypeButton.setTitle(teacherTypeItems.get(0).title);
        teacherTypeItems.get(0).selected = true;
        buildItems(methodArray, methodItems);
        buildItems(dates, dateItems);

        LinearLayout back = (LinearLayout) findViewById(R.id.button_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchLayout = (LinearLayout) findViewById(R.id.teacher_name_search);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.c(v.getContext(), "teacher_list_search");

                Intent intent = new Intent(TeacherListActivity.this, SearchTeacherFromNameActivity.class);
                intent.putExtra("sType", sType);
                intent.putExtra("cName", className);
                intent.putExtra("tName", teacherName);
                intent.putExtra("mName", menuName);
                intent.putExtra("mid", menuId);
                startActivity(intent);
            }
        });

        fragmentManager = getSupportFragmentManager();
        // Must run after fragmentManager is assigned, since loadTeacherList uses it to commit the
        // first fragment.
        loadTeacherList();
    }

    private void buildItems(String[] labels, ArrayList<MenuItem2> list) {
        for (String label : labels) {
            MenuItem2 item = new MenuItem2();
            item.selected = false;
            // The same list feeds the menu rows (title) and the time grid (time).
            item.title = label;
            item.time = label;
            list.add(item);
        }
    }

    /**
     * Turns the given buttons into a radio-like tab bar, with each button's view tag ("0" to "3")
     * choosing which menu it opens. The button tagged "0" starts highlighted. A click highlights
     * only that button and then either toggles its popup or switches selectType and opens a new
     * one.
     */
    private void bindMenuButtons(TeacherMenuButton... menuButtons) {
        final ArrayList<TeacherMenuButton> buttonList = new ArrayList<>();
        for (TeacherMenuButton menuButton : menuButtons) {
            if ("0".equals(menuButton.getTag().toString())) {
                menuButton.setHit(true);
            } else {
                menuButton.setHit(false);
            }
            buttonList.add(menuButton);
        }
        int len = buttonList.size();
        for (int j = 0; j < len; j++) {
            final int p = j;
            final TeacherMenuButton button = buttonList.get(j);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //highlight only the clicked button
                    for (int i = 0; i < len; i++) {
                        if (i == p) {
                            buttonList.get(i).setHit(true);
                        } else {
                            buttonList.get(i).setHit(false);
                        }
                    }
                    switch (NumberParser.parseInt(button.getTag().toString(), 0)) {
                        case 0:
                            // A second click on the tab whose popup is showing closes it; if that
                            // popup was already dismissed, the same menu opens again.
                            if (selectType == ConstantUtil.SelectType.teacherType) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                } else {
                                    showListMenu(teacherTypeItems);
                                }
                            } else {
                                // Switching tabs needs no explicit dismiss, because showPopup
                                // closes the current popup before showing the new one.
                                selectType = ConstantUtil.SelectType.teacherType;
                                showListMenu(teacherTypeItems);
                            }
                            MobclickAgent.c(v.getContext(), "teacher_list_teacher_type_filter");
                            break;
                        case 1:
                            if (selectType == ConstantUtil.SelectType.classTime) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                } else {
                                    showTimeMenu();
                                }
                            } else {
                                selectType = ConstantUtil.SelectType.classTime;
                                showTimeMenu();
                            }
                            MobclickAgent.c(v.getContext(), "teacher_list_time_filter");
                            break;
                        case 2:
                            if (selectType == ConstantUtil.SelectType.classMethod) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                } else {
                                    showListMenu(methodItems);
                                }
                            } else {
                                selectType = ConstantUtil.SelectType.classMethod;
                                showListMenu(methodItems);
                            }
                            MobclickAgent.c(v.getContext(), "teacher_list_class_type_filter");
                            break;
                        case 3:
                            if (selectType == ConstantUtil.SelectType.classFilter) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                } else {
                                    showFilterMenu();
                                }
                            } else {
                                // classFilter has no case in onSelect, because the filter popup
                                // applies its own changes through the OK button.
                                selectType = ConstantUtil.SelectType.classFilter;
                                showFilterMenu();
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Replaces any open popup with one showing the given view at full width and height below
     * topShadowView. The popup is created non-focusable. Clicks that reach the root view itself,
     * and are not handled by a child, close it.
     */
    private void showPopup(View view) {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
        this.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                false);
        // A background drawable is set because on older platform versions a PopupWindow without
        // one ignores outside touches and the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(topShadowView);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * On first use this inflates the time grid and builds its adapter. It scrolls to the slot
     * equal to the rounded current time, or to slot 0 if none matches. Later calls only push the
     * current teacherClass into the adapter's mode, so a type change made since the last opening
     * shows up in the grid.
     */
    private void showTimeMenu() {
        if (timeMenuAdapter != null) {
            timeMenuAdapter.setMode(params.teacherClass);
            timeMenuAdapter.notifyDataSetChanged();
        }
        if (timeMenuView == null) {
            timeMenuView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_teacher_menu_time, null);
            TeacherCourseTimeTitle title = (TeacherCourseTimeTitle) timeMenuView.findViewById(R.id.courseTimeTitle);
            title.resetBackground();
            ListView listView = (ListView) timeMenuView.findViewById(R.id.list_menu);
            String time = DateUtil.getCurrentTime();
            timeMenuAdapter = new TeacherTimeAdapter(this, dateItems, title.getTitleArrays(), title.getIsFive(), params.teacherClass, time);
            listView.setAdapter(timeMenuAdapter);

            String currentTime = DateUtil.getRoundedCurrentTime();
            int selection = 0;
            int len = dates.length;
            for (int i = 0; i < len; i++) {
                if (dates[i].equals(currentTime)) {
                    selection = i;
                    break;
                }
            }
            listView.setSelection(selection);
            // The listener is registered only once, on the first build, because the adapter is
            // reused after that.
            timeMenuAdapter.setSelectListener(this);
        }

        showPopup(timeMenuView);
    }

    /**
     * Builds a fresh list popup every time. Passing selectType to MenuAdapter is what lets
     * onSelect know which list a tapped row belongs to.
     */
    private void showListMenu(ArrayList<MenuItem2> labels) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_teacher_menu, null);
        ListView listView = (ListView) layout.findViewById(R.id.list_menu);
        MenuAdapter adapter = new MenuAdapter(this, labels, selectType);
        listView.setAdapter(adapter);
        adapter.setOnSelectListener(this);
        showPopup(layout);
    }

    /**
     * Rebuilds the filter form from params each time it opens, so unconfirmed checkbox changes are
     * lost when the popup closes without OK. Gender and tool boxes act as single-choice groups,
     * where clicking one clears its siblings. The certification marks are independent boxes.
     */
    private void showFilterMenu() {

        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_teacher_menu_filter, null);

        final CheckBox chkMan = (CheckBox) layout.findViewById(R.id.chkMan);
        final CheckBox chkWoMan = (CheckBox) layout.findViewById(R.id.chkWoMan);
        // Gender codes: 2 for the man box, 1 for the woman box; -1 (written on OK) means neither,
        // and nothing is pre-checked.
        if (params.gender == 2) {
            chkMan.setChecked(true);
        } else if (params.gender == 1) {
            chkWoMan.setChecked(true);
        }

        chkMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkWoMan.setChecked(false);
            }
        });

        chkWoMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkMan.setChecked(false);
            }
        });

        final CheckBox chkWin = (CheckBox) layout.findViewById(R.id.chkWin);
        final CheckBox chkQQ = (CheckBox) layout.findViewById(R.id.chkQQ);
        final CheckBox chkSkype = (CheckBox) layout.findViewById(R.id.chkSkype);
        // Tool codes follow the method list: 9 for Win (index 0), 1 for QQ, 2 for Skype. These are
        // the same values onSelect writes for method rows.
        if (params.toolAllow == 9) {
            chkWin.setChecked(true);
        } else if (params.toolAllow == 1) {
            chkQQ.setChecked(true);
        } else if (params.toolAllow == 2) {
            chkSkype.setChecked(true);
        }

        chkWin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkQQ.setChecked(false);
                chkSkype.setChecked(false);
            }
        });

        chkQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkWin.setChecked(false);
                chkSkype.setChecked(false);
            }
        });

        chkSkype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkQQ.setChecked(false);
                chkWin.setChecked(false);
            }
        });

        final CheckBox chkTEFL = (CheckBox) layout.findViewById(R.id.chkTEFL);
        final CheckBox chkChinese = (CheckBox) layout.findViewById(R.id.chkChinese);
        final CheckBox chkTop50 = (CheckBox) layout.findViewById(R.id.chkTop50);
        final CheckBox chkTopStar = (CheckBox) layout.findViewById(R.id.chkStar);
        final CheckBox chkNationalBoardCertification = (CheckBox) layout.findViewById(R.id.chkNationalBoardCertification);

        // Certification boxes depend on the teacher type: teacherClass 1 hides the National Board
        // box, and 2 hides Top50 and Star and removes the board box's margins to close the gap.
        // onSelect drops the matching marks when the type changes, so hidden boxes are never
        // pre-checked.
        if (params.teacherClass == 1) {
            chkNationalBoardCertification.setVisibility(View.GONE);
        } else if (params.teacherClass == 2) {
            chkTop50.setVisibility(View.GONE);
            chkTopStar.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) chkNationalBoardCertification.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
        }

        if (params.marks.contains("1")) {
            chkTEFL.setChecked(true);
        }
        if (params.marks.contains("13")) {
            chkChinese.setChecked(true);
        }
        if (params.marks.contains("14")) {
            chkTop50.setChecked(true);
        }
        if (params.marks.contains("15")) {
            chkTopStar.setChecked(true);
        }
        if (params.marks.contains("12")) {
            chkNationalBoardCertification.setChecked(true);
        }

        View okButton = layout.findViewById(R.id.txtOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkMan.isChecked()) {
                    params.gender = 2;
                } else if (chkWoMan.isChecked()) {
                    params.gender = 1;
                } else {
                    params.gender = -1;
                }

                if (chkWin.isChecked()) {
                    params.toolAllow = 9;
                    // Keeps the method tab and its list in step with the filter. For example,
                    // checking QQ sets toolAllow 1, marks methodItems[1] selected and shows its
                    // label on the method button.
                    selectItem(methodItems, 0, classMethodButton);
                } else if (chkQQ.isChecked()) {
                    params.toolAllow = 1;
                    selectItem(methodItems, 1, classMethodButton);
                } else if (chkSkype.isChecked()) {
                    params.toolAllow = 2;
                    selectItem(methodItems, 2, classMethodButton);
                } else {
                    params.toolAllow = -1;
                    // Index -1 clears every method item and restores the default method title.
                    selectItem(methodItems, -1, classMethodButton);
                }

                // Marks are rebuilt from the boxes rather than patched, so unchecking a box
                // removes its code. A hidden box is unchecked and so adds nothing.
                params.marks.clear();
                if (chkTEFL.isChecked()) {
                    params.marks.add("1");
                }
                if (chkChinese.isChecked()) {
                    params.marks.add("13");
                }
                if (chkTop50.isChecked()) {
                    params.marks.add("14");
                }
                if (chkTopStar.isChecked()) {
                    params.marks.add("15");
                }
                if (chkNationalBoardCertification.isChecked()) {
                    params.marks.add("12");
                }

                // Reloads on every OK, even when nothing changed.
                loadTeacherList();
                popupWindow.dismiss();
            }
        });

        showPopup(layout);
    }

    /**
     * Clears every item's flag, then selects index and shows its title; a negative index leaves
     * all unselected and shows the default method label. The index must be below items.size().
     */
    private void selectItem(ArrayList<MenuItem2> items, int index, TeacherMenuButton button) {
        int len = items.size();
        for (int i = 0; i < len; i++) {
            items.get(i).selected = false;
        }
        if (index >= 0) {
            items.get(index).selected = true;
            button.setTitle(items.get(index).title);
        } else {
            button.setTitle(getString(R.string.teacher_class_method));
        }
    }

    @Override
    public void onTimeSelected(String time, String hhmm, int day, int week) {
        this.week = week;
        if (day == 1) {
            timeButton.setTitle(getString(R.string.teacher_today) + " " + hhmm);
        } else {
            timeButton.setTitle(time.split(" ")[1] + " " + hhmm);
        }
        params.date = DateUtil.removeDateSeparators(time);
        String[] hhmm2 = DateUtil.splitTime(hhmm);
        params.hh = hhmm2[0];
        params.mm = hhmm2[1];
        loadTeacherList();
        popupWindow.dismiss();
    }


    @Override
    public void onSelect(ConstantUtil.SelectType selectType, int what) {
        // Dismissed first because every row tap closes the popup, even one that changes nothing.
        popupWindow.dismiss();
        switch (selectType) {
            case teacherType:
                // Tapping the already selected row does nothing, which avoids a needless reload.
                if (!teacherTypeItems.get(what).selected) {
                    selectItem(teacherTypeItems, what, teacherTypeButton);
                    if (what == 0) {
                        // Row 0 maps to teacherClass 1, any other row to 2. Marks that class
                        // cannot show are dropped: "12" for class 1, "14" and "15" for class 2.
                        params.teacherClass = 1;
                        if (params.marks.contains("12")) {
                            params.marks.remove("12");
                        }
                    } else {
                        params.teacherClass = 2;
                        if (params.marks.contains("14")) {
                            params.marks.remove("14");
                        }
                        if (params.marks.contains("15")) {
                            params.marks.remove("15");
                        }
                    }
                    loadTeacherList();
                }
                break;
            case classMethod:
                if (!methodItems.get(what).selected) {
                    selectItem(methodItems, what, classMethodButton);
                    // Row 0 maps to tool code 9, while rows 1 and 2 use their index as the code,
                    // matching the filter popup's mapping.
                    if (what == 0) {
                        params.toolAllow = 9;
                    } else {
                        params.toolAllow = what;
                    }
                    loadTeacherList();
                }
                break;
        }
    }

    /**
     * Each call creates a brand-new fragment from the current week, params and extras, and
     * replaces whatever occupies teacher_main. That makes it the single entry point for applying
     * every filter change.
     */
    private void loadTeacherList() {
        teacherFragment = TeacherListFragment.newInstance(week, params, sType, className, teacherName, menuName, menuId);
        fragmentManager.beginTransaction().replace(R.id.teacher_main, teacherFragment).commit();
    }

}
