/*
 * Shows an introduction to one lesson's dub. It loads the dub data from the server and drops
 * subtitles whose time range is empty or reversed. It then plays the video, from the local cache
 * when a copy exists, and shows the description. The dub button stops the video and opens
 * BizDubActivity with the loaded data plus the ids and status read from this screen's intent. A
 * status of 1 is reported to the server when the screen opens.
 */
package com.tordezo.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tordezo.business.entity.OwnerEntityCallback;
import com.tordezo.business.progress.ReportToServerManager;
import com.tordezo.http.ApiClient;
import com.tordezo.http.ApiService;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.biz.BizDubEntity;
import com.tordezo.tool.R;
import com.tordezo.util.DownloadUtil;
import com.tordezo.util.LogUtil;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BizDubOverviewActivity extends BizBaseVideoActivity {

	private static final String TAG = "BizDubOverviewActivity";
	private int lessonId;
	private int stepId;
	private int combosId;
	public static final String EXTRA_STEP_STATUS = "extra_data_step_status";
	public static final String EXTRA_LESSON_ID = "extra_data_lesson_id";
	public static final String EXTRA_COMBOS_ID = "extra_data_combos_id";
	public static final String EXTRA_STEP_ID = "extra_data_step_id";
	private View descView;
	private ProgressWheel progressWheel;
	private BizDubEntity.Data dubData;

	static Intent newIntent(Context ctx, int combosId, int lessonId,
			int stepId, int status) {
		Intent intent = new Intent(ctx, BizDubOverviewActivity.class);
		intent.putExtra(EXTRA_STEP_STATUS, status);
		intent.putExtra(EXTRA_LESSON_ID, lessonId);
		intent.putExtra(EXTRA_COMBOS_ID, combosId);
		intent.putExtra(EXTRA_STEP_ID, stepId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so it is already set when the base class's onCreate
		// runs.
		callbacks = new DubPlaybackListener();
		super.onCreate(savedInstanceState);

		descView = $(R.id.layout_desc);
		progressWheel = (ProgressWheel) $(R.id.progress_loading);
		playbackHelper.setTitle(getString(R.string.biz_dub_show));
		int status = getIntent().getIntExtra(EXTRA_STEP_STATUS, 0);
		lessonId = getIntent().getIntExtra(EXTRA_LESSON_ID, 0);
		stepId = getIntent().getIntExtra(EXTRA_STEP_ID, 0);
		combosId = getIntent().getIntExtra(EXTRA_COMBOS_ID, 0);
		fetchDubInfo();
		// status is read once here and passed unchanged to the dubbing screen.
		$(R.id.btn_i_want_dub).setOnClickListener(v -> startDubbing(status));
		reportStatus(status);
	}

	void startDubbing(int status) {
		if (playbackHelper != null) {
			// The video is paused and released before the dubbing screen opens.
			playbackHelper.pause();
			playbackHelper.releaseVideo();
		}
		startActivity(BizDubActivity.newIntent(this, dubData, combosId,
				lessonId, stepId, status));
	}

	private void reportStatus(int status) {
		LogUtil.debug(TAG, "report.tryReportStatus");
		// 1 matches BizDubActivity.STATUS_ONGOING; any other status reports nothing.
		if (status == 1) {
			LogUtil.debug(TAG, "go to report dub show ongoing status");
			ReportToServerManager.getInstance().reportStepDetail(combosId, lessonId,
					stepId, 2);
		}
	}

	private void fetchDubInfo() {
		final ApiService client = ApiClient.getInstance();
		OwnerEntityCallback callback = new OwnerEntityCallback(this,
				this::onRetryClick) {
			@Override
			public void onSuccess(BaseEntity entity) {
				handleDubInfo((BizDubEntity) entity);
			}

			@Override
			public void onStart() {
				super.onStart();
				progressWheel.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressWheel.setVisibility(View.GONE);
			}

			public void handleDubInfo(BizDubEntity entity) {
				LogUtil.debug(TAG, "bizGetDubInfo:" + entity.data);
				dubData = entity.data;
				removeInvalidSubtitles();
				updateUi(dubData);

			}
		};
		client.loadDubData(this, lessonId, callback);
	}

	void onRetryClick(View v) {
		fetchDubInfo();
	}

	private void removeInvalidSubtitles() {
		List<BizDubEntity.SubTitle> invliadItems = new ArrayList<BizDubEntity.SubTitle>();
		// Stores end minus start on every subtitle. For example, 4200 - 3000 = 1200 is kept, while
		// 3000 - 3000 = 0 is dropped. Removal runs in a second loop because removing inside the
		// for-each would throw ConcurrentModificationException.
		for (BizDubEntity.SubTitle title : dubData.list) {
			title.durationMilliSecs = title.endTimeMilliSecs
					- title.startTimeMilliSecs;
			if (title.durationMilliSecs <= 0) {
				LogUtil.error(TAG, "wrong timestamp for sentence:" + title.subtitle_en);
				invliadItems.add(title);
			}
		}
		for (BizDubEntity.SubTitle title : invliadItems) {
			dubData.list.remove(title);
		}
	}

	private void updateUi(BizDubEntity.Data data) {
		LogUtil.debug(TAG, "updateUI");
		descView.setVisibility(View.VISIBLE);
		loadVideo(data);
		showDescription(data);
	}

	private void loadVideo(BizDubEntity.Data data) {
		if (TextUtils.isEmpty(data.videoUrl)) {
			LogUtil.error(TAG, "empty video url");
			return;
		}
		String videoFilePath = data.videoUrl;
		// If a download of the same URL is cached, the file on disk is played. Otherwise, the URL
		// itself goes to the player.
		File file = DownloadUtil.getCachedFile(videoFilePath);
		if (file != null) {
			videoFilePath = file.getAbsolutePath();
			LogUtil.debug(TAG, "video already downloaded:" + videoFilePath);
		}
		playbackHelper.setVideoUrl(videoFilePath);
		playbackHelper.rootView.setVisibility(View.VISIBLE);
		playbackHelper.autoPlay();
	}

	private void showDescription(BizDubEntity.Data data) {
		TextView description = (TextView) $(R.id.text_introduction);
		description.setText(data.description);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_biz_dub_overview;
	}

	/**
	 * 请求播放时若还没有视频地址，则重新获取配音信息
	 */
	class DubPlaybackListener extends VideoCallbacks {

		@Override
		public void onVideoCompleted() {
			super.onVideoCompleted();
		}

		@Override
		public void onPlayControlClicked() {
			LogUtil.debug(TAG, "onPlay");
			if (!playbackHelper.hasVideoUrl()) {
				fetchDubInfo();
			}
		}
	}
}
