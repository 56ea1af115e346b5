/*
 * Shows a lesson's listening dialogs as swipeable pages, each with its own audio file and timed
 * sentences, and plays that audio with a speed choice and sentence highlighting. onCreate reads
 * the intent extras, and the first pre-draw pass records the pager height and fetches the data.
 * Every item's audio is then downloaded, and the pages are built only after all downloads succeed.
 * Playback state lives in audioPlayer, currentIndex, isPaused and highlightedIndex, which the play
 * button, page changes, the headset receiver and a 200 ms position timer all read or change.
 * Finishing a page's audio stores a per-user, per-lesson flag in preferences, and once every page
 * is flagged the step is reported as finished and the flags are cleared.
 */
package com.tordezo.business.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordezo.business.adapter.FragmentAdapter;
import com.tordezo.business.audio.ProxyAudioPlayer;
import com.tordezo.business.entity.ListenDataUIEntity;
import com.tordezo.business.entity.LoadingEntityCallback;
import com.tordezo.business.fragment.BizListenPartOneFragment;
import com.tordezo.business.progress.ReportToServerManager;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.biz.BizListenDataEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.DensityUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.MultiDownloadUtil;
import com.tordezo.util.NumberParser;
import com.tordezo.util.PreferenceHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class BizListenDialogActivity extends BizBaseLessonActivity implements View.OnClickListener {

	public static final String EXTRA_STEP_STATUS = "data_extra_step_status";
	public static final String EXTRA_LESSON_ID = "data_extra_lesson_id";

	public static final String EXTRA_COMBOS_ID = "extra_data_combos_id";
	public static final String EXTRA_STEP_ID = "extra_data_step_id";

	private static final String DOUBLE_DIALOG_GUIDE_KEY = "double_dialog_guide";
	public static final String LOG_TAG = "BizListenDialogActivity";

	/**
	 * Builds the launch intent; onCreate reads each extra back with a default of 0, so an omitted
	 * id arrives as 0.
	 */
	public static Intent createIntent(Context context, int combosId, int lessonId, int stepId, int stepStatus) {
		Intent i = new Intent(context, BizListenDialogActivity.class);
		i.putExtra(EXTRA_STEP_STATUS, stepStatus);
		i.putExtra(EXTRA_LESSON_ID, lessonId);
		i.putExtra(EXTRA_COMBOS_ID, combosId);
		i.putExtra(EXTRA_STEP_ID, stepId);
		return i;
	}

	private UserProfileManger userProfileManager;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_biz_listen;
	}

	@Override
	protected int getToolbarTitle() {
		return R.string.biz_listen_part;
	}

	/**
	 * Latest player position, refreshed by the progress timer and compared in updateHighlight
	 * against sentence start times, which are in the same unit because they are also passed to
	 * seekTo.
	 */
	private int playbackPosition = 0;
	/**
	 * Index into the current item's speed list, set to 0, 1 or 2 by the slow, normal and quick
	 * buttons and starting at 1; the rate applied comes from the data, not the dialog label.
	 */
	private int playSpeedIndex = 1;
	private int stepStatus;
	private int lessonId;
	private int stepId;
	private int combosId;
    /**
     * Passed to startPlayback by the play button and never reassigned here, so it stays -1, which
     * getSentenceStartTime maps to the first sentence and which skips the seek when a player
     * already exists.
     */
    private int lastPlayIndex = -1;
    /**
     * Page whose audio the player holds; after a swipe it differs from the pager's item until
     * startPlayback syncs them, and every sentence lookup reads it.
     */
    private int currentIndex;
    /**
     * Reset to -1 for each new player so the next timer tick always highlights a sentence.
     */
    private int highlightedIndex = -1;

	public int getViewPagerHeight() {
		return viewPagerHeight;
	}

	/**
	 * Captured once on the first pre-draw pass and handed to each page fragment; it is 0 before
	 * that.
	 */
	private int viewPagerHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userProfileManager = UserProfileManger.getInstance(getApplicationContext());
		stepStatus = getIntent().getIntExtra(EXTRA_STEP_STATUS, 0);
		lessonId = getIntent().getIntExtra(EXTRA_LESSON_ID, 0);
		stepId = getIntent().getIntExtra(EXTRA_STEP_ID, 0);
		combosId = getIntent().getIntExtra(EXTRA_COMBOS_ID, 0);

		// The pre-draw listener starts the data load, and the pages it builds need the views found
		// by initViews.
		initViewPager();
		initViews();

		// Only status 1 is reported here, and it is sent to the server as 2.
		reportStudyStatus(stepStatus);
		// Matched by unregisterReceiver in onDestroy.
		registerReceiver(headsetReceiver, headsetReceiver.intentFilter);
	}

	private void reportStudyStatus(int status) {
		if (status == 1) {
			ReportToServerManager instance = ReportToServerManager.getInstance();
			instance.reportStepDetail(combosId, lessonId, stepId, 2);
		}
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.getViewTreeObserver().addOnPreDrawListener(this::onViewPagerPreDraw);
	}

	/**
	 * Pre-draw fires on every frame, so layoutMeasured limits the height capture and loadData to
	 * the first pass; returning true lets each draw go ahead.
	 */
	final boolean onViewPagerPreDraw() {
		if (!layoutMeasured) {
			viewPagerHeight = viewPager.getHeight();
			layoutMeasured = true;
			loadData();
		}
		return true;
	}

	private void loadData() {
		// Requests the lesson's listening data; the onRetry reference handed to the callback
		// reloads by calling this method again.
		ApiClient.getInstance().loadListenData(this, lessonId, new LoadingEntityCallback(this, this::onRetry) {
			@Override
			public void onSuccess(BaseEntity obj) {
				onDataLoaded((BizListenDataEntity) obj);
			}

			@Override
			public void onFailed(BaseEntity baseEntity) {
				super.onFailed(baseEntity);
			}

			// A null response or null data list leaves the main layout hidden and loads nothing;
			// otherwise each item is wrapped in server order before downloading.
			public void onDataLoaded(BizListenDataEntity entity) {
				if (entity == null || entity.data == null) {
					return;
				}
				$(R.id.layout_main).setVisibility(View.VISIBLE);
				listenDataList = new ArrayList<>();
				for (BizListenDataEntity.ListenData listenData : entity.data) {
					listenDataList.add(new ListenDataUIEntity(listenData));
				}

				downloadAudioFiles();
			}
		});
	}

	void onRetry(View view) {
		loadData();
	}

	private MultiDownloadUtil audioDownloader = new MultiDownloadUtil();

	/**
	 * Queues one download per item's audio URL; each file's listener stores the local path in that
	 * item's label, which playAudio later receives as the file to play.
	 */
	private void downloadAudioFiles() {
		LogUtil.error(LOG_TAG, "downloadAudioFiles");
		Set<MultiDownloadUtil.Source> downloadAudioList = new HashSet<MultiDownloadUtil.Source>();
		for (final ListenDataUIEntity item : listenDataList) {
			BizListenDataEntity.ListenData listenData = item.listenData;
			downloadAudioList.add(new MultiDownloadUtil.Source(listenData.audio, 0, 0,
					new MultiDownloadUtil.FileDownloadListener() {
				@Override
				public void onFileDownloaded(String localFilePath, MultiDownloadUtil.Source source) {
					LogUtil.error(LOG_TAG, "got Audio filePath:" + localFilePath);
					item.label = localFilePath;
				}
			}));
		}

		// Pages are built only from the overall success callback, after the per-file listeners
		// have filled in the labels; cancelling the progress dialog finishes the activity.
		audioDownloader.download(this, downloadAudioList, new MultiDownloadUtil.ProgressDialogCallback(this, true,
				new MultiDownloadUtil.DownloadListener() {
					@Override
					public void onStart() {
						downloadAudioFiles();
					}

					@Override
					public void onCancel() {
						BizListenDialogActivity.this.finish();
					}
				}) {

			@Override
			public void onSuccess(Set<MultiDownloadUtil.Source> obj) {
				LogUtil.error(LOG_TAG, "download all audio files ok");
				onDownloadFinished();
				setupPages();
			}
		}, true);
	}

	private void onDownloadFinished() {

    }

    /**
     * One fragment per item in list order, so a page index is also an index into listenDataList;
     * the indicator and the guide both size themselves from this fragment list.
     */
    private void setupPages() {
		fragments = new ArrayList<Fragment>();
		for (int i = 0; i < listenDataList.size(); i++) {
			fragments.add(BizListenPartOneFragment.newInstance(listenDataList.get(i), getViewPagerHeight()));
		}

		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);

		setPageChangeListener(viewPager);
		updatePageIndicator(0);

		initDoubleDialogGuide();
	}

	/**
	 * Dots are hidden for zero or one page; otherwise dots are added or removed to match the page
	 * count, then only the dot at position gets the selected drawable, so 3 pages at position 1
	 * give default, selected, default.
	 */
	private void updatePageIndicator(int position) {
		if (fragments.size() <= 1) {
			pagerIndicatorLayout.setVisibility(View.GONE);
		} else {
			pagerIndicatorLayout.setVisibility(View.VISIBLE);
		
			if (pagerIndicatorLayout.getChildCount() < fragments.size()) {
				int delta = fragments.size() - pagerIndicatorLayout.getChildCount();
				for (int i = 0; i < delta; ++i) {
					// Each new dot is 7 dp square with 6.5 dp margins on both sides.
					ImageView imgView = new ImageView(this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) DensityUtil.dpToPx(this, 7.0f),
							(int) DensityUtil.dpToPx(this, 7.0f));
					lp.setMargins((int) DensityUtil.dpToPx(this, 6.5f), 0, (int) DensityUtil.dpToPx(this, 6.5f), 0);
					imgView.setLayoutParams(lp);
					imgView.setImageResource(R.drawable.biz_scroll_circle_default);
					pagerIndicatorLayout.addView(imgView);
				}
			}
			
			if (pagerIndicatorLayout.getChildCount() > fragments.size()) {
				int delta = pagerIndicatorLayout.getChildCount() - fragments.size();
				for (int i = 0; i < delta; ++i) {
					pagerIndicatorLayout.removeViewAt(fragments.size() + i);
				}
			}
			
			for (int i = 0; i < fragments.size(); ++i) {
				ImageView imgView = (ImageView) pagerIndicatorLayout.getChildAt(i);
				if (i == position) {
					imgView.setImageResource(R.drawable.biz_scroll_circle);
				} else {
					imgView.setImageResource(R.drawable.biz_scroll_circle_default);
				}
			}
		}
	}

	private RelativeLayout doubleDialogGuideView;
	/**
	 * Assigned in shouldShowDoubleDialogGuide; dismissDoubleDialogGuide is reached only through
	 * the click listener, which is set after that assignment.
	 */
	private PreferenceHelper prefs;

	/**
	 * The guide appears only with two or more pages and while the user's flag is still true;
	 * tapping it clears the flag and hides it.
	 */
	private void initDoubleDialogGuide() {
		doubleDialogGuideView = (RelativeLayout) findViewById(R.id.biz_double_dialog_guide);
		if (fragments.size() <= 1) {
			doubleDialogGuideView.setVisibility(View.GONE);
		} else {
			if (shouldShowDoubleDialogGuide()) {
				if (doubleDialogGuideView != null) {
					doubleDialogGuideView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dismissDoubleDialogGuide();
							doubleDialogGuideView.setVisibility(View.GONE);
						}
					});
					doubleDialogGuideView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void dismissDoubleDialogGuide() {
		// The user id is appended to the key so each user keeps a separate flag;
		// shouldShowDoubleDialogGuide reads the same key.
		String key = DOUBLE_DIALOG_GUIDE_KEY + userProfileManager.getId();
		prefs.putBoolean(key, false);
	}

	/**
	 * Defaults to true, so a user with no stored flag sees the guide.
	 */
	private boolean shouldShowDoubleDialogGuide() {
		prefs = PreferenceHelper.getInstance(this);
		LogUtil.error(LOG_TAG, "" + prefs.getBoolean(DOUBLE_DIALOG_GUIDE_KEY + userProfileManager.getId(), true));
		return prefs.getBoolean(DOUBLE_DIALOG_GUIDE_KEY + userProfileManager.getId(), true);
	}

	private void setPageChangeListener(ViewPager pager) {
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Stops audio on every page change; the next play press then finds currentIndex
				// differing from the pager item and loads the new page's audio.
				pausePlayback();
				updatePageIndicator(position);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
	}

	/**
	 * Replaces any existing player with one for filePath and resets highlighting; a null path does
	 * nothing. The speed is read for currentIndex, so callers set it first, and the seek to seekMs
	 * plus the timer wait for onPrepared.
	 */
	private void playAudio(String filePath, final boolean autoPlay, final int seekMs) {
		if (filePath != null) {
			releasePlayer();
			audioPlayer = new ProxyAudioPlayer(this, true);
			applyPlaybackSpeed();
            highlightedIndex = -1;
			try {
				// If prepare throws, the error is only printed and the listener is still attached.
				audioPlayer.prepare(autoPlay, filePath);
			} catch (IOException e) {
				e.printStackTrace();
			}

	    	audioPlayer.setListener(new ProxyAudioPlayer.PlayerCallbackAdapter() {

				@Override
	    		public void onBufferingUpdate(int percent) {
	    		}

	    		@Override
	    		public void onPrepared() {
                    if (audioPlayer != null) {
                        audioPlayer.seekTo(seekMs);
                    }
	    			startProgressTimer();
	    		}

	    		@Override
	    		public void onCompletion() {
	    			LogUtil.error(LOG_TAG, "onCompletion");
	    			playPauseButton.setImageResource(R.drawable.biz_listen_play);
	    			isPaused = true;
                    if (audioPlayer != null) {
                        audioPlayer.resume();
                    }

					int seekMs = getSentenceStartTime(0);

					playAudio(listenDataList.get(currentIndex).label, false, seekMs);

					if (stepStatus == 3) {
						return;
					} else {
						markPageListened(lessonId, currentIndex);
						if (isAllPagesListened(lessonId)) {
							resetListenStatus();
							ReportToServerManager instance = ReportToServerManager.getInstance();
							instance.reportStepDetail(combosId, lessonId, stepId, 3);
						}
					}
	    		}

	    		@Override
	    		public void onSeekComplete() {
	    			startProgressTimer();
	    		}

				@Override
				public void onCacheAvailable(File file, String url, int percentsAvailable) {
				}
			});
		}
	}

	//check if the all listen sentences has been listened by specific lesson
	private boolean isAllPagesListened(int lessonId) {
		// Flags live in a per-user preferences file under lessonId_pageIndex keys, and a missing
		// flag counts as unheard; with no fragments the loop is skipped and the result is true.
		PreferenceHelper prefs = new PreferenceHelper(this, getStatusPrefsKey());
		for (int i = 0; i < fragments.size(); i++) {
			if (!prefs.getBoolean(lessonId + "_" + i, false)) {
				return false;
			}
		}
		return true;
	}

	private void resetListenStatus() {
		// Removes the same keys, so a later full pass over every page reports completion again.
		PreferenceHelper prefs = new PreferenceHelper(this, getStatusPrefsKey());
		for (int i = 0; i < fragments.size(); i++) {
			prefs.remove(lessonId + "_" + i);
		}
	}

	private void markPageListened(int lessonId, int pageIndex) {
		PreferenceHelper prefs = new PreferenceHelper(this, getStatusPrefsKey());
		// For lesson 12 and page 2 the key is "12_2".
		String key = lessonId + "_" + pageIndex;
		prefs.putBoolean(key, true);
	}

	/**
	 * Without a user id, "global" is used, so all such users share one file; id 42 gives
	 * "42_biz_lesson_listen_dialog_status".
	 */
	private String getStatusPrefsKey() {
		String id = UserProfileManger.getInstance(this).getId();
		if (TextUtils.isEmpty(id)) {
			id = "global";
		}
		String key = id + "_biz_lesson_listen_dialog_status";
		return key;
	}

	/**
	 * Pauses playback when output becomes noisy, such as wired headphones being unplugged, or when
	 * a Bluetooth change leaves the headset profile disconnected; it does nothing while no player
	 * exists.
	 */
	private class HeadsetNoisyReceiver extends BroadcastReceiver {

		IntentFilter intentFilter;

		public HeadsetNoisyReceiver() {
			this.intentFilter = new IntentFilter();
			intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
			// Null on devices without Bluetooth, and isHeadsetDisconnected then returns false.
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}

		private boolean isHeadsetDisconnected() {
			return (bluetoothAdapter != null) && (bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET)
					== BluetoothHeadset.STATE_DISCONNECTED);
		}

		private BluetoothAdapter bluetoothAdapter;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (audioPlayer != null) {
				switch (intent.getAction()) {
					case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
						LogUtil.error(LOG_TAG, "ACTION_AUDIO_BECOMING_NOISY mediaPlayer pause. ");
						if (audioPlayer.isPlaying()) {
							pausePlayback();
						}
						break;
					case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
						LogUtil.error(LOG_TAG, "" + bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET));
						if (isHeadsetDisconnected() && audioPlayer.isPlaying()) {
							pausePlayback();
						}
						break;
				}
			}
		}
	}

	/**
	 * Recreated by each startProgressTimer and cleared by cancelTimers.
	 */
	private TimerTask positionTimerTask;
	private Timer positionTimer;
	/**
	 * Null until playAudio creates it; releasePlayer and the page-change branch of startPlayback
	 * set it back to null.
	 */
	private ProxyAudioPlayer audioPlayer;
	private RelativeLayout speedDialogLayout;

	private ImageView playPauseButton;
	private LinearLayout pagerIndicatorLayout;

	private ImageView quickDefaultIcon, normalDefaultIcon, slowDefaultIcon, slowIcon, quickIcon, normalIcon;

	private TextView speedText;

	/**
	 * Kept so hideSpeedDialog can cancel the pending auto-hide.
	 */
	private Runnable hideSpeedDialogRunnable;

	/**
	 * Only the play button and the three default speed icons take clicks; the highlighted icons
	 * are shown in place of whichever speed is selected.
	 */
	private void initViews() {
		playPauseButton = (ImageView) findViewById(R.id.iv_play_pause);
		pagerIndicatorLayout = (LinearLayout) findViewById(R.id.rll_pager_indicator_layout);

		slowDefaultIcon = (ImageView) findViewById(R.id.img_slow_default);
		quickDefaultIcon = (ImageView) findViewById(R.id.img_quick_default);
		normalDefaultIcon = (ImageView) findViewById(R.id.img_normal_default);
		slowIcon = (ImageView) findViewById(R.id.img_slow);
		quickIcon = (ImageView) findViewById(R.id.img_quick);
		normalIcon = (ImageView) findViewById(R.id.img_normal);

		speedDialogLayout = (RelativeLayout) findViewById(R.id.listen_speed_dialog);
		speedText = (TextView) findViewById(R.id.listen_speed_text);

		playPauseButton.setOnClickListener(this);
		slowDefaultIcon.setOnClickListener(this);
		quickDefaultIcon.setOnClickListener(this);
		normalDefaultIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_play_pause:
				if (isPaused) {
					startPlayback(lastPlayIndex);
				} else {
					pausePlayback();
				}
				break;

			// Each speed button stores its index; while playing, the rate changes at once,
			// otherwise it is only shown, and applyPlaybackSpeed uses it when playback next
			// starts.
			case R.id.img_quick_default:
				playSpeedIndex = 2;
				if (audioPlayer != null && audioPlayer.isPlaying()) {
					applySpeedChange();
				} else {
					hideSpeedDialog();
					showSpeedDialog(playSpeedIndex);
				}
				break;
			case R.id.img_slow_default:
				playSpeedIndex = 0;
				if (audioPlayer != null && audioPlayer.isPlaying()) {
					applySpeedChange();
				} else {
					hideSpeedDialog();
					showSpeedDialog(playSpeedIndex);
				}
				break;
			case R.id.img_normal_default:
				playSpeedIndex = 1;
				if (audioPlayer != null && audioPlayer.isPlaying()) {
					applySpeedChange();
				} else {
					hideSpeedDialog();
					showSpeedDialog(playSpeedIndex);
				}
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops audio whenever the activity leaves the foreground.
		pausePlayback();
	}

	private void applyPlaybackSpeed() {
		audioPlayer.setPlaybackSpeed(getPlaybackSpeed());
	}

	private void applySpeedChange() {
		hideSpeedDialog();
		audioPlayer.setPlaybackSpeed(getPlaybackSpeed());
		showSpeedDialog(playSpeedIndex);
	}

	/**
	 * Parses the speed string at playSpeedIndex from the current item, or returns 1.0 before data
	 * loads; the quick button's index 2 needs at least three entries in the list.
	 */
	private float getPlaybackSpeed() {
		return listenDataList == null ? 1.0f
				: NumberParser.parseFloat(listenDataList.get(currentIndex).listenData.speed.get(playSpeedIndex));
	}

	/**
	 * Cancels the pending auto-hide only if the dialog was visible.
	 */
	private void hideSpeedDialog() {
		if (speedDialogLayout.getVisibility() == View.VISIBLE) {
			speedDialogLayout.setVisibility(View.INVISIBLE);
			speedDialogLayout.removeCallbacks(hideSpeedDialogRunnable);
		}
	}

	/**
	 * Shows the dialog for 3 seconds: the selected speed's highlighted icon replaces its default
	 * icon, and the other two speeds show their defaults; any index other than 0 or 1 is shown as
	 * quick.
	 */
	private void showSpeedDialog(int speedIndex) {
		speedDialogLayout.setVisibility(View.VISIBLE);
		hideSpeedDialogRunnable = this::hideSpeedDialogIfVisible;
		speedDialogLayout.postDelayed(hideSpeedDialogRunnable, 3000);
		//set speed textContent
		if (speedIndex == 0) {
			speedText.setText("0.8X");
			slowDefaultIcon.setVisibility(View.INVISIBLE);
			quickDefaultIcon.setVisibility(View.VISIBLE);
			normalDefaultIcon.setVisibility(View.VISIBLE);
			slowIcon.setVisibility(View.VISIBLE);
			quickIcon.setVisibility(View.INVISIBLE);
			normalIcon.setVisibility(View.INVISIBLE);
		} else if (speedIndex == 1) {
			speedText.setText("1.0X");
			slowDefaultIcon.setVisibility(View.VISIBLE);
			quickDefaultIcon.setVisibility(View.VISIBLE);
			normalDefaultIcon.setVisibility(View.INVISIBLE);
			slowIcon.setVisibility(View.INVISIBLE);
			quickIcon.setVisibility(View.INVISIBLE);
			normalIcon.setVisibility(View.VISIBLE);
		} else {
			speedText.setText("1.2X");
			slowDefaultIcon.setVisibility(View.VISIBLE);
			quickDefaultIcon.setVisibility(View.INVISIBLE);
			normalDefaultIcon.setVisibility(View.VISIBLE);
			slowIcon.setVisibility(View.INVISIBLE);
			quickIcon.setVisibility(View.VISIBLE);
			normalIcon.setVisibility(View.INVISIBLE);
		}
	}

	final void hideSpeedDialogIfVisible() {
		if (speedDialogLayout.getVisibility() == View.VISIBLE) {
			speedDialogLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows the play icon and releases the player's resources instead of only pausing it.
	 */
	private void pausePlayback() {
		playPauseButton.setImageResource(R.drawable.biz_listen_play);
		if (audioPlayer != null) {
			audioPlayer.release();
		}
		isPaused = true;
	}

	/**
	 * If the player still belongs to the visible page, it seeks for a non-negative seekIndex,
	 * reapplies the speed and resumes, or is created with autoplay if missing; after a swipe, the
	 * old player is dropped and the new page's audio loads at seekIndex's sentence.
	 */
	public void startPlayback(int seekIndex) {
		playPauseButton.setImageResource(R.drawable.biz_listen_pause);
		isPaused = false;
		if (currentIndex == viewPager.getCurrentItem()) {
			int seekMs = getSentenceStartTime(seekIndex);
			if (audioPlayer == null) {
                currentIndex = viewPager.getCurrentItem();
				playAudio(listenDataList.get(currentIndex).label, true, seekMs);
			} else {
				if (seekIndex >= 0) {
					audioPlayer.seekTo(seekMs);
				}
				if (!audioPlayer.isPlaying()) {
					applyPlaybackSpeed();
					audioPlayer.play();
				}
				startProgressTimer();
			}
		} else {
			if (audioPlayer != null) {
				audioPlayer.pause();
				audioPlayer = null;
			}
            currentIndex = viewPager.getCurrentItem();
            int seekMs = getSentenceStartTime(seekIndex);
			playAudio(listenDataList.get(currentIndex).label, true, seekMs);
		}
	}

	private void startProgressTimer() {
		// Cancelling first keeps a single timer running. The Timer thread posts each tick to the
		// UI thread, and the posted task stops the timer once audioPlayer is null.
		cancelTimers();
		positionTimer = new Timer();
		positionTimerTask = new TimerTask() {
			@Override
			public void run() {
				getWindow().getDecorView().post(new Runnable() {
					@Override
					public void run() {
						if (audioPlayer == null) {
							cancelTimers();
							return;
						}

						// playbackPosition is where the player is in the audio.
						playbackPosition = audioPlayer.getCurrentPosition();
						updateHighlight();
					}
				});
			}
		};
		positionTimer.scheduleAtFixedRate(positionTimerTask, 0, 200);
	}

    /**
     * Highlights the sentence whose start is at or before the position and whose next start is at
     * or after it, only when it changed; with starts 0, 3000 and 7000, position 4500 selects
     * sentence 1, while the last sentence is selected through highlightPreviousSentence with
     * sentenceCount.
     */
    private void updateHighlight() {
        int sentenceCount = getSentenceCount();
        for (int i = 0; i < sentenceCount; ++i) {
            if (i < sentenceCount - 1) {
                if (getSentenceStartTime(i) <= playbackPosition && getSentenceStartTime(i + 1) >= playbackPosition) {
                    if (highlightedIndex != i) {
                        highlightedIndex = i;
                        final int index = i;
                        runOnUiThread(() -> highlightSentence(index));
                        break;
                    }
                }
            } else {
                if (getSentenceStartTime(i) <= playbackPosition) {
                    if (highlightedIndex != i) {
                        highlightedIndex = i;
						runOnUiThread(() -> highlightPreviousSentence(sentenceCount));
                        break;
                    }
                }
            }
        }
    }

    /**
     * The cast holds because setupPages creates only BizListenPartOneFragment pages.
     */
    final void highlightSentence(int index) {
        ((BizListenPartOneFragment) fragments.get(currentIndex)).selectPosition(index);
    }

    /**
     * Given sentenceCount, this selects the last sentence, index sentenceCount - 1.
     */
    final void highlightPreviousSentence(int lastIndex) {
        ((BizListenPartOneFragment) fragments.get(currentIndex)).selectPosition(lastIndex - 1);
    }
	
	/**
	 * A negative index means the first sentence's start, and an index past the end or an empty
	 * list gives 0; with starts 500 and 2000, -1 gives 500, 1 gives 2000 and 5 gives 0.
	 */
	private int getSentenceStartTime(int index) {
		if (index < 0) {
			if (getSentenceCount() > 0) {
				return listenDataList.get(currentIndex).listenData.list.get(0).start_time;
			}
		} else if (index < getSentenceCount()) {
			return listenDataList.get(currentIndex).listenData.list.get(index).start_time;
		}
		return 0;
	}

	/**
	 * Requires loaded data, since it reads the item at currentIndex.
	 */
	private int getSentenceCount() {
		return listenDataList.get(currentIndex).listenData.list.size();
	}

	/**
	 * Unregisters the receiver, stops polling, drops the player and cancels any downloads still
	 * running.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(headsetReceiver);
    	cancelTimers();
		releasePlayer();
		if (audioDownloader != null) {
			audioDownloader.cancel();
		}
	}

	public void releasePlayer() {
		if (audioPlayer != null) {
			audioPlayer.resume();
			audioPlayer.pause();
			// Nulling the field makes the timer's next tick stop itself.
			audioPlayer = null;
		}
	}

	/**
	 * Works when nothing is scheduled, and nulls both references so the next startProgressTimer
	 * begins fresh.
	 */
	public void cancelTimers() {
        if (positionTimerTask != null) {
        	positionTimerTask.cancel();
        }
        if (positionTimer != null) {
        	positionTimer.cancel();
        }
        positionTimerTask = null;
        positionTimer = null;
    }

	/**
	 * Built with the activity so its filter is ready for registerReceiver in onCreate.
	 */
	private HeadsetNoisyReceiver headsetReceiver = new HeadsetNoisyReceiver();

	private boolean layoutMeasured = false;
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments;

	private ArrayList<ListenDataUIEntity> listenDataList;
	/**
	 * Starts true so the first play press starts playback instead of pausing.
	 */
	private boolean isPaused = true;

}
