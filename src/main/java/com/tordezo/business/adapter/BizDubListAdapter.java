/*
 * Runs a RecyclerView of dubbing rows, one per subtitle, each with Chinese and English text, a
 * progress bar, a record button and a play button, plus an optional footer row at the end. Record
 * and play clicks act only on the row at currentPosition. A record click stops playback and plays
 * a start tip; when the tip completes, the AudioRecorder starts and a repeating timer task
 * advances the progress bar. A second click, or the recorder reaching the subtitle's duration,
 * stops recording, stores the measured length, plays an end tip and plays the new recording back.
 * setData also copies recorded lengths and audio paths from a JSON file in dubDirPath when the
 * saved video URL, list size and each subtitle still match. The recording flag, dubPlayer,
 * recordTask and currentPosition are shared by all rows, and onDestroy releases the recorder and
 * players.
 */
package com.tordezo.business.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordezo.business.activity.BizDubActivity;
import com.tordezo.http.entity.biz.BizDubEntity;
import com.tordezo.tool.R;
import com.tordezo.util.AudioRecorder;
import com.tordezo.util.GsonUtil;
import com.tordezo.util.LocalAudioPlayerUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.TimerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Implements OnLayoutChangeListener so it can register itself on the last row and report that
 * row's height once per registration.
 */
public class BizDubListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnLayoutChangeListener {
    private static final String TAG = "BizDubListAdapter";

	/**
	 * Positions below the subtitle count use VIEW_TYPE_ITEM; the position equal to the count is
	 * the footer, which exists only when footerView is set.
	 */
	private static int VIEW_TYPE_ITEM = 0;
	private static int VIEW_TYPE_FOOTER = 1;
	protected Context context;

    protected LayoutInflater					        inflater;
	private LastItemHeightListener                      heightListener;
	private View.OnClickListener                        itemClickListener;
	private View.OnClickListener                        highlightClickListener;
	protected List<BizDubEntity.SubTitle>	            subTitles;
	/**
	 * One recorder is shared by all rows; dubPlayer plays back recordings, and the two tip players
	 * are loaded once from raw resources in the constructor.
	 */
	private AudioRecorder audioRecorder                 = new AudioRecorder();
	private LocalAudioPlayerUtil dubPlayer               = new LocalAudioPlayerUtil();
	private LocalAudioPlayerUtil startTipPlayer		    = new LocalAudioPlayerUtil();
	private LocalAudioPlayerUtil endTipPlayer			= new LocalAudioPlayerUtil();
	private RecordingCallback                           recordingCallback;
	private AudioPlayCallback                           playbackCallback;
	/**
	 * Set true as soon as record is clicked, before the start tip ends, so a second click during
	 * the tip is handled as a stop.
	 */
	private boolean										recording;
	private TimerManager								timer;
	/**
	 * The last progress task scheduled; stopRecordingTimer cancels it and leaves the reference in
	 * place.
	 */
	private TimerManager.ScheduledTask					recordTask;
	/**
	 * -1 means no row is selected, so every record and play click is ignored until
	 * setCurrentPosition is called with a valid index.
	 */
	private int                                         currentPosition     			= -1;
	private String										dubDirPath;
	private View										footerView;
	private ItemViewHolder								currentHolder;
	/**
	 * The holder whose play icon was last switched to playing; stopAudioPlayer uses it to reset
	 * that icon.
	 */
	private ItemViewHolder								playingHolder;

	/**
	 * dubDirPath holds both the saved dub data file and the per-row recordings named
	 * part_<position>.
	 */
	public BizDubListAdapter(Context context, String dubDirPath, TimerManager timer) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.dubDirPath = dubDirPath;
		this.timer = timer;
		dubPlayer.init();
		prepareStartTip();
		prepareEndTip();
	}

	/**
	 * Only a position below the subtitle count is accepted: with 5 subtitles, 5 is ignored and
	 * currentPosition keeps its old value.
	 */
	public void setCurrentPosition(int position) {
        LogUtil.debug(TAG, "play.setCurrent " + position);
		if (null != subTitles && position < subTitles.size()) {
            LogUtil.debug(TAG, "play.audioPlayer reset");
			// The interrupt callback is sent before reset, while isStarted still reflects the
			// playback being cut off.
			if (dubPlayer.isStarted() && null != playbackCallback) {
				LogUtil.debug(TAG, "audio player stopped because of scroll");
				playbackCallback.onPlaybackInterrupted();
			}
			dubPlayer.reset();
			currentPosition = position;
		}
	}

	public int getCurrentPosition() {
		return this.currentPosition;
	}

	/**
	 * Changes getItemCount by one and stops bindItemViewHolder from registering the last-row
	 * layout listener, so it should be set before the list is shown.
	 */
	public void setFooterView(View footerView) {
		LogUtil.debug(TAG, "setFooterView:" + footerView);
		this.footerView = footerView;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		v.removeOnLayoutChangeListener(this);
		int lastItemHeight = bottom - top;
		LogUtil.debug(TAG, "onLayoutChange:lastItemHeight:" + lastItemHeight);
		if (null != heightListener) {
			heightListener.onLastItemHeightChanged(lastItemHeight);
		}
	}

	public void setLastItemHeightListener(LastItemHeightListener lastItemHeightListener) {
		this.heightListener = lastItemHeightListener;
	}


	private void prepareStartTip() {
		startTipPlayer.initWithResId(context, R.raw.biz_start_record);
	}

	private void prepareEndTip() {
		endTipPlayer.initWithResId(context, R.raw.biz_stop_record);
	}

	/**
	 * Keeps a reference to dubData.list and then writes restored values into its items; no notify
	 * call is made here.
	 */
	public void setData(BizDubEntity.Data dubData) {
		this.subTitles = dubData.list;
		restoreDubDataFromDisk(dubData);
	}

	/**
	 * A missing file, read error or parse error is only logged, leaving the new subtitles without
	 * restored recordings.
	 */
	private void restoreDubDataFromDisk(BizDubEntity.Data dubData) {
        LogUtil.debug(TAG, "tryRestoreDubDataFromDisk");
		FileInputStream fileInputStream = null;
		try {
			String dubFileName = BizDubActivity.getDubDataFileName(context);
			LogUtil.debug(TAG, "dubFileName:" + dubFileName);
			File dubFile = new File(dubDirPath, dubFileName);
			if (!dubFile.exists()) {
                LogUtil.info(TAG, "no dub data file exists");
				return;
			}
            LogUtil.info(TAG, "dub data file exists");

			fileInputStream = new FileInputStream(dubFile);
			// The whole file is read in one call into a buffer sized by its length and decoded
			// with the platform default charset.
			byte[] textBytes = new byte[(int) dubFile.length()];
			fileInputStream.read(textBytes);
			String fileContent = new String(textBytes);
			restoreDubDataFromContent(dubData, fileContent);
		} catch (Exception e) {
			LogUtil.warn(TAG, "e:" + e + "in tryRestoreDubDataFromDisk");
		} finally {
			if (null != fileInputStream) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					LogUtil.warn(TAG, "e:" + e + " close fileInputStream failed");
				}
			}
		}
	}

	/**
	 * Empty content, a null parse result or a parse exception all return without merging.
	 */
	private void restoreDubDataFromContent(BizDubEntity.Data dubData, String fileContent) {
		LogUtil.debug(TAG, "tryRestoreDubData");
		if (TextUtils.isEmpty(fileContent)) {
			LogUtil.warn(TAG, "fileContent is empty");
			return;
		}
		BizDubEntity.Data savedDubData = null;
		try {
			savedDubData = GsonUtil.fromJson(fileContent, BizDubEntity.Data.class);
			if (null == savedDubData) {
				return;
			}
		} catch (Exception e) {
			LogUtil.warn(TAG, "fromJson failed. e:" + e);
			return;
		}
		mergeDubData(dubData, savedDubData);

	}

	/**
	 * Restores only when both video URLs are present and equal and both lists are non-empty and
	 * the same size, then pairs items by index. With 3 items where item 1 has a new start time,
	 * items 0 and 2 get their saved recordings back and item 1 keeps its new values.
	 */
	private void mergeDubData(BizDubEntity.Data dubData, BizDubEntity.Data savedDubData) {
		LogUtil.debug(TAG, "tryRestoreDubDataImpl");
		if (TextUtils.isEmpty(dubData.videoUrl) || TextUtils.isEmpty(savedDubData.videoUrl)) {
			LogUtil.warn(TAG, "no videoUrl");
			return;
		}
			
		if (!dubData.videoUrl.equals(savedDubData.videoUrl)) {
            LogUtil.warn(TAG, "video updated");
			return;
		}

		if (null == dubData.list || dubData.list.isEmpty()) {
            LogUtil.warn(TAG, "no new dub data list");
			return;
		}
		if (null == savedDubData.list || savedDubData.list.isEmpty()) {
            LogUtil.warn(TAG, "no saved dub data list");
			return;
		}
		if (dubData.list.size() != savedDubData.list.size()) {
            LogUtil.warn(TAG, "data list sizes are different");
			return;
		}

		int listSize = dubData.list.size();
		for (int i = 0; i < listSize; ++i) {
			BizDubEntity.SubTitle newItemData = dubData.list.get(i);
			BizDubEntity.SubTitle savedSubTitle = savedDubData.list.get(i);
			if (isSubTitleChanged(newItemData, savedSubTitle)) {
                LogUtil.warn(TAG, "item changed:newItemData:" + newItemData + ", savedDubData:" + savedDubData);
				continue;
			}
			copyRecordingResult(newItemData, savedSubTitle);
		}
	}

	/**
	 * Only the recorded length and audio path are copied; recordingStartMilliSecs is not.
	 */
	private void copyRecordingResult(BizDubEntity.SubTitle newSubTitle, BizDubEntity.SubTitle savedSubTitle) {
		newSubTitle.recordingDurationMilliSecs = savedSubTitle.recordingDurationMilliSecs;
		newSubTitle.audioFilePath = savedSubTitle.audioFilePath;
	}

	/**
	 * Returns true for any mismatch in start time, end time or either text, for empty text on
	 * either side, and also when the saved audio path is empty or its file no longer exists, so
	 * only recordings still on disk are restored.
	 */
	private boolean isSubTitleChanged(BizDubEntity.SubTitle newSubTitle, BizDubEntity.SubTitle savedSubTitle) {
		if (null == newSubTitle || null == savedSubTitle) {
            LogUtil.warn(TAG, "empty Item data");
			return true;
		}

		if (newSubTitle.startTimeMilliSecs != savedSubTitle.startTimeMilliSecs) {
            LogUtil.warn(TAG, "different start time");
			return true;
		}

		if (newSubTitle.endTimeMilliSecs != savedSubTitle.endTimeMilliSecs) {
            LogUtil.warn(TAG, "different end time");
			return true;
		}

		if (TextUtils.isEmpty(newSubTitle.subtitle_en)
			|| TextUtils.isEmpty(savedSubTitle.subtitle_en)) {
            LogUtil.warn(TAG, "empty subtitile en");
			return true;
		}

		if (!newSubTitle.subtitle_en.equals(savedSubTitle.subtitle_en)) {
            LogUtil.warn(TAG, "different subtitile en");
			return true;
		}

		if (TextUtils.isEmpty(newSubTitle.subtitle_cn) 
			|| TextUtils.isEmpty(savedSubTitle.subtitle_cn)) {
            LogUtil.warn(TAG, "empty subtitile cn");
			return true;
		}

		if (!newSubTitle.subtitle_cn.equals(savedSubTitle.subtitle_cn)) {
            LogUtil.warn(TAG, "different subtitile cn");
			return true;
		}

		if (TextUtils.isEmpty(savedSubTitle.audioFilePath)) {
            LogUtil.warn(TAG, "no saved audio file path");
			return true;
		}
		File savedAudioFile = new File(savedSubTitle.audioFilePath);
		if (!savedAudioFile.exists()) {
            LogUtil.warn(TAG, "save audio file:" + savedSubTitle.audioFilePath + " not exists");
			return true;
		}

		return false;
	}

	/**
	 * The footer holder wraps the single footerView instance; an unknown view type returns null.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == VIEW_TYPE_ITEM) {
			View view = inflater.inflate(R.layout.list_item_biz_dub, parent, false);
			return new ItemViewHolder(view);
		} else if (viewType == VIEW_TYPE_FOOTER) {
			LogUtil.debug(TAG, "goto construct footer view");
			return new FooterViewHolder(footerView);
		}
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// The footer takes the position equal to the subtitle count.
		if (position >= getSubTitleCount()) { // Footer view
			bindFooterViewHolder(holder, position);
		} else { // Data view
			bindItemViewHolder(holder, position);
		}

	}

	private void bindFooterViewHolder(RecyclerView.ViewHolder holder, final int position) {

	}

	/**
	 * Restored recordings count too, since any positive recorded length returns true.
	 */
	public boolean hasRecordedItem() {
		if (null != subTitles) {
			for (BizDubEntity.SubTitle subTitle : subTitles) {
				if (subTitle.recordingDurationMilliSecs > 0) {
					LogUtil.debug(TAG, "find recorded item:" + subTitle);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Binds every part of the row on each call, because a recycled holder still carries the
	 * previous row's text, levels and listeners.
	 */
	private void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final ItemViewHolder vh = (ItemViewHolder) holder;
		// Holds the most recently bound holder. It need not be the row at currentPosition.
		currentHolder = vh;
		BizDubEntity.SubTitle data = subTitles.get(position);
		bindIndex(vh, position, data);
		bindAlarmIcon(vh, position, data);
		bindChineseText(vh, position, data);
		bindEnglishText(vh, position, data);
		bindProgress(vh, position, data);
		bindDuration(vh, position, data);
		bindRecorder(vh, position, data);
		bindPlayer(vh, position, data);
		// With a footer present, the footer is the last row, so the height listener is only
		// attached when there is no footer.
		if (null == footerView && position == getSubTitleCount() - 1) {
			LogUtil.debug(TAG, "onDubBindViewHolder to last item");
			vh.itemView.addOnLayoutChangeListener(this);
		}
	}

	/**
	 * Text color and click listener are set only when resources are available. A highlighted row
	 * gets highlightClickListener when one is set; every other row gets an empty listener, which
	 * replaces any listener left on a recycled view.
	 */
	private void bindEnglishText(final ItemViewHolder vh, int pos, final BizDubEntity.SubTitle data) {
		vh.englishText.setText(data.subtitle_en);
		Resources res = context.getResources();
		if (null != res) {
			int colorID = data.isHighlighted ? R.color.biz_dub_content_cn_active : R.color.biz_dub_content_cn_nonactive;
			vh.englishText.setTextColor(res.getColor(colorID));
            View.OnClickListener englishTextClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            };
            if (data.isHighlighted && null != highlightClickListener) {
                englishTextClickListener = highlightClickListener;
            }
			vh.englishText.setOnClickListener(englishTextClickListener);
		}
	}

	private void bindChineseText(final ItemViewHolder vh, int pos, final BizDubEntity.SubTitle data) {
		vh.chineseText.setText(data.subtitle_cn);
	}

	/**
	 * Drawable level 0 marks a highlighted row and level 1 any other; only the highlighted row
	 * passes clicks on to highlightClickListener.
	 */
	private void bindAlarmIcon(final ItemViewHolder vh, int pos, final BizDubEntity.SubTitle data) {
        LogUtil.debug(TAG, "highlighted.updateImageAlarm");
        View.OnClickListener alarmIconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        if (data.isHighlighted) {
            vh.alarmIcon.getDrawable().setLevel(0);
            if (null != highlightClickListener) {
                alarmIconClickListener = highlightClickListener;
            }
        } else {
            vh.alarmIcon.getDrawable().setLevel(1);
        }
        vh.alarmIcon.setOnClickListener(alarmIconClickListener);
	}

	/**
	 * The play icon shows only when the row has a positive recorded length, at level 0 when
	 * highlighted or level 2 (gray) otherwise. INVISIBLE keeps its layout space. The position
	 * captured here is checked against currentPosition when the icon is clicked.
	 */
	private void bindPlayer(final ItemViewHolder vh, final int position, final BizDubEntity.SubTitle data) {
        LogUtil.debug(TAG, "highlighted.player.updateViewAudioPlayer");

        if (data.recordingDurationMilliSecs > 0) {
            LogUtil.debug(TAG, "highlighted.player.got recorded audio");
            vh.playerIcon.setVisibility(View.VISIBLE);
            if (data.isHighlighted) {
                setIconNotPlay(vh.playerIcon);
            } else {
                setIconGray(vh.playerIcon);
            }
        } else {
            LogUtil.debug(TAG, "highlighted.player.no recorded audio");
            vh.playerIcon.setVisibility(View.INVISIBLE);
        }
        vh.playerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAudioPlayerClicked(vh, position, data);
            }
        });
	}

	/**
	 * Uses level 1 for highlighted rows and 0 otherwise, the reverse of the alarm icon's mapping.
	 */
	private void bindRecorder(final ItemViewHolder vh, final int position, final BizDubEntity.SubTitle data) {
		LogUtil.debug(TAG, "highlighted.updateViewRecorder");
		int level = data.isHighlighted ? 1 : 0;
		vh.recorderIcon.getDrawable().setLevel(level);
		vh.recorderIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAudioRecorderClicked(vh, position, data);
			}
		});
	}

	@Override
	public int getItemViewType(int position) {
		if (position >= getSubTitleCount()) {
			return VIEW_TYPE_FOOTER;
		}
		return VIEW_TYPE_ITEM;
	}

	/**
	 * For example, 10 subtitles with a footer give 11 items, with the footer at position 10.
	 */
	@Override
	public int getItemCount() {
		int subTitleCount = getSubTitleCount();
		if (null != footerView) {
			subTitleCount++;
		}
		return subTitleCount;
	}

	public int getSubTitleCount() {
		return null == subTitles ? 0 : subTitles.size();
	}

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

	public void setHighlightClickListener(View.OnClickListener clickListener) {
		this.highlightClickListener = clickListener;
	}

	/**
	 * The bound position must equal currentPosition; clicks on any other row are dropped.
	 */
	private void onAudioPlayerClicked(final ItemViewHolder vh, final int position, final BizDubEntity.SubTitle data) {
		LogUtil.debug(TAG, "play.onAudioPlayerClicked");
		if (currentPosition != position) {
			LogUtil.debug(TAG, "not current item");
			return;
		}
		handlePlayClick(vh, position, data);
	}

	/**
	 * Acts as a toggle: ignored while recording (including during the start tip), stops audio
	 * already playing, otherwise starts this row's recording.
	 */
	private void handlePlayClick(final ItemViewHolder vh, final int position, final BizDubEntity.SubTitle data) {
		LogUtil.debug(TAG, "play.onAudioPlayerClickedImpl");
		if (recording) {
			LogUtil.debug(TAG, "play.ar.isRecording is true");
			return;
		}

		if (dubPlayer.isPlaying()) {
			LogUtil.debug(TAG, "play.isPlaying is true, stop it");
			resetPlayback(vh);
			return;
		}
		
		LogUtil.debug(TAG, "play.isPlaying is false");
		startDubPlayback(vh, position, data);
	}

	/**
	 * resetPlayback needs a holder, so if playingHolder was never set it only logs.
	 */
	public void stopAudioPlayer() {
		if (dubPlayer.isPlaying()) {
            LogUtil.debug(TAG, "stopAudioPlayer");
			resetPlayback(playingHolder);
		}
	}

	/**
	 * Reports onPlaybackFinished, not onPlaybackInterrupted, after a stop triggered by the user.
	 */
	private void resetPlayback(ItemViewHolder vh) {
		if (null == vh) {
			LogUtil.warn(TAG, "viewHolder is null");
			return;
		}
		dubPlayer.stop();
		setIconNotPlay(vh.playerIcon);
		if (null != playbackCallback) {
			playbackCallback.onPlaybackFinished();
		}
	}

	/**
	 * The completion listener is set before startPlay so a short clip cannot finish unnoticed, and
	 * it removes itself after firing. onPlaybackStarted is sent after playback has been asked to
	 * start.
	 */
	private void startDubPlayback(final ItemViewHolder vh, final int position, final BizDubEntity.SubTitle data) {
		LogUtil.debug(TAG, "play.playDubAudio");
		playingHolder = vh;
		setIconPlay(vh.playerIcon);
		dubPlayer.setOnCompleteListener(new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(MediaPlayer mp) {
												LogUtil.debug(TAG, "play.dub audio finish playing");
												setIconNotPlay(vh.playerIcon);
												if (null != playbackCallback) {
													playbackCallback.onPlaybackFinished();
												}
												dubPlayer.setOnCompleteListener(null);
											}
										});
		LogUtil.debug(TAG, "play.start play dub audio:" + data.audioFilePath);
		dubPlayer.startPlay(data.audioFilePath);
		if (null != playbackCallback) {
			playbackCallback.onPlaybackStarted(position);
		}
	}

	/**
	 * Stops any playback and sets the row's audio path before checking the recording flag, so the
	 * path is set for both start and stop clicks.
	 */
	private void onAudioRecorderClicked(final ItemViewHolder vh, final int position, final BizDubEntity.SubTitle data) {
		LogUtil.debug(TAG, "ar.onAudioRecorderClicked");
		if (currentPosition != position) {
			LogUtil.debug(TAG, "not current item");
			return;
        }

		tryStopAudioPlayer(vh.playerIcon);
		
		// The same row always maps to the same name; for position 3 this is dubDirPath/part_3.
		String audioFilePath = getAudioFilePath(position);
		LogUtil.info(TAG, "ar.audioFilePath:" + audioFilePath);
		
		data.audioFilePath = audioFilePath;
		if (recording) {
			LogUtil.debug(TAG, "ar.isRecording is true");
			finishRecording(vh, position, data);
			return;
		}

		LogUtil.debug(TAG, "ar.not recording now");
		setRecording(true);

		playStartTipAudio(vh, vh.progressBar, data, position);
	}

	/**
	 * Resets the player without sending any playback callback; the icon is reset only when it is
	 * visible.
	 */
	private void tryStopAudioPlayer(ImageView playerIcon) {
		LogUtil.debug(TAG, "ar.tryStopAudioPlayer");
		LogUtil.debug(TAG, "ar.reset local audio player");

		dubPlayer.reset();
		if (playerIcon.getVisibility() == View.VISIBLE) {
			LogUtil.debug(TAG, "ar.makeIconNotPlay");
			setIconNotPlay(playerIcon);
		}
	}

	/**
	 * Reached from a second record click and from the recorder's max-duration callback.
	 */
	private void finishRecording(ItemViewHolder vh, int position, BizDubEntity.SubTitle data) {
		stopRecording(vh, position, data);
		autoPlayRecordedAudio(vh, position, data);
	}

	/**
	 * Order: drop any pending start tip, stop the recorder, clear the flag, fix the duration, stop
	 * the progress timer, notify, then play the end tip.
	 */
	private void stopRecording(ItemViewHolder vh, int position, BizDubEntity.SubTitle data) {
		LogUtil.debug(TAG, "ar.stopRecording");
		// Clearing the tip listener means a stop during the start tip keeps the recorder from ever
		// starting for that click.
		startTipPlayer.setOnCompleteListener(null);
		audioRecorder.stop();
		setRecording(false);
		calculateRecordingDuration(data);
		stopRecordingTimer();
		if (null != recordingCallback) {
			LogUtil.debug(TAG, "ar.record onFinish");
			recordingCallback.onRecordingFinished();
		}
		playEndTipAudio();
	}

	/**
	 * The icon is made visible first because a row with no earlier recording had it INVISIBLE; by
	 * now the recording flag is false, so handlePlayClick starts playback.
	 */
	private void autoPlayRecordedAudio(ItemViewHolder vh, int position, BizDubEntity.SubTitle data) {
		LogUtil.debug(TAG, "play.autoPlayRecordedAudio");
		showPlayButton(vh.playerIcon);
		handlePlayClick(vh, position, data);
	}

	private void showPlayButton(ImageView playerIcon) {
		LogUtil.debug(TAG, "play.showPlayButton");
		playerIcon.setVisibility(View.VISIBLE);
		setIconNotPlay(playerIcon);
	}

	/**
	 * Takes elapsed wall time, caps it at the subtitle duration and resets the start to 0. For
	 * example, start 10,000, now 13,500 and duration 3,000 give 3,500, capped to 3,000. When the
	 * start is 0 (stopped during the start tip), the previous length is kept.
	 */
	private void calculateRecordingDuration(BizDubEntity.SubTitle data) {
		LogUtil.debug(TAG, "progress.calculateRecordingDuration");
		if (data.recordingStartMilliSecs <= 0) {
			LogUtil.warn(TAG, "progress.recordingStartMilliSecs is 0");
			return;
		}

		data.recordingDurationMilliSecs = System.currentTimeMillis() - data.recordingStartMilliSecs;
		if (data.recordingDurationMilliSecs > data.durationMilliSecs) {
			data.recordingDurationMilliSecs = data.durationMilliSecs;
		}
        LogUtil.warn(TAG, "reset recordingStartMilliSecs");
		data.recordingStartMilliSecs = 0;
		LogUtil.debug(TAG, "progress.recordingDurationMilliSecs:" + data.recordingDurationMilliSecs);
	}

	private void playEndTipAudio() {
		LogUtil.debug(TAG, "ar.playEndTipAudio");
		endTipPlayer.start();
	}

	/**
	 * The currentPosition parameter is the clicked row's position and hides the field of the same
	 * name.
	 */
	private void playStartTipAudio(final ItemViewHolder vh, final ProgressBar progressBar, final BizDubEntity.SubTitle data, final int currentPosition) {
		LogUtil.debug(TAG, "ar.playStartTipAudio");
		// Recording starts once the start tip has finished playing
		startTipPlayer.setOnCompleteListener(mp -> onStartTipFinished(vh, data, currentPosition, mp));
		startTipPlayer.start();
	}

	/**
	 * Removing the listener after starting keeps a later replay of the start tip from starting
	 * another recording.
	 */
	void onStartTipFinished(ItemViewHolder vh, BizDubEntity.SubTitle data, int currentPosition, MediaPlayer mp) {
		startRecording(vh, vh.progressBar, data, currentPosition);
		LogUtil.debug(TAG, "ar.playStartTipAudio finished");
		startTipPlayer.setOnCompleteListener(null);
	}

	/**
	 * onRecordingStarted is sent before the recorder starts. The max duration is the subtitle
	 * length cast to int, and reaching it runs the same finish path as a second click. Recorder
	 * errors are only logged and leave the recording flag set.
	 */
	private void startRecording(final ItemViewHolder vh, final ProgressBar progressBar, final BizDubEntity.SubTitle data, final int position) {
		LogUtil.debug(TAG, "ar.startRecording");
		if (null != recordingCallback) {
			LogUtil.debug(TAG, "ar.record onStart");
			recordingCallback.onRecordingStarted(position);
		}
		
		LogUtil.debug(TAG, "ar.real start recording");
		audioRecorder.setCompleteListener(new AudioRecorder.RecordListener() {
											  @Override
											  public int getMaxDuration() {
                                                  LogUtil.debug(TAG, "get recording max duration: data.durationMilliSecs:" + data.durationMilliSecs);
												  return (int) data.durationMilliSecs;
											  }

											  @Override
											  public void onMaxDurationReached() {
                                                  LogUtil.debug(TAG, "ar.recoding is onComplete");
												  finishRecording(vh, position, data);
											  }
										  }
		);
		audioRecorder.start(context, data.audioFilePath, new MediaRecorder.OnErrorListener() {
			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
                LogUtil.warn(TAG, "ar.audio recorder got error.what:" + what);
			}
		});
		scheduleProgressTimer(vh, position, progressBar, data);
	}

	/**
	 * The progress bar counts in milliseconds, since bindProgress sets its max to the subtitle
	 * duration; it is reset to 0 and then advanced every 16 ms from a 0 ms delay.
	 */
	private void scheduleProgressTimer(ItemViewHolder vh, int position, ProgressBar progressBar, BizDubEntity.SubTitle data) {
		LogUtil.debug(TAG, "ar.scheduleUpdateProgressTimer");
		progressBar.setProgress(0);
		final long interval = 16;
		// 记录开始时间，后续进度条自动同步
		data.recordingStartMilliSecs = System.currentTimeMillis();
		final long runningStartTime = data.recordingStartMilliSecs;
			
		LogUtil.debug(TAG, "ar.recordingStartMilliSecs:" + runningStartTime);
			
		// The task captures runningStartTime, so ticks keep measuring from it even after
		// stopRecording resets the field in data to 0.
		recordTask = new TimerManager.ScheduledTask(() -> updateRecordingProgress(vh, position, data, progressBar, interval, runningStartTime));
		timer.scheduleRepeat(recordTask, 0, interval);
	}
	
	/*package*/ final void updateRecordingProgress(ItemViewHolder vh, int position, BizDubEntity.SubTitle data, ProgressBar progressBar, long interval, long runningStartTime) {
		handleRecordingTick(vh, position, data, progressBar, interval, runningStartTime);
	}

	/**
	 * Each tick adds the fixed interval rather than the real elapsed time, and post applies the
	 * change on the view's thread. With a 3,000 ms duration, the bar stays a little under the max
	 * until the tick at or past 3,000 ms stops the timer and fills it. Stopping the timer does not
	 * stop the recorder.
	 */
	private void handleRecordingTick(ItemViewHolder vh, int position, BizDubEntity.SubTitle data, ProgressBar progressBar, long interval, long runningStartTime) {
		long realRunningTime = System.currentTimeMillis() - runningStartTime;
		if (realRunningTime >= data.durationMilliSecs) {
			LogUtil.debug(TAG, "ar.recording timer timeout");
			stopRecordingTimer();
			progressBar.post(() -> setProgressToMax(progressBar));
			return;
		}
		progressBar.post(() -> advanceProgress(progressBar, interval));
	}

	static void setProgressToMax(ProgressBar progressBar) {
		int maxProgress = progressBar.getMax();
		progressBar.setProgress(maxProgress);
	}

	static void advanceProgress(ProgressBar progressBar, long interval) {
		progressBar.setProgress((int) (progressBar.getProgress() + interval));
	}

	/**
	 * Called on a manual stop, on timeout and from onDestroy; cancelling is skipped only when no
	 * task was ever scheduled.
	 */
	private void stopRecordingTimer() {
		LogUtil.debug(TAG, "ar.stopRecordingTimer");
		if (null != recordTask) {
			timer.cancelTask(recordTask);
		}
	}

	private String getAudioFilePath(int position) {
		String audioFileName = "part_" + position;
		File file = new File(dubDirPath, audioFileName);
		String audioFilePath = file.getAbsolutePath();
		return audioFilePath;
	}

	/**
	 * For example, 2350 ms shows as "2.35 s"; String.format uses the default locale, so the
	 * decimal separator can differ.
	 */
	private void bindDuration(final ItemViewHolder vh, int position, final BizDubEntity.SubTitle data) {
		String durationText = String.format("%.2f s", data.durationMilliSecs / 1000.0f);
		vh.durationText.setText(durationText);
	}

	/**
	 * Both values are milliseconds cast to int, so a row recorded to its full length shows a full
	 * bar.
	 */
	private void bindProgress(ItemViewHolder vh, int position, final BizDubEntity.SubTitle data) {
		long max = data.durationMilliSecs;
		long progress = data.recordingDurationMilliSecs;
		LogUtil.debug(TAG, "progress.set Max " + max + ", current:" + progress);
		vh.progressBar.setMax((int) max);
		vh.progressBar.setProgress((int) progress);
	}

	/**
	 * Shows a 1-based index against the total, for example "3/10" for position 2 of 10.
	 */
	private void bindIndex(ItemViewHolder vh, int position, final BizDubEntity.SubTitle data) {
		String index = String.valueOf(position + 1) + "/" + String.valueOf(getSubTitleCount());
		vh.indexText.setText(index);
		Resources res = context.getResources();
		if (null != res) {
			int colorID = data.isHighlighted ? R.color.biz_dub_index_active : R.color.biz_dub_index_nonactive;
			vh.indexText.setTextColor(res.getColor(colorID));
		}
	}

	class FooterViewHolder extends RecyclerView.ViewHolder {
		public FooterViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Reads itemClickListener when the holder is created, so setting it later does not affect
	 * holders that already exist.
	 */
	class ItemViewHolder extends RecyclerView.ViewHolder {
		public TextView indexText;
		public ImageView alarmIcon;
		public TextView chineseText;
		public TextView englishText;
		public ProgressBar progressBar;
		public TextView durationText;
		public ImageView recorderIcon;
		public ImageView playerIcon;

		public ItemViewHolder(View itemView) {
			super(itemView);
			indexText = (TextView) itemView.findViewById(R.id.text_index);
			alarmIcon = (ImageView) itemView.findViewById(R.id.image_alarm);
			chineseText = (TextView) itemView.findViewById(R.id.text_contentCN);
			englishText = (TextView) itemView.findViewById(R.id.text_contentEN);
			progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
			durationText = (TextView) itemView.findViewById(R.id.text_duration);
			recorderIcon = (ImageView) itemView.findViewById(R.id.view_recorder);
			playerIcon = (ImageView) itemView.findViewById(R.id.view_player);
			if (null != itemClickListener) {
				itemView.setOnClickListener(itemClickListener);
			}
		}
	}

	/**
	 * Cancels the progress timer before releasing the recorder and players.
	 */
	public void onDestroy() {
        LogUtil.debug(TAG, "onDestroyed");
		stopRecordingTimer();
		audioRecorder.release();
		startTipPlayer.release();
		endTipPlayer.release();
		dubPlayer.release();
	}

	/**
	 * Public, so callers can change the flag that handlePlayClick and onAudioRecorderClicked
	 * check.
	 */
	public void setRecording(boolean isRecording) {
        LogUtil.debug(TAG, "ar.setIsRecording:" + isRecording);
		this.recording = isRecording;
	}

	public RecordingCallback getRecordingCallback() {
		return recordingCallback;
	}

	public void setRecordingCallback(RecordingCallback recordingCallback) {
		this.recordingCallback = recordingCallback;
	}

	public AudioPlayCallback getPlaybackCallback() {
		return playbackCallback;
	}

	public void setPlaybackCallback(AudioPlayCallback playCallback) {
		this.playbackCallback = playCallback;
	}

	/**
	 * Play icon levels: 0 not playing, 1 playing, 2 gray for rows that are not highlighted.
	 */
	private void setIconNotPlay(ImageView playerIcon) {
        LogUtil.debug(TAG, "play.makeIconNotPlay");
		playerIcon.getDrawable().setLevel(0);
	}

	private void setIconPlay(ImageView playerIcon) {
        LogUtil.debug(TAG, "play.makeIconPlay");
		playerIcon.getDrawable().setLevel(1);
	}

    private void setIconGray(ImageView playerIcon) {
        LogUtil.debug(TAG, "play.makeIconGray");
        playerIcon.getDrawable().setLevel(2);
    }

	/**
	 * The location passed to the started callbacks is the row position.
	 */
	public interface RecordingCallback {
		void onRecordingStarted(int location);
		void onRecordingFinished();
	}

	public interface AudioPlayCallback {
		void onPlaybackStarted(int location);
		void onPlaybackFinished();
		void onPlaybackInterrupted();
	}

	public interface LastItemHeightListener {
		void onLastItemHeightChanged(int height);
	}
}
