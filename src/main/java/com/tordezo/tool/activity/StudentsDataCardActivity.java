/*
 * Shows one student's profile card and offers calling, chatting and editing the remark. start and
 * startWithImCheck pass the student id, and the latter also whether the student's chat account is
 * active. onCreate reads the extras, binds views, sets one shared click listener and requests the
 * detail. A response with data is kept in detail, which the call and chat actions read, and fills
 * the views; the result from the remark editor updates the remark text directly.
 */
package com.tordezo.tool.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordezo.BaseActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.ApiService;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.StudentsDetailEntity;
import com.tordezo.tool.R;
import com.tordezo.util.CollectionUtils;
import com.tordezo.util.DensityUtil;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.LogUtil;
import com.afollestad.materialdialogs.MaterialDialog;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.List;

/**
 * Description:学生资料卡页面
 */
public class StudentsDataCardActivity extends BaseActivity {
    private static final String TAG = "StudentsDataCardActivity";
    private static final String EXTRA_STUDENT_ID = "studentID";
    private static final String EXTRA_SHOULD_CHECK_IM_ACTIVATED = "should_check_im_activiated";
    private static final String EXTRA_IS_IM_ACTIVATED = "is_im_activated";
    /**
     * Request code passed to StudentRemarkActivity and matched again in onActivityResult.
     */
    private static int REQUEST_REMARK = 1;
    private Context context;
    private ImageView backButton;
    private ImageView callButton;
    private ImageView messageButton;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView levelView;
    private TextView idView;
    private TextView mobileView;
    private TextView remarkView;
    private TextView packageView;
    private LinearLayout remarkLayout;
    /**
     * Both flags come from the launch intent; chat is refused only when the check was requested
     * and the account is marked inactive.
     */
    private boolean shouldCheckImActivated;
    private boolean imActivated;
    private String studentId = "";
    /**
     * Null until a response with data arrives; while it is null, chat does nothing and call shows
     * an invalid-number message.
     */
    private StudentsDetailEntity detail;

    public static void start(Context context, String studentId) {
        Intent intent = new Intent(context, StudentsDataCardActivity.class);
        intent.putExtra(EXTRA_STUDENT_ID, studentId);
        context.startActivity(intent);
    }

    /**
     * start leaves the check off, so only this entry point can make the card refuse chat.
     */
    public static void startWithImCheck(Context context, String studentId, boolean imActivated) {
        Intent intent = new Intent(context, StudentsDataCardActivity.class);
        intent.putExtra(EXTRA_SHOULD_CHECK_IM_ACTIVATED, true);
        intent.putExtra(EXTRA_IS_IM_ACTIVATED, imActivated);
        intent.putExtra(EXTRA_STUDENT_ID, studentId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_data_card);
        readIntent();
        bindViews();
        setClickListeners();
        loadDetail();
    }

    private void readIntent() {
        context = this;
        Intent intent = getIntent();
        if (intent == null) {
            // With no intent, studentId stays empty and loadDetail sends no request.
            return;
        }
        studentId = intent.getStringExtra(EXTRA_STUDENT_ID);
        shouldCheckImActivated = intent.getBooleanExtra(EXTRA_SHOULD_CHECK_IM_ACTIVATED, false);
        // Defaults to true, so a missing flag does not block chat even when the check is on.
        imActivated = intent.getBooleanExtra(EXTRA_IS_IM_ACTIVATED, true);
    }

    private void bindViews() {
        avatarView = $(R.id.studentdatacard_iv_avatar);
        callButton = $(R.id.studentdatacard_iv_call);
        backButton = $(R.id.studentdatacard_iv_back);
        messageButton = $(R.id.studentdatacard_iv_message);
        idView = $(R.id.studentdatacard_tv_id);
        levelView = $(R.id.studentdatacard_tv_level);
        mobileView = $(R.id.studentdatacard_tv_mobliephone);
        nicknameView = $(R.id.studentdatacard_tv_nickname);
        packageView = $(R.id.studentdatacard_tv_package);
        remarkView = $(R.id.studentdatacard_tv_remark);
        remarkLayout = $(R.id.studentdatacard_ll_remark);

        // The id label is filled from the extra before any data loads.
        idView.setText(getString(R.string.ID) + studentId);
        // Null gives an empty string, so the package text is blank until the detail arrives.
        packageView.setText(formatPackageNames(null));
    }

    private String formatPackageNames(StudentsDetailEntity detail) {
        String content = "";
        if (detail != null && detail.data != null) {
            List<String> packages = detail.data.packages;
            content = joinPackages(packages);
        }
        return content;
    }

    /**
     * Each non-empty name is followed by a CRLF, and trim removes the last one: "A", "", "B"
     * become "A", CRLF, "B". A null or empty list gives an empty string.
     */
    private String joinPackages(List<String> packages) {
        String content = "";
        if (!CollectionUtils.isListEmpty(packages)) {
            for (String name : packages) {
                if (!TextUtils.isEmpty(name)) {
                    content += name + "\r\n";
                }
            }
        }
        content = content.trim();

        return content;
    }

    private void setClickListeners() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.studentdatacard_iv_back:
                        finish();
                        break;
                    case R.id.studentdatacard_iv_call:
                        callStudent();
                        break;
                    case R.id.studentdatacard_iv_message:
                        startChat();
                        break;
                    case R.id.studentdatacard_ll_remark:
                        openRemarkEditor();
                        break;
                    default:
                        break;
                }
            }
        };

        // The back, call and message buttons and the remark row share one listener that dispatches
        // on the view id.
        messageButton.setOnClickListener(onClickListener);
        callButton.setOnClickListener(onClickListener);
        remarkLayout.setOnClickListener(onClickListener);
        backButton.setOnClickListener(onClickListener);
    }

    private void startChat() {
        if (detail == null || detail.data == null) {
            return;
        }
        // When the check is off, chat opens whatever imAccount the detail holds.
        if (shouldCheckImActivated && !imActivated) {
            showMessage(R.string.im_not_activated_error_msg);
        } else {
            String account = detail.data.imAccount;
            // Opens a one-to-one chat with the student's IM account.
            NimUIKit.startChatting(this, account, SessionTypeEnum.P2P, null);
        }
    }

    private void callStudent() {
        // With no loaded detail or an empty mobile number, a message is shown instead of the
        // confirm dialog.
        if (detail == null || detail.data == null || TextUtils.isEmpty(detail.data.mobile)) {
            LogUtil.warn(TAG, "clickCall but entity=" + detail);
            showMessage(getString(R.string.invalid_phonenum));

            return;
        }
        // The call starts only after the user confirms in the dialog.
        DialogUtil.showConfirmDialogWithCallback(context, getString(R.string.confirm_to_call_the_phone), getString(R.string.call),
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialCall();
                    }
                });
    }

    /**
     * Reached only from callStudent's confirm button, after detail and mobile have been checked
     * there.
     */
    private void dialCall() {
        Intent intent = new Intent();
        // ACTION_CALL places the call directly instead of opening the dialer, and Android requires
        // the CALL_PHONE permission for it.
        intent.setAction(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + detail.data.mobile);
        intent.setData(data);
        startActivity(intent);
    }

    private void openRemarkEditor() {
        // The remark currently displayed is sent as the starting text, so an edit that has not
        // been reloaded from the server still counts as the original.
        StudentRemarkActivity.start(this, REQUEST_REMARK, studentId, remarkView.getText().toString());
    }

    private void loadDetail() {
        // With no id there is no request, and the card keeps its placeholder contents.
        if (TextUtils.isEmpty(studentId)) {
            return;
        }
        ApiService instance = ApiClient.getInstance();
        instance.loadStudentDetail(context, studentId, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                bindDetail((StudentsDetailEntity) entity);
            }

            public void bindDetail(StudentsDetailEntity entity) {
                // A null entity or data keeps any earlier detail and view contents.
                if (entity == null || entity.data == null) {
                    return;
                }
                // Stored before the views are filled, so call and chat act on the same data that
                // is shown.
                detail = entity;
                showDetail(detail);
            }
        });
    }

    private void showDetail(StudentsDetailEntity entity) {
        ImageLoaderUtil.loadAndFillImage(entity.data.avatar, avatarView, ImageLoaderUtil.optionsForResId(R.drawable.avatar));
        nicknameView.setText(entity.data.nickname);
        // Level "A" and subLevel "2" show "LvA2", and a null part is left out; when both are
        // empty, the text is replaced by the not-evaluated string.
        levelView.setText("Lv" + (entity.data.level == null ? "" : entity.data.level)
                + (entity.data.subLevel == null ? "" : entity.data.subLevel));
        if (TextUtils.isEmpty(entity.data.level) && TextUtils.isEmpty(entity.data.subLevel)) {
            levelView.setText(R.string.not_evaluation);
        }

        // 昵称超过一行时等级靠右，昵称排在等级左侧
        nicknameView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout, when getLineCount reflects the measured
                // nickname.
                if (nicknameView.getLineCount() > 1) {
                    // A wrapping nickname is cut to one line, the level is pinned to the right
                    // edge with 10 dp margins, and the nickname is placed to its left.
                    nicknameView.setMaxLines(1);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                            , RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // -1 is RelativeLayout.TRUE, the value addRule expects for rules that take no
                    // anchor view.
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                    int leftMargin = (int) DensityUtil.dpToPx(nicknameView.getContext(), 10);
                    params.setMargins(leftMargin, 0, leftMargin, 0);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    levelView.setLayoutParams(params);

                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                            , RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.LEFT_OF, levelView.getId());
                    params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    nicknameView.setLayoutParams(params);
                } else {
                    // A one-line nickname sits at the left edge, and the level follows it 10 dp to
                    // the right.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                            , RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    nicknameView.setLayoutParams(params);

                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                            , RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.RIGHT_OF, nicknameView.getId());
                    int leftMargin = (int) DensityUtil.dpToPx(nicknameView.getContext(), 10);
                    params.setMargins(leftMargin, 0, 0, 0);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    levelView.setLayoutParams(params);
                }
            }
        });

        mobileView.setText(entity.data.mobile);
        remarkView.setText(entity.data.imRemark);

        // The call and message buttons are made visible only here, after a detail has loaded.
        callButton.setVisibility(View.VISIBLE);
        messageButton.setVisibility(View.VISIBLE);
        packageView.setText(formatPackageNames(entity));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data changes the remark; an empty returned remark is not
        // shown, so the old text stays.
        if (requestCode == REQUEST_REMARK && resultCode == RESULT_OK && data != null) {
            String remark = data.getStringExtra(StudentRemarkActivity.EXTRA_NEW_REMARK);
            if (!TextUtils.isEmpty(remark)) {
                remarkView.setText(remark);
            }
        }
    }
}
