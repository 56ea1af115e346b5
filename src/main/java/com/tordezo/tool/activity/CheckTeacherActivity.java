/*
 * Shows a teacher's profile screen: the header is filled at once from the launching Intent, then
 * ApiClient.loadTeacherDetail fetches the full record and its callback fills ratings, badges,
 * expandable sections, the favourite toggle and the binding panel. The fetched Teacher in
 * teacherDetail and the chooseCourseInfo bundle are the shared state. The detail callback writes
 * both, and the click handlers for voice playback, course choosing, favouriting and binding
 * cancellation read them. Cancelling a binding runs showBindingRanges, then confirmCancelBinding,
 * then cancelBinding, which removes the range locally and leaves binding mode once none remain.
 * The nested ExpandableText switches a TextView between one collapsed line and the full text.
 */
package com.tordezo.tool.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.CancelBindSucc;
import com.tordezo.http.entity.TeacherDetailEntity;
import com.tordezo.http.entity.TeacherInfoForChooseCourseTime;
import com.tordezo.tool.R;
import com.tordezo.tool.handler.LoadingResponseHandler;
import com.tordezo.tool.fragment.FavoritesTeachersFragment;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.ui.ViewHost;
import com.tordezo.util.DateUtil;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NumberParser;
import com.tordezo.util.UIUtil;
import com.tordezo.util.VoicePlayer;
import com.afollestad.materialdialogs.MaterialDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the string extras teacherID, teacherName, teacherSrcLink and
 * isFromChooseTeacherTimeActivity, and uses activity_teacher_detail as its layout through
 * getLayoutResId.
 */
public class CheckTeacherActivity extends BaseToolBarActivity {
    private static final String TAG = "CheckTeacherActivity";
    /**
     * Stays null until loadTeacherDetail succeeds with non-null data, so the voice click checks it
     * before use.
     */
    TeacherDetailEntity.Teacher teacherDetail;
    private ExpandableText introSection;
    private ExpandableText directionSection;
    private View introContainer;
    private TextView introView;
    private ImageView introArrow;
    private View teachingDirectionContainer;
    private TextView teachingDirectionView;
    private ImageView teachingDirectionArrow;
    private RelativeLayout voiceContainer;
    private View levelView;
    private View chineseView;
    private View starView;
    private View authenticationView;
    private ImageView characteristicsView;
    private View toSelView;
    private ProgressDialog progressDialog;
    private ImageView voicePlayerView;
    private TextView classTimeView;
    private AnimationDrawable voiceAnimation;
    private Button chooseCourseButton;
    private Button bindingChooseCourseButton;
    private Context context;
    /**
     * Only the value "1" changes behaviour: the choose-course click then just finishes. Any other
     * value, including a missing extra, behaves as "0".
     */
    private String sourceFlag = "0";//0: other activity; 1: from chooseTeacherTimeActivity
    /**
     * Gathers the values forwarded to ReservationFormCidActivity. Only teacherPic is set before
     * the detail arrives; the detail callback and the favourite toggles fill the rest.
     */
    private TeacherInfoForChooseCourseTime chooseCourseInfo = new TeacherInfoForChooseCourseTime();

    private Button cancelBindingButton;
    private View bindingContainer;
    private int placeholderCount;
    private View bindingBottomContainer;
    /**
     * Null until the cancel-binding button is first tapped; each showBindingRanges call replaces
     * it with a new instance.
     */
    private com.f.a.a.a bottomDialog;


    /**
     * Holds the three extras in one object so the anonymous listeners can capture them through the
     * final local variable extras.
     */
    class IntentExtras {
        String teacherId;
        String teacherName;
        String teacherSrcLink;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the anonymous listeners and onStop can pass the activity to VoicePlayer and
        // ViewHost.
        context = this;
        setToolbarTitle("");


        final Intent intent = getIntent();
        final IntentExtras extras = new IntentExtras();
        extras.teacherId = intent.getStringExtra("teacherID");
        extras.teacherName = intent.getStringExtra("teacherName");
        extras.teacherSrcLink = intent.getStringExtra("teacherSrcLink");
        chooseCourseInfo.teacherPic = extras.teacherSrcLink;
        // getStringExtra returns null when the extra is absent. The empty check below maps both
        // null and "" to "0", so the later sourceFlag.equals("1") always has a non-null receiver.
        sourceFlag = intent.getStringExtra("isFromChooseTeacherTimeActivity");
        if (TextUtils.isEmpty(sourceFlag)){
            sourceFlag = "0";
        }

        //点击评论list
        findViewById(R.id.container_check_comments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckTeacherActivity.this, CommentListActivity.class);
                intent.putExtra("tid", extras.teacherId);
                startActivity(intent);
            }
        });

        final RoundedImageView portraitView = (RoundedImageView) findViewById(R.id.image_portrait);
        DisplayImageOptions options = ImageLoaderUtil.optionsForResId(R.drawable.user_default_avatar);
        // The user_default_avatar drawable is passed in the display options for the avatar image.
        ImageLoaderUtil.loadAndFillImage(extras.teacherSrcLink, portraitView, options);

        TextView nameView = (TextView) findViewById(R.id.text_name);
        nameView.setText(extras.teacherName);

        final TextView collectView = (TextView) findViewById(R.id.text_collect);

        classTimeView = (TextView) findViewById(R.id.tv_teacher_class_time);

        teachingDirectionView = (TextView) findViewById(R.id.textTeachingDirection);
        teachingDirectionArrow = (ImageView) findViewById(R.id.imageTeachingDirection);
        introView = (TextView) findViewById(R.id.textSelfIntroduction);
        introArrow = (ImageView) findViewById(R.id.imageSelfIntroduction);

        final TextView attentionView = (TextView) findViewById(R.id.text_attention_rate);
        final TextView goodRatingView = (TextView) findViewById(R.id.text_good_rating_percent);
        chooseCourseButton = (Button) findViewById(R.id.btn_choose_course);
        bindingChooseCourseButton = (Button) findViewById(R.id.btn_binding_choose_course);
        // Both choose-course buttons share this listener. It passes NumberParser a fallback of 0
        // for teacherType and teacherIsFav, so "2" becomes 2 and a missing value gets the default.
        // It also sends timePosition -1 and isFromTeacherDetail 0.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chooseCourseInfo == null){
                    showMessage(R.string.get_teacherdetail_failed);
                    LogUtil.error(TAG,"btnChooseCourse.onclicked  but teacherInfoForChooseCourseTime == null,return");
                }else {
                    // When this screen was opened from the choose-teacher-time screen, finishing
                    // returns the user there instead of starting a second booking flow.
                    if (sourceFlag.equals("1")){
                        LogUtil.log("CheckTeacherActivity","from book teacher time activity, so just finish self");
                        finish();
                    }else {
                        Intent intent = new Intent(getApplicationContext(), ReservationFormCidActivity.class);
                        intent.putExtra("teacherId", extras.teacherId);
                        intent.putExtra("teacherName", extras.teacherName);
                        intent.putExtra("teacherAvatar", chooseCourseInfo.teacherPic);
                        intent.putExtra("teacherNum", chooseCourseInfo.teacherStar);
                        intent.putExtra("teacherPercent", chooseCourseInfo.teacherSmile);
                        intent.putStringArrayListExtra("teacherMarks", chooseCourseInfo.teacherMarks);
                        intent.putExtra("teacherType", NumberParser.parseInt(chooseCourseInfo.teacherType, 0));
                        intent.putExtra("isFav", NumberParser.parseInt(chooseCourseInfo.teacherIsFav, 0));
                        intent.putExtra("timePosition", -1);
                        intent.putExtra("isFromTeacherDetail",0);
                        startActivity(intent);
                    }
                }
            }
        };
        chooseCourseButton.setOnClickListener(clickListener);
        bindingChooseCourseButton.setOnClickListener(clickListener);
        bindingContainer  = findViewById(R.id.container_binding);
        bindingBottomContainer = $(R.id.container_binding_bottom);
        cancelBindingButton = (Button) findViewById(R.id.btn_cancel_binding);
        // The range list is rebuilt from teacherDetail.bind_info.lsn on every tap, so ranges
        // removed by cancelBinding no longer appear.
        cancelBindingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showBindingRanges(teacherDetail.bind_info.lsn);

                if (bottomDialog != null) {
                    bottomDialog.a(R.style.BottomToTopAnim);
                    if (bottomDialog.b().getParent() == null) {
                        bottomDialog.a(true);
                    }
                }
            }
        });
        teachingDirectionContainer = $(R.id.container_teaching_direction);
        introContainer = $(R.id.container_self_introduction);
        voiceContainer = (RelativeLayout) findViewById(R.id.container_voice);

        levelView = findViewById(R.id.iv_level);
        chineseView = findViewById(R.id.iv_chinese);
        starView = findViewById(R.id.iv_star);
        authenticationView = findViewById(R.id.iv_authentication);
        characteristicsView = (ImageView) findViewById(R.id.image_characteristics);
        toSelView = findViewById(R.id.iv_tosel);

        voicePlayerView = (ImageView) findViewById(R.id.image_voice_player);


        LogUtil.log("CheckTeacherActivity", "voice init");
        // An empty or missing voice link only shows a message. Otherwise the ViewHost callbacks
        // run in order: onStart shows the progress dialog, onPrepared swaps it for the animation,
        // and onComplete stops the animation.
        voiceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            //获取老师详情语音播放
                if (teacherDetail == null || TextUtils.isEmpty(teacherDetail.voice)) {
                    showMessage(R.string.teacher_detail_no_audio);
                } else {
                    VoicePlayer.getInstance(context).play(teacherDetail.voice, new ViewHost(context) {
                        @Override
                        public void onStart() {
                            LogUtil.log(TAG, "onPreparing");
                            showProgress();
                        }
                        @Override
                        public void onPrepared() {
                            LogUtil.log(TAG, "onStart");
                            playVoiceAnimation();
                        }
                        @Override
                        public void onComplete(int m) {
                            LogUtil.log(TAG, "onCompletion  code=" + m);
                            stopVoiceAnimation();
                        }
                    });
                }
            }
        });
        //获取老师所有信息
        ApiClient.getInstance().loadTeacherDetail(this, extras.teacherId, new LoadingResponseHandler(this, true) {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                applyTeacherDetail((TeacherDetailEntity) baseEntity);
            }

            public void applyTeacherDetail(TeacherDetailEntity baseEntity) {

                // On a null entity or null data nothing is filled. teacherDetail stays null, so
                // the voice click keeps reporting that there is no audio.
                if (baseEntity == null || baseEntity.data == null) {
                    LogUtil.log(TAG, "getTeacherDetail  onsuccess  but data == null,baseEntity=" + baseEntity);
                    return;
                }

                // Stored first so the listeners created below, and the binding helpers, read the
                // loaded record.
                teacherDetail = baseEntity.data;
                chooseCourseButton.setVisibility(View.VISIBLE);


                //Show teacher open class times.
                if (baseEntity.data.open_class != null && baseEntity.data.open_class.size() > 0) {
                    showClassTimes(baseEntity.data.open_class);
                }

                //如果是tester就隐藏选课按钮和收藏按钮
                if (!TextUtils.isEmpty(teacherDetail.is_tester) && teacherDetail.is_tester.equals("1")) {
                    UIUtil.setViewVisible(chooseCourseButton, false);
                    UIUtil.setViewVisible(bindingChooseCourseButton, false);
                    collectView.setVisibility(View.GONE);
                }

                // The label set here is also state: the favourite click compares it with the
                // unfavourited literal to choose between add and remove.
                if (teacherDetail.myfav) {//判断自己是否已经收藏过老师
                    chooseCourseInfo.teacherIsFav = "1";
                    collectView.setText("已收藏");
                } else {
                    chooseCourseInfo.teacherIsFav = "0";
                    collectView.setText("收藏");
                }

                // An empty fav count shows and forwards "0" rather than a blank.
                if (!TextUtils.isEmpty(teacherDetail.fav)) {
                    attentionView.setText(teacherDetail.fav);
                    chooseCourseInfo.teacherStar = teacherDetail.fav;
                } else {
                    attentionView.setText("0");
                    chooseCourseInfo.teacherStar = "0";
                }


                // goodCmtRate is concatenated as-is, so "98" is shown as "98%" and forwarded
                // unchanged as teacherSmile.
                goodRatingView.setText(teacherDetail.goodCmtRate + "%");
                chooseCourseInfo.teacherSmile = teacherDetail.goodCmtRate;

                //菲律宾外教，外国外教
                if (!TextUtils.isEmpty(teacherDetail.catalog)) {
                    if (teacherDetail.catalog.equals("菲律宾外教")) {
                        chooseCourseInfo.teacherType = "1";
                        characteristicsView.setImageResource(R.drawable.teacher_fei);
                    } else {
                        chooseCourseInfo.teacherType = "2";
                        characteristicsView.setImageResource(R.drawable.teacher_ou);
                    }
                }

                //鉴别老师所有的marks类型
                if (teacherDetail.marks != null) {
                    // The cast needs the runtime list to be an ArrayList, because
                    // putStringArrayListExtra later takes that type.
                    chooseCourseInfo.teacherMarks = (ArrayList<String>) teacherDetail.marks;
                    if (teacherDetail.marks.contains("14")) {
                        levelView.setVisibility(View.VISIBLE);
                    } else {
                        levelView.setVisibility(View.GONE);
                    }

                    if (teacherDetail.marks.contains("15")) {
                        starView.setVisibility(View.VISIBLE);
                    } else {
                        starView.setVisibility(View.GONE);
                    }

                    if (teacherDetail.marks.contains("13")) {
                        chineseView.setVisibility(View.VISIBLE);
                    } else {
                        chineseView.setVisibility(View.GONE);
                    }

                    if (teacherDetail.marks.contains("1")) {
                        toSelView.setVisibility(View.VISIBLE);
                    } else {
                        toSelView.setVisibility(View.GONE);
                    }

                    if (teacherDetail.marks.contains("12")) {
                        authenticationView.setVisibility(View.VISIBLE);
                    } else {
                        authenticationView.setVisibility(View.GONE);
                    }
                }

                //显示教学方向
                showTeachingDirection(teacherDetail.tch_course);
                //显示老师介绍
                showTeacherIntro(teacherDetail.intro);


                // Installed only after the detail loads, so it sees the label already set from
                // myfav.
                collectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String userId = UserProfileManger.getInstance(getApplicationContext()).getId();
                        final String teacherId = extras.teacherId;

                        //收藏老师接口，收藏后然后通知我的收藏刷新
                        collectView.setClickable(false);
                        if (collectView.getText().equals("收藏")) {
                            ApiClient.getInstance().addFavoriteTeacher(CheckTeacherActivity.this, teacherId, userId, new LoadingResponseHandler(CheckTeacherActivity.this, true) {
                                @Override
                                public void onSuccess(BaseEntity baseEntity) {
                                    collectView.setClickable(true);
                                    collectView.setText("已收藏");
                                    // The count is updated locally instead of refetched. For
                                    // example, "41" becomes "42", and that new text is copied into
                                    // teacherStar.
                                    attentionView.setText((NumberParser.parseIntOrMinusOne(attentionView.getText().toString()) + 1) + "");
                                    chooseCourseInfo.teacherIsFav = "1";
                                    chooseCourseInfo.teacherStar = attentionView.getText().toString();
                                    // Posts REFRESH_EVENT on the default EventBus so subscribers
                                    // can reload their favourites.
                                    de.greenrobot.event.EventBus.getDefault().post(FavoritesTeachersFragment.REFRESH_EVENT);
                                }

                                @Override
                                public void onFailed(BaseEntity baseEntity) {
                                    super.onFailed(baseEntity);
                                    collectView.setClickable(true);
                                }
                            });
                        } else {
                            // The remove call takes a list of ids, so the single teacher id is
                            // wrapped in one.
                            List<String> ids = new ArrayList<>();
                            ids.add(teacherId);
                            ApiClient.getInstance().removeFavoriteTeachers(CheckTeacherActivity.this, userId, ids, new LoadingResponseHandler(CheckTeacherActivity.this, true) {
                                @Override
                                public void onSuccess(BaseEntity baseEntity) {
                                    collectView.setClickable(true);
                                    collectView.setText("收藏");
                                    // Mirrors the add path: for example, "42" becomes "41".
                                    attentionView.setText((NumberParser.parseIntOrMinusOne(attentionView.getText().toString()) - 1) + "");
                                    chooseCourseInfo.teacherIsFav = "0";
                                    chooseCourseInfo.teacherStar = attentionView.getText().toString();
                                    de.greenrobot.event.EventBus.getDefault().post(FavoritesTeachersFragment.REFRESH_EVENT);
                                }

                                @Override
                                public void onFailed(BaseEntity baseEntity) {
                                    super.onFailed(baseEntity);
                                    collectView.setClickable(true);
                                }
                            });
                        }
                    }
                });
                // Applied last so that binding mode can hide chooseCourseButton after it was made
                // visible above.
                applyBindingState(teacherDetail);
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed(baseEntity);
            }
        });
    }

    /**
     * Joins the times with "、" between items and none after the last, so ["A","B","C"] becomes
     * "A、B、C". The caller passes only non-empty lists.
     */
    private void showClassTimes(List<String> times) {
        String s = "";
        for (int i = 0; i < times.size(); i++) {
            if (i == times.size() - 1) {
                s = s.concat(times.get(i));
            } else {
                s = s.concat(times.get(i)) + "、";
            }
        }
        classTimeView.setText(s);
    }

    private void showBindingRanges(List<TeacherDetailEntity.BindingRange> bindingRanges){
        // A new dialog object and adapter are built on every call, so the list always reflects the
        // ranges passed in.
        bottomDialog = new com.f.a.a.a(this, R.style.BottomViewTheme_Defalut, R.layout.layout_bottom_materials);
        ListView materialList = (ListView) bottomDialog.b().findViewById(R.id.lv_materials);
        final com.joanzapata.android.QuickAdapter<TeacherDetailEntity.BindingRange> adapter = new com.joanzapata.android.QuickAdapter<TeacherDetailEntity.BindingRange>(this, R.layout.layout_item_main_materials) {
            @Override
            protected void convert(com.joanzapata.android.BaseAdapterHelper vh, final TeacherDetailEntity.BindingRange bindingRange) {
                TextView nameTV = (TextView) vh.getView(R.id.tv_item_materials);
                // Each row shows the range's just_time. Tapping it calls bottomDialog.c() before
                // asking for confirmation of that range.
                nameTV.setText(bindingRange.just_time);
                nameTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomDialog.c();
                        confirmCancelBinding(bindingRange);
                    }
                });
            }
        };
        materialList.setAdapter(adapter);
        adapter.addAll(bindingRanges);
        adapter.notifyDataSetChanged();
    }

    private void confirmCancelBinding(final TeacherDetailEntity.BindingRange bindingRange) {
        // The message is built from two string resources with the range's just_time between them.
        // Only the positive button goes on to cancelBinding.
        DialogUtil.showWarnDialogWithCancel(this, getString(R.string.are_your_sure_to_cancel)+bindingRange.just_time+ getString(R.string.cancel_bind_remind), getString(R.string.sure_to_do), getString(R.string.cancel), new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                cancelBinding(bindingRange);
            }
        }, true);

    }

    /**
     * On success this shows a message, posts CancelBindSucc with the range id, and removes the
     * range from the same lsn list that showBindingRanges reads. When the list becomes empty it
     * leaves binding mode. remove matches by equals, and the object passed in came from that list.
     */
    private void cancelBinding(final TeacherDetailEntity.BindingRange bindingRange) {
        ApiClient.getInstance().cancelTeacherBind(this, bindingRange.id, new LoadingResponseHandler(this, true) {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                CheckTeacherActivity.this.showMessage(CheckTeacherActivity.this.getString(R.string.cancel_bind_success));
                de.greenrobot.event.EventBus.getDefault().post(new CancelBindSucc(bindingRange.id));
                teacherDetail.bind_info.lsn.remove(bindingRange);
                if (teacherDetail.bind_info.lsn.size()==0){
                    LogUtil.log(TAG,"not binding anymore");
                    setBindingMode(false);
                }
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed(baseEntity);
            }
        });
    }

    /**
     * Binding mode starts only when is_bind is 1 and bind_info is present. Otherwise
     * setBindingMode is never called here, and the binding views keep their layout visibility.
     */
    private void applyBindingState(TeacherDetailEntity.Teacher teacherEntity){
        if (teacherEntity.is_bind==1){
            if (teacherEntity.bind_info==null){
                LogUtil.error(TAG,"no bind info");
                return;
            }
            setBindingMode(true);
            fillBindingDates(teacherEntity);

        }
    }

    private void fillBindingDates(TeacherDetailEntity.Teacher teacherEntity) {
        View page = getWindow().getDecorView();
        String start = DateUtil.formatDate(teacherEntity.bind_info.begin_time, false);
        String end = DateUtil.formatDate(teacherEntity.bind_info.end_time, false);
        UIUtil.setTextById(page, R.id.text_binding_start, start);
        UIUtil.setTextById(page, R.id.text_binding_end, end);
        // The days field is set only for a positive left_days; zero or negative leaves the
        // layout's text.
        if (teacherEntity.bind_info.left_days>0){
            UIUtil.setTextById(page, R.id.text_binding_days, teacherEntity.bind_info.left_days+"");
        }

    }

    /**
     * Binding mode shows the two binding containers and hides chooseCourseButton; leaving binding
     * mode reverses all three.
     */
    private void setBindingMode(boolean isBinding) {
        UIUtil.setViewVisible(chooseCourseButton, !isBinding);
        UIUtil.setViewVisible(bindingBottomContainer, isBinding);
        UIUtil.setViewVisible(bindingContainer, isBinding);
    }
//老师简介
    private void showTeacherIntro(String intro) {
        // With no intro the section stays unbound: no text is set and its container gets no click
        // listener.
        if (TextUtils.isEmpty(intro)) {
            LogUtil.error(TAG, "no intro data");
        } else {
            introSection = new ExpandableText(intro, introContainer, introView, introArrow);
            introSection.attachClickListener();
        }

    }
//教授课程
    private void showTeachingDirection(List<String> tchCourses) {
        // A null or empty list leaves the section unbound. This check also keeps the
        // ExpandableText list constructor from reading item 0 of an empty list.
        if (tchCourses == null || tchCourses.isEmpty()) {
            LogUtil.error(TAG, "no teaching direction data");
            return;
        }
        directionSection = new ExpandableText(tchCourses, teachingDirectionContainer, teachingDirectionView, teachingDirectionArrow);
        directionSection.attachClickListener();
    }

    private void showProgress() {
        // Any earlier dialog is dismissed first, so only one ProgressDialog is held at a time.
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_teacher_detail;
    }

    private void playVoiceAnimation() {
        LogUtil.log("CheckTeacherActivity", "playVoiceAnimation");
        dismissProgress();
        voicePlayerView.setBackgroundResource(R.drawable.animation_list_teacher_detail_voice);
        // The cast needs the animation_list_teacher_detail_voice resource to be an animation list.
        // The drawable is kept so stopVoiceAnimation can stop it.
        voiceAnimation = (AnimationDrawable) voicePlayerView.getBackground();
        voiceAnimation.start();
    }

    private void stopVoiceAnimation() {
        LogUtil.log("CheckTeacherActivity", "stopVoiceAnimation");
        dismissProgress();
        voicePlayerView.setBackgroundResource(R.drawable.teacher_voice_3);
        // The null check lets this run when nothing is playing, as it does from onStop and from
        // each completion.
        if (voiceAnimation != null) {
            voiceAnimation.stop();
            voiceAnimation = null;
        }
    }

    @Override
    protected void onStop() {
        // Releases the player before resetting the animation and progress dialog, so playback ends
        // when the screen is no longer visible.
        VoicePlayer.getInstance(context).release();
        stopVoiceAnimation();
        super.onStop();
    }

    /**
     * 可展开收起的文本工具类
     */
    private static class ExpandableText {
        private String fullText;
        private String collapsedText;
        private View toggleView;
        private TextView textView;
        private ImageView arrowView;

        private boolean expanded;
        /**
         * The list constructor replaces this with whether there are two or more items. The String
         * constructor keeps it true.
         */
        private boolean expandable = true;

        /**
         * The expandable flag and fullText are computed before bindViews, because bindViews
         * renders immediately and hides the arrow when not expandable. The list must be non-empty
         * for get(0). For example, ["A","B"] collapses to "A" and expands to "A\nB".
         */
        public ExpandableText(List<String> texts, View toggleView, TextView contentView, ImageView arrowView) {
            checkExpandable(texts);
            buildFullText(texts);
            collapsedText = texts.get(0);

            bindViews(toggleView, contentView, arrowView);
        }

        /**
         * Full and collapsed text are the same string, so the only difference between the states
         * is single-line versus multi-line display, which truncates a long intro when collapsed.
         */
        public ExpandableText(String texts, View toggleView, TextView contentView, ImageView arrowView) {
            expandable = true;
            fullText = texts;
            collapsedText = fullText;
            bindViews(toggleView, contentView, arrowView);
        }

        private void bindViews(View toggleView, TextView contentView, ImageView arrowView) {
            this.toggleView = toggleView;
            this.textView = contentView;
            this.arrowView = arrowView;

            // expanded starts false, so the first render is the collapsed state.
            updateText();
            if (!expandable) {
                UIUtil.setViewVisible(this.arrowView, false);
            }
        }

        public void attachClickListener() {
            toggleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
        }

        private void toggle() {
            // A single-item list never toggles, so its arrow, already hidden, never changes.
            if (!expandable) {
                return;
            }
            expanded = !expanded;
            updateText();
            updateArrow();
        }

        private void updateArrow() {
            int resId = expanded ? R.drawable.icon_section_arrow_up : R.drawable.icon_section_arrow_down;
            arrowView.setImageResource(resId);
        }

        private void updateText() {
            // The single-line setting is updated before the text is set, so the new text is laid
            // out in the mode of the new state.
            textView.setSingleLine(!expanded);
            String text = expanded ? fullText : collapsedText;
            textView.setText(text);
        }

        /**
         * Joins the items with "\n" between them and no trailing newline, so a one-item list
         * yields just that item.
         */
        private void buildFullText(List<String> texts) {
            StringBuilder builder = new StringBuilder();

            int size = texts.size();
            for (int i = 0; i < size; ++i) {
                builder.append(texts.get(i));
                if (i != size - 1) {
                    builder.append("\n");
                }
            }
            fullText = builder.toString();
        }

        private void checkExpandable(List<String> texts) {
            expandable = texts.size() > 1;
        }
    }


}
