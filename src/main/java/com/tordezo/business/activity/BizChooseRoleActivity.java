package com.tordezo.business.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tordezo.business.adapter.FragmentAdapter;
import com.tordezo.business.entity.LoadingEntityCallback;
import com.tordezo.business.entity.RolePlayDataUIEntity;
import com.tordezo.business.fragment.BizChooseRoleFragment;
import com.tordezo.business.progress.ReportToServerManager;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.biz.BizRolePlayDataEntity;
import com.tordezo.model.PartEvent;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.PreferenceHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The role-play step of a lesson: one page per dialogue, each showing its two roles. A tap on a
 * role opens BizRolePlayActivity for that role's part. The step is reported as going on (2) when
 * it opens, and as done (3) once both parts of every dialogue have been played to the end.
 * A guide over the pages tells, once per user, to tap a role (and to swipe when there are several
 * dialogues).
 */
public class BizChooseRoleActivity extends BizBaseLessonActivity {

    public static final String EXTRA_STEP_STATUS = "extra_data_step_status";
    public static final String EXTRA_UNIT_ID = "extra_data_unit_id";
    public static final String EXTRA_LESSON_ID = "extra_data_lesson_id";
    public static final String EXTRA_COMBOS_ID = "extra_data_combos_id";
    public static final String EXTRA_STEP_ID = "extra_data_step_id";
    private static final String GUIDE_KEY = "choose_role_guide";

    private int stepStatus;
    private int unitId;
    private int lessonId;
    private int combosId;
    private int stepId;
    private int dialogCount;
    private String userId;
    private View guideView;
    /** Parts played to the end: dialogue index * 2 + part (0 top role, 1 bottom role). */
    private final Set<Integer> doneParts = new HashSet<>();

    static Intent createIntent(Context context, int combosId, int unitId, int lessonId, int stepId, int stepStatus) {
        Intent intent = new Intent(context, BizChooseRoleActivity.class);
        intent.putExtra(EXTRA_STEP_STATUS, stepStatus);
        intent.putExtra(EXTRA_UNIT_ID, unitId);
        intent.putExtra(EXTRA_LESSON_ID, lessonId);
        intent.putExtra(EXTRA_COMBOS_ID, combosId);
        intent.putExtra(EXTRA_STEP_ID, stepId);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_biz_choose_role;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.biz_choose_role_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        stepStatus = intent.getIntExtra(EXTRA_STEP_STATUS, 0);
        unitId = intent.getIntExtra(EXTRA_UNIT_ID, 0);
        lessonId = intent.getIntExtra(EXTRA_LESSON_ID, 0);
        combosId = intent.getIntExtra(EXTRA_COMBOS_ID, 0);
        stepId = intent.getIntExtra(EXTRA_STEP_ID, 0);
        userId = UserProfileManger.getInstance(this).getId();
        guideView = $(R.id.biz_choose_role_guide);
        guideView.setOnClickListener(ChooseRoleClickListener.create(this));
        EventBus.getDefault().register(this);
        // As the other step screens do: a step not started yet becomes "going on".
        if (stepStatus == 1) {
            stepStatus = 2;
            ReportToServerManager.getInstance().reportStepDetail(combosId, lessonId, stepId, 2);
        }
        loadRolePlay();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    void onRetryClick(View v) {
        loadRolePlay();
    }

    /**
     * The guide is shown once per user: a tap hides it for good.
     */
    void onGuideClick(View v) {
        guideView.setVisibility(View.GONE);
        PreferenceHelper.getInstance(this).putBoolean(GUIDE_KEY + userId, false);
    }

    private void loadRolePlay() {
        ApiClient.getInstance().loadRolePlayData(this, lessonId,
                new LoadingEntityCallback<BizRolePlayDataEntity>(this, ChooseRoleTwoClickListener.create(this)) {
                    @Override
                    public void onSuccess(BizRolePlayDataEntity entity) {
                        showDialogues(entity == null ? null : entity.data);
                    }
                });
    }

    private void showDialogues(ArrayList<BizRolePlayDataEntity.RolePlayData> dialogues) {
        // A dialogue needs two roles and at least one line to be played.
        ArrayList<BizRolePlayDataEntity.RolePlayData> playable = new ArrayList<>();
        if (dialogues != null) {
            for (BizRolePlayDataEntity.RolePlayData data : dialogues) {
                if (data != null && data.acting_roles != null && data.acting_roles.size() >= 2
                        && data.list != null && !data.list.isEmpty()) {
                    playable.add(data);
                }
            }
        }
        if (playable.isEmpty()) {
            defaultViewUtil.showNoData();
            return;
        }
        defaultViewUtil.hideNoData();
        dialogCount = playable.size();
        ArrayList<Fragment> pages = new ArrayList<>();
        for (int i = 0; i < dialogCount; i++) {
            // The role-play screen plays the dialogue's audio from the page's label.
            RolePlayDataUIEntity page = new RolePlayDataUIEntity(playable.get(i));
            page.label = playable.get(i).audio;
            pages.add(BizChooseRoleFragment.newInstance(page, unitId, lessonId, stepStatus, i, dialogCount));
        }
        ViewPager pager = (ViewPager) $(R.id.vp_choose_role);
        pager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), pages));
        pager.setOffscreenPageLimit(dialogCount);

        readDoneParts();
        if (PreferenceHelper.getInstance(this).getBoolean(GUIDE_KEY + userId, true)) {
            guideView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The parts learned before, as the choose-role pages store them (a flag of 1 per dialogue
     * and part).
     */
    private void readDoneParts() {
        PreferenceHelper prefs = new PreferenceHelper(this, BizChooseRoleFragment.PREF_NAME);
        String suffix = unitId + "_" + lessonId + userId;
        doneParts.clear();
        for (int i = 0; i < dialogCount; i++) {
            if (prefs.getInt("partOneLearnFlag" + i + suffix, 0) == 1) {
                doneParts.add(i * 2);
            }
            if (prefs.getInt("partTwoLearnFlag" + i + suffix, 0) == 1) {
                doneParts.add(i * 2 + 1);
            }
        }
    }

    /**
     * A part played to the end counts as done; a part left to redo it no longer does.
     */
    public void onEventMainThread(PartEvent event) {
        int key = event.dialogIndex * 2 + event.topAndBottomFlag;
        if (event.redoFlag == Activity.RESULT_OK) {
            doneParts.add(key);
        } else {
            doneParts.remove(key);
        }
        if (dialogCount > 0 && doneParts.size() >= dialogCount * 2 && stepStatus != 3) {
            stepStatus = 3;
            ReportToServerManager.getInstance().reportStepDetail(combosId, lessonId, stepId, 3);
        }
    }
}
