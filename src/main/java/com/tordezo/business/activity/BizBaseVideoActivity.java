/*
 * Base for lesson screens that play video. onCreate gives a VideoPlayerUtil a host callback object
 * and the activity itself, and the lifecycle methods then forward resume, pause, destroy and back
 * presses to it. A receiver is registered from onCreate until onDestroy. It pauses playback when
 * audio output is about to become noisy or when the Bluetooth headset profile reads disconnected.
 * The host callbacks supply the window's decor view and the inherited timer manager, and they send
 * the helper's finish request back through onBackPressed.
 */
package com.tordezo.business.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.tordezo.util.LogUtil;
import com.tordezo.util.TimerManager;
import com.tordezo.util.VideoPlayerUtil;

public abstract class BizBaseVideoActivity extends BizBaseLessonActivity {

	private static final String TAG = "BizBaseVideoActivity";
	VideoCallbacks callbacks;
	protected VideoPlayerUtil playbackHelper = new VideoPlayerUtil();
	private BizBaseNoisyReceiver headsetReceiver = new BizBaseNoisyReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableTimerManager();

		// A callbacks object that is already assigned is kept; only a missing one is replaced by
		// the default VideoCallbacks.
		if (callbacks == null) {
			callbacks = new VideoCallbacks();
		}

		playbackHelper.initialize(callbacks, this);
		// Paired with the unregister in onDestroy; the filter is built in the receiver's
		// constructor.
		registerReceiver(headsetReceiver, headsetReceiver.filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		playbackHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		playbackHelper.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(headsetReceiver);
		playbackHelper.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The helper decides whether the press reaches the activity: super runs only when it
		// returns true, and otherwise the press is consumed.
		if (playbackHelper.onBackPressed()) {
			super.onBackPressed();
		}
	}

	class VideoCallbacks implements VideoPlayerUtil.PlayerHost {

		@Override
		public View getPlayerView() {
			return getWindow().getDecorView();
		}

		@Override
		public TimerManager getTimerManager() {
			return timerManagerUtil;
		}

		@Override
		public void onFinish() {
			// Goes through the activity's own back handling, so the helper is consulted again
			// before anything closes.
			onBackPressed();
		}

		@Override
		public void onVideoCompleted() {

		}

		@Override
		public void onPlayControlClicked() {

		}
	}

	private class BizBaseNoisyReceiver extends BroadcastReceiver {

		IntentFilter filter = new IntentFilter();
		BluetoothAdapter adapter;

		public BizBaseNoisyReceiver() {
			filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
			adapter = BluetoothAdapter.getDefaultAdapter();
		}

		private boolean isHeadsetDisconnected() {
			return adapter != null && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_DISCONNECTED;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive before the helper has a media player are ignored.
			if (playbackHelper == null || playbackHelper.getMediaPlayer() == null) return;
			switch (intent.getAction()) {
				case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
					LogUtil.log(TAG, "ACTION_AUDIO_BECOMING_NOISY mediaPlayer pause. ");
					if (playbackHelper.getMediaPlayer().isPlaying()) {
						playbackHelper.pause();
					}
					break;
				case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
					LogUtil.log(TAG, adapter.getProfileConnectionState(BluetoothProfile.HEADSET) + "");
					// A connection change alone pauses nothing; playback pauses only when the
					// headset profile now reads disconnected and the player is playing.
					if (isHeadsetDisconnected() && playbackHelper.getMediaPlayer().isPlaying()) {
						playbackHelper.pause();
					}
					break;
			}
		}
	}
}
