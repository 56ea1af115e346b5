/*
 * Runs a lesson's exercise set: it loads the exercises for lessonId through ApiClient, turns each
 * supported entry into a page fragment, appends a congratulation page and shows them in a
 * ViewPager. The public countAnswer and finishExercises methods feed the score, which is
 * answeredCount as a percentage of the exercise pages, mapped to one of four levels shown in a
 * popup under the toolbar with share and exit buttons. Progress goes to ReportToServerManager as
 * status 2 on entry when the launch status is 1, and status 3 at the end unless already 3. Back
 * asks for confirmation until the popup shows.
 */
package com.tordezo.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordezo.business.bizexercisefragment.BizExerciseBaseFragment;
import com.tordezo.business.bizexercisefragment.BizExerciseChoosePicFromWordFragment;
import com.tordezo.business.bizexercisefragment.BizExerciseChooseWordFragment;
import com.tordezo.business.bizexercisefragment.BizExerciseClassifyWordFragment;
import com.tordezo.business.bizexercisefragment.BizExerciseCongratulationFragment;
import com.tordezo.business.bizexercisefragment.BizExerciseListenAndChooseFragment;
import com.tordezo.business.bizexercisefragment.BizExerciseListenTypingFragment;
import com.tordezo.business.bizexercisefragment.BizExerciseMakeSentencesFragment;
import com.tordezo.business.bizexercisefragment.BizExercisePicTypingFragment;
import com.tordezo.business.bizexercisefragment.BizExerciseTurnMatchFragment;
import com.tordezo.business.bizexercisefragment.BizExerciseWordPuzzleFragment;
import com.tordezo.business.entity.LoadingEntityCallback;
import com.tordezo.business.progress.ReportToServerManager;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.biz.BizExEntity;
import com.tordezo.prepare.widget.ViewTransferLayer;
import com.tordezo.tool.R;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.DimenUtil;
import com.tordezo.util.ShareUtils;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

public class BizExerciseActivity extends ExerciseMediaActivity {

    public static final String EXTRA_DATA_STEP_STATUS = "extra_data_step_status";
    public static final String EXTRA_DATA_COMBOS_ID = "extra_data_combos_id";
    public static final String EXTRA_DATA_STEP_ID = "extra_data_step_id";
    public static final String EXTRA_DATA_LESSON_ID = "extra_data_lesson_id";

    private static final String TAG = "BizExerciseActivity";
    /**
     * Exclusive lower bounds of the score levels: fillScoreView compares with >, so exactly 85
     * percent earns level B and exactly 30 earns D.
     */
    private static final int SCORE_LEVEL_A_MIN = 85;
    private static final int SCORE_LEVEL_B_MIN = 60;
    private static final int SCORE_LEVEL_C_MIN = 30;

    private ArrayList<BizExerciseBaseFragment> fragments;
    private Toolbar toolbar;

    private PopupWindow scorePopup;
    private int stepStatus;
    private int lessonId;
    private int stepId;
    private int combosId;
    /**
     * Number of exercise pages, excluding the congratulation page; it is the divisor of the score
     * percentage.
     */
    private int totalCount;

    /**
     * Pager position from onPageSelected, read when the scroll state changes.
     */
    private int currentPage = 0;
    /**
     * Incremented by each countAnswer call; the score is computed from it when the popup opens.
     */
    private int answeredCount = 0;
    /**
     * Text of the level chosen in fillScoreView, inserted into the share message.
     */
    private String scoreLevel;
    private ViewTransferLayer viewTransferLayer;

    static Intent createIntent(Context context, int combosId, int lessonId, int stepId, int stepStatus) {
        Intent intent = new Intent(context, BizExerciseActivity.class);
        intent.putExtra(EXTRA_DATA_STEP_STATUS, stepStatus);
        intent.putExtra(EXTRA_DATA_LESSON_ID, lessonId);
        intent.putExtra(EXTRA_DATA_COMBOS_ID, combosId);
        intent.putExtra(EXTRA_DATA_STEP_ID, stepId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The ids are read before super.onCreate, so they are already set while the base class's
        // onCreate runs.
        stepStatus = getIntent().getIntExtra(EXTRA_DATA_STEP_STATUS, 0);
        lessonId = getIntent().getIntExtra(EXTRA_DATA_LESSON_ID, 0);
        stepId = getIntent().getIntExtra(EXTRA_DATA_STEP_ID, 0);
        combosId = getIntent().getIntExtra(EXTRA_DATA_COMBOS_ID, 0);
        super.onCreate(savedInstanceState);
        // Only a launch status of 1 is reported, as 2; every other status, including the 0
        // default, sends nothing here.
        if (stepStatus == 1) {
            ReportToServerManager.getInstance().reportStepDetail(
                    combosId, lessonId, stepId, 2);
        }
        loadExercises();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_biz_exercise;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.biz_exercise_title;
    }

    /**
     * Reload handler passed to LoadingEntityCallback; it repeats the request, and a successful
     * retry builds a fresh fragment list.
     */
    final void onReloadClicked(View v) {
        loadExercises();
    }

    /**
     * The callback gets this activity and the reload handler; only onSuccess(BaseEntity) does work
     * of its own, while the other overrides defer to LoadingEntityCallback.
     */
    private void loadExercises() {
        ApiClient.getInstance().loadExercises(this, lessonId, new LoadingEntityCallback(this, view -> onReloadClicked(view)) {
            @Override
            public void onSuccess(BaseEntity entity) {
                handleEntity((BizExEntity) entity);
            }

            public void handleEntity(BizExEntity entity) {
                // Null or empty data builds nothing, so the pager gets no adapter and the fragment
                // list is left as it was.
                if (entity == null || entity.data == null || entity.data.size() == 0) {
                    return;
                }
                buildFragments(entity);
            }

            @Override
            public void onFailed(BaseEntity entity) {
                super.onFailed(entity);
            }

            @Override
            public void onSuccess(String msg) {
                super.onSuccess(msg);
            }
        });
    }

    /**
     * Builds pages in data order, then appends a type 0 entry for the congratulation page.
     * totalCount counts only the exercise pages. Types without a case, and type 2 with empty
     * content, add no page, so labels can skip numbers. For example, 10 entries with one of type 4
     * give 9 exercise pages plus the congratulation page, and the labels still reach "10/10".
     */
    private void buildFragments(BizExEntity entity) {
        fragments = new ArrayList<>();
        int count = entity.data.size();
        for (int i = 0; i < count; i++) {
            BizExEntity.BizEx data = entity.data.get(i);
            // Labels follow the entry's position in the data, e.g. the third of 12 entries is
            // "3/12".
            String question = (i + 1) + "/" + count;
            addFragmentFor(data, question);
        }
        totalCount = fragments.size();
        // the last page is the congratulation page
        BizExEntity.BizEx data = new BizExEntity.BizEx();
        data.type = 0;
        // The congratulation entry is also appended to entity.data itself, so the received list
        // grows by one.
        entity.data.add(data);
        addFragmentFor(data, "");

        // itemIndex is each fragment's position in the final list, which matches its pager
        // position because the adapter copies the list in order.
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).itemIndex = i;
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewTransferLayer = (ViewTransferLayer) findViewById(R.id.view_transfer_layer);
        ExercisePagerAdapter adapter = new ExercisePagerAdapter(getSupportFragmentManager(), fragments);
        ViewPager page = (ViewPager) findViewById(R.id.biz_ex_page);
        if (page != null) {
            // At most count + 1 pages exist, so this limit covers every page and the pager never
            // tears down a page the user has swiped away from.
            page.setOffscreenPageLimit(count + 1);
            // A negative margin draws neighbouring pages 34 dp closer than flush.
            page.setPageMargin(-DimenUtil.dp2px(this, 34.0F));
            page.setPageTransformer(true, new ViewPager.PageTransformer() {
                private static final float MIN_SCALE = 0.95f;

                @Override
                public void transformPage(View view, float position) {
                    // Pages from -1 to 1 are scaled vertically from 0.95 at the edge to 1 in the
                    // centre; for example position -0.5 gives 0.95 + 0.5 * 0.05 = 0.975. Pages
                    // further out keep the scale they last had.
                    if (!(position < -1)) {
                        if (position <= 0) {
                            view.setScaleY(MIN_SCALE + (1 - Math.abs(position)) * (1 - MIN_SCALE));
                        } else if (position <= 1) {
                            view.setScaleY(MIN_SCALE + (1 - Math.abs(position)) * (1 - MIN_SCALE));
                        }
                    }
                }
            });
            page.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    Fragment fragment = fragments.get(currentPage);
                    if (fragment == null) return;
                    if (fragment instanceof BizExerciseClassifyWordFragment) {
                        BizExerciseClassifyWordFragment choose = (BizExerciseClassifyWordFragment) fragment;
                        // States 1 and 2 are ViewPager's dragging and settling states: the
                        // classify page hides its drag card while the pager moves and shows it
                        // again once idle.
                        if (state == 1 || state == 2) {
                            choose.setDragCardVisible(false);
                        } else {
                            choose.setDragCardVisible(true);
                        }
                    }
                }
            });
            page.setAdapter(adapter);
        }
    }

    /**
     * Types 1 and 2 share BizExerciseChooseWordFragment; each other handled type maps to its own
     * fragment class.
     */
    private void addFragmentFor(BizExEntity.BizEx data, String question) {
        switch (data.type) {
            case 0:
                fragments.add(BizExerciseCongratulationFragment.newInstance());
                break;
            case 1:
                fragments.add(BizExerciseChooseWordFragment.newInstance(data, question));
                break;
            case 2:
                if (!TextUtils.isEmpty(data.content)) {
                    fragments.add(BizExerciseChooseWordFragment.newInstance(data, question));
                }
                break;
            case 3:
                fragments.add(BizExerciseChoosePicFromWordFragment.newInstance(data, question));
                break;
            case 5:
                fragments.add(BizExerciseListenTypingFragment.newInstance(data, question));
                break;
            case 6:
                fragments.add(BizExercisePicTypingFragment.newInstance(data, question));
                break;
            case 8:
                fragments.add(BizExerciseListenAndChooseFragment.newInstance(data, question));
                break;
            case 9:
                fragments.add(BizExerciseClassifyWordFragment.newInstance(data, question));
                break;
            case 16:
                fragments.add(BizExerciseMakeSentencesFragment.newInstance(data, question));
                break;
            case 13:
                fragments.add(BizExerciseWordPuzzleFragment.newInstance(data, question));
                break;
            case 18:
                fragments.add(BizExerciseTurnMatchFragment.newInstance(data, question));
                break;
            default:
                break;
        }
    }

    /**
     * Called when the set is done: status 3 is reported, then the score is computed and shown in
     * the popup.
     */
    public void finishExercises() {
        reportFinished();
        showScorePopup();
    }

    private void reportFinished() {
        if (stepStatus != 3) {
            ReportToServerManager.getInstance().reportStepDetail(
                    combosId, lessonId, stepId, 3);
        }
    }

    /**
     * The content is filled before the popup exists, so scoreLevel is set and both buttons are
     * bound before anything is visible.
     */
    private void showScorePopup() {
        View content = getLayoutInflater().inflate(R.layout.biz_ex_get_score, null);
        fillScoreView(content);
        bindScoreButtons(content);
        // Width -1 is MATCH_PARENT; the height is the screen height minus the status bar and
        // toolbar, so anchored below the toolbar the popup fills the rest of the screen. The false
        // argument keeps it unfocusable.
        scorePopup = new PopupWindow(content,
                -1, getResources().getDisplayMetrics().heightPixels - DimenUtil.getStatusBarHeight(this) - toolbar.getHeight(), false
        );
        scorePopup.setAnimationStyle(R.style.biz_ex_popup_window);
        scorePopup.setOutsideTouchable(false);
        scorePopup.showAsDropDown(toolbar);
    }

    private void bindScoreButtons(View content) {
        TextView share = (TextView) content.findViewById(R.id.biz_click_to_share_score);
        TextView exit = (TextView) content.findViewById(R.id.biz_click_to_exit);
        share.setOnClickListener(view -> onShareClicked(view));
        exit.setOnClickListener(view -> onExitClicked(view));
    }

    final void onShareClicked(View v) {
        showShareDialog();
    }

    /**
     * Exit goes through onBackPressed, which finishes directly while the popup is showing.
     */
    final void onExitClicked(View v) {
        onBackPressed();
    }

    private void showShareDialog() {
        final ShareUtils shareUtils = new ShareUtils(this);
        final com.f.a.a.a shareDialog = new com.f.a.a.a(this, R.style.BottomViewTheme_Defalut,
                R.layout.share_view);
        shareDialog.a(R.style.BottomToTopAnim);
        TextView cancel = (TextView) shareDialog.b().findViewById(R.id.share_cancel);
        RelativeLayout wechat = (RelativeLayout) shareDialog.b().findViewById(R.id.share_wechat);
        RelativeLayout wechatMoment = (RelativeLayout) shareDialog.b().findViewById(R.id.share_wechat_moments);
        RelativeLayout weibo = (RelativeLayout) shareDialog.b().findViewById(R.id.share_weibo);
        // Each "$" in the share template is replaced by the level text; scoreLevel is set by
        // fillScoreView before the share button that leads here is bound.
        final String text = getString(R.string.biz_ex_share_content).replace("$", scoreLevel);
        final String title = getString(R.string.shareTitle);
        final String url = getString(R.string.biz_ex_share_url);

        // Every share target builds its post from the same text and url; only the first also
        // passes the title.
        wechat.setOnClickListener(view -> shareToWechat(shareDialog, shareUtils, title, text, url, view));
        wechatMoment.setOnClickListener(view -> shareToWechatMoments(shareDialog, shareUtils, text, url, view));
        weibo.setOnClickListener(view -> shareToWeibo(shareDialog, shareUtils, text, url, view));
        cancel.setOnClickListener(view -> dismissShareDialog(shareDialog, view));

        shareDialog.a(true);
    }

    final void shareToWechat(com.f.a.a.a shareDialog, ShareUtils shareUtils, String title, String text, String url, View v) {
        shareDialog.c();
        shareUtils.shareWeixinWebPage(BizExerciseActivity.this, title, text, url, null);
    }

    final void shareToWechatMoments(com.f.a.a.a shareDialog, ShareUtils shareUtils, String text, String url, View v) {
        shareDialog.c();
        shareUtils.shareWeixinCircleWebPage(BizExerciseActivity.this, text, url, null, true);
    }

    void shareToWeibo(com.f.a.a.a shareDialog, ShareUtils shareUtils, String text, String url, View v) {
        shareDialog.c();
        shareUtils.shareWebPageWithImage(BizExerciseActivity.this, text, url, null);
    }

    static void dismissShareDialog(com.f.a.a.a shareDialog, View v) {
        shareDialog.c();
    }

    private void fillScoreView(View v) {
        TextView tv_en = (TextView) v.findViewById(R.id.biz_complete_tv_en);
        TextView tv_ch = (TextView) v.findViewById(R.id.biz_complete_tv_cn);
        ImageView icon = (ImageView) v.findViewById(R.id.biz_complete_icon);
        float score = computeScorePercent();
        // Example: 9 answers over 10 pages give 90 and level A, 7 give 70 and level B, 3 give
        // exactly 30 and level D.
        if (score > SCORE_LEVEL_A_MIN) {
            icon.setImageResource(R.drawable.biz_score_a);
            tv_en.setText(R.string.biz_score_en_a);
            tv_ch.setText(R.string.biz_score_cn_a);
            scoreLevel = getResources().getString(R.string.biz_ex_score_level_a);
        } else if (score > SCORE_LEVEL_B_MIN) {
            icon.setImageResource(R.drawable.biz_score_b);
            tv_en.setText(R.string.biz_score_en_b);
            tv_ch.setText(R.string.biz_score_cn_b);
            scoreLevel = getResources().getString(R.string.biz_ex_score_level_b);
        } else if (score > SCORE_LEVEL_C_MIN) {
            icon.setImageResource(R.drawable.biz_score_c);
            tv_en.setText(R.string.biz_score_en_c);
            tv_ch.setText(R.string.biz_score_cn_c);
            scoreLevel = getResources().getString(R.string.biz_ex_score_level_c);
        } else {
            icon.setImageResource(R.drawable.biz_score_d);
            tv_en.setText(R.string.biz_score_en_d);
            tv_ch.setText(R.string.biz_score_cn_d);
            scoreLevel = getResources().getString(R.string.biz_ex_score_level_d);
        }
    }

    private float computeScorePercent() {
        // Percentage as a float; zero answers return 0 directly. With 9 exercise pages and 6
        // answers it yields about 66.67.
        return answeredCount == 0 ? 0 : answeredCount * 100f / totalCount;
    }

    /**
     * Each call adds one answer to the score, however often it is made.
     */
    public void countAnswer() {
        answeredCount++;
    }

    /**
     * viewTransferLayer is only assigned in buildFragments after loading, so it is looked up here
     * when asked for earlier.
     */
    public ViewTransferLayer getViewTransferLayer() {
        if (viewTransferLayer == null) {
            viewTransferLayer = (ViewTransferLayer) findViewById(R.id.view_transfer_layer);
        }
        return viewTransferLayer;
    }

    @Override
    public void onBackPressed() {
        // With the score popup up, back finishes at once; otherwise a warning dialog opens and
        // only its negative button finishes the activity.
        if (scorePopup != null && scorePopup.isShowing()) {
            finish();
        } else {
            DialogUtil.showWarnDialogWithButtonColors(this,
                    getString(R.string.dialog_title_warn),
                    getString(R.string.biz_not_finish_ex),
                    getString(R.string.go_on),
                    getString(R.string.exit),
                    new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            finish();
                        }
                    }
                    , false, -1, R.color.SecondText);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A popup still showing is dismissed so it does not outlive the activity.
        if (scorePopup != null && scorePopup.isShowing()) {
            scorePopup.dismiss();
        }
    }

    private class ExercisePagerAdapter extends FragmentPagerAdapter {
        /**
         * The adapter copies the list into its own, so later changes to the activity's fragments
         * list do not change the pager's pages.
         */
        private ArrayList<BizExerciseBaseFragment> items = new ArrayList<>();

        public ExercisePagerAdapter(FragmentManager fm, ArrayList<BizExerciseBaseFragment> list) {
            super(fm);
            items.addAll(list);
        }

        @Override
        public Fragment getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }
}
