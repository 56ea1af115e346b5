/*
 * Entry screen that routes on its launch extras. onCreate sets up the layout, the records list and
 * the transfer layer, then calls handleIntent. handleIntent either hosts a PrepareFragment in the
 * container or forwards to LessonGuideActivity, LessonListActivity or LevelListActivity and closes
 * itself. On the lesson detail path the step becomes mode, which onBackPressed later uses to
 * decide how back behaves. The static factories build the intents for the mId, userLevel and
 * default paths.
 */
package com.tordezo.prepare.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.tordezo.BaseActivity;
import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.prepare.entity.StatisticRecord;
import com.tordezo.prepare.exercise.ExerciseVideoFragment;
import com.tordezo.prepare.fragment.PrepareFragment;
import com.tordezo.prepare.widget.ViewTransferLayer;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NumberParser;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

/**
 * 准备系统 入口Activity
 */
public class PrepareActivity extends BaseActivity {

    private static final String tag = PrepareActivity.class.getName();
    /**
     * Fallback passed to getIntExtra when the userLevel extra cannot be read as an int.
     */
    public static final int noLevel = -1;
    private ViewTransferLayer transferLayer;
    public int score;

    /**
     * Builds the mId route: handleIntent forwards these extras to LessonGuideActivity at step 0
     * and finishes.
     */
    public static Intent createLessonIntent(Context context, String id, String courseId, String lessonName) {
        Intent intent = new Intent(context, PrepareActivity.class);
        intent.putExtra("mId", id);
        intent.putExtra("cId", courseId);
        intent.putExtra("lessonName", lessonName);
        return intent;
    }


    public static Intent createUserLevelIntent(Context context, int userLevel) {
        Intent intent = new Intent(context, PrepareActivity.class);
        intent.putExtra("userLevel", userLevel);
        return intent;
    }

    /**
     * With no extras, handleIntent opens the level list and finishes.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, PrepareActivity.class);
        return intent;
    }

    private int mode;
    PrepareFragment prepareFragment;

    private UserProfileManger profileManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        profileManager = UserProfileManger.getInstance(this.getApplicationContext());
        setContentView(R.layout.activity_prepare);
        // Created before handleIntent, so the list exists before any fragment is shown.
        statisticRecords = new ArrayList<>();
        transferLayer = (ViewTransferLayer) findViewById(R.id.view_transfer_layer);
        handleIntent(getIntent());
        setStatusBar(Color.parseColor("#2e323a"));
    }

    /**
     * setStatusBarColor exists only from Lollipop on; older devices keep their default bar colour.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStatusBar(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(color);
        }
    }

    public ArrayList<StatisticRecord> statisticRecords;
    private int result = -1;


    public String courseId;

    /**
     * Sets the activity result to ret before finishing, so the launching screen receives it; the
     * value is also kept in result.
     */
    public void finishWithResult(int ret) {
        result = ret;
        setResult(ret);
        finish();
    }

    private void handleIntent(Intent intent) {
        // The checks run in this order, so LessonDetail wins over mId or userLevel when several
        // extras are present. Only this branch keeps the activity open.
        if (intent.hasExtra("LessonDetail")) {
            Bundle b = intent.getExtras();
            if (b != null) {
                LessonDetailEntity lessonDetail = (LessonDetailEntity) b.getSerializable("LessonDetail");
                int step = b.getInt("step");
                String lessonName = null;
                if (b.containsKey("lessonName")) {
                    lessonName = b.getString("lessonName");
                }
                String courseId = null;
                if (b.containsKey("cId")) {
                    courseId = b.getString("cId");
                }
                // The step doubles as the back-press mode, which onBackPressed tests against 0, 1
                // and 2.
                mode = step;
                prepareFragment = PrepareFragment.newInstance(lessonDetail, step, lessonName, courseId);
                showFragment(prepareFragment, false);
            }
        } else if (intent.hasExtra("mId")) {
            String mid = getIntent().getStringExtra("mId");
            int mId = 0;
            try{
                // The parsed number is sent on as an int extra, while cId and lessonName pass
                // through as strings.
                mId = NumberParser.parseIntOrMinusOne(mid);
            }catch(Exception e){
                LogUtil.error(tag, e.getMessage()+",mid="+mid+",cId="+courseId);
            }

            courseId = getIntent().getStringExtra("cId");
            String lessonName = getIntent().getStringExtra("lessonName");
            Intent i = new Intent(PrepareActivity.this, LessonGuideActivity.class);
            i.putExtra("mId", mId);
            i.putExtra("step", 0);
            i.putExtra("lessonName", lessonName);
            i.putExtra("cId", courseId);
            startActivity(i);
            finish();

        } else if (intent.hasExtra("userLevel")) {
            int userLevel = getIntent().getIntExtra("userLevel", noLevel);
            Intent i = new Intent(PrepareActivity.this, LessonListActivity.class);
            i.putExtra("userLevel", userLevel);
            startActivity(i);
            finish();
        } else {
            startActivity(new Intent(this, LevelListActivity.class));
            finish();
        }
    }

    /**
     * Replaces whatever is in the container, and addToBack lets back pop the previous fragment.
     * commitAllowingStateLoss lets the commit run even after the state has been saved, where
     * commit would throw.
     */
    public void showFragment(Fragment fragment, boolean addToBack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        if (addToBack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Takes a View so a layout can bind it as an onClick handler.
     */
    public void onBackPressed(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Mode 2 asks for confirmation when isAllAnswered returns false; only the dialog's
        // negative button closes the screen. Mode 0 first leaves fullscreen video. Any other mode
        // ignores the back press.
        if (mode == 2) {
            if (prepareFragment != null && !prepareFragment.isAllAnswered()) {
                int stringRes = R.string.not_finish_prompt;
                int stringConfirm = R.string.ok_hao;
                int stringCancel = R.string.not_ok_wontdo;
                DialogUtil.showWarnDialogWithPositive(this, getString(stringRes), getString(stringConfirm), getString(stringCancel), new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        finish();
                    }
                });
            } else {
                finish();
            }
        } else if (mode == 1) {
            finish();
        } else if (mode == 0) {
            // Expects the container to hold a PrepareFragment whose own container holds an
            // ExerciseVideoFragment.
            PrepareFragment f = (PrepareFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            ExerciseVideoFragment videoFragment = (ExerciseVideoFragment) f.getChildFragmentManager().findFragmentById(R.id.container);
            if (videoFragment.isFullscreen()) {
                videoFragment.hideLandscapeBar();
                videoFragment.exitFullscreen();
            } else {
                finish();
            }
        }
    }

    /**
     * Looks the layer up again if the field is null.
     */
    public ViewTransferLayer getTransferLayer() {
        if (transferLayer == null) {
            transferLayer = (ViewTransferLayer) findViewById(R.id.view_transfer_layer);
        }
        return transferLayer;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
