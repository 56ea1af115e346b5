/*
 * Base activity for exercise screens that plays one audio track at a time through a MediaPlayer
 * and short right and wrong cues through a SoundPool. play and prepareMediaPlayer first request
 * permanent music-stream focus, then release any previous player and build a new one with the
 * shared completion listener. That listener abandons focus, releases the player and notifies the
 * caller. The focus listener, the lifecycle overrides and the receiver all act on the same
 * mediaPlayer field, and resumeOnFocus and pausedByLifecycle remember which of them paused it.
 * initAudioManager must run in onCreate before any playback call, because it creates the sound
 * pool and audioManager.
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
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.util.SparseIntArray;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.tool.R;
import com.tordezo.util.LogUtil;

import java.io.IOException;

/**
 * 该类用于播放练习音乐
 */
public abstract class ExerciseMediaActivity extends BaseToolBarActivity {

	/**
	 * 获取当前播放位置
	 */
	public int getCurrentPosition() {
		// Returns -1 when no player exists, for example before the first play or after completion
		// has released it.
		return mediaPlayer == null ? -1 : mediaPlayer.getCurrentPosition();
	}

	public int getDuration() {
		return mediaPlayer.getDuration();
	}

	/**
	 * Notified after a non-looping track finishes, at which point its player has already been
	 * released.
	 */
	public interface OnPlayCompleteListener {
		void onComplete();
	}

	private AudioManager audioManager;
	private final static String TAG = "BizExerciseMediaActivity";
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private OnPlayCompleteListener completionCallback;
	private AudioManager.OnAudioFocusChangeListener audioFocusListener;
	/**
	 * Set only when a transient focus loss paused active playback, so regaining focus resumes just
	 * that case.
	 */
	private boolean resumeOnFocus = false;
	public MediaPlayer mediaPlayer;
	private SoundPool soundPool;
	private Visualizer visualizer;
	private SparseIntArray soundMap;
	/**
	 * Set when onPause interrupted playback, so onResume restarts only what the lifecycle paused
	 * and not a track that was already paused.
	 */
	private boolean pausedByLifecycle = false;
	private ExerciseNoisyReceiver receiver = new ExerciseNoisyReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.log(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		initAudioManager();
		registerReceiver(receiver, receiver.filter);
	}

	protected void initAudioManager() {
		LogUtil.log(TAG, "initAudioManager");
		// Up to 5 sounds can play at once on the music stream.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		soundMap = new SparseIntArray(4);

		// The raw resource id also serves as the key, so playSound(R.raw.right) finds the pool id
		// loaded here.
		loadSound(R.raw.wrong, R.raw.wrong);
		loadSound(R.raw.right, R.raw.right);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		//获取焦点改变监听器
		audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
				LogUtil.log(TAG, "onAudioFocusChange");
				// Any focus change other than these three, such as a loss that allows ducking,
				// falls through and leaves playback untouched.
				if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
					LogUtil.log(TAG, "111");
					if (isPlaying()) {
						resumeOnFocus = true;
						pausePlayback();
					}
				} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
					LogUtil.log(TAG, "222");
					if (resumeOnFocus) {
						resumeOnFocus = false;
						resumePlayback();
					}
				} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
					// On a permanent loss, focus is given up and the player is stopped but not
					// released, so mediaPlayer stays set.
					LogUtil.log(TAG, "333");
					audioManager.abandonAudioFocus(audioFocusListener);
					stopPlayback();
				}
			}
		};
		//获取播放完成监听器
		onCompletionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				LogUtil.log(TAG, "onCompletion");
				// A looping player never finishes, so no focus or release work is done for it.
				if (mp.isLooping()) return;
				audioManager.abandonAudioFocus(audioFocusListener);
				releasePlayer();

				// The callback runs after release, so it sees mediaPlayer as null and can start
				// the next track with play.
				if (completionCallback != null) {
					completionCallback.onComplete();
				}
			}
		};
	}

	protected void loadSound(int key, int resId) {
		soundMap.put(key, soundPool.load(this, resId, 1));
	}

	protected void unloadSound(int key) {
		// A key that was never loaded reads as sound id 0 from the SparseIntArray.
		soundPool.unload(soundMap.get(key));
		soundMap.delete(key);
	}

	public void playSound(int key) {
		// The current music stream volume is used for both channels; priority 0 and loop 0 play
		// the sound once, and rate 1 is normal speed.
		float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		soundPool.play(soundMap.get(key), volume, volume, 0, 0, 1);
	}

	/**
	 * 请求获取焦点
	 *
	 * @return 是否成功获取焦点
	 */
	private boolean requestAudioFocus() {
		LogUtil.log(TAG, "requestFocus");
		return audioManager.requestAudioFocus(audioFocusListener,
				// Use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request permanent focus.
				AudioManager.AUDIOFOCUS_GAIN)
				== AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	/**
	 * 播放音乐
	 */
	public void play(String path, OnPlayCompleteListener callback) {
		LogUtil.log(TAG, "play");
		// If focus is refused, nothing changes: the previous player and completion callback stay
		// as they were.
		if (!requestAudioFocus()) return;
		LogUtil.log(TAG, "requestFocus true");
		completionCallback = callback;
		// Only one player is kept, so an earlier one is released before it is replaced, and its
		// completion callback is not fired.
		if (mediaPlayer != null) {
			LogUtil.log(TAG, "mMediaPlayer != null ,release it");
			mediaPlayer.release();
		}
		try {
			LogUtil.log(TAG, "try");
			//Idle
			mediaPlayer = new MediaPlayer();
			//Initialized
			mediaPlayer.setDataSource(path);
			//Prepared
			mediaPlayer.prepare();

			mediaPlayer.setOnCompletionListener(onCompletionListener);

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					LogUtil.log(TAG, "onPrepared");
					//Started
					mp.start();
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public MediaPlayer prepareMediaPlayer(String path, OnPlayCompleteListener callback) {
		LogUtil.log(TAG, "getMediaPlayer");
		// Unlike play, this returns the current field value even when focus is refused, which may
		// be null or the earlier player; it never calls start itself.
		if (!requestAudioFocus()) return mediaPlayer;
		LogUtil.log(TAG, "requestFocus true");
		completionCallback = callback;
		if (mediaPlayer != null) {
			LogUtil.log(TAG, "mMediaPlayer != null ,release it");
			mediaPlayer.release();
		}

		try {
			LogUtil.log(TAG, "try");
			//Idle
			mediaPlayer = new MediaPlayer();
			//Initialized
			mediaPlayer.setDataSource(path);
			//Prepared
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(onCompletionListener);
		} catch (IOException e) {
			LogUtil.error(TAG, "new mMediaPlayer error:" + e.getMessage());
			e.printStackTrace();
		}

		return mediaPlayer;
	}

	/**
	 * 对音乐的音官进行可视化
	 */
	private void setupVisualizer() {
		// 获取系统音乐可视化的最大采集率
		int maxRate = Visualizer.getMaxCaptureRate();
		// Attaches to the current player's audio session, so mediaPlayer must be non-null here.
		visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
		// 设置采集数据的长度
		visualizer.setCaptureSize(256);
		// Registered at half the maximum capture rate with waveform capture off and FFT capture
		// on, so only onFftDataCapture receives data.
		visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {

			@Override
			public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
				updateProgress(waveform);
			}

			@Override
			public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
				updateProgress(fft);
			}

		}, maxRate / 2, false, true);


		visualizer.setEnabled(true);
	}

	private void updateProgress(byte[] data) {
		// The largest byte of each capture becomes the value passed to setProgress.
		int peak = computePeak(data);
		setProgress(peak);
	}

	//求取数组中的最大值
	private int computePeak(byte[] data) {
		// Because the search starts at 0, the result is never negative: {-5, -2} gives 0, and {-5,
		// 7, 3} gives 7.
		byte max = 0;
		for (byte b : data) {
			if (max <= b) {
				max = b;
			}
		}

		return max;
	}

	private boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public void pausePlayback() {
		if (isPlaying())
			mediaPlayer.pause();
	}

	public void resumePlayback() {
		// Calls start on whatever player exists, without checking whether it is paused.
		if (mediaPlayer != null) mediaPlayer.start();
	}

	private void stopPlayback() {
		if (isPlaying())
			mediaPlayer.stop();
	}

	public void releasePlayer() {
		// reset before release returns the player to idle, and clearing the field makes later
		// isPlaying and getCurrentPosition calls treat playback as absent.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			audioManager.abandonAudioFocus(audioFocusListener);
		}
	}

	@Override
	public void onPause() {
		if (isPlaying()) {
			pausedByLifecycle = true;
			pausePlayback();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (pausedByLifecycle) {
			pausedByLifecycle = false;
			resumePlayback();
		}
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered first, then the player and its focus are released, then the
		// sound pool, and only then does the superclass tear down.
		unregisterReceiver(receiver);
		releasePlayer();
		if (soundPool != null) {
			soundPool.release();
		}
		super.onDestroy();
	}

	private class ExerciseNoisyReceiver extends BroadcastReceiver {

		IntentFilter filter = new IntentFilter();
		BluetoothAdapter adapter;

		public ExerciseNoisyReceiver() {
			filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
			adapter = BluetoothAdapter.getDefaultAdapter();
		}

		private boolean isHeadsetDisconnected() {
			return adapter != null && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_DISCONNECTED;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while no player exists are ignored.
			if (mediaPlayer == null) return;
			switch (intent.getAction()) {
				case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
					LogUtil.log(TAG, "ACTION_AUDIO_BECOMING_NOISY mediaPlayer pause. ");
					if (mediaPlayer.isPlaying()) {
						pausePlayback();
					}
					break;
				case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
					LogUtil.log(TAG, adapter.getProfileConnectionState(BluetoothProfile.HEADSET) + "");
					// Pauses only if the headset profile now reads disconnected; a connect event
					// leaves playback as it is.
					if (isHeadsetDisconnected() && mediaPlayer.isPlaying()) {
						pausePlayback();
					}
					break;
			}
		}
	}
}
