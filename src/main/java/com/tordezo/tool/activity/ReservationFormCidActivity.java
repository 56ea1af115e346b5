/*
 * Lets a user pick up to four lesson slots from one teacher's timetable, choose a teaching tool
 * and book them. onCreate reads the teacher and tool settings from the Intent, binds the views,
 * builds one MenuItem2 row per time slot and starts two requests: loadTeacherTimes fills the
 * adapter and the day header, and loadDiscount sets the discount label. Each slot check box tap
 * reaches onTimeClick, which keeps selectedCourseIds, twoHoursIds and selectedHours in step and
 * recounts the discount. The reserve button copies the picks into submitIds and passes them
 * through the warnings in checkToolAndBook before bookClasses posts them with selectedToolId. The
 * tool comes from the Intent, from loadTeacherTools or from the showToolPicker sheet, and each of
 * these sets selectedToolId together with the display code toolType.
 */
package com.tordezo.tool.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.UserSession;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.StudentsDiscountEntity;
import com.tordezo.http.entity.TeacherTimesEntity;
import com.tordezo.http.entity.ToolsEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.tool.widgets.MenuItem2;
import com.tordezo.tool.widgets.TeacherCourseTimeTitle;
import com.tordezo.tool.widgets.TeacherTimeAdapter2;
import com.tordezo.util.DateUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.NumberParser;
import com.tordezo.util.UserAcoinManager;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own OnTimeClickListener, so TeacherTimeAdapter2 reports every slot check box
 * tap to onTimeClick with the box, its column flag and its row item.
 */
public class ReservationFormCidActivity extends BaseToolBarActivity implements
        TeacherTimeAdapter2.OnTimeClickListener {
    private TextView discountView;
    private TextView chosenCountView;
    private TextView toolNameView;
    private RelativeLayout toolLayout;
    private ImageView toolIconView;
    private TextView teacherNameView;
    private TextView teacherNumView;
    private TextView percentView;
    private RoundedImageView teacherAvatarView;
    private ImageView badge50Icon;
    private ImageView levelStarView;
    private ImageView selectIconView;
    private ImageView cnFlagView;
    private ListView timeListView;
    /**
     * Ids of the tools the teacher offers, as strings; rebuilt on each successful loadTeacherTools
     * response and read only in that handler.
     */
    private ArrayList<String> toolIds;
    /**
     * Class ids of the checked slots in tap order. It stays parallel to twoHoursIds because
     * onTimeClick adds to or removes from both in the same step, and its size caps the picks at
     * four.
     */
    private ArrayList<String> selectedCourseIds;
    private ArrayList<String> teacherMarks;
    /**
     * tag_twoHoursId values of the checked slots; the reserve button shows an extra confirm dialog
     * when any entry is the string -1.
     */
    private ArrayList<String> twoHoursIds;
    private TeacherCourseTimeTitle courseTimeTitle;
    private String[] timeSlots;
    private UserProfileManger userProfileManager;
    /**
     * Copy of selectedCourseIds taken on each reserve press; bookClasses sends this list, not
     * selectedCourseIds.
     */
    private ArrayList<String> submitIds;
    private String teacherId;
    private String memberId;
    private String teacherName;
    private String teacherAvatar;
    private String teacherNum;
    private String teacherPercent;
    /**
     * onCreate overwrites this from the teacherType extra, which defaults to 0 there. The value 1
     * picks the philippines label when the discount request fails, and the value is also handed to
     * TeacherTimeAdapter2.
     */
    private int teacherType = 1;
    private int favoriteState = 1;
    /**
     * Tool id sent with the booking; stays 0 until the Intent, a tools response or the picker sets
     * it. Ids 1 to 6 and 9 are the ones applyToolType and the picker handle.
     */
    private int selectedToolId = 0;
    private TeacherTimeAdapter2 adapter;
    private ArrayList<MenuItem2> timeItems = new ArrayList<>();
    /**
     * Display code of the current tool, which showToolPicker uses to mark the current row. Tool id
     * 1 maps to 2, id 2 to 1 and id 9 to 7; ids 3 to 6 map to themselves.
     */
    private int toolType = 0;
    /**
     * Read from the useTool extra with default 0; chooseToolFromIntent maps 1 to tool id 2, 2 to 1
     * and 9 to 9.
     */
    private int useToolType = -1;
    private com.f.a.a.a bottomDialog;
    /**
     * Set to 1 or 2 from a successful discount response. It stays 0 for any other catalog, and
     * onTimeClick then leaves the discount label alone.
     */
    private int discountCatalog = 0;
    /**
     * Number of lessons the discount covers; onTimeClick subtracts selectedHours from it to show
     * what is left.
     */
    private int comboClass;
    /**
     * Row to scroll to. onCreate replaces this -1 with the timePosition extra, whose default is 0,
     * so the list scrolls to the current time only when the caller passes -1.
     */
    private int timePosition = -1;
    /**
     * Count of checked boxes in column 1 (flag 1) only; the discount countdown uses this count,
     * not the size of selectedCourseIds.
     */
    private int selectedHours = 0;
    /**
     * Set only after a discount response with data and error code 200; until then onTimeClick does
     * not change the discount label.
     */
    private Boolean discountLoaded = false;
    /**
     * True until the tool-mismatch warning in checkToolAndBook has been shown once. It is cleared
     * before the dialog opens, so choosing again in that dialog still skips the warning on later
     * presses.
     */
    private boolean first = true;
    /**
     * Sent as the isFromChooseTeacherTimeActivity extra when the avatar opens
     * CheckTeacherActivity.
     */
    private String fromChooseTeacherTime = "1";
    private int fromTeacherDetail = 0;
    private String TAG = "ReservationFormCidActivity";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_book_teacher_time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userProfileManager = UserProfileManger.getInstance(getApplicationContext());
        selectedCourseIds = new ArrayList<>();
        submitIds = new ArrayList<>();
        teacherMarks = new ArrayList<>();
        toolIds = new ArrayList<>();
        twoHoursIds = new ArrayList<>();
        // timeSlots is used here only to find the scroll position; the rows themselves come from
        // initTimeItems.
        timeSlots = DateUtil.getTimeSlots();
        discountView = (TextView) this.findViewById(R.id.discount_coupon);
        chosenCountView = (TextView) this.findViewById(R.id.chooseCourseNum);
        Intent intent = getIntent();
        memberId = intent.getStringExtra("mid");
        useToolType = intent.getIntExtra("useTool", 0);
        teacherId = intent.getStringExtra("teacherId");
        teacherName = intent.getStringExtra("teacherName");
        teacherAvatar = intent.getStringExtra("teacherAvatar");
        teacherNum = intent.getStringExtra("teacherNum");
        teacherPercent = intent.getStringExtra("teacherPercent");
        // Replaces the list created above; getStringArrayListExtra returns null when the extra is
        // absent.
        teacherMarks = intent.getStringArrayListExtra("teacherMarks");
        teacherType = intent.getIntExtra("teacherType", 0);
        favoriteState = intent.getIntExtra("isFav", 0);
        timePosition = intent.getIntExtra("timePosition", 0);
        // The value 1 means the caller is the teacher detail page. The tool then comes from the
        // useTool extra without a request, and bookClasses skips the quickEventName post.
        fromTeacherDetail = intent.getIntExtra("isFromTeacherDetail", 0);

        // Must run before showTeacherInfo and the listeners below, which all dereference the
        // views it binds.
        initViews();
        // Builds the rows before the adapter on the next lines is created with timeItems.
        initTimeItems();
        showTeacherInfo();

        timeListView = (ListView) this.findViewById(R.id.list_menu);
        adapter = new TeacherTimeAdapter2(this, timeItems, teacherType);
        timeListView.setAdapter(adapter);
        if (timePosition == -1) {
            // Scroll to the current time slot, or to the first row if none matches
            String currentTime = DateUtil.getRoundedCurrentTime();
            int index = 0;
            for (String time : timeSlots) {
                if (time.equals(currentTime)) {
                    break;
                }
                index++;
            }
            // Without a match, the loop leaves index equal to the array length, which is one past
            // the last row. A match at timeSlots[10], for example, breaks the loop with index 10.
            if(index == timeSlots.length) {
                index = 0;
            }
            timeListView.setSelection(index);
        } else {
            timeListView.setSelection(timePosition);
        }
        // Registered before loadTeacherTimes is started, so taps on the rows it fills reach
        // onTimeClick.
        adapter.setTimeClickListener(this);
        // Bound before loadTeacherTimes is called, because its response handler writes the day
        // labels into this title.
        courseTimeTitle = (TeacherCourseTimeTitle) this.findViewById(R.id.teacher_course_time_title_for_top);
        findViewById(R.id.tvReservation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submitIds, not selectedCourseIds, is what bookClasses sends. It is rebuilt
                // from the current picks on every press.
                submitIds.clear();
                for (int i = 0; i < selectedCourseIds.size(); i++) {
                    submitIds.add(selectedCourseIds.get(i));
                }
                // With nothing picked, the press ends here with a toast and no request.
                if (submitIds.size() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.please_choose_time,
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Matches on the tag text: when any picked slot's tag_twoHoursId is -1, the
                    // user must confirm first. Cancel only closes the dialog and keeps the picks.
                    if (twoHoursIds.contains("-1")) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(ReservationFormCidActivity.this);
                        builder.title(R.string.dialog_title_warn);
                        builder.content(R.string.two_hours_remind);
                        builder.positiveText(R.string.dialog_confirm);
                        builder.cancelable(false);
                        builder.negativeText(R.string.dialog_cancel);
                        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                            }
                        });
                        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                checkToolAndBook();
                            }
                        });
                        builder.show();
                    } else {
                        checkToolAndBook();
                    }
                }
            }
        });
        // Opens the teacher's profile with the id, name and avatar link taken from the launching
        // Intent.
        teacherAvatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReservationFormCidActivity.this, CheckTeacherActivity.class);
                intent.putExtra("isFromChooseTeacherTimeActivity", fromChooseTeacherTime);
                intent.putExtra("teacherID", teacherId);
                intent.putExtra("teacherName", teacherName);
                intent.putExtra("teacherSrcLink", teacherAvatar);
                startActivity(intent);
            }
        });
        // Each tap builds a new picker sheet and fetches the teacher's tools again.
        toolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToolPicker(teacherId);
            }
        });
        // Both requests start only after adapter and courseTimeTitle are bound, since the times
        // handler writes to both. The discount handler writes only discountView and the discount
        // fields.
        loadTeacherTimes();
        loadDiscount();
    }

    /**
     * Called from the reserve button, either directly or after the -1 warning has been confirmed.
     */
    private void checkToolAndBook() {
        // A non-empty useTool must hold a decimal integer for Integer.valueOf. When the chosen
        // tool already matches it, the booking is sent without asking.
        if (!TextUtils.isEmpty(UserSession.currentUser.useTool)
                && selectedToolId == Integer.valueOf(UserSession.currentUser.useTool)) {
            bookClasses();
        } else {
            // Example: with useTool "1" and selectedToolId 9, the first press warns. The re-choose
            // button only closes the dialog, and the next press books at once because first is
            // already false.
            if (first) {
                first = false;
                MaterialDialog.Builder builder = new MaterialDialog.Builder(ReservationFormCidActivity.this);
                builder.title(R.string.dialog_title_warn);
                // Reads toolNameView now, so the dialog names whatever applyToolType or the picker
                // last wrote there.
                builder.content(getString(R.string.check_usertool_remind_tv1) + toolNameView.getText().toString()
                        + getString(R.string.check_usertool_remind_tv2));
                builder.positiveText(R.string.go_on);
                builder.cancelable(false);
                builder.negativeText(R.string.rechoose);
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                });
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        bookClasses();
                    }
                });
                builder.show();
            } else {
                bookClasses();
            }
        }
    }

    /**
     * Posts submitIds with memberId, and with selectedToolId and fromTeacherDetail as strings. The
     * progress dialog cannot be cancelled and both callbacks dismiss it, so the screen stays
     * blocked until the server answers.
     */
    private void bookClasses() {
        final ProgressDialog progressDialog = new ProgressDialog(ReservationFormCidActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.wait_teacher_tools));
        progressDialog.show();
        ApiClient.getInstance().bookClasses(ReservationFormCidActivity.this
                , submitIds, memberId, selectedToolId + "", fromTeacherDetail + ""
                , new ResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity baseEntity) {
                        progressDialog.dismiss();
                        // Refreshes the coin balance after the booking, then brings
                        // TabMainActivity forward; CLEAR_TOP with SINGLE_TOP reuses an existing
                        // instance in the task and finishes the activities above it.
                        UserAcoinManager.getInstance(ReservationFormCidActivity.this).refreshAcoin();
                        Intent intent = new Intent(getApplicationContext(), TabMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        // clickEventName is posted on every success; quickEventName only when the
                        // screen was not opened from the teacher detail page.
                        de.greenrobot.event.EventBus.getDefault().post(TabMainActivity.clickEventName);
                        if(fromTeacherDetail == 0) {
                            de.greenrobot.event.EventBus.getDefault().post(TabMainActivity.quickEventName);
                        }
                        StringBuilder stringBuilder = new StringBuilder();
                        for (String str : submitIds) {
                            stringBuilder.append(str);
                            stringBuilder.append(";");
                        }
                    }

                    @Override
                    public void onFailed(BaseEntity baseEntity) {
                        progressDialog.dismiss();
                        // Code 201 shows the course-adjust notice with success true, so confirming
                        // it returns to TabMainActivity as a booking would. Code 403 shows the
                        // rank-test reminder, whose button only closes it. Other codes go to the
                        // handler's default failure path.
                        if (baseEntity.getErrorCode() == 201) {
                            showRemindDialog(getString(R.string.courseadjust), true);
                        } else if (baseEntity.getErrorCode() == 403) {
                            showRemindDialog(getString(R.string.remind_about_rank_test), false);
                        } else {
                            super.onFailed(baseEntity);
                        }
                    }
                });
    }


    /**
     * Chooses the default tool from the teacher's tool list. It runs from showTeacherInfo when the
     * screen was not opened from teacher detail, and from chooseToolFromIntent when useTool is not
     * 1, 2 or 9.
     */
    private void loadTeacherTools(String uid) {
        ApiClient.getInstance().loadClassTools(ReservationFormCidActivity.this, null
                , uid, new ResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity baseEntity) {
                        handleTools((ToolsEntity) baseEntity);
                    }

                    @Override
                    public void onFailed(BaseEntity baseEntity) {
                        super.onFailed(baseEntity);
                    }

                    private void handleTools(ToolsEntity baseEntity) {
                        List<ToolsEntity.Tool> tools = baseEntity.data;
                        // A null or empty list leaves selectedToolId and the tool labels unchanged
                        // and shows only a fail toast.
                        if (tools != null && tools.size() > 0) {
                            toolIds = new ArrayList<>();
                            for (ToolsEntity.Tool t : tools) {
                                toolIds.add(t.id);
                            }
                            String useToolId = UserSession.currentUser.useTool;

                            // Example: for tools "1" and "9", useTool "2" is not offered, so "1"
                            // is taken and applyToolType shows Skype with toolType 2. useTool "9"
                            // is kept and gives toolType 7.
                            if (toolIds != null && toolIds.size() > 0) {
                                // Fall back to the teacher's first tool when the user's tool is unset or not offered
                                if(TextUtils.isEmpty(useToolId) || !toolIds.contains(useToolId)) {
                                    selectedToolId = NumberParser.parseInt(
                                            toolIds.get(0)
                                            , 9);
                                } else {
                                    selectedToolId = Integer.valueOf(useToolId);
                                }
                                // Brings the tool name, icon and toolType in line with the id just
                                // chosen.
                                applyToolType(selectedToolId);
                            }

                        } else {
                            Toast.makeText(ReservationFormCidActivity.this, getString(R.string.fail), Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    /**
     * Fetches the user's discount with this teacher. The label reads prefix, lesson count, suffix.
     * A failed request shows a count of 0 under the prefix that teacherType picks, and
     * discountLoaded stays false.
     */
    private void loadDiscount() {
        ApiClient.getInstance().loadStudentsDiscount(ReservationFormCidActivity.this, teacherId, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                handleDiscount((StudentsDiscountEntity) baseEntity);
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                if (teacherType == 1) {
                    discountView.setVisibility(View.VISIBLE);
                    discountView.setText(getResources().getString(R.string.philippines_discount) + "0" + getResources().getString(R.string.discount_num));
                } else {
                    discountView.setVisibility(View.VISIBLE);
                    discountView.setText(getResources().getString(R.string.europe_discount) + "0" + getResources().getString(R.string.discount_num));
                }
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
            }

            private void handleDiscount(StudentsDiscountEntity baseEntity) {
                // A null entity, missing data or an error code other than 200 changes nothing, and
                // discountLoaded stays false.
                if ((baseEntity != null) && (baseEntity.data != null) && (baseEntity.getErrorCode() == 200)) {
                    discountLoaded = true;
                    // Catalogs 1 and 2 differ only in the label prefix. Any other catalog sets
                    // discountLoaded but leaves discountCatalog at 0 and discountView unwritten.
                    if (baseEntity.data.catalog == 1) {
                        discountCatalog = baseEntity.data.catalog;
                        comboClass = baseEntity.data.comboClass;
                        discountView.setVisibility(View.VISIBLE);
                        discountView.setText(getResources().getString(R.string.philippines_discount) + comboClass + getResources().getString(R.string.discount_num));
                    } else if (baseEntity.data.catalog == 2) {
                        discountCatalog = baseEntity.data.catalog;
                        comboClass = baseEntity.data.comboClass;
                        discountView.setVisibility(View.VISIBLE);
                        discountView.setText(getResources().getString(R.string.europe_discount) + comboClass + getResources().getString(R.string.discount_num));
                    }
                }
            }

        });
    }

    /**
     * Fetches the teacher's open slots as one list per day. Every begin_time is rewritten in place
     * through DateUtil.formatTimeOfDay, and one day label is built per list before the entity goes
     * to the adapter.
     */
    private void loadTeacherTimes() {
        ApiClient.getInstance().loadTeacherTimes(this, teacherId, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                handleTeacherTimes((TeacherTimesEntity) baseEntity);
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed(baseEntity);
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
            }

            private void handleTeacherTimes(TeacherTimesEntity baseEntity) {
                ArrayList<String> array = new ArrayList<>();
                // A null entity or null data leaves the adapter and the day header as they were.
                if ((baseEntity != null) && (baseEntity.data != null)) {
                    int dayCount = baseEntity.data.size();
                    for (int i = 0; i < dayCount; i++) {
                        int hoursCount = baseEntity.data.get(i).size();
                        // Day i is labelled with the date i days from now, so list 0 is today and
                        // list 2 is the day after tomorrow.
                        String weeksDate = DateUtil.formatDateWeek(System.currentTimeMillis() + (1000 * 60 * 60 * 24 * i));
                        array.add(weeksDate);
                        for (int j = 0; j < hoursCount; j++) {
                            String time = DateUtil.formatTimeOfDay(baseEntity.data.get(i).get(j).begin_time);
                            baseEntity.data.get(i).get(j).begin_time = time;
                        }
                    }
                    // The flag is true when more than four day lists arrive, e.g. true for five
                    // lists and false for four.
                    adapter.setTeacherTimes(baseEntity, baseEntity.data.size() > 4);
                    adapter.notifyDataSetChanged();
                    courseTimeTitle.setTimeArrays(array);
                }
            }
        });
    }

    /**
     * Fills the header from the Intent values, then sets the tool: from the useTool extra when
     * opened from the teacher detail page, otherwise from a tools request.
     */
    private void showTeacherInfo() {
        setToolbarTitle("");
        teacherNameView.setText(teacherName);
        teacherNumView.setText(teacherNum);
        percentView.setText(teacherPercent + "%");
        ImageLoaderUtil.loadAndFillImage(teacherAvatar, teacherAvatarView, ImageLoaderUtil.defaultOptions());
        if(fromTeacherDetail == 1) {
            chooseToolFromIntent();
        } else {
            loadTeacherTools(teacherId);
        }
    }

    /**
     * Maps the useTool extra to a tool id without a request. Any other value starts
     * loadTeacherTools and still calls applyToolType with the current selectedToolId; that is 0 on
     * entry, which matches no case, so the labels change only when the response arrives.
     */
    private void chooseToolFromIntent() {
        if (useToolType == 1) {
            selectedToolId = 2;
        } else if (useToolType == 2) {
            selectedToolId = 1;
        } else if (useToolType == 9) {
            selectedToolId = 9;
        } else {
            loadTeacherTools(teacherId);
        }
        applyToolType(selectedToolId);
    }

    /**
     * Turns a tool id into its label, icon and toolType. Ids 3, 4 and 5 set only the label, and an
     * unknown id changes nothing.
     */
    private void applyToolType(int toolId) {
        switch (toolId) {
            case 1:
                toolNameView.setText(R.string.skype_teaching);
                toolIconView.setImageResource(R.drawable.future_list_class_style_skype);
                toolType = 2;
                break;
            case 2:
                toolNameView.setText(R.string.qq_teaching);
                toolIconView.setImageResource(R.drawable.future_list_class_style_qq);
                toolType = 1;
                break;
            case 3:
                toolNameView.setText(R.string.phone_teaching);
                toolType = 3;
                break;
            case 4:
                toolNameView.setText(com.tordezo.tool.R.string.zoom_teaching);
                toolType = 4;
                break;
            case 5:
                toolNameView.setText(com.tordezo.tool.R.string.web_teaching);
                toolType = 5;
                break;
            case 6:
                toolNameView.setText(com.tordezo.tool.R.string.duobeiyun_teaching);
                toolIconView.setImageResource(com.tordezo.tool.R.drawable.future_list_class_style_dby);
                toolType = 6;
                break;
            case 9:
                toolNameView.setText(R.string.platform_teaching);
                toolIconView.setImageResource(R.drawable.future_list_class_style_skpt);
                toolType = 7;
                break;
            default:
                break;
        }
    }

    /**
     * Binds the header and tool views that showTeacherInfo, applyToolType and the click listeners
     * write to.
     */
    private void initViews() {
        toolNameView = (TextView) findViewById(R.id.toolId);
        toolIconView = (ImageView) findViewById(R.id.tool_icon);
        toolLayout = (RelativeLayout) findViewById(R.id.couresdetail_ll_softwave);
        teacherNameView = (TextView) findViewById(R.id.list_favorites_tv_name);
        teacherAvatarView = (RoundedImageView) findViewById(R.id.list_favorites_iv_pic);
        badge50Icon = (ImageView) findViewById(R.id.iv_50_20);
        levelStarView = (ImageView) findViewById(R.id.iv_level_star);
        selectIconView = (ImageView) findViewById(R.id.iv_tosel);
        cnFlagView = (ImageView) findViewById(R.id.iv_cn);
        teacherNumView = (TextView) findViewById(R.id.tvNumber);
        percentView = (TextView) findViewById(R.id.tvPercent);
    }

    private void initTimeItems() {
        fillTimeItems(DateUtil.getTimeSlots(), timeItems);
    }

    /**
     * Appends one unselected row per slot without clearing items, so a second call would duplicate
     * the rows.
     */
    private void fillTimeItems(String[] times, ArrayList<MenuItem2> items) {
        // Only selected and time are set here; onTimeClick later flips the per-column checked
        // fields of these rows.
        for (int i = 0, len = times.length; i < len; i++) {
            MenuItem2 item = new MenuItem2();
            item.selected = false;
            item.time = times[i];
            items.add(item);
        }
    }

    /**
     * Shows a one-button notice. With success true, confirming shows a toast, refreshes the coin
     * balance and returns to TabMainActivity as a booking does, without the quickEventName post.
     * With false, the button only closes the notice.
     */
    private void showRemindDialog(String message, final boolean success) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.remind);
        builder.content(message);
        builder.positiveText(getString(R.string.sure_to_do));
        builder.cancelable(false);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (success) {
                    Toast.makeText(getApplicationContext(), R.string.change_succeed, Toast.LENGTH_SHORT).show();
                    UserAcoinManager.getInstance(ReservationFormCidActivity.this).refreshAcoin();
                    Intent intent = new Intent(getApplicationContext(), TabMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    de.greenrobot.event.EventBus.getDefault().post(TabMainActivity.clickEventName);
                }
            }
        });
        builder.show();
    }

    /**
     * Builds a new tool sheet on each call and requests the teacher's tools for it. The current
     * tool's check icon and all row listeners are set right away, before the response. The
     * response hides rows for tools not offered, or shows only a fail toast when the list is null
     * or empty.
     */
    private void showToolPicker(final String uid) {
        // This one stays cancelable by default, unlike the booking dialog; the success and failure
        // paths both cancel it.
        final ProgressDialog progressDialog = new ProgressDialog(ReservationFormCidActivity.this);
        progressDialog.setMessage(getString(R.string.wait_teacher_tools));
        progressDialog.show();
        bottomDialog = new com.f.a.a.a(ReservationFormCidActivity.this, R.style.BottomViewTheme_Defalut, R.layout.lessonstyle_view);
        final RelativeLayout zoomLayout = (RelativeLayout) bottomDialog.b().findViewById(R.id.zoomshouke);
        final RelativeLayout webLayout = (RelativeLayout) bottomDialog.b().findViewById(R.id.webshouke);
        final RelativeLayout duobeiyunLayout = (RelativeLayout) bottomDialog.b().findViewById(R.id.duobeiyun);
        final RelativeLayout platformLayout = (RelativeLayout) bottomDialog.b().findViewById(R.id.pingtaishouke);
        final RelativeLayout qqLayout = (RelativeLayout) bottomDialog.b().findViewById(R.id.qqshouke);
        final RelativeLayout skypeLayout = (RelativeLayout) bottomDialog.b().findViewById(R.id.skypeshouke);
        final RelativeLayout phoneLayout = (RelativeLayout) bottomDialog.b().findViewById(R.id.dianhuashouke);
        final ImageView selectIconqq = (ImageView) bottomDialog.b().findViewById(R.id.selectImageqq);
        final ImageView selectIconskype = (ImageView) bottomDialog.b().findViewById(R.id.selectImageskype);
        final ImageView selectIconskpt = (ImageView) bottomDialog.b().findViewById(R.id.selectImageskpt);
        final ImageView selectIconzoom = (ImageView) bottomDialog.b().findViewById(R.id.selectImagezoom);
        final ImageView selectIconphone = (ImageView) bottomDialog.b().findViewById(R.id.selectImagephone);
        final ImageView selectIconweb = (ImageView) bottomDialog.b().findViewById(R.id.selectImageweb);
        final ImageView selectIconduobeiyun = (ImageView) bottomDialog.b().findViewById(R.id.selectImagedby);
        ApiClient.getInstance().loadClassTools(this, null
                , uid, new ResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity baseEntity) {
                        handleTools((ToolsEntity) baseEntity);
                    }

                    private void handleTools(ToolsEntity entity) {
                        progressDialog.cancel();
                        List<ToolsEntity.Tool> toolse = entity.data;
                        // Rows are matched by the string ids 1 to 6 and 9, the same ids that
                        // applyToolType handles.
                        if (toolse != null && toolse.size() > 0) {
                            ArrayList<String> offeredToolIds = new ArrayList<>();
                            for (ToolsEntity.Tool t : toolse) {
                                offeredToolIds.add(t.id);
                            }
                            // Hide every tool the teacher does not offer
                            if (!(offeredToolIds.contains("1"))) {
                                skypeLayout.setVisibility(View.GONE);
                            }
                            if (!(offeredToolIds.contains("2"))) {
                                qqLayout.setVisibility(View.GONE);
                            }
                            if (!(offeredToolIds.contains("3"))) {
                                phoneLayout.setVisibility(View.GONE);
                            }
                            if (!(offeredToolIds.contains("4"))) {
                                zoomLayout.setVisibility(View.GONE);
                            }
                            if (!(offeredToolIds.contains("5"))) {
                                webLayout.setVisibility(View.GONE);
                            }
                            if (!(offeredToolIds.contains("6"))) {
                                duobeiyunLayout.setVisibility(View.GONE);
                            }
                            if (!(offeredToolIds.contains("9"))) {
                                platformLayout.setVisibility(View.GONE);
                            }
                            bottomDialog.a(R.style.BottomToTopAnim);
                            if (bottomDialog.b().getParent() == null) {
                                bottomDialog.a(true);
                            }
                        } else {
                            Toast.makeText(ReservationFormCidActivity.this, getString(R.string.fail)
                                    , Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailed(BaseEntity baseEntity) {
                        progressDialog.cancel();
                        super.onFailed(baseEntity);
                    }
                });

        // toolType, not selectedToolId, decides which row gets the check icon: a selected id 9 has
        // toolType 7 and marks the platform row.
        switch (toolType) {
            case 1:
                selectIconqq.setVisibility(View.VISIBLE);
                break;
            case 2:
                selectIconskype.setVisibility(View.VISIBLE);
                break;
            case 3:
                selectIconphone.setVisibility(View.VISIBLE);
                break;
            case 4:
                selectIconzoom.setVisibility(View.VISIBLE);
                break;
            case 5:
                selectIconweb.setVisibility(View.VISIBLE);
                break;
            case 6:
                selectIconduobeiyun.setVisibility(View.VISIBLE);
                break;
            case 7:
                selectIconskpt.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        LinearLayout btnColse = (LinearLayout) bottomDialog.b().findViewById(R.id.quxiao);
        btnColse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.c();
            }
        });

        // Each row sets toolType and selectedToolId as the same pair applyToolType uses, e.g. QQ
        // is tool id 2 with toolType 1.
        qqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolType = 1;
                selectedToolId = 2;
                bottomDialog.c();
                toolNameView.setText(R.string.qq_teaching);
                toolIconView.setImageResource(R.drawable.future_list_class_style_qq);
            }
        });

        skypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolType = 2;
                selectedToolId = 1;
                bottomDialog.c();
                toolNameView.setText(R.string.skype_teaching);
                toolIconView.setImageResource(R.drawable.future_list_class_style_skype);
            }
        });

        // The phone row asks for confirmation first. Only the positive button changes the tool;
        // cancel leaves both the sheet and the current tool as they were.
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder b = new AlertDialog.Builder(ReservationFormCidActivity.this);
                b.setMessage(R.string.choose_phone_remind);
                b.setTitle(R.string.dialog_title_warn);
                b.setPositiveButton(R.string.sure_to_do, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toolType = 3;
                        selectedToolId = 3;
                        bottomDialog.c();
                        toolNameView.setText(R.string.phone_teaching);
                    }
                });
                b.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                b.create().show();
            }
        });

        zoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolType = 4;
                selectedToolId = 4;
                bottomDialog.c();
                toolNameView.setText(R.string.zoom_teaching);
            }
        });
        webLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolType = 5;
                selectedToolId = 5;
                bottomDialog.c();
                toolNameView.setText(R.string.web_teaching);
            }
        });
        duobeiyunLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolType = 6;
                selectedToolId = 6;
                bottomDialog.c();
                toolNameView.setText(R.string.duobeiyun_teaching);
                toolIconView.setImageResource(R.drawable.future_list_class_style_dby);
            }
        });

        // Platform is tool id 9 with toolType 7.
        platformLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolType = 7;
                selectedToolId = 9;
                bottomDialog.c();
                toolNameView.setText(R.string.platform_teaching);
                toolIconView.setImageResource(R.drawable.future_list_class_style_skpt);
            }
        });

    }



    /**
     * Handles a tap on one slot check box. flag names the column (1 to 5) whose checked field on
     * item is flipped. The box's tags carry the class id and the two-hours id that go into the two
     * parallel lists.
     */
    @Override
    public void onTimeClick(CheckBox checkBox, int flag, MenuItem2 item) {
        // For a flag outside 1 to 5, nothing is flipped and firstChecked alone decides which
        // branch runs below.
        boolean checked = item.firstChecked;
        switch (flag) {
            case 1:
                item.firstChecked = !item.firstChecked;
                checked = item.firstChecked;
                break;
            case 2:
                item.secondChecked = !item.secondChecked;
                checked = item.secondChecked;
                break;
            case 3:
                item.thirdChecked = !item.thirdChecked;
                checked = item.thirdChecked;
                break;
            case 4:
                item.fourthChecked = !item.fourthChecked;
                checked = item.fourthChecked;
                break;
            case 5:
                item.fifthChecked = !item.fifthChecked;
                checked = item.fifthChecked;
                break;
            default:
                break;
        }
        if (checked) {
            // More than four lessons already chosen: undo the toggle
            if (selectedCourseIds.size() > 3) {
                // Example: with four ids already picked, size 4 is greater than 3, so a fifth
                // check flips the field back, unchecks the box and shows the limit toast. Neither
                // list changes.
                switch (flag) {
                    case 1:
                        item.firstChecked = !item.firstChecked;
                        break;
                    case 2:
                        item.secondChecked = !item.secondChecked;
                        break;
                    case 3:
                        item.thirdChecked = !item.thirdChecked;
                        break;
                    case 4:
                        item.fourthChecked = !item.fourthChecked;
                        break;
                    case 5:
                        item.fifthChecked = !item.fifthChecked;
                        break;
                    default:
                        break;
                }
                checkBox.setChecked(false);
                checkBox.setTextColor(Color.BLACK);
                Toast.makeText(this, getString(R.string.choose_course_limit), Toast.LENGTH_SHORT).show();
            } else {
                checkBox.setTextColor(Color.WHITE);
                // Only column 1 counts toward selectedHours; both branches add the same ids to the
                // two lists.
                if (flag == 1) {
                    selectedHours++;
                    selectedCourseIds.add(checkBox.getTag(R.id.tag_classId).toString());
                    twoHoursIds.add(checkBox.getTag(R.id.tag_twoHoursId).toString());
                } else {
                    selectedCourseIds.add(checkBox.getTag(R.id.tag_classId).toString());
                    twoHoursIds.add(checkBox.getTag(R.id.tag_twoHoursId).toString());
                }
            }
        } else {
            checkBox.setTextColor(Color.BLACK);
            // remove(Object) drops the first equal string, so each uncheck takes out one matching
            // entry from each list.
            if (flag == 1) {
                selectedHours--;
                selectedCourseIds.remove(checkBox.getTag(R.id.tag_classId).toString());
                twoHoursIds.remove(checkBox.getTag(R.id.tag_twoHoursId).toString());
            } else {
                selectedCourseIds.remove(checkBox.getTag(R.id.tag_classId).toString());
                twoHoursIds.remove(checkBox.getTag(R.id.tag_twoHoursId).toString());
            }
        }
        // Shows the size of selectedCourseIds, which counts picks across all columns.
        chosenCountView.setText(getResources().getString(R.string.you_have_choose) + selectedCourseIds.size() + getResources().getString(R.string.discount_num));
        // Only column-1 taps recount the discount. Example: comboClass 5 with 3 column-1 picks
        // shows 2. With 6 picks the remainder is -1, which is shown as 0.
        if (discountLoaded && flag == 1) {
            if (discountCatalog == 1) {
                int remain = comboClass - selectedHours;
                if (remain > 0) {
                    discountView.setText(getResources().getString(R.string.philippines_discount) + remain + getResources().getString(R.string.discount_num));
                } else {
                    discountView.setText(getResources().getString(R.string.philippines_discount) + "0" + getResources().getString(R.string.discount_num));
                }
            } else if (discountCatalog == 2) {
                int remain = comboClass - selectedHours;
                if (remain > 0) {
                    discountView.setText(getResources().getString(R.string.europe_discount) + remain + getResources().getString(R.string.discount_num));
                } else {
                    discountView.setText(getResources().getString(R.string.europe_discount) + "0" + getResources().getString(R.string.discount_num));
                }
            }
        }
    }
}
