/*
 * Runs the dubbing screen for one lesson. It reads the dub data from its intent and waits for the
 * video container's first layout pass to learn the container's height. It then prepares a
 * recording directory named from the unit and lesson, downloads the video and background audio,
 * and fills a subtitle list. When scrolling stops, the list settles on one subtitle and the video
 * loops over that subtitle's time range. Recording or playing a dub for an item mutes the video
 * and seeks it to the item's start. A footer button opens the preview screen, and an EventBus
 * event from that screen resumes playback.
 */
package com.tordezo.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tordezo.audio.CacheManager;
import com.tordezo.business.adapter.BizDubListAdapter;
import com.tordezo.business.common.DubPreviewDestroyedEvent;
import com.tordezo.business.dialog.DialogHelper;
import com.tordezo.business.widgets.SlowFlingRecylerView;
import com.tordezo.http.entity.biz.BizDubEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.LogUtil;
import com.tordezo.util.MultiDownloadUtil;
import com.tordezo.util.VideoPlayerUtil;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import de.greenrobot.event.EventBus;

public class BizDubActivity extends BizBaseVideoActivity {
	private static final String TAG = "BizDubActivity";
	public static final String EXTRA_DUB_DATA = "dub_data";
	public static final String EXTRA_STEP_STATUS = "extra_data_step_status";
	private static final String EXTRA_UNIT_ID = "extra_data_unit_id";
	public static final String EXTRA_LESSON_ID = "extra_data_lesson_id";
	public static final String EXTRA_COMBOS_ID = "extra_data_combos_id";
	public static final String EXTRA_STEP_ID = "extra_data_step_id";

	/**
	 * Holds the subtitle list, media URLs and local paths. The directory and download steps fill
	 * it in place, and it is then passed on to the preview screen.
	 */
	private BizDubEntity.Data data;
	public static final String DUB_DATA_FILE_NAME = "dub_data.json";
	private int stepStatus;
	private int unitId;
	private int lessonId;
	private int stepId;
	private int combosId;

	private LinearLayout footView;
	private SlowFlingRecylerView recyclerView;
	private BizDubListAdapter adapter;
	/**
	 * Makes sure initDubbing runs on the first pre-draw pass only. containerHeight is captured at
	 * that moment and later sizes the footer.
	 */
	private boolean heightMeasured = false;
	private int containerHeight = 0;
	/**
	 * Set after each programmatic scroll so that the idle event it produces is used up once
	 * instead of causing another snap. A user drag clears it.
	 */
	private boolean manualScrolling;
	/**
	 * recording and itemClickEnabled are toggled by the adapter callbacks. Recording also keeps
	 * the highlight through drags and blocks the preview button through dubPreviewEnabled.
	 */
	private boolean recording;
	private boolean dubPreviewEnabled = true;
	private Button dubPreviewBtn;
	private boolean itemClickEnabled = true;
	private MultiDownloadUtil dw = new MultiDownloadUtil();
	private String dubDirPath;

	/**
	 * No unit id is put in the intent, so readIntentExtras reads unitId as 0.
	 */
	static Intent newIntent(Context ctx, BizDubEntity.Data data, int combosId, int lessonId,
			int stepId, int status) {
		Intent intent = new Intent(ctx, BizDubActivity.class);
		intent.putExtra(EXTRA_DUB_DATA, data);
		intent.putExtra(EXTRA_STEP_STATUS, status);
		intent.putExtra(EXTRA_LESSON_ID, lessonId);
		intent.putExtra(EXTRA_COMBOS_ID, combosId);
		intent.putExtra(EXTRA_STEP_ID, stepId);
		return intent;
	}

	/**
	 * 获得当前用户的配音数据文件名
	 */
	public static String getDubDataFileName(Context context) {
		// Appends the current user's id to the base name, so user id 42 gives dub_data.json.42.
		String userId = UserProfileManger.getInstance(context).getId();
		String filename = DUB_DATA_FILE_NAME + "." + userId;
		return filename;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy. Without it, onEvent would not receive
		// DubPreviewDestroyedEvent.
		EventBus.getDefault().register(this);
		Intent intent = getIntent();
		if (intent != null) {
			readIntentExtras(intent);
			// Setup waits for the first pre-draw callback because the footer height needs the
			// laid-out container height. With no intent, nothing is set up.
			setupPreDrawListener();
		}
	}

	public static final int STATUS_NOT_STARTED = 0;
	public static final int STATUS_ONGOING = 1;

	/**
	 * dubDirPath must be resolved before initRecyclerView because the adapter is built with it.
	 * Download results are written onto data and playbackHelper.
	 */
	private void initDubbing() {
		playbackHelper.setTitle(getString(R.string.biz_dub_show));
		playbackHelper.setShowControlsOnComplete(false);
		prepareDubDir();
		downloadResources();
		initRecyclerView();
	}

	private void setupPreDrawListener() {
		final LinearLayout container = (LinearLayout) findViewById(R.id.container_video);
		// The listener is never removed, so it fires before every draw. The flag in
		// onLayoutMeasured limits setup to one run.
		container.getViewTreeObserver().addOnPreDrawListener(
				() -> onLayoutMeasured(container));
	}

	boolean onLayoutMeasured(LinearLayout container) {
		if (!heightMeasured) {
			containerHeight = container.getHeight();
			LogUtil.debug(TAG, "heightOfLinearLayout  =  " + containerHeight);
			heightMeasured = true;
			initDubbing();
		}
		// Returning true lets every draw pass go ahead.
		return true;
	}

	private void downloadResources() {
		LogUtil.debug(TAG, "dw.downloadData");
		// Each source is tagged with a type so that onSuccess can route the finished files: type 0
		// goes to the video player and type 1 to data.audioLocalPath.
		Set<MultiDownloadUtil.Source> sources = new HashSet<>();
		// 类型 0: 视频, 1: 背景音频
		sources.add(new MultiDownloadUtil.Source(data.videoUrl,
				0, 70, null));
		sources.add(new MultiDownloadUtil.Source(data.backgroundAudioUrl,
				1, 30, null));
		MultiDownloadUtil.ProgressDialogCallback listener = new MultiDownloadUtil.ProgressDialogCallback(
				this, true, new MultiDownloadUtil.DownloadListener() {
					@Override
					public void onStart() {
						downloadResources();
					}

					@Override
					public void onCancel() {
						// Cancelling the download leaves the screen through onBackPressed.
						onBackPressed();
					}
				}) {
			@Override
			public void onSuccess(Set<MultiDownloadUtil.Source> resources) {
				LogUtil.debug(TAG, "dw.onSuccess");

				for (MultiDownloadUtil.Source src : resources) {
					if (src.type == 0) {
						onVideoDownloaded(src.downloadedFilePath);
					} else if (src.type == 1) {
						onAudioDownloaded(src.downloadedFilePath);
					}
				}
			}
		};
		dw.download(this, sources, listener, false);
	}

	private void onAudioDownloaded(String audioLocalPath) {
		LogUtil.debug(TAG, "dw.updateAudio " + audioLocalPath);
		data.audioLocalPath = audioLocalPath;
	}

	private void prepareDubDir() {
		String dubDirName = getDubDirName();
		LogUtil.debug(TAG, "dubDirName:" + dubDirName);
		// The directory is unitId_lessonId under the dub cache folder; for example, unit 0 and
		// lesson 12 give dub/0_12. If the lookup returns null, /sdcard is used instead.
		File dubDir = CacheManager.getBizCacheFile("dub/" + dubDirName);
		if (dubDir == null) {
			LogUtil.error(TAG, "getBizSubDir dub failed");
			dubDirPath = "/sdcard";
		} else {
			dubDirPath = dubDir.getAbsolutePath();
		}
		if (data != null) {
			// Also stored on data, so the preview screen, which receives data, gets the same path.
			data.dubDirPath = this.dubDirPath;
			LogUtil.info(TAG, "dubDirPath:" + dubDirPath);
		}
	}

	private String getDubDirName() {
		String dirName = unitId + "_" + lessonId;
		return dirName;
	}

	private void initRecyclerView() {
		recyclerView = (SlowFlingRecylerView) $(R.id.recycler_view_dub);
		recyclerView.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false));

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				// On idle, the list snaps to a subtitle. On a user drag, any running scroll
				// animation is cancelled, the pending flag is cleared and, unless recording, all
				// highlights are cleared, since no index equals -1.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					onScrollSettled();
					super.onScrollStateChanged(recyclerView, newState);
				} else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					BizDubActivity.this.recyclerView.cancelAnimation();
					manualScrolling = false;
					if (!recording) {
						setHighlighted(-1);
					}
				}
			}
		});

		adapter = new BizDubListAdapter(this, dubDirPath, timerManagerUtil);
		adapter.setRecordingCallback(new BizDubListAdapter.RecordingCallback() {

			@Override
			public void onRecordingStarted(int position) {
				LogUtil.debug(TAG, "ar.recording start");
				// While recording, item clicks, the preview button and scrolling are all disabled.
				// The video is muted and seeked to the item's start with cycle play off.
				recording = true;
				onDubPlaybackStarted();
				dubPreviewEnabled = false;
				recyclerView.setScrollingDisabled(true);
				syncVideoToItem(position);
			}

			@Override
			public void onRecordingFinished() {
				LogUtil.debug(TAG, "ar.recording finish");
				// Undoes each step of onRecordingStarted, then pauses the video.
				recording = false;
				onDubPlaybackStopped();
				dubPreviewEnabled = true;
				recyclerView.setScrollingDisabled(false);
				stopVideoSync();

				playbackHelper.pauseSilently();
			}
		});
		adapter.setLastItemHeightListener(new BizDubListAdapter.LastItemHeightListener() {

			@Override
			public void onLastItemHeightChanged(int height) {
				onLastItemMeasured(height);
			}
		});
		adapter.setPlaybackCallback(new BizDubListAdapter.AudioPlayCallback() {

			@Override
			public void onPlaybackStarted(int position) {
				LogUtil.debug(TAG, "audio listener onStart " + position);
				// Dub playback syncs the video the same way recording does, but leaves scrolling
				// and the preview button untouched.
				onDubPlaybackStarted();
				syncVideoToItem(position);
			}

			@Override
			public void onPlaybackFinished() {
				LogUtil.debug(TAG, "audio listener onFinish");
				onDubPlaybackStopped();
				playbackHelper.pause();
				stopVideoSync();
			}

			@Override
			public void onPlaybackInterrupted() {
				LogUtil.debug(TAG, "audio listener onReset");
				// An interrupted playback only re-enables item clicks. The video stays muted, with
				// cycle play off.
				itemClickEnabled = true;
			}
		});
		adapter.setHighlightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored while recording or while a dub is playing. Otherwise it seeks the video
				// to the current item's start. A position at or past the list size is only logged.
				if (!itemClickEnabled) {
					LogUtil.debug(TAG, "itemCLick is not enabled");
					return;
				}
				int pos = adapter.getCurrentPosition();
				if ((data != null) && (data.list != null)
						&& (pos < data.list.size())) {
					BizDubEntity.SubTitle item = data.list.get(pos);
					long startTime = item.startTimeMilliSecs;
					playbackHelper.syncPlayback((int) startTime);
				} else {
					LogUtil.error(TAG, "wrong pos");
				}
			}
		});
		adapter.setData(data);
		recyclerView.setAdapter(adapter);
		// With at least one subtitle, the list jumps straight to item 0, since offset 0 means no
		// animation. This also starts cycle play over the first subtitle.
		if ((data.list != null) && (!data.list.isEmpty())) {
			int pos = 0;
			manualScroll(pos, 0);
		}
	}

	private void onDubPlaybackStopped() {
		LogUtil.debug(TAG, "OnStopRecordingOrDubAudioPlaying");
		itemClickEnabled = true;
	}

	private void onDubPlaybackStarted() {
		LogUtil.debug(TAG, "OnStartRecordingOrDubAudioPlaying");
		itemClickEnabled = false;
	}

	private void syncVideoToItem(int pos) {
		LogUtil.debug(TAG, "sync.syncVideo");
		// Turns cycle play off and mutes the video's own audio. stopVideoSync undoes both.
		playbackHelper.setCyclePlayEnabled(false);
		BizDubEntity.SubTitle item = data.list.get(pos);
		playbackHelper.syncPlayback((int) item.startTimeMilliSecs);
		playbackHelper.muteSelfAudio();
	}

	private void stopVideoSync() {
		LogUtil.debug(TAG, "sync.stopVideo");
		playbackHelper.unMuteSelfAudio();
		playbackHelper.setCyclePlayEnabled(true);
	}

	private void cyclePlay(int pos, boolean mute) {
		LogUtil.debug(TAG, "cyclePlay position:" + pos);
		// With a null list, nothing happens. A position at or past the end, such as the +1 from
		// onScrollSettled on the last item, is logged and ignored.
		if (data.list != null) {
			if (pos >= data.list.size()) {
				LogUtil.error(TAG, "wrong position:" + pos);
				return;
			}
			BizDubEntity.SubTitle item = data.list.get(pos);
			playbackHelper.cyclePlay(new VideoPlayerUtil.CyclePlayInfo(
					(int) item.startTimeMilliSecs, (int) item.endTimeMilliSecs,
					mute, true));
		}
	}

	private void onScrollSettled() {
		LogUtil.debug(TAG, "onListScrollStopped");
		if (adapter.getSubTitleCount() <= 0) {
			LogUtil.debug(TAG, "no item in recylerView");
			return;
		}
		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
				.getLayoutManager();
		int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();
		LogUtil.debug(TAG, "firstVisibleItemPos:" + firstVisibleItemPos);
		// Uses up the idle event that follows a manualScroll, so that scroll does not trigger a
		// second snap.
		if (manualScrolling) {
			LogUtil.debug(TAG, "manualScrolling");
			manualScrolling = false;
		} else {
			View firstVisibleItemView = recyclerView.getChildAt(0);
			if (firstVisibleItemView == null) {
				LogUtil.debug(TAG, "firstItemView is null");
				return;
			}
			int recyclerViewTop = recyclerView.getTop();
			int firstVisibleItemTop = firstVisibleItemView.getTop();
			int visibleItemHeight = firstVisibleItemView.getHeight();
			LogUtil.debug(TAG, "firstVisibleItemPos:" + firstVisibleItemPos
					+ ",recylerView Top:" + recyclerViewTop
					+ ",first visible item top:" + firstVisibleItemTop
					+ ",item height:" + visibleItemHeight);
			// Worked example: with an item height of 200 and a top margin of 20, the threshold is
			// 120. An item scrolled up by 100 (top -100) stays current with offset -100. One
			// scrolled up by 150 passes the threshold, so the next item is chosen with offset 200
			// - 150 = 50.
			int threshHold = visibleItemHeight / 2
					+ (int) getResources().getDimension(
							R.dimen.dub_item_margin_top);
			int distance = -firstVisibleItemTop;
			LogUtil.debug(TAG, "distance:" + distance);
			if (distance <= threshHold) {
				animateToPosition(firstVisibleItemPos, firstVisibleItemTop);
			} else {
				LogUtil.debug(TAG, "smoothScrollToPosition:"
						+ (firstVisibleItemPos + 1));
				firstVisibleItemPos += 1;
				animateToPosition(firstVisibleItemPos, visibleItemHeight
						- distance);
			}
		}
	}

	private void onLastItemMeasured(int lastItemViewHeight) {
		LogUtil.debug(TAG, "lastItemViewHeight" + lastItemViewHeight);
		addFootView(lastItemViewHeight);
	}

	private void addFootView(int lastItemViewHeight) {
		int videoHeight = (int) getResources().getDimension(
				R.dimen.biz_dub_video_height);
		// The footer fills what remains of the container below the video and the last item; for
		// example, 1600 - 500 - 300 = 900. The value is not clamped.
		int height = containerHeight - videoHeight - lastItemViewHeight;
		LogUtil.debug(TAG, "height  =  " + height);
		footView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.biz_dub_footview, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		footView.setLayoutParams(layoutParams);
		adapter.setFooterView(footView);

		dubPreviewBtn = (Button) footView.findViewById(R.id.btn_dub_preview);
		dubPreviewBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button does nothing during recording or before any item has a recording.
				// Otherwise it releases the video and stops dub audio before opening the preview
				// screen. onEvent restarts playback when that screen is destroyed.
				if (!dubPreviewEnabled) {
					LogUtil.debug(TAG, "dubPreviewEnabled false");
					return;
				}
				if (!adapter.hasRecordedItem()) {
					LogUtil.debug(TAG, "not ever recording");
					Toast.makeText(BizDubActivity.this,
							R.string.biz_dub_not_ever_recording,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (playbackHelper != null) {
					playbackHelper.pause();
					playbackHelper.releaseVideo();
				}
				adapter.stopAudioPlayer();
				Intent intent = BizDubPreviewActivity.createIntent(
						v.getContext(), data, combosId, lessonId, stepId,
						stepStatus);
				startActivity(intent);
			}
		});
	}

	private void setCurrentItem(int pos) {
		LogUtil.debug(TAG, "setCurrentItem " + pos);
		// Marks only pos as current. A pos outside the list, such as -1, leaves every item
		// unmarked and the adapter position unchanged.
		int count = adapter.getSubTitleCount();
		for (int i = 0; i < count; i++) {
			BizDubEntity.SubTitle item = data.list.get(i);
			item.isCurrentItem = (pos == i);
			if (pos == i) {
				adapter.setCurrentPosition(pos);
			}
		}
	}

	private void setHighlighted(int pos) {
		LogUtil.debug(TAG, "highlighted.setHighlighted " + pos);
		// Passing -1 clears every highlight. The full refresh then redraws all rows with the new
		// flags.
		int count = adapter.getSubTitleCount();
		for (int i = 0; i < count; i++) {
			BizDubEntity.SubTitle item = data.list.get(i);
			item.isHighlighted = (pos == i);
		}
		adapter.notifyDataSetChanged();
	}

	private void animateToPosition(int position, int offset) {
		// Posted to the view's message queue, so the scroll starts after the current scroll-state
		// callback has returned.
		recyclerView.post(() -> manualScroll(position, offset));
	}

	void manualScroll(int toScrollPos, int offset) {
		LogUtil.debug(TAG, "manualScroll firstVisibleItemPos:" + toScrollPos);
		// Each snap ends any dub sync and loops the video over the new item. It then moves the
		// list (offset 0 jumps, any other value animates) and makes the item current and
		// highlighted. The flag set last makes onScrollSettled skip the resulting idle event.
		stopVideoSync();
		cyclePlay(toScrollPos, false);
		if (offset != 0) {
			recyclerView.animateToPosition(toScrollPos, offset, 500);
		} else {
			recyclerView.jumpToPosition(toScrollPos);
		}
		setCurrentItem(toScrollPos);
		setHighlighted(toScrollPos);
		manualScrolling = true;
		if (dubPreviewBtn != null) {
			dubPreviewBtn.setEnabled(true);
		}
	}

	private void onVideoDownloaded(String filePath) {
		LogUtil.debug(TAG, "dw.updateVideo videoFilePath:" + filePath);
		// The local path is stored both in data, for the preview screen, and in the player, which
		// starts with cycle play on.
		data.videoLocalPath = filePath;
		playbackHelper.setVideoUrl(filePath);
		playbackHelper.setCyclePlayEnabled(true);
		playbackHelper.autoPlay();
	}

	private void readIntentExtras(Intent intent) {
		this.data = (BizDubEntity.Data) intent.getSerializableExtra(EXTRA_DUB_DATA);
		this.stepStatus = intent.getIntExtra(EXTRA_STEP_STATUS,
				STATUS_NOT_STARTED);
		// A missing id reads as 0 and a missing status as STATUS_NOT_STARTED. A null data is only
		// logged.
		this.unitId = intent.getIntExtra(EXTRA_UNIT_ID, 0);
		this.lessonId = intent.getIntExtra(EXTRA_LESSON_ID, 0);
		this.stepId = getIntent().getIntExtra(EXTRA_STEP_ID, 0);
		this.combosId = getIntent().getIntExtra(EXTRA_COMBOS_ID, 0);
		if (data == null) {
			LogUtil.error(TAG, "no dub data");
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_biz_dub;
	}

	@Override
	protected void onDestroy() {
		LogUtil.debug(TAG, "onDestroy");
		super.onDestroy();
		// Tears down what setup created: the adapter's players, the pending downloads and the
		// EventBus registration.
		if (adapter != null) {
			adapter.onDestroy();
		}
		if (dw != null) {
			dw.cancel();
		}
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onBackPressed() {
		// While downloads are still running, back exits at once. Once they finish, a dialog asks
		// first, and only its negative button leaves.
		if (!dw.isFinished()) {
			super.onBackPressed();
			return;
		}
		DialogHelper.showConfirmDialog(this, null,
				getString(R.string.biz_dub_exit_tip),
				getString(R.string.biz_dub_continue_dubbing),
				getString(R.string.biz_dub_confirm_exit),
				new MaterialDialog.ButtonCallback() {

					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						LogUtil.debug(TAG, "continue dubbing");
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
						LogUtil.debug(TAG, "exit dubbing");
						BizDubActivity.super.onBackPressed();
					}

				}, false);
	}

	public void onEvent(DubPreviewDestroyedEvent event) {
		LogUtil.debug(TAG, "DubPreviewDestroyedEvent");
		// Restarts the video after the preview screen closes, since the preview button released it
		// before opening that screen.
		playbackHelper.autoPlay();
	}
}
