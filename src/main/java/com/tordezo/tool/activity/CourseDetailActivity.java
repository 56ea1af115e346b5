/*
 * Shows one booked course's details and lets the user change the tool the class is held with,
 * preview the material, cancel the course or enter the classroom. onCreate runs initViews to find
 * views and read the intent extras, then bindListeners, then loadCourseDetails, whose reply fills
 * the views. onClick routes every tap, including taps in the tool picker that initBottomDialog
 * builds. Two encodings of the tool exist side by side: the string ids in the TYPE_ constants,
 * which travel to and from the server as use_tool, and the int teachingType, which drives the
 * bottom bar and the picker checkmarks. loadCourseDetails and selectTeachingMethod translate ids
 * into teachingType. courseModified records any successful change, and onDestroy turns it into an
 * EventBus post.
 */
package com.tordezo.tool.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.UserSession;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.CourseDetailsDataEntity;
import com.tordezo.http.entity.CourseStartTimeEntity;
import com.tordezo.http.entity.LastestClassInfoEntity;
import com.tordezo.http.entity.ToolsEntity;
import com.tordezo.model.Quota;
import com.tordezo.prepare.support.PrefsHelper;
import com.tordezo.teach.activity.PdfActivity;
import com.tordezo.teach.activity.TeachingActivityFT;
import com.tordezo.teach.control.QavsdkControl;
import com.tordezo.tool.R;
import com.tordezo.tool.widgets.PinnedHeader.CourseScheduleAdapter;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NumberParser;
import com.tordezo.util.UserAcoinManager;
import com.afollestad.materialdialogs.MaterialDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 课程详情页
 */
public class CourseDetailActivity extends BaseToolBarActivity implements View.OnClickListener {

    private final static String TAG = "CourseDetailActivity";

    //直播方式指定
    private static final String TYPE_SKYPE = "1";
    /**
     * These ids are the server's use_tool values, not teachingType values: "1" becomes 2, "2"
     * becomes 1 and "9" becomes 7, while "3" to "6" keep their number.
     */
    private static final String TYPE_QQ = "2";
    private static final String TYPE_PHONE = "3";
    private static final String TYPE_ZOOM = "4";
    private static final String TYPE_WEB = "5";
    /**
     * Id "9" maps to teachingType 7, the only type for which a tap on goToClassLayout enters the
     * classroom directly.
     */
    private static final String TYPE_PLATFORM = "9";
    private static final String TYPE_DUOBEIYUN = "6";//多贝云

    /**
     * Posted as a plain String event on EventBus; onEvent reloads the details only when it
     * receives exactly this value.
     */
    public static final String REFRESH_COURSE_DETAIL = "refresh.courseDetail";


    /**
     * free_try "2" or "3" marks an assessment course, which disables the material and textbook
     * rows and shows a fixed cover and label.
     */
    private static final String FREE_TRY_ASSESSMENT_A = "2";
    private static final String FREE_TRY_ASSESSMENT_B = "3";
    /**
     * free_try "0" is one of four conditions that must all hold before the preview arrow hides;
     * see loadCourseDetails.
     */
    private static final String FREE_TRY_NONE = "0";


    /**
     * Compared with is_unit_test; only 1 makes previewMaterials check the start time before
     * opening the PDF.
     */
    private static final int FLAG_TRUE = 1;
    /**
     * is_unit_test value -1; together with free_try "0", levelId NO_ID and an empty pdf it
     * disables preview.
     */
    private static final int NO_VALUE = -1;


    /**
     * Put as true into the intent that the textbook row sends to CourseSelectionActivity.
     */
    public static final String EXTRA_IS_CHANGE = "isChange";
    //扩展intent的key
    public static final String EXTRA_MID = "mid";
    /**
     * Course id, sent with loadClassDetail, checkClassTime, loadClassTools, saveUseTool and
     * cancelClass.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TEACHER_ID = "teacherId";
    public static final String EXTRA_TEACHER_NAME = "teacherName";
    public static final String EXTRA_TX_IDENTIFIER = "tx_identifier";
    /**
     * Initial PDF url; replaced by courseDetail.pdf only when the server sends a non-empty one.
     */
    public static final String EXTRA_PDF = "pdf";
    /**
     * Initial tool id from the caller; a successful saveUseTool replaces it with the chosen id.
     */
    public static final String EXTRA_USE_TOOL = "useTool";
    /**
     * Start time that previewMaterials compares with the server's time, both parsed as longs.
     */
    public static final String EXTRA_BEGIN_TIME = "begin_time";
    /**
     * Avatar url; a null or empty value shows the default avatar.
     */
    public static final String EXTRA_TEACHER_SRC_LINK = "teacherSrcLink";

    /**
     * levelId value for no level, one of the four conditions that disable preview.
     */
    public static final String NO_ID = "-1";
    /**
     * Starts as the intent extra and is overwritten by courseDetail.mid once details load.
     */
    String mid;
    String courseId;
    String teacherId;
    /**
     * Never reassigned here, so CheckTeacherActivity always receives "0" under
     * isFromReservationFormCidActivity.
     */
    private String reservationFlag = "0";
    String teacherName;
    String teacherSrcLink;
    String txIdentifier;
    String pdfUrl;
    String useTool;
    String beginTime;
    String levelProgress;//记录用户的级别进度
    TextView teacherNameView;
    TextView timeView;
    TextView qqView;
    TextView skypeView;
    TextView payView;
    TextView keshiView;
    TextView materialNameView;
    TextView textbookNameView;
    private TextView changeMaterialView;
    ImageView materialNextIcon;
    ImageView bookCoverView;
    LinearLayout goToClassLayout;
    RoundedImageView teacherPicView;
    RelativeLayout textbookLayout;
    RelativeLayout softwareLayout;
    RelativeLayout teacherDetailLayout;
    RelativeLayout previewMaterialsLayout;
    /**
     * Null until loadCourseDetails succeeds; openPdf, the textbook row and the goToClassLayout
     * branch read it, so they need a loaded reply.
     */
    CourseDetailsDataEntity.CourseDetail courseDetail;

    /**
     * Picker rows; null until initBottomDialog runs on the first softwareLayout tap, and replaced
     * with fresh views on every later tap.
     */
    private LinearLayout cancelLayout;
    private RelativeLayout qqClassLayout;
    private RelativeLayout skypeClassLayout;
    private RelativeLayout phoneClassLayout;
    private RelativeLayout zoomClassLayout;
    private RelativeLayout webClassLayout;
    private RelativeLayout platformClassLayout;
    private RelativeLayout duobeiyunLayout;

    /**
     * Picker checkmarks; the softwareLayout branch shows the one matching teachingType right after
     * initBottomDialog finds them again.
     */
    ImageView qqSelectIcon;
    ImageView skypeSelectIcon;
    /**
     * Shown for teachingType 7.
     */
    ImageView skptSelectIcon;
    ImageView zoomSelectIcon;
    ImageView phoneSelectIcon;
    ImageView webSelectIcon;
    ImageView duobeiyunSelectIcon;

    /**
     * Bottom bar for the current tool; only updateTeachingIcon writes to it.
     */
    private TextView bottomText;
    private ImageView bottomIcon;

    /**
     * Created once in initViews and shared by every request; showProgressDialog and
     * cancelProgressDialog check isShowing, so repeated calls neither stack nor fail.
     */
    private Dialog progressDialog;
    /**
     * Used only after initBottomDialog, because the rows whose clicks lead to it exist only from
     * then on.
     */
    private com.f.a.a.a bottomDialog;

    /**
     * Tool label; set when details load and again after a successful save.
     */
    TextView teachingMethodView;

    private View cancelButton;
    /**
     * The activity itself; set first in onCreate and never cleared.
     */
    private Context context;

    /**
     * 用来标识是否有修改当前的课程信息。如换工具、退课。这样判断是否重载课表
     */
    private boolean courseModified = false;
    /**
     * teachingType=2,skype教学 teachingType=1,qq教学 teachingType=7,平台教学
     * teachingType=3,电话教学 teachingType=4,zoom教学
     * teachingType=5,web教学 teachingType=6,多贝云教学
     */
    private int teachingType = 0;
    /**
     * Copied from is_unit_test on load; stays 0 until then, so previewMaterials opens the PDF
     * directly before any reply.
     */
    private int isUnitTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initViews, which builds the progress dialog and PrefsHelper
        // from it.
        context = this;
        // Paired with unregister in onDestroy; while registered, any String posted on the default
        // bus reaches onEvent.
        EventBus.getDefault().register(this);
        // Order matters. initViews finds the views and reads the intent, bindListeners
        // then attaches click listeners to those views, and loadCourseDetails's callbacks fill them.
        // Reordering gives null views.
        initViews();
        bindListeners();
        loadCourseDetails();
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.course_detail_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_coures_detail;
    }

    /**
     * Only attaches this activity as click listener. The views must already have been found by
     * initViews.
     */
    private void bindListeners() {
        // Picker rows and cancelLayout get their listeners in initBottomDialog instead, since they
        // don't exist yet at this point.
        previewMaterialsLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        goToClassLayout.setOnClickListener(this);
        softwareLayout.setOnClickListener(this);
        teacherDetailLayout.setOnClickListener(this);
    }

    /**
     * Finds the views, copies the intent extras into fields and starts the loading dialog. These
     * views must exist before bindListeners attaches listeners.
     */
    private void initViews() {
        bottomIcon = (ImageView) findViewById(R.id.course_detail_bottom_icon);
        bottomText = (TextView) findViewById(R.id.course_detail_bottom_tv);
        materialNextIcon = (ImageView) findViewById(R.id.material_next);
        changeMaterialView = (TextView) findViewById(R.id.change_material_tv);

        // Built here and shown at the end of this method; it must exist before any show or cancel
        // call in the request callbacks.
        progressDialog = DialogUtil.showLoadingDialogWithMessage(context,
                getString(R.string.progress_waitting));

        // 教师昵称
        teacherNameView = (TextView) findViewById(R.id.teacherName);
        // 上课方式
        teachingMethodView = (TextView) findViewById(R.id.toolId);
        // 时间
        timeView = (TextView) findViewById(R.id.time);
        // qq号
        qqView = (TextView) findViewById(R.id.qq);
        // skype号
        skypeView = (TextView) findViewById(R.id.skpye);
        //教大纲名称
        materialNameView = (TextView) findViewById(R.id.course_detail_tv_mname);
        //教材名称
        textbookNameView = (TextView) findViewById(R.id.course_detail_tv_tname);
        //教材封面
        bookCoverView = (ImageView) findViewById(R.id.course_detail_book_cover);

        // 缴费
        payView = (TextView) findViewById(R.id.pay);
        // 课时
        keshiView = (TextView) findViewById(R.id.keshi);

        Intent intent = getIntent();
        // Missing extras leave these fields null; mid and possibly pdfUrl are later replaced from
        // the server reply.
        courseId = intent.getStringExtra(CourseDetailActivity.EXTRA_ID);
        mid = intent.getStringExtra(CourseDetailActivity.EXTRA_MID);
        teacherId = intent.getStringExtra(CourseDetailActivity.EXTRA_TEACHER_ID);
        teacherName = intent
                .getStringExtra(CourseDetailActivity.EXTRA_TEACHER_NAME);
        teacherSrcLink = intent
                .getStringExtra(CourseDetailActivity.EXTRA_TEACHER_SRC_LINK);
        txIdentifier = intent
                .getStringExtra(CourseDetailActivity.EXTRA_TX_IDENTIFIER);
        pdfUrl = intent.getStringExtra(CourseDetailActivity.EXTRA_PDF);
        useTool = intent.getStringExtra(CourseDetailActivity.EXTRA_USE_TOOL);
        beginTime = intent.getStringExtra(CourseDetailActivity.EXTRA_BEGIN_TIME);

        // Read through PrefsHelper under key LevelProgress, with "0" when nothing is stored.
        levelProgress = new PrefsHelper(context).getString("LevelProgress", "0");


        // 去上课
        goToClassLayout = (LinearLayout) findViewById(R.id.go_to_class);

        previewMaterialsLayout = (RelativeLayout) findViewById(R.id.tv_preview_materials);
        cancelButton = findViewById(R.id.tv_cancel);

        teacherPicView = (RoundedImageView) this.findViewById(R.id.teacher_pic);

        // A null or empty link skips the image loader and shows the default avatar at once;
        // otherwise the loader gets the default avatar for all three of buildOptions' images.
        if (TextUtils.isEmpty(this.teacherSrcLink)) {
            teacherPicView.setImageResource(R.drawable.user_default_avatar);
        } else {
            DisplayImageOptions opts = ImageLoaderUtil.buildOptions(R.drawable.user_default_avatar,
                    R.drawable.user_default_avatar,
                    R.drawable.user_default_avatar);
            ImageLoaderUtil.loadAndFillImage(teacherSrcLink, teacherPicView, opts);
        }

        textbookLayout = (RelativeLayout) findViewById(R.id.couresdetail_ll_textbook);
        softwareLayout = (RelativeLayout) findViewById(R.id.couresdetail_ll_softwave);

        teacherDetailLayout = (RelativeLayout) findViewById(R.id.teacher_detail);

        // Shows the loading dialog while loadCourseDetails fetches the course details.
        showProgressDialog();
    }

    private void checkLoginState() {
        QavsdkControl.getInstance().initIMSDK();
    }

    private void showTeachingMethodRemind(final LastestClassInfoEntity classInfo) {
        String teachingIdentify = context.getString(R.string.unknown);
        if (TYPE_SKYPE.equals(useTool)) {
            teachingIdentify = context.getString(R.string.teacher_method_skype);
        } else if (TYPE_QQ.equals(useTool)) {
            teachingIdentify = context.getString(R.string.teacher_method_qq);
        } else if (TYPE_PHONE.equals(useTool)) {
            teachingIdentify = context.getString(R.string.teacher_method_phone);
        } else if (TYPE_ZOOM.equals(useTool)) {
            teachingIdentify = context.getString(R.string.teacher_method_zoom);
        } else if (TYPE_WEB.equals(useTool)) {
            teachingIdentify = context.getString(R.string.teacher_method_web);
        }
        String content = context.getString(R.string.teacher_method_remind_content_one) + teachingIdentify + context.getString(R.string.teacher_method_remind_content_two);
        DialogUtil.showConfirmWithCancel(context, content, context.getString(R.string.dialog_confirm), new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                selectTeachingMethod(TYPE_PLATFORM, true);

            }
        });
    }

    private void savePreviewStatus() {
        ApiClient.getInstance().savePreviewStatus(context, courseId,
                "1", new ResponseHandler() {

                    @Override
                    public void onSuccess(BaseEntity t) {
                        courseModified = true;
                    }

                    @Override
                    public void onFailed(BaseEntity error) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A Quota is posted only when something changed, so EventBus subscribers of that type hear
        // about this course only then; unregistering afterwards stops onEvent for this destroyed
        // activity.
        if (courseModified) {
            LogUtil.info(TAG, "modified");
            EventBus.getDefault().post(new Quota());
        }
        EventBus.getDefault().unregister(this);
    }

    private void enterClassroom() {
        // Starts TeachingActivityFT for this course with 0 as the third argument; called when
        // teachingType is 7 and from a save asked to enter class.
        TeachingActivityFT.start(context, courseId, 0);
    }

    /**
     * 请求课程详情并填充对应的控件
     */
    private void loadCourseDetails() {
        // Sends UserSession.getId() with courseId; the reply is cast to CourseDetailsDataEntity,
        // so the handler relies on loadClassDetail producing that type.
        ApiClient.getInstance().loadClassDetail(context, UserSession.getId(), courseId,
                new ResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity t) {
                        onCourseDetailLoaded((CourseDetailsDataEntity) t);
                    }

                    @Override
                    public void onFailed(BaseEntity error) {
                        // On failure the dialog closes, a toast appears and the activity finishes,
                        // so the user never sees an unfilled page.
                        cancelProgressDialog();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.find_class_detail_fail), Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    //加载成功
                    protected void onCourseDetailLoaded(final CourseDetailsDataEntity t) {
                        if (t != null) {
                            courseDetail = t.data;
                            mid = courseDetail.mid;
                            isUnitTest = courseDetail.is_unit_test;

                            // A non-empty nickname is the test for a usable reply; without it a
                            // toast is shown and the activity closes.
                            if (!TextUtils.isEmpty(courseDetail.nickname)) {
                                cancelProgressDialog();

                                // With free_try null the dialog is closed but none of the views
                                // below are filled.
                                if (courseDetail.free_try != null) {

                                    // Defaults first: arrow, change label and both rows enabled.
                                    // The checks below may then hide or disable them, and a reload
                                    // through onEvent resets them the same way.
                                    materialNextIcon.setVisibility(View.VISIBLE);
                                    changeMaterialView.setVisibility(View.VISIBLE);
                                    previewMaterialsLayout.setEnabled(true);
                                    textbookLayout.setEnabled(true);

                                    materialNameView.setText(courseDetail.mname);
                                    textbookNameView.setText(courseDetail.tname);

                                    if (!TextUtils.isEmpty(courseDetail.stype_img)) {
                                        ImageLoaderUtil.displayImageWithDefault(bookCoverView, courseDetail.stype_img);
                                    }

                                    // For free_try "2" or "3" the fixed cover, assessment name and
                                    // empty textbook name overwrite what was just set, and both
                                    // rows are disabled so their clicks don't fire.
                                    if (FREE_TRY_ASSESSMENT_A.equals(courseDetail.free_try) || FREE_TRY_ASSESSMENT_B.equals(courseDetail.free_try)) {//评测课
                                        materialNextIcon.setVisibility(View.INVISIBLE);
                                        changeMaterialView.setVisibility(View.INVISIBLE);
                                        previewMaterialsLayout.setEnabled(false);
                                        textbookLayout.setEnabled(false);

                                        bookCoverView.setImageResource(R.drawable.material_cover_test_default);
                                        materialNameView.setText(R.string.assessment_course);
                                        textbookNameView.setText("");
                                    }

                                    // All four must hold: free_try "0", is_unit_test -1, levelId
                                    // "-1" and an empty pdf. Only the arrow hides and preview is
                                    // disabled; the change label and textbook row stay usable.
                                    if (FREE_TRY_NONE.equals(courseDetail.free_try) && (NO_VALUE) == courseDetail.is_unit_test
                                            && NO_ID.equals(courseDetail.levelId) && TextUtils.isEmpty(courseDetail.pdf)) {
                                        materialNextIcon.setVisibility(View.INVISIBLE);
                                        previewMaterialsLayout.setEnabled(false);
                                    }

                                    // Set here, not in bindListeners, because it reads
                                    // courseDetail.id, known only now; each reload replaces it
                                    // with a new listener.
                                    textbookLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showProgressDialog();
                                            // checkClassTime gates the change:
                                            // CourseSelectionActivity opens only when the returned
                                            // error code is 200, and any other code in onSuccess
                                            // just closes the dialog.
                                            ApiClient.getInstance().checkClassTime(context, courseId, new ResponseHandler() {
                                                @Override
                                                public void onSuccess(BaseEntity t) {
                                                    cancelProgressDialog();
                                                    if (t.getErrorCode() == 200) {
                                                        Intent intent = new Intent(
                                                                getApplicationContext(),
                                                                CourseSelectionActivity.class);

                                                        intent.putExtra(CourseDetailActivity.EXTRA_TEACHER_ID, teacherId);
                                                        intent.putExtra(CourseDetailActivity.EXTRA_ID, courseDetail.id);
                                                        intent.putExtra(CourseDetailActivity.EXTRA_TEACHER_NAME, teacherName);
                                                        intent.putExtra(CourseDetailActivity.EXTRA_IS_CHANGE, true);
                                                        intent.putExtra("fromTeacherDetail", false);
                                                        startActivity(intent);
                                                    }

                                                }

                                                @Override
                                                public void onFailed(BaseEntity error) {
                                                    // Code 410 shows the server's message in a plain
                                                    // dialog; any other failure falls back to
                                                    // ResponseHandler's default onFailed.
                                                    if (context != null) {
                                                        cancelProgressDialog();
                                                        if (error.getErrorCode() == 410) {
                                                            showMessageDialog(error.getErrorMsg());
                                                        } else {
                                                            super.onFailed(error);
                                                        }
                                                    }

                                                }
                                            });
                                        }
                                    });


                                    // Only a non-empty server pdf replaces the url from the
                                    // intent, so openPdf otherwise keeps the intent value.
                                    if (!TextUtils.isEmpty(courseDetail.pdf)) {
                                        pdfUrl = courseDetail.pdf;
                                    }
                                    // 显示教师名字
                                    teacherNameView.setText(courseDetail.nickname);
                                    // 显示上课时间
                                    SimpleDateFormat sdf = new SimpleDateFormat(
                                            "H:mm EEEE yyyy/M/d", Locale.CHINA);

                                    // begin_time holds seconds as a string and is multiplied by
                                    // 1000L into milliseconds, e.g. "90" gives 90000 ms; the long
                                    // literal keeps the product in long arithmetic. The pattern
                                    // prints hour:minute, the weekday in Chinese, then
                                    // year/month/day.
                                    timeView.setText(sdf.format(new Date(NumberParser.parseLongOrZero(courseDetail.begin_time) * 1000L)));

                                    // 显示qq号
                                    qqView.setText(courseDetail.qq);
                                    // 显示skype号
                                    skypeView.setText(courseDetail.skype);
                                    // 显示价格
                                    if (courseDetail.use_free.equals("1")) {
                                        // Both branches show pay followed by the coin suffix; only
                                        // the lesson label differs, free_class for use_free "1"
                                        // and monthly_class otherwise.
                                        payView.setText(courseDetail.pay
                                                + getResources().getString(
                                                R.string.a_coin));
                                        keshiView.setText(getResources().getString(
                                                R.string.free_class));
                                    } else {
                                        payView.setText(courseDetail.pay
                                                + getResources().getString(
                                                R.string.a_coin));
                                        keshiView.setText(getResources().getString(
                                                R.string.monthly_class));
                                    }

                                    // 显示上课方式
                                    String toolId = courseDetail.use_tool;
                                    // Translates the server id into teachingType, e.g. use_tool
                                    // "1" gives teachingType 2 and its label. Only ids "1", "2",
                                    // "6" and "9" refresh the bottom bar, and an unknown id shows
                                    // the unknown label while teachingType keeps its previous
                                    // value.
                                    switch (toolId) {
                                        case "1":
                                            teachingType = 2;
                                            teachingMethodView.setText(getResources().getString(R.string.skype_teaching));
                                            updateTeachingIcon(teachingType);
                                            break;
                                        case "2":
                                            teachingType = 1;
                                            teachingMethodView.setText(getResources().getString(R.string.qq_teaching));
                                            updateTeachingIcon(teachingType);
                                            break;
                                        case "3":
                                            teachingType = 3;
                                            teachingMethodView.setText(getResources().getString(R.string.phone_teaching));
                                            break;
                                        case "4":
                                            teachingType = 4;
                                            teachingMethodView.setText(getResources().getString(R.string.zoom_teaching));
                                            break;
                                        case "5":
                                            teachingType = 5;
                                            teachingMethodView.setText(getResources().getString(R.string.web_teaching));
                                            break;
                                        case "6":
                                            teachingType = 6;
                                            teachingMethodView.setText(getResources().getString(R.string.teacher_method_duobeiyun));
                                            updateTeachingIcon(teachingType);
                                            break;
                                        case "9":
                                            teachingType = 7;
                                            teachingMethodView.setText(getResources().getString(R.string.platform_teaching));
                                            updateTeachingIcon(teachingType);
                                            break;
                                        default:
                                            teachingMethodView.setText(getResources().getString(R.string.unknown));
                                            break;
                                    }
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.can_not_find_class_detail), Toast.LENGTH_SHORT).show();
                                finish();
                            }

                        }
                    }
                });
    }

    /**
     * Takes a teachingType value, not a use_tool id. Only 1, 2, 6 and 7 change the bottom bar.
     * Phone (3), zoom (4) and web (5) leave whatever icon and text were there before.
     */
    private void updateTeachingIcon(final int teachingType) {

        // Case 7 hides the icon so only the text remains; the other cases make it visible again in
        // case type 7 hid it earlier.
        switch (teachingType) {
            case 1:
                bottomIcon.setVisibility(View.VISIBLE);
                bottomIcon.setImageResource(R.drawable.course_detail_class_type_qq);
                bottomText.setText(R.string.teacher_method_qq);
                break;
            case 2:
                bottomIcon.setVisibility(View.VISIBLE);
                bottomIcon.setImageResource(R.drawable.course_detail_class_type_skype);
                bottomText.setText(R.string.teacher_method_skype);
                break;
            case 6:
                bottomIcon.setVisibility(View.VISIBLE);
                bottomIcon.setImageResource(R.drawable.course_detail_class_type_dby);
                bottomText.setText(R.string.teacher_method_duobeiyun);
                break;
            case 7:
                bottomIcon.setVisibility(View.GONE);
                bottomText.setText(R.string.teacher_method_skpt);
                break;
        }
    }

    private void showMessageDialog(String message) {
        DialogUtil.showConfirmDialog(context, message);
    }


    /**
     * One handler for the page views and the picker rows, matched by identity. Picker fields are
     * null before initBottomDialog, so those branches can't match until the picker has been built
     * once.
     */
    @Override
    public void onClick(View v) {
        // 预览教材
        if (v == previewMaterialsLayout) {
            previewMaterials();
        } else if (v == cancelButton) {
            // 取消课程
            DialogUtil.showWarnDialogWithButtons(context,
                    getResources().getString(R.string.title_cancel_class),
                    getResources().getString(R.string.sure_or_no_cancel_class),
                    getResources().getString(R.string.sure_to_do),
                    getResources().getString(R.string.back),
                    new MaterialDialog.ButtonCallback() {

                        @Override
                        public void onPositive(MaterialDialog dialog) {

                            super.onPositive(dialog);
                            // Runs only after the warning is confirmed; cancelClass finishes the
                            // activity itself on success.
                            cancelClass();
                        }
                    }, true);
        } else if (v == goToClassLayout) {
            // Type 7 enters the classroom; any other type goes to showTeachingContactRemind, which
            // shows something only for 1, 2 and 6. courseDetail is passed as it is, so this needs
            // loaded details.
            if (teachingType == 7) {
                //进入教室
                enterClassroom();
            } else {
                showTeachingContactRemind(teachingType, courseDetail);
            }
        } else if (v == softwareLayout) {
            //检查课程是否能被使用
            showProgressDialog();
            // Rebuilt before the request so the row fields exist when onToolsLoaded hides rows;
            // each tap therefore starts from rows that are all visible and checkmarks that are all
            // reset.
            initBottomDialog();
            // Two chained requests: checkClassTime must succeed before the available tools are
            // fetched, and each failure path closes the dialog.
            ApiClient.getInstance().checkClassTime(CourseDetailActivity.this, courseId, new ResponseHandler() {
                @Override
                public void onSuccess(BaseEntity t) {
                    //显示底部收课工具选择框
                    ApiClient.getInstance().loadClassTools(context, courseId, null, new ResponseHandler() {
                        @Override
                        public void onSuccess(BaseEntity t) {
                            onToolsLoaded((ToolsEntity) t);
                        }

                        protected void onToolsLoaded(final ToolsEntity entity) {

                            cancelProgressDialog();
                            List<ToolsEntity.Tool> data = entity.data;

                            // Collects the returned ids, then hides each row whose TYPE_ id is
                            // absent, e.g. a reply with ids "1" and "9" leaves only the TYPE_SKYPE
                            // and TYPE_PLATFORM rows. A null or empty list shows a fail message
                            // instead of the picker.
                            if (null != data && data.size() > 0) {
                                List<String> temp = new ArrayList<String>();

                                for (ToolsEntity.Tool tool : data) {
                                    temp.add(tool.id);
                                }

                                if (!temp.contains(TYPE_SKYPE)) {
                                    skypeClassLayout.setVisibility(View.GONE);
                                }
                                if (!temp.contains(TYPE_QQ)) {
                                    qqClassLayout.setVisibility(View.GONE);
                                }
                                if (!temp.contains(TYPE_PHONE)) {
                                    phoneClassLayout.setVisibility(View.GONE);
                                }
                                if (!temp.contains(TYPE_ZOOM)) {
                                    zoomClassLayout.setVisibility(View.GONE);
                                }
                                if (!temp.contains(TYPE_WEB)) {
                                    webClassLayout.setVisibility(View.GONE);
                                }
                                if (!temp.contains(TYPE_DUOBEIYUN)) {
                                    duobeiyunLayout.setVisibility(View.GONE);
                                }
                                if (!temp.contains(TYPE_PLATFORM)) {
                                    platformClassLayout.setVisibility(View.GONE);
                                }

                                if (null == bottomDialog.b().getParent()) {
                                    bottomDialog.a(true);
                                }
                            } else {
                                showMessage(getString(R.string.fail));
                            }

                        }

                        @Override
                        public void onFailed(BaseEntity error) {
                            cancelProgressDialog();
                            super.onFailed(error);
                        }
                    });
                }

                @Override
                public void onFailed(BaseEntity error) {
                    cancelProgressDialog();
                    // Unlike the tool request, a checkClassTime failure shows error.errorMsg in a
                    // dialog instead of the default handling.
                    showMessageDialog(error.errorMsg);
                }
            });
            // Runs at once, before either reply arrives, marking the current tool in the fresh
            // picker; teachingType 0 marks nothing.
            switch (teachingType) {
                case 1:
                    qqSelectIcon.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    skypeSelectIcon.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    phoneSelectIcon.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    zoomSelectIcon.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    webSelectIcon.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    duobeiyunSelectIcon.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    skptSelectIcon.setVisibility(View.VISIBLE);
                    break;
            }

        } else if (v == teacherDetailLayout) {
            // Uses literal keys teacherID and isFromReservationFormCidActivity, next to the shared
            // keys for name and avatar.
            Intent intent = new Intent(context, CheckTeacherActivity.class);
            intent.putExtra("isFromReservationFormCidActivity", reservationFlag);
            intent.putExtra("teacherID", teacherId);
            intent.putExtra(CourseDetailActivity.EXTRA_TEACHER_NAME, teacherName);
            intent.putExtra(CourseDetailActivity.EXTRA_TEACHER_SRC_LINK, teacherSrcLink);
            startActivity(intent);
        } else if (v == cancelLayout) {
            bottomDialog.c();
        } else if (v == qqClassLayout) {

            //点qq直播
            selectTeachingMethodFromDialog(TYPE_QQ);
        } else if (v == skypeClassLayout) {

            //skype教学
            selectTeachingMethodFromDialog(TYPE_SKYPE);
        } else if (v == phoneClassLayout) {

            //电话教学给一个强提示框
            DialogUtil.showConfirmWithCancel(context,
                    getResources().getString(R.string.choose_phone_remind),
                    getResources().getString(R.string.sure_to_do),
                    new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // Phone is the only tool that needs a second confirmation before the
                            // save request goes out.
                            selectTeachingMethodFromDialog(TYPE_PHONE);
                        }
                    });
        } else if (v == zoomClassLayout) {

            //zoom教学
            selectTeachingMethodFromDialog(TYPE_ZOOM);
        } else if (v == webClassLayout) {

            //web教学
            selectTeachingMethodFromDialog(TYPE_WEB);
        } else if (v == platformClassLayout) {

            //平台教学
            selectTeachingMethodFromDialog(TYPE_PLATFORM);
        } else if (v == duobeiyunLayout) {

            // 多贝云
            selectTeachingMethodFromDialog(TYPE_DUOBEIYUN);
        }
    }

    /**
     * Joins resource parts, e.g. for type 2: part one, the teacher_method_skype label, part two,
     * the label again, a colon, courseDetail.skype and part three; the copy dialog gets the bare
     * id as its copy text. Type 6 uses part four in place of a contact id, and other types show
     * nothing.
     */
    private void showTeachingContactRemind(final int teachingType, final CourseDetailsDataEntity.CourseDetail courseDetail) {
        final String contentFirst = context.getString(R.string.teacher_method_remind_content_one);
        final String contentSecond = context.getString(R.string.teacher_method_remind_content_two);
        final String contentThird = context.getString(R.string.teacher_method_remind_content_three);
        final String content4 = context.getString(R.string.teacher_method_remind_content_four);
        if (2 == teachingType) {
            String skype = context.getString(R.string.teacher_method_skype);
            String content = contentFirst + skype + contentSecond + skype + ":" + courseDetail.skype + contentThird;
            CourseScheduleAdapter.showCopyDialog(context, content, context.getString(R.string.copy_skype_id), courseDetail.skype);

        } else if (1 == teachingType) {
            String qq = context.getString(R.string.teacher_method_qq);
            String content = contentFirst + qq + contentSecond + qq + ":" + courseDetail.qq + contentThird;
            CourseScheduleAdapter.showCopyDialog(context, content, context.getString(R.string.copy_qq), courseDetail.qq);
        } else if (6 == teachingType) {//多贝云强提示
            String content = contentFirst + context.getString(R.string.teacher_method_duobeiyun) + content4 + contentThird;
            DialogUtil.showConfirmWithCancel(context, content, context.getString(R.string.remind_i_know), new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    // The positive callback only calls super, so this dialog just informs and
                    // changes nothing.
                    super.onPositive(dialog);
                }
            });
        }


    }

    private void previewMaterials() {
        // Only courses with is_unit_test 1 go through the start-time check; all others open the
        // PDF at once.
        if (isUnitTest == FLAG_TRUE) {  //1 自测课
            showProgressDialog();
            // The server's time is compared with beginTime from the intent, e.g. time "100" with
            // beginTime "90" opens the PDF, while beginTime "120" shows the can_not_view_advance
            // dialog.
            ApiClient.getInstance().loadCourseStartTimes(context, new ResponseHandler() {
                @Override
                public void onSuccess(BaseEntity t) {
                    onStartTimeLoaded((CourseStartTimeEntity) t);

                }

                @Override
                public void onFailed(BaseEntity error) {
                    super.onFailed(error);
                    cancelProgressDialog();
                }

                //加载成功
                protected void onStartTimeLoaded(final CourseStartTimeEntity t) {

                    cancelProgressDialog();

                    // A null entity, null data or an empty time only closes the dialog, with no
                    // message.
                    if (null != t && null != t.data && !TextUtils.isEmpty(t.data.time)) {


                        try {

                            long startTime = NumberParser.parseLongOrZero(t.data.time);
                            long beginTime = NumberParser.parseLongOrZero(CourseDetailActivity.this.beginTime);

                            if (startTime >= beginTime) {

                                openPdf();
                            } else {

                                DialogUtil.showConfirmDialogWithButton(context,
                                        context.getString(R.string.can_not_view_advance),
                                        context.getString(R.string.i_know));
                            }

                        } catch (Exception e) {
                            // Any exception from parsing or from openPdf inside the try falls back
                            // to the same dialog as a start time that is too early.
                            LogUtil.error(TAG, "Long.getLong");

                            DialogUtil.showConfirmDialogWithButton(context,
                                    context.getString(R.string.can_not_view_advance),
                                    context.getString(R.string.i_know));

                        }

                    }

                }
            });


        } else {


            openPdf();
        }

    }


    private void openPdf() {


        // Sends pdfUrl, which is the server's pdf when it was non-empty and the intent extra
        // otherwise, together with courseDetail.voice_url; needs courseDetail loaded.
        startActivity(PdfActivity.createIntent(context, pdfUrl, courseDetail.voice_url));

    }

    /**
     * 调用退订接口
     */
    private void cancelClass() {
        showProgressDialog();
        // On success the coin balance is refreshed, courseModified is set and the activity
        // finishes, so onDestroy posts the Quota event. Only onFinish closes the dialog; onSuccess
        // and onFailed leave it alone.
        ApiClient.getInstance().cancelClass(context, courseId, new ResponseHandler<BaseEntity>() {
            @Override
            public void onSuccess(BaseEntity t) {
                if (context != null) {
                    UserAcoinManager.getInstance(context).refreshAcoin();
                    showMessage(R.string.cancel_success);
                    courseModified = true;
                    finish();
                }
            }

            @Override
            public void onFailed(BaseEntity error) {
                super.onFailed(error);
            }

            @Override
            public void onFinish() {
                cancelProgressDialog();
            }
        });
    }

    private void showProgressDialog() {

        LogUtil.debug(TAG, "showProgressDialog");
        // The isShowing check keeps a second request started while one is pending from calling
        // show again.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }


    }

    private void cancelProgressDialog() {

        LogUtil.debug(TAG, "cancelProgressDialog");
        // Does nothing when the dialog is already hidden, so success, failure and finish paths may
        // all call it.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    private void selectTeachingMethodFromDialog(String toolId) {
        bottomDialog.c();
        // Every picker row comes through here with isEnterClass false, so a successful change
        // stays on this page.
        selectTeachingMethod(toolId, false);


    }

    /**
     * 选择某一种直播方式
     *
     * @param toolId       选择的直播方式id
     * @param isEnterClass 更换成功后是否进入教室
     */
    private void selectTeachingMethod(final String toolId, final boolean isEnterClass) {


        int methodLabelResId = R.string.qq_teaching;
        // teachingType changes before the request and is restored from this copy in onFailed, so a
        // failed save leaves the previous type in place.
        final int previousTeachingType = teachingType;

        // Same mapping as in loadCourseDetails, e.g. TYPE_PLATFORM "9" gives teachingType 7; an
        // unknown id keeps teachingType and sets the label id to 0.
        if (toolId.equals(TYPE_SKYPE)) {

            teachingType = 2;
            methodLabelResId = R.string.skype_teaching;
        } else if (toolId.equals(TYPE_QQ)) {
            teachingType = 1;
            methodLabelResId = R.string.qq_teaching;
        } else if (toolId.equals(TYPE_ZOOM)) {
            teachingType = 4;
            methodLabelResId = R.string.zoom_teaching;
        } else if (toolId.equals(TYPE_WEB)) {
            teachingType = 5;
            methodLabelResId = R.string.web_teaching;
        } else if (toolId.equals(TYPE_PLATFORM)) {
            teachingType = 7;
            methodLabelResId = R.string.platform_teaching;
        } else if (toolId.equals(TYPE_PHONE)) {
            teachingType = 3;
            methodLabelResId = R.string.phone_teaching;
        } else if (toolId.equals(TYPE_DUOBEIYUN)) {
            teachingType = 6;
            methodLabelResId = R.string.teacher_method_duobeiyun;
        } else {
            methodLabelResId = 0;
        }

        final String label = getResources().getString(methodLabelResId);

        // On success the label, bottom bar and useTool follow the new tool and courseModified is
        // set. The label was resolved before the request, so the callback only applies it.
        ApiClient.getInstance().saveUseTool(context, UserSession.getId(), courseId, toolId, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity t) {
                teachingMethodView.setText(label);
                updateTeachingIcon(teachingType);
                //提示更换成功
                showMessage(getResources().getString(R.string.choose_success));
                useTool = toolId;
                courseModified = true;

                if (isEnterClass) {
                    enterClassroom();
                }
            }

            @Override
            public void onFailed(BaseEntity error) {
                // Only teachingType needs restoring, because the label, bottom bar and useTool
                // change only in onSuccess.
                teachingType = previousTeachingType;
                super.onFailed(error);
            }

        });

    }

    private void initBottomDialog() {
        // Creates a new bottomDialog from lessonstyle_view on every call, finds its rows and
        // checkmarks and sends their clicks to onClick. All rows start visible until onToolsLoaded
        // hides the tools that are missing.
        bottomDialog = new com.f.a.a.a(context, R.style.BottomViewTheme_Defalut, R.layout.lessonstyle_view);
        bottomDialog.a(R.style.BottomToTopAnim);
        zoomClassLayout = (RelativeLayout) bottomDialog.b().findViewById(R.id.zoomshouke);
        webClassLayout = (RelativeLayout) bottomDialog.b().findViewById(R.id.webshouke);
        platformClassLayout = (RelativeLayout) bottomDialog.b().findViewById(R.id.pingtaishouke);
        qqClassLayout = (RelativeLayout) bottomDialog.b().findViewById(R.id.qqshouke);
        skypeClassLayout = (RelativeLayout) bottomDialog.b().findViewById(R.id.skypeshouke);
        phoneClassLayout = (RelativeLayout) bottomDialog.b().findViewById(R.id.dianhuashouke);
        duobeiyunLayout = (RelativeLayout) bottomDialog.b().findViewById(R.id.duobeiyun);
        cancelLayout = (LinearLayout) bottomDialog.b().findViewById(R.id.quxiao);

        //选中的图标
        qqSelectIcon = (ImageView) bottomDialog.b().findViewById(R.id.selectImageqq);
        skypeSelectIcon = (ImageView) bottomDialog.b().findViewById(R.id.selectImageskype);
        skptSelectIcon = (ImageView) bottomDialog.b().findViewById(R.id.selectImageskpt);
        zoomSelectIcon = (ImageView) bottomDialog.b().findViewById(R.id.selectImagezoom);
        phoneSelectIcon = (ImageView) bottomDialog.b().findViewById(R.id.selectImagephone);
        webSelectIcon = (ImageView) bottomDialog.b().findViewById(R.id.selectImageweb);
        duobeiyunSelectIcon = (ImageView) bottomDialog.b().findViewById(R.id.selectImagedby);

        cancelLayout.setOnClickListener(this);
        qqClassLayout.setOnClickListener(this);
        skypeClassLayout.setOnClickListener(this);
        phoneClassLayout.setOnClickListener(this);
        zoomClassLayout.setOnClickListener(this);
        webClassLayout.setOnClickListener(this);
        platformClassLayout.setOnClickListener(this);
        duobeiyunLayout.setOnClickListener(this);
    }

    public void onEvent(String result) {
        // EventBus delivers every String posted on the default bus while this activity is
        // registered. Only REFRESH_COURSE_DETAIL reloads the details and sets courseModified, so
        // onDestroy will post a Quota; the reload shows no loading dialog of its own.
        if (result.equals(REFRESH_COURSE_DETAIL)) {
            loadCourseDetails();
            courseModified = true;
        }
    }
}
