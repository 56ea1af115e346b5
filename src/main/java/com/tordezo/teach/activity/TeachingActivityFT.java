/*
 * Runs the live class screen. It reads a course id and type from its launch intent, builds its
 * views and animators, and hands loading, messaging, PDF and video work to a TeachingPresenter,
 * which calls back through the TeachView methods to fill the chat list, the member list and the
 * PDF pages. Chat items come in through addMessage and appear either in the chat list, which fades
 * 10 seconds after it is shown, or in a bottom preview line that hides itself after 3 seconds. A
 * circle menu and a color chooser switch the drawing, keyboard, student-list and video modes, and
 * flags shared by the handlers keep these panels in step. Broadcast receivers for camera, headset
 * and phone state, plus an orientation listener, pass device changes to the presenter or to the
 * video control.
 */
package com.tordezo.teach.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordezo.UserSession;
import com.tordezo.model.QuadrantChangeEvent;
import com.tordezo.teach.callback.TeachingPresenter;
import com.tordezo.teach.control.QavsdkControl;
import com.tordezo.teach.entity.ChatItem;
import com.tordezo.teach.entity.ChatItemImage;
import com.tordezo.teach.entity.ChatItemMessage;
import com.tordezo.teach.entity.ChatItemText;
import com.tordezo.teach.entity.ClassInfo;
import com.tordezo.teach.event.EventEndpointId;
import com.tordezo.teach.event.EventFlag;
import com.tordezo.teach.protocol.Message.ControlSwitchClass;
import com.tordezo.teach.protocol.Message.MessageHead;
import com.tordezo.teach.protocol.channel.MessageChannelAbs;
import com.tordezo.teach.utils.MyMoveableLayout;
import com.tordezo.teach.utils.NetworkUtil;
import com.tordezo.teach.view.TeachView;
import com.tordezo.teach.widget.BookPage.PageFragmentAdapter;
import com.tordezo.teach.widget.BookPage.PageFragmentTeach;
import com.tordezo.teach.widget.ChatAdapter;
import com.tordezo.teach.widget.MemberAdapter;
import com.tordezo.teach.widget.ResizeRelativeLayout;
import com.tordezo.teach.widget.SlidingLayout;
import com.tordezo.teach.widget.pdf.PDFHelper;
import com.tordezo.teach.widget.pdf.PDFHelperManager;
import com.tordezo.tool.R;
import com.tordezo.tool.entity.MemberInfo;
import com.tordezo.tool.widgets.CircleMenuItemView;
import com.tordezo.tool.widgets.CircleMenuLayout;
import com.tordezo.util.AbnormalInfoFeedback;
import com.tordezo.util.AudioRecorder;
import com.tordezo.util.ConstantUtil;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.PreferenceUtils;
import com.tordezo.util.ScreenUtil2;
import com.tordezo.util.VoicePlayer;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 上课界面
 */
public class TeachingActivityFT extends BaseActivity implements
        View.OnClickListener, TeachView, PageFragmentTeach.ViewPagerProvider,
        PageFragmentTeach.PageClickListener, PageFragmentTeach.PageStateListener {

    private static final String TAG = "TeachingActivityFT";

    /**
     * 启动上课界面
     *
     * @param courseId  课程id
     * @param courseType 课程类别
     */
    public static boolean start(Context context, String courseId, int courseType) {
        // Starts the activity only when the id is non-empty and the type is not -1, and then
        // returns true. Otherwise nothing is started, the two values are logged and false is
        // returned.
        boolean scss = false;
        if (!TextUtils.isEmpty(courseId) && courseType != -1) {
            Intent starter = new Intent(context, TeachingActivityFT.class);
            starter.putExtra(EXTRA_CLASS_ID, courseId);
            starter.putExtra(EXTRA_CLASS_TYPE, courseType);
            context.startActivity(starter);
            scss = true;
        } else {
            LogUtil.e(TAG, "class params error,id=" + courseId + ",type=" + courseType);
        }
        return scss;
    }

    @Override
    public void onClick(int position) {
        // Taps on the empty root arrive here with position -1. If neither the preview line nor the
        // bottom bar is up, both are shown and the 3-second hide is armed; otherwise both are
        // hidden.
        if (!isPreviewLineShowing && !isPreviewShowing) {
            showDefaultPreview();
            scheduleAutoHide();
        } else {
            hideMessagePreviewLine();
            hideBottomBar();
        }
        // The chat list is hidden only while it is up and has not yet faded. Once chatFadeAnim has
        // ended, isAutoHideDone is true and the tap shows the chat again instead.
        if (isChatShowing && !isAutoHideDone) {
            hideChatLayout();
        } else {
            showChatLayout();
        }
    }

    @Override
    public void onStateChanged(boolean hasPortion) {
        // While hasPortion is true the pager is told not to intercept touches, so the page keeps
        // the gesture instead of the pager turning it into a swipe.
        viewPager.requestDisallowInterceptTouchEvent(hasPortion);
    }

    public final static int STATE_HIDDEN = 0;
    public final static int STATE_SHOWN = 1;
    public final static int MODE_NORMAL = 0;
    public final static int MODE_DRAW = 1;
    /**
     * These fields are static, so they are shared across instances and a new activity overwrites
     * them. teacherId is the teacher's IM identifier, the sender id the teacher's messages carry.
     */
    public static String teacherId;
    /**
     * Pen color as an ARGB int. It is replaced by the parsed tag of the chosen swatch in
     * initColorChooser and in selectColor.
     */
    public static int selectedColor = ConstantUtil.ScreenConfig.defaultColor;

    public static int strokeWidth = 3;
    /**
     * 当前课程Id
     */
    public static String classId = "-1"; // 课程Id
    private static final float DEFAULT_OFFSET = 500.0f;
    private static final float ZERO_OFFSET = 0.0f;

    /**
     * Intent extra keys, written by start and read back in initIntentData and checkAudioEnable.
     */
    private static final String EXTRA_CLASS_ID = "class_id";
    private static final String EXTRA_CLASS_TYPE = "class_type";
    /**
     * A value of -1 means the type extra was missing, and isClassParamsValid rejects it.
     */
    private int classType = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.ft_activity_teaching;
    }

    @Override
    protected boolean shouldTintStatusBar() {
        return false;
    }

    private TextView previewMessageView;
    private SlidingLayout studentListLayout;

    // 预览栏
    private View previewContentLayout, previewLine;
    private LinearLayout arrowLeftLayout, arrowRightLayout;
    private LinearLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreate  savedInstanceState=" + savedInstanceState);
        super.onCreate(savedInstanceState);
        // Set before initFields because initView builds the progress dialog with it, and later
        // dialogs and adapters use it too.
        appContext = this;
        UserSession.inClass = true;
        // Unregistered in onDestroy; delivers the circle menu's QuadrantChangeEvent.
        de.greenrobot.event.EventBus.getDefault().register(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initFields must run before bindListeners, which attaches listeners to the views and
        // adapter that it creates. It must also run before isClassParamsValid, which reads the
        // classId and classType it takes from the intent.
        initFields(savedInstanceState);
        bindListeners();
        // Both checks only report state (a message, a report, a banner); neither one stops the
        // class from loading.
        checkAudioEnable();
        updateNetworkBanner();
        // With a missing id or type the presenter is never given the class type. showErrorDialog
        // then shows a dialog whose confirm button finishes the activity.
        if (isClassParamsValid()) {
            presenter.loadClassInfo(classType);
        } else {
            showErrorDialog(getString(R.string.classparams_error));
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    @Override
    public void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    private boolean isClassParamsValid() {
        // Both parts are required: a non-empty classId and a classType other than -1. A null
        // classId, from a missing extra, also fails through TextUtils.isEmpty.
        return !TextUtils.isEmpty(classId) && classType != -1;
    }

    @Override
    public void showErrorDialog(String message) {
        // Shows the message as a confirm dialog; confirming finishes the activity.
        DialogUtil.showConfirmDialogWithCallback(appContext, message
                , getString(R.string.dialog_confirm), new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        finish();
                    }
                });
    }

    /**
     * 当查询到课程信息后
     */
    @Override
    public void onClassInfoLoaded(ClassInfo classInfo) {
        // showMessagePreviewLine compares each non-empty sender against
        // currentClass.teacherIdentify, so this must be set before such a message is previewed.
        currentClass = classInfo;
        // The circle menu is made visible here, once the class info has loaded.
        circleMenuLayout.setVisibility(View.VISIBLE);
        teacherId = currentClass.teacherIdentify;
        registerHeadsetReceiver();
        registerPhoneStateReceiver();
    }

    @Override
    public void showRetryDialog() {
        // Confirm retries loadClassInfo with the same classType; the negative button, labelled
        // exit, finishes the activity.
        DialogUtil.showWarnDialogWithPositive(appContext
                , getString(R.string.link_failed_try_again)
                , getString(R.string.dialog_confirm)
                , getString(R.string.exit)
                , new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        presenter.loadClassInfo(classType);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        finish();
                    }
                });
    }

    private void registerPhoneStateReceiver() {
        phoneStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Phone-state and outgoing-call broadcasts both reach the presenter with the
                // intent unchanged.
                presenter.onPhoneStateChanged(intent);
            }

        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(phoneStateReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here and set again in onPause; the presenter reads it through isStopped().
        isStopped = false;
        // The camera receiver is registered only between onResume and onPause, so camera
        // broadcasts that come while paused are not received.
        registerCameraReceiver(true);
        enableOrientation();
        QavsdkControl.getInstance().onResume();
        // Moves the preview content one screen height down on every resume; previewContentInAnim
        // later sets its y directly when a preview is shown.
        previewContentLayout.setTranslationY(screenHeight);
    }

    private void registerHeadsetReceiver() {
        headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only intents that carry the state extra are handled. State 0 means unplugged,
                // and any other value means plugged; the presenter is told in either case.
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        // 耳机拔出时提示
                        presenter.setHeadSetStatus(false);
                        addMessage(new ChatItemMessage(getString(R.string.please_in_headset)));
                    } else {
                        presenter.setHeadSetStatus(true);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG); // 监听耳机插拔
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(headsetReceiver, filter);
    }

    private void updateNetworkBanner() {
        // Only the exact string UNKNOWN from NetworkUtil shows the banner. setNetworkConnected
        // later drives the same banner, and the last caller decides.
        if ("UNKNOWN".equals(NetworkUtil.getNetworkType(this))) {
            netWrongView.setVisibility(View.VISIBLE);
        } else {
            netWrongView.setVisibility(View.GONE);
        }
    }

    private void initFields(Bundle savedInstanceState) {
        LogUtil.i(TAG, "init");
        // Created first because initView posts its deferred setup to this handler and
        // initColorChooser posts the swatch listener binding to it.
        uiHandler = new Handler();
        // initAnimators targets views found in initView, so it must come after it; initIntentData
        // then fills classId and classType before the presenter is attached.
        initView();
        initAnimators();
        initIntentData();
        initPresenter();
    }

    private void initAnimators() {
        // The animators' end points use the screen size measured here. The block posted in
        // initView also reads these fields, and it runs only after this method has set them.
        screenWidth = ScreenUtil2.getScreenWidth();
        screenHeight = ScreenUtil2.getScreenHeight();
        // The preview line slides between the bottom edge and one bottom_bar height above it, 200
        // ms each way. With a 1920-pixel screen and a 120-pixel bar it moves from y 1920 to 1800
        // and back.
        previewShowAnim = ObjectAnimator.ofFloat(previewLine, "y", screenHeight, screenHeight - getResources().getDimensionPixelSize(R.dimen.bottom_bar)).setDuration(200);
        previewShowAnim.setInterpolator(new DecelerateInterpolator());
        previewHideAnim = ObjectAnimator.ofFloat(previewLine, "y", screenHeight - getResources().getDimensionPixelSize(R.dimen.bottom_bar), screenHeight).setDuration(200);
        // Each time a preview is shown, the content moves from y equal to bottom_bar up to 0.
        previewContentInAnim = ObjectAnimator.ofFloat(previewContentLayout, "y", getResources().getDimensionPixelSize(R.dimen.bottom_bar), ZERO_OFFSET).setDuration(500);
        // The arrows fade out over 1 s and back in over 0.5 s.
        arrowLeftOutAnim = ObjectAnimator.ofFloat(arrowLeftLayout, "alpha", 1.f, 0.0f).setDuration(1000);
        arrowLeftInAnim = ObjectAnimator.ofFloat(arrowLeftLayout, "alpha", 0.0f, 1.f).setDuration(500);
        arrowRightOutAnim = ObjectAnimator.ofFloat(arrowRightLayout, "alpha", 1.f, 0.0f).setDuration(1000);
        arrowRightInAnim = ObjectAnimator.ofFloat(arrowRightLayout, "alpha", 0.0f, 1.f).setDuration(500);
        // The student list slides between y 0 and the bottom edge; switchStudentListLayout chooses
        // which way.
        studentListHideAnim = ObjectAnimator.ofFloat(studentListLayout, "y", 0, screenHeight).setDuration(500);
        studentListShowAnim = ObjectAnimator.ofFloat(studentListLayout, "y", screenHeight, 0).setDuration(500);
        int itemHeight = getResources().getDimensionPixelOffset(R.dimen.height_color_selector);
        // Three keyframes: the chooser drops from just above the top, overshoots 100 px below
        // center, then settles at center. With screenHeight 1080 and itemHeight 80, integer
        // division gives the path -80, 600, 500.
        colorChooseInAnim = ObjectAnimator.ofFloat(colorChooseLayout, "y", -itemHeight, (screenHeight - itemHeight) / 2 + 100, (screenHeight - itemHeight) / 2).setDuration(500);
        colorChooseInAnim.setInterpolator(new AccelerateInterpolator(2));
        colorChooseOutAnim = ObjectAnimator.ofFloat(colorChooseLayout, "y", (screenHeight - itemHeight) / 2, -itemHeight).setDuration(500);
        colorChooseOutAnim.setInterpolator(new AccelerateInterpolator(2));
        // The chat list fades from opaque to clear over 2 s. Its end callback, which Animator also
        // delivers after a cancel, sets isAutoHideDone, and onClick(int) reads that flag to decide
        // whether a tap hides or shows the chat.
        chatFadeAnim = ObjectAnimator.ofFloat(chatRecyclerView, "alpha", 1.f, 0.f).setDuration(2000);
        chatFadeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAutoHideDone = true;
            }
        });
    }

    private void initPresenter() {
        // Each activity instance gets its own presenter, attached to this view; onDestroy calls
        // stop on it.
        presenter = new TeachingPresenter();
        presenter.attachView(this);
    }

    private void checkAudioEnable() {
        LogUtil.i(TAG, "checkAudioEnable");
        // A failed microphone check only shows a message and reports the course id, read straight
        // from the intent; the class still loads.
        if (!new AudioRecorder().checkEnable(appContext)) {
            LogUtil.i(TAG, "checkAudioEnable enable == false");
            showMessage(R.string.enable_mic_failed);
            String courseId = getIntent().getStringExtra(EXTRA_CLASS_ID);
            AbnormalInfoFeedback.reportMicOpenFailed(courseId);
        }
    }

    private void initIntentData() {
        LogUtil.i(TAG, "initOther");
        isGuidanceDone = true;
        // Overwrites the static classId, so every other reader of this class sees the latest
        // course. A missing extra gives null, which isClassParamsValid rejects.
        classId = getIntent().getStringExtra(EXTRA_CLASS_ID);
        AbnormalInfoFeedback.reportEmptyCourseId(classId);
        classType = getIntent().getIntExtra(EXTRA_CLASS_TYPE, -1);

        // Replaces the field initializer. From here on, hideChatTask hides the preview line rather
        // than the chat layout, and showMessagePreviewLine schedules this task 3 s after each
        // preview.
        hideChatTask = new Runnable() {
            @Override
            public void run() {
                hideMessagePreviewLine();
            }
        };
        // Uses the application context and the UI sensor rate; onResume enables it and onPause
        // disables it.
        orientationEventListener = new OrientationListener(super.getApplicationContext(),
                SensorManager.SENSOR_DELAY_UI);
        // A member tap goes straight to the presenter with its role type, member id and list
        // position.
        memberAdapter = new MemberAdapter(appContext, new MemberAdapter.MemberClickListener() {
            @Override
            public void onMemberClick(int roleType, String memberId, int position) {
                presenter.onItemClick(roleType, memberId, position);
            }
        });
    }

    /**
     * show preview line without any text
     */
    private void showDefaultPreview() {
        // An empty sender gives the default sender color and no name label, and an empty message
        // leaves the line blank.
        showMessagePreviewLine("", "");
    }

    /**
     * show preview line with indicated text
     *
     * @param msg:   the content to be shown in preview line
     */
    private void showMessagePreviewLine(String sender, String msg) {
        LogUtil.error(TAG, "showMessagePreviewLine  msg=" + msg);
        // If the line is already up, only its 3-second hide timer is restarted; otherwise it
        // slides in first. Either way the content animation plays again and the text is replaced.
        if (isPreviewLineShowing) {
            LogUtil.error(TAG, "showMessagePreviewLine  isPreviewLineShowing=true,already showing");
            uiHandler.removeCallbacks(hideChatTask);
            uiHandler.postDelayed(hideChatTask, 3000);
        } else {
            LogUtil.error(TAG, "showMessagePreviewLine  isPreviewLineShowing=false,start showing");
            previewShowAnim.start();
            uiHandler.postDelayed(hideChatTask, 3000);
            isPreviewLineShowing = true;
        }
        previewContentInAnim.start();
        previewMessageView.setText(msg);
        // Sender color: null or empty gets the default color, the teacher's id gets the teacher
        // color, and anyone else gets the main color. A non-empty sender needs currentClass to be
        // loaded already.
        if (TextUtils.isEmpty(sender)) {
            previewSenderView.setTextColor(getResources().getColor(R.color.butterscotch));
        } else if (currentClass.teacherIdentify.equals(sender)) {
            previewSenderView.setTextColor(getResources().getColor(R.color.tealish));
        } else {
            previewSenderView.setTextColor(getResources().getColor(R.color.MainColor));
        }

        String teacherName;
        // Null and empty are treated differently here. Null, which addMessage passes for system
        // messages, gets the fixed system label; empty gets no label; any other sender gets the
        // presenter's nickname followed by a colon.
        if (sender == null) {
            teacherName = "系统消息: ";
        } else if (sender.length() == 0) {
            teacherName = "";
        } else {
            teacherName = presenter.getNickname(sender) + ": ";
        }
        previewSenderView.setText(teacherName);
    }

    /**
     * hide preview line
     */
    private void hideMessagePreviewLine() {
        LogUtil.error(TAG, "hideMessagePreviewLine");
        // A second call does nothing. The pending auto-hide is removed, so it cannot fire again
        // after a manual hide.
        if (isPreviewLineShowing) {
            previewHideAnim.start();
            isPreviewLineShowing = false;
            uiHandler.removeCallbacks(hideChatTask);
        }
    }

    /**
     * 注册或解注册摄像头打开广播
     *
     * @param flag true 注册, false 解注册
     */
    private void registerCameraReceiver(boolean flag) {
        LogUtil.error(TAG, "registerReceiver flag:" + flag);
        if (flag) {
            // Listens for the SDK's camera-enable-complete action and passes each intent to the
            // presenter.
            IntentFilter filter = new IntentFilter("com.tencent.avsdk.ACTION_ENABLE_CAMERA_COMPLETE");
            registerReceiver(cameraReceiver, filter);
        } else {
            // Unregistering a receiver that is not registered throws; here the exception is
            // printed and ignored.
            try {
                unregisterReceiver(cameraReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private BroadcastReceiver cameraReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            presenter.onCameraToggled(intent);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stays true until the next onResume.
        isStopped = true;
        disableOrientation();
        registerCameraReceiver(false);
        QavsdkControl.getInstance().onPause();
    }

    private void bindListeners() {
        // All these views share onClick(View), which dispatches on which view was tapped.
        switchSizeButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        previewMessageView.setOnClickListener(this);
        loadMessageView.setOnClickListener(this);
        arrowRightLayout.setOnClickListener(this);
        arrowLeftLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        membersCloseImage.setOnClickListener(this);
        // Resize events are deferred through SizeChangeListener before the guidance frame and the
        // chat scroll react.
        rootLayout.setOnSizeChangedListener(new SizeChangeListener(this));
        // Taps go to onItemClick. The long-press handler below acts only on text items.
        chatAdapter.setClickListener((position, item) -> onItemClick(position, item));
        /** 设置item长按监听 */
        final String COPY = getString(R.string.copy);
        final String TRANSLATE = getString(R.string.tranlsate);
        // The order matters: the dialog reports the chosen index, 0 for copy and 1 for translate.
        final String[] actions = new String[]{COPY, TRANSLATE};
        chatAdapter.setLongClickListener(new ChatAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(int position, ChatItem chatItem) {
                if (chatItem.type.equals(ChatItem.ITEM_TYPE.ITEM)) {
                    final ChatItemText item = (ChatItemText) chatItem;
                    DialogUtil.showListDialog(appContext, null, actions, new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            if (which == 0) {
                                copyToClipboard(item.text);
                            } else if (which == 1) {
                                // A translation already stored on the item is shown at once;
                                // otherwise the presenter is asked to translate it.
                                if (TextUtils.isEmpty(item.translation)) {
                                    translateItem(item);
                                } else {
                                    showTranslation(item);
                                }
                            }
                        }
                    });
                }
            }
        });

        // pdf listener
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.i(TAG, "viewpager  onPageSelected  position=" + position);
                // The change is reported and the old page reset only while currentPage is inside
                // the adapter's range. The report reads, for example, 1-onPageSelected-3 for a
                // drag to page 3, with 2 in place of 1 for other changes. Out of range, as with
                // the initial -1, only a log is written and currentPage stays as it was.
                if (currentPage >= 0 && currentPage < pagerAdapter.getCount()) {
                    presenter.reportAction(12, (isPdfPageByUser ? 1 : 2) + "-" + "onPageSelected" + "-" + position);
                    pagerAdapter.getPage(currentPage).resetPage();
                    currentPage = position;
                } else {
                    LogUtil.i(TAG, "onPageSelected  pdfPage index out of Bounds,pdfPage=" + currentPage);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtil.i(TAG, "viewpager  onPageScrollStateChanged  state=" + state);
                // Only a drag marks the change as user-driven. setPdfPage sets the flag itself
                // for arrow and remote page changes.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    isPdfPageByUser = true;
                }
            }
        });
    }

    void onItemClick(int position, ChatItem item) {
        LogUtil.i(TAG, "onClick  position=" + position + ",item=" + item);
        // A failed item is resent whatever its type; only items that have not failed can open as
        // images.
        if (item.status == ChatItem.STATUS_FAILED) {
            resendMessage(item, position);
        } else if (item.type == ChatItem.ITEM_TYPE.IMAGE) {
            showImage(item);
        }
    }

    private void showImage(ChatItem item) {
        LogUtil.i(TAG, "showImage");
        pictureLayout.setVisibility(View.VISIBLE);
        String realUrl = ((ChatItemImage) item).url;
        String url = (!realUrl.startsWith("http") ? "file://" : "") + realUrl;
        ImageLoaderUtil.displayImage(pictureImage, url, ImageLoaderUtil.optionsForResId(R.drawable.loading_default));
    }

    private void dismissImage() {
        LogUtil.i(TAG, "dismissImage");
        // Runs 350 ms after a tap. If onDoubleTap ran in the meantime, isPictureTouched is false
        // and the picture stays up.
        if (isPictureTouched) {
            pictureLayout.setVisibility(View.GONE);
            // The zoom state is reset and the drawable dropped, so the next picture starts fresh.
            pictureLayout.getController().resetState();
            pictureImage.setImageDrawable(null);
        }
    }

    /**
     * 显示翻译窗口
     */
    @Override
    public void showTranslation(final ChatItemText item) {
        // The result view is added straight to the window manager as an application window over
        // the activity. It stays until its close button removes it.
        final WindowManager winManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final View view = LayoutInflater.from(appContext).inflate(R.layout.view_translateresult, null, false);
        final TextView originText = (TextView) view.findViewById(R.id.tranlsateresult_tv_origintext);
        final TextView translateText = (TextView) view.findViewById(R.id.tranlsateresult_tv_translatetext);
        ImageView closeImage = (ImageView) view.findViewById(R.id.tranlsateresult_iv_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                winManager.removeView(view);
            }
        });
        originText.setText(item.text);
        translateText.setText(item.translation);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        winManager.addView(view, params);
    }

    /**
     * 重发消息
     */
    private void resendMessage(ChatItem item, int position) {
        if (item.type == ChatItem.ITEM_TYPE.ITEM) { // 文字
            LogUtil.i(TAG, "reSend   ITEM_TYPE.ITEM");
            // The failed entry is removed from the list before the text is sent again through
            // sendText.
            chatAdapter.removeItem(position);
            sendText(((ChatItemText) item).text);
        } else {
            // Failed items of any other type are only logged.
            LogUtil.i(TAG, "reSend   ohter");
        }
    }

    /**
     * view
     */
    private View netWrongView;
    private TextView loadMessageView;
    private View appBarLayout;
    /**
     * Package-private, so SizeChangeListener and SizeChangedRunnable can post to it and change its
     * visibility.
     */
    FrameLayout guidanceFrame;
    private ResizeRelativeLayout rootLayout;
    private ViewPager viewPager;
    // video
    private MyMoveableLayout movableLayout; // 视频view
    private View switchSizeButton;
    private TextView previewSenderView;
    private RelativeLayout praiseLayout;
    private TextView praiseNumView;
    private ImageView praiseImage;
    private RecyclerView studentRecyclerView;
    // 图片
    private GestureFrameLayout pictureLayout;
    private ImageView pictureImage;
    // 成员列表
    private ImageView membersCloseImage;
    // 向导
    private View guidanceBackground;
    private FrameLayout guidanceForeLayout;
    private ImageView guidanceTextImage;
    private ImageView guidanceSlideImage;
    private ImageView guidanceCircleImage;
    private ImageView longPressGuideImage;
    // 颜色选择
    private RelativeLayout colorChooseLayout;
    private FrameLayout selectedColorLayout;
    private EditText keyboardFocusEdit;
    private InputMethodManager inputMethodManager;
    /**
     * isPreviewShowing tracks the side arrows (the bottom bar), and isPreviewLineShowing tracks
     * the sliding preview line; onClick(int) reads both.
     */
    private boolean isPreviewShowing;
    private boolean isPreviewLineShowing;
    /**
     * True at start, so early items go to the chat list. hideChatLayout clears it and
     * showChatLayout sets it.
     */
    private boolean isChatShowing = true;
    private ObjectAnimator previewShowAnim, previewHideAnim, previewContentInAnim,
            arrowLeftOutAnim, arrowRightInAnim, arrowRightOutAnim, arrowLeftInAnim, // 箭头动画
            studentListShowAnim, studentListHideAnim, chatFadeAnim, colorChooseInAnim, colorChooseOutAnim;
    private CircleMenuLayout circleMenuLayout;
    /**
     * hidePreviewTask hides the bottom bar, and autoHideTask starts the chat fade; hideChatTask is
     * reassigned in initIntentData.
     */
    private Runnable hidePreviewTask = () -> hideBottomBar(), hideChatTask = () -> hideChatLayout();
    private Runnable autoHideTask = () -> scheduleChatHide();
    OrientationEventListener orientationEventListener = null;
    int screenWidth = 0, screenHeight = 0;

    boolean isStopped;
    private Context appContext;
    private TeachingPresenter presenter;
    private MemberAdapter memberAdapter;
    private ClassInfo currentClass;
    private boolean isOpenWindowOnly;

    private CircleMenuItemView videoSwitchMenuItem, drawLineMenuItem, multiVideoMenuItem;
    /**
     * isCircleMenuOpened is set by the guided center-menu tap and cleared by a swatch tap. While
     * it is true, menu item taps are ignored and a swatch tap only closes the chooser.
     */
    private boolean isMultiVideo, isDrawLineOn, isCircleMenuOpened, isGuidanceDone = true;
    private Dialog loadingDialog;

    /** pdf */
    private PDFHelper pdfHelper;
    /**
     * Built in initPdf. The page arrows and setPdfPage rely on it once pdfHelper is non-null.
     */
    private PageFragmentAdapter pagerAdapter;
    private String pdfUrl; // 课件路径
    /**
     * PDF URL from the last control switch, which reloadPdf loads again. It stays empty until
     * applyControlSwitch runs.
     */
    private String switchUrl = "";
    //当前页码
    private int currentPage = -1;
    //页面是否被用户滑动
    private boolean isPdfPageByUser;

    private void initView() {
        LogUtil.i(TAG, "initView");
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        viewPager = $(R.id.viewpager);
        netWrongView = $(R.id.view_net_wrong);
        loadMessageView = $(R.id.load_message);
        appBarLayout = $(R.id.appbar_layout);
        guidanceFrame = $(R.id.frameLayout);
        rootLayout = $(R.id.root_view);
        movableLayout = $(R.id.line_mymoveablelayout);
        // chat
        chatLayoutManager = new LinearLayoutManager(this);
        chatAdapter = new ChatAdapter(this);
        chatRecyclerView = $(R.id.chat_recycler_view);
        // Any touch on the chat list restarts its fade timer. Returning false still lets the list
        // scroll and handle item clicks.
        chatRecyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showChatLayout();
                return false;
            }
        });
        chatLayoutManager.setStackFromEnd(true);
        chatRecyclerView.setLayoutManager(chatLayoutManager);
        chatRecyclerView.setAdapter(chatAdapter);
        studentListLayout = $(R.id.teaching_layout_studentlist);

        previewMessageView = $(R.id.teaching_tv_message_preview);
        previewSenderView = $(R.id.teaching_tv_message_preview_sender);
        previewLine = $(R.id.teaching_line_message_preview);
        previewContentLayout = $(R.id.teaching_line_message_preview_content);
        switchSizeButton = $(R.id.layout_video_line_switchsize);
        arrowLeftLayout = $(R.id.teaching_line_arrow_left);
        arrowRightLayout = $(R.id.teaching_line_arrow_right);
        movableLayout.setBtnSwitch(switchSizeButton);
        praiseLayout = $(R.id.teaching_line_praise);
        praiseNumView = $(R.id.teaching_tv_praisenum);
        praiseImage = $(R.id.teaching_iv_praise);
        studentRecyclerView = $(R.id.teaching_rv_students);
        backLayout = $(R.id.teaching_line_back);
        pictureLayout = $(R.id.teaching_fl_picture);
        pictureImage = $(R.id.teaching_iv_picture);
        guidanceBackground = $(R.id.teaching_guidance_bg);
        guidanceForeLayout = $(R.id.teaching_fl_guidance_fore);
        guidanceCircleImage = $(R.id.teaching_iv_guidance_circle);
        longPressGuideImage = $(R.id.teaching_iv_guidance_longpress);
        guidanceSlideImage = $(R.id.teaching_iv_guidance_trytoslide);
        guidanceTextImage = $(R.id.teaching_iv_guidance_text);
        membersCloseImage = $(R.id.teaching_members_iv_close);
        circleMenuLayout = $(R.id.teaching_circle_menu);
        drawLineMenuItem = circleMenuLayout.getItem(4);
        multiVideoMenuItem = circleMenuLayout.getItem(5);
        videoSwitchMenuItem = circleMenuLayout.getItem(2);
        keyboardFocusEdit = $(R.id.teaching_et_keyboard_focus);
        // Runs before initAnimators (called later from initFields), so colorChooseLayout exists
        // when the chooser animators are built.
        initColorChooser();
        // Built once here: showLoadingDialog shows it and dismissLoadingDialog cancels it.
        loadingDialog = DialogUtil.createProgressDialog(appContext
                , getString(R.string.login_to_teachingplatform)
                , true);
        // Deferred to the handler, so it runs after onCreate returns. By then initAnimators has
        // set screenWidth and screenHeight, and memberLayoutManager has been assigned below; this
        // block reads all three.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Parks panels off screen until their animators bring them in: the preview line
                // below, the praise bar to the left, the color chooser above and the student list
                // below.
                previewLine.setTranslationY(screenHeight);
                praiseLayout.setTranslationX(-screenWidth);
                colorChooseLayout.setTranslationY(-screenHeight);
                studentListLayout.setTranslationY(screenHeight);
                // Keeps isStudentListShowing in step when the list is slid by hand rather than
                // through switchStudentListLayout.
                studentListLayout.setSlidingListener(new SlidingLayout.SlidingListener() {
                    @Override
                    public void onSlidingChanged(boolean isShowing) {
                        isStudentListShowing = isShowing;
                    }
                });
                pictureLayout.getController().setOnGesturesListener(new com.alexvasilkov.gestures.GestureController.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(@NonNull MotionEvent motionEvent) {
                        LogUtil.i(TAG, "ivPicture  onclicked");
                        // A tap flags the picture and dismisses it 350 ms later, unless
                        // onDoubleTap clears the flag first.
                        isPictureTouched = true;
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissImage();
                            }
                        }, 350);
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(@NonNull MotionEvent motionEvent) {
                        isPictureTouched = false;
                        return super.onDoubleTap(motionEvent);
                    }
                });

                circleMenuLayout.setCenterMenuListener(new CircleMenuLayout.CenterClickListener() {
                    @Override
                    public boolean onClick(boolean needTrack) {
                        boolean result = false;
                        // The first-run guidance opens only while isGuidanceDone is false and the
                        // menu asks for tracking. Returning true then marks the click as handled
                        // here.
                        if (!isGuidanceDone && needTrack) {
                            showFirstGuidance();
                            isCircleMenuOpened = true;
                            result = true;
                            //友盟事件统计：上课界面-打开上课工具栏
                            MobclickAgent.c(circleMenuLayout.getContext(),
                                    "teach_tool_open_circle_menu");
                        }
                        return result;
                    }
                });
                circleMenuLayout.setOnClickListener(new CircleMenuLayout.ItemListener() {
                    @Override
                    public boolean onClick(View v) {
                        boolean result;
                        // While the guided menu is open, item taps are left unhandled and false is
                        // returned.
                        if (isCircleMenuOpened) {
                            result = false;
                        } else {
                            // Tags index the items: 0 keyboard, 1 student list, 2 video window, 3
                            // eraser, 4 draw line, 5 multi-video. Items 3 and 4 keep drawing mode,
                            // and the others leave it after their action. The menu items fetched
                            // in initView by index 2, 4 and 5 match these tags.
                            switch ((int) v.getTag()) {
                                case 0:
                                    showKeyboard();
                                    exitDrawLineMode();
                                    break;
                                case 1:
                                    switchStudentListLayout();
                                    exitDrawLineMode();
                                    break;
                                case 2:
                                    onVideoSwitchClicked();
                                    exitDrawLineMode();
                                    break;
                                case 3:
                                    sendEraserMessage();
                                    break;
                                case 4:
                                    toggleDrawLine();
                                    break;
                                case 5:
                                    switchMultiVideoMode();
                                    exitDrawLineMode();
                                    break;
                            }
                            result = true;
                        }
                        return result;
                    }

                    @Override
                    public boolean onItemLongPress(View v) {
                        boolean result;
                        switch ((int) v.getTag()) {
                            // Only the draw-line item has a long-press action: it drops the color
                            // chooser in and closes the guidance.
                            case 4:
                                animateColorChooseIn();
                                hideGuidance();
                                result = true;
                                break;
                            default:
                                result = false;
                                break;
                        }
                        return result;
                    }
                });

                keyboardFocusEdit.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) { // keycode  66 -->enter，  event :0--> down 1 --> up
                        LogUtil.i(TAG, "keycode = " + keyCode + ",event=" + event.getAction());
                        // Only the key-down half of Enter sends, so one press sends once. The
                        // keyboard is hidden when active, and the field is emptied after sending.
                        if (keyCode == 66 && event.getAction() == 0) {
                            if (inputMethodManager.isActive()) { //  关闭输入法
                                inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                            }
                            String msg = keyboardFocusEdit.getText().toString();
                            sendText(msg);
                            keyboardFocusEdit.setText(null);
                            return true;
                        }
                        return false;
                    }
                });
                studentRecyclerView.setLayoutManager(memberLayoutManager);
            }
        });
        // Assigned after the block above is posted; the block reads it only when it runs, so the
        // field is set by then.
        memberLayoutManager = new LinearLayoutManager(this);
    }

    private void showFirstGuidance() {
        LogUtil.i(TAG, "showFirstGuidance");
        guidanceBackground.setVisibility(View.VISIBLE);
        guidanceForeLayout.setVisibility(View.VISIBLE);
        guidanceCircleImage.setVisibility(View.GONE);
        longPressGuideImage.setVisibility(View.GONE);
        guidanceSlideImage.setVisibility(View.VISIBLE);
        guidanceTextImage.setImageResource(R.drawable.img_tryto_slide_text);
        // The center button stays disabled during guidance until hideGuidance enables it again.
        circleMenuLayout.setCenterMenuEnable(false);
    }

    private void showSecondGuidance() {
        LogUtil.i(TAG, "showSecondGuidance");
        guidanceCircleImage.setVisibility(View.VISIBLE);
        longPressGuideImage.setVisibility(View.VISIBLE);
        guidanceSlideImage.setVisibility(View.GONE);
        guidanceTextImage.setImageResource(R.drawable.img_longpress_text);
    }

    private void hideGuidance() {
        LogUtil.i(TAG, "hideGuidance");
        // Acts only while the guided menu is open, and records in preferences that the menu
        // guidance has been shown.
        if (isCircleMenuOpened) {
            guidanceBackground.setVisibility(View.GONE);
            guidanceForeLayout.setVisibility(View.GONE);
            circleMenuLayout.setCenterMenuEnable(true);
            isGuidanceDone = true;
            PreferenceUtils.putBoolean("hasMenuGuidanceShowed", true);
        }
    }

    public void exitDrawLineMode() {
        // Leaves drawing mode only if it is on, using the same toggle so the event and the icon
        // stay in step.
        if (isDrawLineOn) {
            toggleDrawLine();
        }
    }

    private void animateColorChooseIn() {
        colorChooseInAnim.start();
    }

    private void animateColorChooseOut() {
        colorChooseOutAnim.start();
    }

    private void onVideoSwitchClicked() {
        // The window is flipped first so the icon matches the new state: the close icon shows
        // while the video is open.
        toggleVideoView();
        if (videoSwitchMenuItem != null) {
            videoSwitchMenuItem.setImageResource(isVideoViewOpened ? R.drawable.ic_close_video : R.drawable.ic_open_video);
        }
    }

    private void toggleVideoView() {
        isVideoViewOpened = !isVideoViewOpened;
        LogUtil.error(TAG, "videoViewSwitch   isVideoViewOpened=" + isVideoViewOpened);
        movableLayout.setVisibility(isVideoViewOpened ? View.VISIBLE : View.GONE);
        // When isOpenWindowOnly is true only the window changes, and the presenter is not told.
        if (isOpenWindowOnly) {
            LogUtil.i(TAG, "onCheckedChanged but openWindowOnly,so show window and return");
        } else {
            presenter.switchVideo(isVideoViewOpened);
        }
    }

    private void initColorChooser() {
        colorChooseLayout = $(R.id.teaching_line_colorchoose);
        // With the guided menu open, a swatch tap only closes the chooser and clears that flag;
        // otherwise it picks the color and toggles drawing mode.
        View.OnClickListener colorClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCircleMenuOpened) {
                    isCircleMenuOpened = false;
                    animateColorChooseOut();
                } else {
                    selectColor((FrameLayout) v);
                    toggleDrawLine();
                }
            }
        };
        FrameLayout layout1 = (FrameLayout) colorChooseLayout.findViewById(R.id.teaching_item_colorchoose_1);
        FrameLayout layout2 = (FrameLayout) colorChooseLayout.findViewById(R.id.teaching_item_colorchoose_2);
        FrameLayout layout3 = (FrameLayout) colorChooseLayout.findViewById(R.id.teaching_item_colorchoose_3);
        FrameLayout layout4 = (FrameLayout) colorChooseLayout.findViewById(R.id.teaching_item_colorchoose_4);
        FrameLayout layout5 = (FrameLayout) colorChooseLayout.findViewById(R.id.teaching_item_colorchoose_5);
        FrameLayout layout6 = (FrameLayout) colorChooseLayout.findViewById(R.id.teaching_item_colorchoose_6);
        // The first swatch is the default. Each swatch's tag holds a color string that
        // Color.parseColor accepts, such as #RRGGBB.
        selectedColorLayout = layout1;
        selectedColor = Color.parseColor(selectedColorLayout.getTag().toString());
        // Listeners are bound on a later handler turn; until then, swatch taps do nothing.
        uiHandler.post(() -> bindColorListeners(layout1, colorClickListener, layout2, layout3, layout4, layout5, layout6));
    }

    static void bindColorListeners(FrameLayout layout1, View.OnClickListener colorClickListener, FrameLayout layout2, FrameLayout layout3, FrameLayout layout4, FrameLayout layout5, FrameLayout layout6) {
        layout1.setOnClickListener(colorClickListener);
        layout2.setOnClickListener(colorClickListener);
        layout3.setOnClickListener(colorClickListener);
        layout4.setOnClickListener(colorClickListener);
        layout5.setOnClickListener(colorClickListener);
        layout6.setOnClickListener(colorClickListener);
    }

    private void selectColor(FrameLayout selectedLayout) {
        // Child index 1 of each swatch is its selection mark. The old mark is hidden, the new one
        // shown, and then the chooser slides out.
        selectedColorLayout.getChildAt(1).setVisibility(View.GONE);
        selectedLayout.getChildAt(1).setVisibility(View.VISIBLE);
        selectedColorLayout = selectedLayout;
        selectedColor = Color.parseColor(selectedColorLayout.getTag().toString());
        animateColorChooseOut();
    }

    private void translateItem(final ChatItemText item) {
        presenter.translateText(item);
    }

    private void copyToClipboard(String content) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies plain text under the label Text, replacing the current clip.
        cm.setPrimaryClip(ClipData.newPlainText("Text", content));
    }

    /**
     * hide bottom bar
     */
    final void hideBottomBar() {
        // Only a bar that is showing is hidden, so repeated calls do not replay the fade.
        if (isPreviewShowing) {
            isPreviewShowing = false;
            playHideAnimations();
        }
    }

    /**
     * play hide animations on the side arrows
     */
    private void playHideAnimations() {
        arrowLeftOutAnim.start();
        arrowRightOutAnim.start();
    }

    /**
     * show arrow animations
     */
    private void playShowAnimations() {
        arrowLeftInAnim.start();
        arrowRightInAnim.start();
    }

    /**
     * schedule in prescribed timing the bottom bar to be hidden
     */
    private void scheduleAutoHide() {
        // Does nothing while the bar is already up, so later calls do not extend the 3-second
        // timer. getHandler is null before the view is attached, and then there is nothing to
        // remove.
        if (!isPreviewShowing) {
            isPreviewShowing = true;
            if (appBarLayout.getHandler() != null) {
                appBarLayout.getHandler().removeCallbacks(hidePreviewTask);
            }
            appBarLayout.postDelayed(hidePreviewTask, 3000);
            playShowAnimations();
        }
    }

    @Override
    protected void onStop() {
        // Voice playback is released on every stop, not only when the activity is destroyed.
        VoicePlayer.getInstance(appContext).release();
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            LogUtil.e(TAG, "eventbus unregister error");
        }
        UserSession.inClass = false;
        if (null != presenter) {
            presenter.stop();
        }
        // Both receivers are only created in onClassInfoLoaded; failures while unregistering are
        // only logged.
        try {
            unregisterReceiver(headsetReceiver);
            unregisterReceiver(phoneStateReceiver);
        } catch (Exception e) {
            LogUtil.e(TAG, "ondestroy error :" + e.getMessage());
        }
    }

    private BroadcastReceiver headsetReceiver;
    BroadcastReceiver phoneStateReceiver;
    private OrientationEventListener orientationListener;

    /** 课件pdf */
    @Override
    public void initPdf(String url) {
        LogUtil.i(TAG, "initPdf  pdfPath=" + url);
        try {
            // If the helper throws, pdfHelper stays null, the load-fail text is shown and the
            // error is reported with the class id; nothing else is built.
            pdfHelper = PDFHelperManager.getHelper(this, url);
        } catch (Exception e) {
            LogUtil.error(TAG, "init pdf error: PDFHelper create errors");
            pdfHelper = null;
            showText(getResources().getString(R.string.mtl_load_fail));
            AbnormalInfoFeedback.reportGenericFailure(classId, e.getMessage());
        }
        if (null != pdfHelper) {
            scheduleAutoHide();
            // One fragment per PDF page, so a 12-page file gives 12 fragments; the pager keeps
            // five pages on each side of the current one alive.
            pagerAdapter = new PageFragmentAdapter(getSupportFragmentManager());
            viewPager.setOffscreenPageLimit(5);
            LogUtil.i(TAG, "initPdf   pdfHelper.getPageCount=" + pdfHelper.getPageCount());
            for (int i = 0; i < pdfHelper.getPageCount(); i++) {
                PageFragmentTeach pageFragment = PageFragmentTeach.newInstance(url, i, getClassId());
                pagerAdapter.addPage(pageFragment);
            }
            viewPager.setAdapter(pagerAdapter);
            // presenter.onStart runs only once the pages exist; then the load text is cleared and
            // the arrows are shown.
            presenter.onStart();
            showText("");
            showSideArrows();
        }
    }

    private void showSideArrows() {
        arrowLeftLayout.setVisibility(View.VISIBLE);
        arrowRightLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public String getClassId() {
        return classId;
    }

    @Override
    public void setNetworkConnected(boolean connected) {
        netWrongView.setVisibility(connected ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setClassId(String id) {
        LogUtil.i(TAG, "setClassId(String classId) :" + id);
        // Changes the static classId returned by getClassId, which initPdf passes to each new page
        // fragment.
        classId = id;
    }

    @Override
    public View getContentView() {
        return rootLayout.findViewById(R.id.av_video_layer_ui);
    }

    @Override
    public void setPdfPage(int page, boolean fromUser) {
        LogUtil.i(TAG, "setPdfPage   page=" + page + ",pdfHelper = " + pdfHelper + "curPage=" + currentPage);
        // Ignored until a PDF has loaded, for the page already current, and for any page outside 0
        // to count minus one. With 10 pages, page 10 is dropped.
        if (pdfHelper == null) return;
        if (currentPage != page) {
            if (page < 0 || page >= pagerAdapter.getCount()) {
                LogUtil.i(TAG, "setPdfPage   page<0 || page>=pagerAdapter.getcount page=" + page);
                return;
            }
            // currentPage is updated before the pager moves, and the move itself is posted, so
            // onPageSelected finds the new index already set.
            isPdfPageByUser = fromUser;
            currentPage = page;
            viewPager.post(() -> setPdfPageItem(page));
        }
    }

    void setPdfPageItem(int page) {
        viewPager.setCurrentItem(page);
    }

    @Override
    public int getCurrentIndex() {
        return currentPage;
    }

    void setLoadMessage(CharSequence msg) {
        loadMessageView.setText(msg);
    }

    @Override
    public void showText(CharSequence msg) {
        // Posting lets callers on any thread change the label, because the text is then set on the
        // UI thread.
        loadMessageView.post(() -> setLoadMessage(msg));
    }

    @Override
    public int addMessage(ChatItem chatItem) {
        LogUtil.i(TAG, "addMessage:" + chatItem);
        if (chatItem.type.equals(ChatItem.ITEM_TYPE.ITEM)) { // 如果是item
            // Text equal to the teacher-join string jumps the PDF to its first page, and the
            // change is not marked as a user change.
            if (((ChatItemText) chatItem).text.equals(getString(R.string.teach_message_teacher_Join))) {
                setPdfPage(0, false);  // 设置第一页
            }
        } else if (chatItem.type.equals(ChatItem.ITEM_TYPE.VOICE)) { // 如果是语音
        }

        String msg = "";
        String sender = null;
        // With the chat hidden, the item is summarized in the preview line: system messages with a
        // null sender, text with its body, voice and image with fixed strings. With the chat
        // showing, its fade timer restarts instead.
        if (!isChatShowing) {
            if (chatItem.type == ChatItem.ITEM_TYPE.MESSAGE) {
                msg = ((ChatItemMessage) chatItem).message;
            } else if (chatItem.type == ChatItem.ITEM_TYPE.ITEM) {
                msg += ((ChatItemText) chatItem).text;
                sender = chatItem.sender;
            } else if (chatItem.type == ChatItem.ITEM_TYPE.VOICE) {
                msg += getString(R.string.send_a_voice);
                sender = chatItem.sender;
            } else if (chatItem.type == ChatItem.ITEM_TYPE.IMAGE) {
                msg += getString(R.string.send_a_image);
                sender = chatItem.sender;
            }
            showMessagePreviewLine(sender, msg);
        } else {
            showChatLayout();
        }
        // The item is added in both cases, and the list jumps without animation to the index the
        // adapter returns.
        int index = chatAdapter.addItem(chatItem);
        LogUtil.e("scrollToPosition", " addMessage");
        chatLayoutManager.scrollToPosition(index);
        return index;
    }

    ChatAdapter chatAdapter;
    LinearLayoutManager chatLayoutManager;
    private LinearLayoutManager memberLayoutManager;

    RecyclerView chatRecyclerView;
    private Handler uiHandler;

    @Override
    public void refreshLists() {
        chatAdapter.notifyDataSetChanged();
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void setChatItems(ArrayList<ChatItem> items) {
        if (chatAdapter != null) {
            chatAdapter.replaceItems(items);
            // After the items are replaced, the list jumps to the last one; a null or empty list
            // is not scrolled.
            if (items != null && chatAdapter.getItemCount() != 0) {
                chatLayoutManager.scrollToPosition(items.size() - 1);
            }
        }
    }

    @Override
    public Context getContext() {
        // Returns the application context. Use getActivity where the Activity itself is needed.
        return this.getApplicationContext();
    }

    @Override
    public void finishWithError(int errorCode, String extra) {
        LogUtil.e(TAG, "Force stop by: " + extra);
        // The presenter is finished at once, while the screen closes only when the dialog is
        // confirmed.
        presenter.finish();
        showForceStopDialog(extra);
    }

    @Override
    public MyMoveableLayout getMoveableLayout() {
        return movableLayout;
    }

    /**
     * EventBus finds this subscriber by its onEvent name. While the guided menu is open, quadrant
     * 1 shows the first guidance step and quadrant 2 the second.
     */
    public void onEvent(QuadrantChangeEvent event) {
        LogUtil.i(TAG, "onEvent  quadrant=" + event.quadrant);
        if (isCircleMenuOpened && event.quadrant == 1) {
            showFirstGuidance();
        } else if (isCircleMenuOpened && event.quadrant == 2) {
            showSecondGuidance();
        }
    }

    @Override
    public void setProgressValue(int progress) {
        showMessage(progress);
    }

    private void showForceStopDialog(String message) {
        DialogUtil.showConfirmDialogWithCallback(appContext, message, getString(R.string.dialog_confirm), new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // Calls the base onBackPressed directly, which skips this class's override with
                // its student-list and exit-confirm steps, then resets the video session.
                TeachingActivityFT.super.onBackPressed();
                QavsdkControl.getInstance().resetSession();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open student list. Otherwise leaving needs confirmation, which
        // posts the refresh.courseDetail event, finishes the presenter and then leaves.
        if (isStudentListShowing) {
            switchStudentListLayout();
        } else {
            DialogUtil.showConfirmWithCancel(appContext, getString(R.string.is_confirm_exit), getString(R.string.dialog_confirm), new MaterialDialog.ButtonCallback() {

                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    de.greenrobot.event.EventBus.getDefault().post("refresh.courseDetail");
                    presenter.finish();
                    TeachingActivityFT.super.onBackPressed();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity; a tap on the empty root is treated like a page tap with
        // position -1.
        if (v == previewMessageView) {
            showChatLayout();
        } else if (v == switchSizeButton) {
            toggleVideoLayer();
        } else if (v == arrowLeftLayout) {
            toLeftPage();
        } else if (v == arrowRightLayout) {
            toRightPage();
        } else if (v == loadMessageView) {
            reloadPdf();
        } else if (v == rootLayout) {
            onClick(-1);
        } else if (v == backLayout) {
            onBackPressed();
        } else if (v == membersCloseImage) {
            switchStudentListLayout();
        }
    }

    private void sendEraserMessage() {
        // Local subscribers get the current page through the event before the eraser message goes
        // to the presenter; both send callbacks only log.
        de.greenrobot.event.EventBus.getDefault().post(new EventEndpointId(currentPage));
        presenter.sendEraserMessage(new MessageChannelAbs.SendCallback() {
            @Override
            public void onSuccess(MessageHead message) {
                LogUtil.i(TAG, "sendEraserMessage succ message:" + message);
            }

            @Override
            public void onError(MessageHead message, int errno, String info) {
                LogUtil.i(TAG, "sendEraserMessage error message=" + message + ",code=" + errno);
            }
        });
    }

    private void toggleDrawLine() {
        isDrawLineOn = !isDrawLineOn;
        // Subscribers learn the new drawing state through EventFlag, and the menu icon is switched
        // to match.
        de.greenrobot.event.EventBus.getDefault().post(new EventFlag(isDrawLineOn));
        if (drawLineMenuItem != null) {
            drawLineMenuItem.setImageResource(isDrawLineOn ? R.drawable.ic_btn_drawline_checked : R.drawable.ic_btn_drawline_unchecked);
        }
    }

    public void sendDrawLines(int[] drawLine) {
        // The stroke array goes to the presenter unchanged; the send result is only logged.
        presenter.sendDrawLineMessage(drawLine, new MessageChannelAbs.SendCallback() {
            @Override
            public void onSuccess(MessageHead message) {
                LogUtil.i(TAG, "sendDrawLineMessage succ,message=" + message);
            }

            @Override
            public void onError(MessageHead message, int errno, String errMsg) {
                LogUtil.i(TAG, "sendDrawLineMessage onError,message=" + message + ",code = " + errno);
            }
        });
    }

    private void showKeyboard() {
        LogUtil.i(TAG, "showKeyboard");
        if (inputMethodManager != null && keyboardFocusEdit != null) {
            keyboardFocusEdit.requestFocus();
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as the Enter
            // handler does.
            inputMethodManager.showSoftInput(keyboardFocusEdit, InputMethodManager.SHOW_FORCED);
        } else LogUtil.i(TAG, "showKeyboard inputMethodManager == null");
    }

    private void switchMultiVideoMode() {
        LogUtil.i(TAG, "switchMultiVideoMode ");
        // Refused while isVideoViewOpened returns false, that is while the video view is closed.
        if (!isVideoViewOpened()) {
            LogUtil.w(TAG, "switchMultiVideoMode  but video view is closed,return");
            return;
        }
        isMultiVideo = !isMultiVideo;
        movableLayout.switchVideoMode();
        multiVideoMenuItem.setImageResource(isMultiVideo ? R.drawable.ic_switch_multivideo_checked : R.drawable.ic_switch_multivideo_unchecked);
        // The presenter is told 1 s later and reads isMultiVideo when the task runs, so two quick
        // toggles both send the final value.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.switchVideoMode(isMultiVideo);
            }
        }, 1000);
    }

    /**
     * reload pdf of failed loading pdf url
     */
    private void reloadPdf() {
        // Acts only while the label shows the click-to-reload text. The pages are cleared before
        // switchUrl is loaded again.
        if (loadMessageView.getText().equals(getString(R.string.mtl_load_fail_click2reload))) {
            clearPages();
            presenter.loadPdf(switchUrl);
        }
    }

    /**
     * 切换学生列表
     */
    @Override
    public void switchStudentListLayout() {
        LogUtil.i(TAG, "switchStudentListLayout  before switch isStudentListShowing=" + isStudentListShowing);
        // The direction comes from the flag, which is then inverted; the sliding listener also
        // updates it when the list is dragged.
        if (isStudentListShowing) {
            studentListHideAnim.start();
        } else {
            studentListShowAnim.start();
        }
        isStudentListShowing = !isStudentListShowing;
    }

    @Override
    public boolean isVideoViewGone() {
        // Reads the window's actual visibility, separately from the isVideoViewOpened flag.
        return movableLayout.getVisibility() == View.GONE;
    }

    @Override
    public boolean isStopped() {
        return isStopped;
    }

    private boolean isStudentListShowing = false;
    private boolean isCameraOn;

    @Override
    public void setCameraOn(boolean cameraOn) {
        isCameraOn = cameraOn;
    }

    @Override
    public boolean isCameraOn() {
        return isCameraOn;
    }

    /**
     * to next pdf page
     */
    private void toRightPage() {
        LogUtil.i(TAG, "toRightPage  ");
        int count = pagerAdapter.getCount();
        // Stops at the last page. With 10 pages and currentPage 9 only a log is written; with
        // currentPage 3, page 4 is requested as a user change.
        if (currentPage >= count - 1) {
            LogUtil.e(TAG, "toRightPage  out of pageview size:" + count + ",curPage is " + currentPage);
        } else {
            setPdfPage(currentPage + 1, true);
        }
    }

    /**
     * to previous pdf page
     */
    private void toLeftPage() {
        LogUtil.i(TAG, "toLeftPage  ");
        // Stops at page 0, which also covers the initial -1 before any page has been set.
        if (currentPage <= 0) {
            LogUtil.e(TAG, "toLeftPage--> is the left border already ,curPage is " + currentPage);
        } else {
            setPdfPage(currentPage - 1, true);
        }
    }

    private void sendText(String content) {
        LogUtil.i(TAG, "sendMessage msg=" + content);
        presenter.sendQuestion(content);
    }

    /**
     * show / hide video small screen
     */
    private void toggleVideoLayer() {
        movableLayout.toggleSize();
    }

    /**
     * switch to chat layout
     */
    private void showChatLayout() {
        LogUtil.i(TAG, "showChatLayout");
        chatRecyclerView.setVisibility(View.VISIBLE);
        // Restores full opacity in case the fade had run, hides the preview line, and restarts the
        // 10-second timer after which the fade begins.
        chatRecyclerView.setAlpha(1.f);
        previewLine.setVisibility(View.GONE);
        isChatShowing = true;
        isAutoHideDone = false;
        cancelAutoHide();
        uiHandler.removeCallbacks(autoHideTask);
        uiHandler.postDelayed(autoHideTask, 10000);
    }

    /**
     * switch to preview line
     */
    final void hideChatLayout() {
        LogUtil.i(TAG, "hideChatLayout");
        chatRecyclerView.setVisibility(View.GONE);
        // The preview line takes the chat's place, and addMessage then routes new items through
        // showMessagePreviewLine.
        previewLine.setVisibility(View.VISIBLE);
        isChatShowing = false;
    }

    private void cancelAutoHide() {
        chatFadeAnim.cancel();
    }

    /**
     * start chat fade animation
     */
    final void scheduleChatHide() {
        // Fades only if the chat is still showing when the 10-second timer fires.
        if (isChatShowing) {
            chatFadeAnim.start();
        }
    }

    /**
     * 开启重力感应监听
     */
    void enableOrientation() {
        if (orientationEventListener != null) {
            orientationEventListener.enable();
        }
    }

    /**
     * 关闭重力感应监听
     */
    private void disableOrientation() {
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
    }

    @Override
    public boolean isVideoViewOpened() {
        return isVideoViewOpened;
    }

    private boolean isAutoHideDone;
    private boolean isVideoViewOpened = true;
    /**
     * A single tap sets it and a double tap clears it; dismissImage reads it.
     */
    private boolean isPictureTouched;

    @Override
    public boolean isMultiVideo() {
        return isMultiVideo;
    }

    @Override
    public void showAlert(String message) {
        DialogUtil.showConfirmDialog(appContext, message);
    }

    @Override
    public void updateMemberInfo() {
        LogUtil.i(TAG, "updateMemberInfo");
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void setMembers(ArrayList<MemberInfo> membersInfo) {
        memberAdapter.setMembers(membersInfo);
        // The adapter is attached here rather than in initView, so the list stays empty until
        // members arrive.
        studentRecyclerView.setAdapter(memberAdapter);
        memberAdapter.notifyDataSetChanged();
    }

    public void clearPages() {
        if (viewPager != null) {
            // Removes the pager's child views while keeping its adapter.
            viewPager.removeAllViews();
        }
    }

    @Override
    public void showBottomBar() {
        showDefaultPreview();
        scheduleAutoHide();
    }

    @Override
    public void applyControlSwitch(ControlSwitchClass controlSwitchClass) {
        // Stores the new PDF URL for reloadPdf, announces the new lesson, asks the presenter to
        // refresh class info for the new id, and clears the current pages.
        switchUrl = controlSwitchClass.data.PdfMainUrl;
        ChatItemMessage item = new ChatItemMessage(getString(R.string.start_new_lesson));
        addMessage(item);
        switchClass(controlSwitchClass.data.switchclassID);
        clearPages();
    }

    private void switchClass(String id) {
        presenter.refreshClassInfo(id);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setNameMap(HashMap<String, String> nameMap) {
        chatAdapter.setNameMap(nameMap);
    }

    @Override
    public void showImage(String url) {
        DialogUtil.showConfirmDialog(appContext, url);
    }

    /**
     * Passes device rotation to the video control in 90-degree steps, with a 20-degree dead band
     * against jitter.
     */
    class OrientationListener extends OrientationEventListener {
        int lastOrientation = -25;

        public OrientationListener(android.content.Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // -1 is OrientationEventListener.ORIENTATION_UNKNOWN; it is recorded and otherwise
            // ignored.
            if (orientation == -1) {
                if (lastOrientation != orientation) {
                }
                lastOrientation = orientation;
                return;
            }
            // At the start (-25), or after an unknown reading, the next reading is compared
            // against 0.
            if (lastOrientation < 0) {
                lastOrientation = 0;
            }
            // Readings within 20 degrees of the last accepted one are dropped. From 0, a reading
            // of 15 is ignored, while 50 is accepted and becomes the new reference.
            if ((orientation - lastOrientation) >= 20 || (orientation - lastOrientation) <= -20) {
                lastOrientation = orientation;
            } else {
                return;
            }
            // Four sectors: 315 to 359 and 0 to 44 give 0, 45 to 134 give 90, 135 to 224 give 180,
            // and 225 to 314 give 270. An accepted reading of 50 sets rotation 90.
            if ((orientation > 314) || (orientation < 45)) {
                QavsdkControl.getInstance().setVideoRotation(0);
            } else if ((orientation > 44) && (orientation < 135)) {
                QavsdkControl.getInstance().setVideoRotation(90);
            } else if ((orientation > 134) && (orientation < 225)) {
                QavsdkControl.getInstance().setVideoRotation(180);
            } else {
                QavsdkControl.getInstance().setVideoRotation(270);
            }
        }
    }
}
