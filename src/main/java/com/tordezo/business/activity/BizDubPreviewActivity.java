/*
 * Previews a recorded dub. On creation it reads the dub data and the lesson, step and combo ids
 * from the launching intent, points the inherited playbackHelper at the local video, attaches a
 * mix player built from the dub's segment list and audio track, and starts playback. Opening also
 * reports step status 3 to ReportToServerManager unless the step already has that status. The
 * finish button writes the dub data as JSON into the dub's directory and then opens
 * BizLearnCircleActivity; the back-and-modify button sets a flag and leaves through onBackPressed.
 * Destruction posts a DubPreviewDestroyedEvent on the default EventBus.
 */
package com.tordezo.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tordezo.business.common.DubPreviewDestroyedEvent;
import com.tordezo.business.progress.ReportToServerManager;
import com.tordezo.http.entity.biz.BizDubEntity;
import com.tordezo.tool.R;
import com.tordezo.util.GsonUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.MixAudioFilesPlayerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BizDubPreviewActivity extends BizBaseVideoActivity {

    /**
     * Intent keys written by createIntent and read back in readIntentExtras; the dub data travels
     * as a Serializable extra.
     */
    public static final String EXTRA_DUB_DATA = "dub_data";
    public static final String EXTRA_DATA_STEP_STATUS = "extra_data_step_status";
    public static final String EXTRA_DATA_LESSON_ID = "extra_data_lesson_id";
    public static final String EXTRA_DATA_COMBOS_ID = "extra_data_combos_id";
    public static final String EXTRA_DATA_STEP_ID = "extra_data_step_id";
    private static final String TAG = "BizDubActivity";

    private BizDubEntity.Data dubData;
    private MixAudioFilesPlayerUtil mixPlayer = new MixAudioFilesPlayerUtil();
    private int stepStatus;
    // set when the user leaves the preview to modify the dub
    private boolean backToModify;
    private int lessonId;
    private int stepId;
    private int combosId;

    /**
     * Builds the launch intent; readIntentExtras casts the dub extra back from
     * getSerializableExtra, so data must arrive as a Serializable BizDubEntity.Data.
     */
    static Intent createIntent(Context context, BizDubEntity.Data data, int combosId,
                               int lessonId, int stepId, int stepStatus) {
        Intent intent = new Intent(context, BizDubPreviewActivity.class);
        intent.putExtra(EXTRA_DUB_DATA, data);
        intent.putExtra(EXTRA_DATA_STEP_STATUS, stepStatus);
        intent.putExtra(EXTRA_DATA_LESSON_ID, lessonId);
        intent.putExtra(EXTRA_DATA_COMBOS_ID, combosId);
        intent.putExtra(EXTRA_DATA_STEP_ID, stepId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playbackHelper.setTitle(getString(R.string.biz_dub_show));
        $(R.id.layout_back_and_modify).setOnClickListener(
                view -> onBackClicked(view));
        $(R.id.layout_finish).setOnClickListener(
                view -> onLearnCircleClicked(view));
        // Without an intent nothing is read, mixed or reported, and the screen keeps only its
        // title and button listeners.
        Intent intent = getIntent();
        if (intent != null) {
            readIntentExtras(intent);

            startMixing();
            reportShowFinished();
        }
    }

    final void onBackClicked(View v) {
        backToModify = true;
        onBackPressed();
    }

    void onLearnCircleClicked(View v) {
        // The JSON is written before the next screen starts; a skipped or failed save is only
        // logged, and BizLearnCircleActivity opens either way.
        saveDubDataToDisk();
        startActivity(new Intent(this, BizLearnCircleActivity.class));
    }

    private void saveDubDataToDisk() {
        LogUtil.info(TAG, "saveDubDataOnDisk");
        if (dubData == null) {
            return;
        }

        if (TextUtils.isEmpty(dubData.dubDirPath)) {
            LogUtil.error(TAG, "dubDirPath is empty");
            return;
        }

        FileOutputStream fos = null;
        try {
            String jsonString = GsonUtil.toJson(dubData);
            if (TextUtils.isEmpty(jsonString)) {
                LogUtil.error(TAG, "no json");
                return;
            }
            // The name comes from BizDubActivity, so both screens address the same file inside
            // dubDirPath; FileOutputStream truncates an existing file, so each save replaces the
            // previous JSON.
            String name = BizDubActivity.getDubDataFileName(this);
            LogUtil.info(TAG, "dubFileName:" + name);
            File file = new File(dubData.dubDirPath, name);
            fos = new FileOutputStream(file);
            fos.write(jsonString.getBytes());
        } catch (Exception e) {
            LogUtil.error(TAG, "e:" + e + " dub data to json failed");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtil.error(TAG, "e:" + e + " close file failed");
                }
            }
        }
    }

    private void reportShowFinished() {
        LogUtil.info(TAG, "report.tryReportStatus");
        // Any status other than 3, including the 0 default for a missing extra, triggers a report
        // of 3; a step already at 3 is not reported again.
        if (stepStatus != 3) {
            LogUtil.info(TAG, "go to report dub show finished status");
            ReportToServerManager.getInstance().reportStepDetail(combosId,
                    lessonId, stepId, 3);
        }
    }

    private void startMixing() {
        updateVideo();
    }

    private void updateVideo() {
        LogUtil.info(TAG, "mix.updateVideo " + dubData.videoLocalPath);
        playbackHelper.setVideoUrl(dubData.videoLocalPath);
        // The mix player gets the segment list and the audio track, and is handed over before
        // autoPlay() so playback uses the mixed audio.
        mixPlayer.setup(dubData.list, dubData.audioLocalPath);
        playbackHelper.setMixAudioFilesPlayer(mixPlayer);
        playbackHelper.autoPlay();
    }

    private void readIntentExtras(Intent intent) {
        // Missing int extras default to 0, and a missing dub extra leaves dubData null, which is
        // only logged here.
        stepStatus = intent.getIntExtra(EXTRA_DATA_STEP_STATUS, 0);
        dubData = (BizDubEntity.Data) intent.getSerializableExtra(EXTRA_DUB_DATA);
        lessonId = intent.getIntExtra(EXTRA_DATA_LESSON_ID, 0);
        stepId = getIntent().getIntExtra(EXTRA_DATA_STEP_ID, 0);
        combosId = getIntent().getIntExtra(EXTRA_DATA_COMBOS_ID, 0);
        if (dubData == null) {
            LogUtil.error(TAG, "no dub data");
        } else {
            LogUtil.info(TAG, "onGetData data:" + dubData);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_biz_dub_preview;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        postDestroyEvent();
    }

    /**
     * Lets subscribers on the default EventBus learn that the preview closed; it is posted after
     * super.onDestroy has run.
     */
    private void postDestroyEvent() {
        de.greenrobot.event.EventBus.getDefault().post(new DubPreviewDestroyedEvent());
    }
}
