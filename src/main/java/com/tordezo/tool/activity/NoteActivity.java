/*
 * Shows the teacher's note for one class and lets the student act on it. The intent extras from
 * start() are copied into fields first. findViews then picks which comment button to show, and
 * loadMemoData fetches the memo and fills the word, phrase, advice, cover, material and voice
 * views. Clicks are routed through onClick to voice playback, the PDF material, the teacher page,
 * the comment page or chat history. The activity is registered on the default EventBus from
 * onCreate until onDestroy, so a CommentSuccEntity event can swap the comment button for the
 * already-commented one.
 */
package com.tordezo.tool.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordezo.BaseActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.CommentSuccEntity;
import com.tordezo.http.entity.MemoReviewerEntity;
import com.tordezo.teach.activity.PdfActivity;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.ui.ViewHost;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.VoicePlayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pnikosis.materialishprogress.ProgressWheel;

import de.greenrobot.event.EventBus;

/**
 * 类介绍：笔记
 *
 */
public class NoteActivity extends BaseActivity implements OnClickListener {

    /**
     * Extra keys written by start() and read back in loadIntentData; both sides must use the same
     * constants or the reads fall back to null, 0 or false.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_TEACHER_ID = "teacherId";
    private static final String KEY_TEACHER_NAME = "teacherName";
    private static final String KEY_TEACHER_AVATAR = "teacherAvatar";
    private static final String KEY_CAN_COM = "canCom";
    private static final String KEY_VOICE_URL = "voice_url";
    private static final String KEY_IS_ATTEND = "isAttend";

    private static final String TAG = NoteActivity.class.getName();
    private Context activityContext;
    /**
     * Sent unchanged as "0" under isFromReservationFormCidActivity when opening
     * CheckTeacherActivity; nothing in this class reassigns it.
     */
    private String reservationFlag = "0";
    private String teacherName;
    private String teacherAvatar;
    private boolean canComment;
    private String voiceUrl;
    /**
     * Taken from KEY_IS_ATTEND, defaulting to 0 when the extra is absent; -1 makes findViews show
     * the unattend button regardless of canComment.
     */
    private int attendStatus;

    private LinearLayout backButton;
    RelativeLayout materialLayout;
    LinearLayout playVoiceLayout;
    ImageView playVoiceIcon;
    TextView teacherNameView;
    private TextView materialNameView;
    private TextView materialTeacherView;
    private LinearLayout teacherLayout;
    String courseId;
    String teacherId;
    /**
     * Null until the memo request succeeds with a non-null data block; playVoice and onEvent both
     * return early while it is null.
     */
    MemoReviewerEntity.Data memoData;
    TextView wordView;
    TextView sentenceView;
    TextView performanceView;
    private ProgressWheel progressWheel;
    Button commentButton;
    Button cantCommentButton;
    /**
     * Assigned only when the memo carries a non-empty pdf, so openMaterial shows the no-material
     * toast until then.
     */
    String pdfUrl;
    private ImageView coverImage;
    private LinearLayout chatHistoryLayout;

    /**
     * isFreeTry is accepted but not put into the intent; every other argument goes in under its
     * KEY_ constant.
     */
    public static void start(Context context, String id, String teacherId, String teacherName, String teacherAvatar,
                             boolean canCom, String voiceUrl, int isAttend, boolean isFreeTry) {
        Intent intent = new Intent(context, NoteActivity.class);
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_TEACHER_ID, teacherId);
        intent.putExtra(KEY_TEACHER_NAME, teacherName);
        intent.putExtra(KEY_TEACHER_AVATAR, teacherAvatar);
        intent.putExtra(KEY_CAN_COM, canCom);
        intent.putExtra(KEY_VOICE_URL, voiceUrl);
        intent.putExtra(KEY_IS_ATTEND, isAttend);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_ckeck);
        activityContext = this;
        // Views must be bound and listeners set before loadMemoData, because its success callback
        // writes straight into those views.
        initViews();
        setClickListeners();
        loadMemoData();
    }

    /**
     * 方法介绍：设置监听方法
     */
    private void setClickListeners() {
        backButton.setOnClickListener(this);
        materialLayout.setOnClickListener(this);
        teacherLayout.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        playVoiceLayout.setOnClickListener(this);
        cantCommentButton.setOnClickListener(this);
        // cantCommentButton gets this listener, but onClick has no branch for it, so tapping it
        // does nothing here.
        chatHistoryLayout.setOnClickListener(this);
    }

    /**
     * 方法介绍：页面view初始化
     */
    private void initViews() {
        // Extras are read before findViews because findViews uses attendStatus, canComment and
        // teacherName to set up the buttons and name label.
        loadIntentData();
        findViews();
    }

    /**
     * 方法介绍：findViewById方法
     */
    private void findViews() {
        chatHistoryLayout = (LinearLayout) $(R.id.class_chat_history);
        backButton = (LinearLayout) $(R.id.button_back);
        teacherNameView = (TextView) $(R.id.note_tv_teachername);
        coverImage = (ImageView) $(R.id.note_check_iv_cover);
        materialNameView = (TextView) $(R.id.note_check_tv_mname);
        materialTeacherView = (TextView) $(R.id.note_check_tv_tname);
        playVoiceLayout = (LinearLayout) $(R.id.note_line_playVoice);
        playVoiceIcon = (ImageView) $(R.id.note_iv_playvoice);
        materialLayout = (RelativeLayout) $(R.id.note_line_material);
        wordView = (TextView) $(R.id.note_tv_word);
        sentenceView = (TextView) $(R.id.note_tv_sentence);
        performanceView = (TextView) $(R.id.note_tv_performance);
        progressWheel = (ProgressWheel) $(R.id.note_progress_bar);
        teacherLayout = (LinearLayout) $(R.id.note_line_teacher);
        commentButton = (Button) $(R.id.note_btn_comment);
        cantCommentButton = (Button) $(R.id.note_btn_cantcom);
        // Exactly one of the two buttons is made visible: absence (-1) wins first, and otherwise
        // canComment picks between the comment and cannot-comment buttons.
        if (attendStatus == -1) {
            cantCommentButton.setText(R.string.unattend);
            cantCommentButton.setVisibility(View.VISIBLE);
        } else {
            if (canComment) commentButton.setVisibility(View.VISIBLE);
            else cantCommentButton.setVisibility(View.VISIBLE);
        }
        teacherNameView.setText(teacherName);
    }

    /**
     * 方法介绍：加载跳转的data
     */
    private void loadIntentData() {
        // Registering here runs once per onCreate and is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        courseId = intent.getStringExtra(KEY_ID);
        teacherId = intent.getStringExtra(KEY_TEACHER_ID);
        voiceUrl = intent.getStringExtra(KEY_VOICE_URL);
        attendStatus = intent.getIntExtra(KEY_IS_ATTEND, 0);
        teacherName = intent.getStringExtra(KEY_TEACHER_NAME);
        teacherAvatar = intent.getStringExtra(KEY_TEACHER_AVATAR);
        canComment = intent.getBooleanExtra(KEY_CAN_COM, false);
    }

    /**
     * 方法介绍：加载网络数据memo
     */
    private void loadMemoData() {
        // The loading dialog can be dismissed by back or an outside touch. Both response callbacks
        // also dismiss it.
        final Dialog progressDialog = DialogUtil.showLoadingDialog(activityContext);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();
        // The memo is requested for the current user's id, from UserProfileManger, and the course
        // id from the extras.
        ApiClient.getInstance().loadReviewMemo(
                activityContext,
                UserProfileManger.getInstance(getApplicationContext()).getId(),
                courseId,
                new ResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity baseEntity) {
                        showMemo(((MemoReviewerEntity) baseEntity));
                    }

                    public void showMemo(MemoReviewerEntity baseEntity) {
                        progressDialog.dismiss();
                        memoData = baseEntity.data;
                        // When the response has no data block, only the dialog is dismissed and
                        // the views keep their layout defaults.
                        if (memoData != null) {
                            materialNameView.setText(memoData.mname.trim());
                            materialTeacherView.setText(memoData.tname.trim());
                            // A freeTry of "2" or "3" uses the bundled test cover instead of
                            // downloading memoData.pic.
                            if ("2".equals(memoData.freeTry) || "3".equals(memoData.freeTry)) {
                                coverImage.setImageResource(R.drawable.material_cover_test_default);
                            } else {
                                // The same small default cover is passed for all three placeholder
                                // slots of the display options.
                                ImageLoader.getInstance().displayImage(
                                        memoData.pic, coverImage,
                                        ImageLoaderUtil.buildOptions(
                                                R.drawable.material_cover_default_small,
                                                R.drawable.material_cover_default_small,
                                                R.drawable.material_cover_default_small));
                            }
                            // Each of the three text sections falls back to the teacher_not_write
                            // string when its memo field is null or empty.
                            if (!TextUtils.isEmpty(memoData.memoWords)) {
                                wordView.setText(memoData.memoWords);
                            } else wordView.setText(R.string.teacher_not_write);
                            if (!TextUtils.isEmpty(memoData.memoPhrases)) {
                                sentenceView.setText(memoData.memoPhrases);
                            } else sentenceView.setText(R.string.teacher_not_write);
                            // Left untouched on an empty pdf, so an earlier value, if any, stays
                            // in place.
                            if (!TextUtils.isEmpty(memoData.pdf)) {
                                pdfUrl = memoData.pdf;
                            }
                            if (!TextUtils.isEmpty(memoData.memoAdvice)) {
                                performanceView.setText(memoData.memoAdvice);
                            } else performanceView.setText(R.string.teacher_not_write);

                            // The voice row is only ever made visible here, so a memo with no
                            // voice keeps whatever visibility the layout gives it.
                            if (!TextUtils.isEmpty(memoData.memoVoice)) {  // 判断是否有语音
                                playVoiceLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailed(BaseEntity baseEntity) {
                        super.onFailed(baseEntity);
                        // On failure the dialog is closed and memoData stays null, which keeps
                        // playVoice and onEvent inert.
                        progressDialog.dismiss();
                    }
                });
    }

    @Override
    protected void onStop() {
        // Releasing the shared player when the activity stops ends any note audio still playing
        // from playVoice.
        VoicePlayer.getInstance(activityContext).release();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields bound in findViews; a view with no
        // branch is ignored.
        if (v == playVoiceLayout) playVoice();
        else if (v == backButton) finish();
        else if (v == materialLayout) openMaterial();
        else if (v == teacherLayout) openTeacher();
        else if (v == commentButton) openComment();
        else if (v == chatHistoryLayout) openChatHistory();
    }

    /**
     * 方法介绍：进入课堂聊天记录
     */
    private void openChatHistory() {
        // The chat history screen is keyed only by the course id from the extras.
        startActivity(ChatHistoryActivity.newIntent(this, courseId));
    }

    /**
     * 方法介绍：打开评论页面
     */
    private void openComment() {
        // canComment is the launch-time extra. onEvent hides the comment button but does not
        // change this field.
        if (canComment) NewCommentActivity.start(this, courseId, teacherAvatar, teacherName);
        else showMessage("已评价");
    }

    /**
     * 方法介绍：打开老师
     */
    private void openTeacher() {
        // CheckTeacherActivity receives the teacher's id, name and avatar link under its own
        // string keys, plus the fixed reservation flag.
        Intent intent = new Intent(activityContext, CheckTeacherActivity.class);
        intent.putExtra("isFromReservationFormCidActivity", reservationFlag);
        intent.putExtra("teacherID", teacherId);
        intent.putExtra("teacherName", teacherName);
        intent.putExtra("teacherSrcLink", teacherAvatar);
        startActivity(intent);
    }

    /**
     * 方法介绍：打开资料
     */
    private void openMaterial() {
        // The PDF screen also gets voiceUrl from the launch extras, which is separate from the
        // memo's memoVoice.
        if (!TextUtils.isEmpty(pdfUrl)) {
            startActivity(PdfActivity.createIntent(activityContext, pdfUrl, voiceUrl));
        } else showMessage(getString(R.string.toast_no_material));
    }

    /**
     * 方法介绍：播放语音
     */
    private void playVoice() {
        LogUtil.info(TAG, "playVoice");
        // A tap before the memo has loaded only logs an error, because memoVoice is not known yet.
        if (memoData == null) {
            LogUtil.error(TAG, "playVoice  data==null");
        } else {
            // onStart swaps the icon for the progress wheel. onPrepared shows the icon with the
            // stop image. onComplete shows it with the start image.
            VoicePlayer.getInstance(activityContext).play(memoData.memoVoice, new ViewHost(activityContext) {
                @Override
                public void onStart() {
                    LogUtil.info(TAG, "playVoice  onPrepareing");
                    playVoiceIcon.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPrepared() {
                    LogUtil.info(TAG, "playVoice  onStart");
                    progressWheel.setVisibility(View.GONE);
                    playVoiceIcon.setVisibility(View.VISIBLE);
                    playVoiceIcon.setImageResource(R.drawable.playvoice_stop);
                }

                @Override
                public void onComplete(int code) {
                    LogUtil.info(TAG, "playVoice  onCompleted");
                    progressWheel.setVisibility(View.GONE);
                    playVoiceIcon.setVisibility(View.VISIBLE);
                    playVoiceIcon.setImageResource(R.drawable.playvoice_start);
                }
            });
        }
    }

    /**
     * 方法介绍：接收点评成功的回调
     *
     * @param commentSuccEntity 点评成功的bean
     */
    public void onEvent(CommentSuccEntity commentSuccEntity) {
        // An event that arrives before the memo has loaded is dropped.
        if (memoData == null) return;
        // Only the event whose classId equals this memo's id marks it commented: canCom is set to
        // false, the comment is stored in choice, and the buttons swap.
        if (commentSuccEntity.classId.equals(memoData.id)) {
            memoData.canCom = false;
            memoData.choice = commentSuccEntity.comment;
            commentButton.setVisibility(View.GONE);
            cantCommentButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the subscription made in loadIntentData so the bus no longer delivers
        // CommentSuccEntity events to this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
