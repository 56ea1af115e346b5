/*
 * Owns one streaming MediaPlayer and a SoundPool of short effect sounds for exercise screens, and
 * ties playback to audio focus and the fragment lifecycle. onCreate builds the pool with the right
 * and wrong effects and creates the focus and completion listeners, so every other method needs it
 * to have run first. startPlayback (asynchronous) or prepareMediaPlayer (blocking) requests focus,
 * replaces the current player and stores the completion callback. When a non-looping track ends,
 * the completion listener abandons focus, releases the player and then calls that callback. Pauses
 * caused by transient focus loss and by onPause are tracked in separate flags, so each resumes
 * only what it paused.
 */
package com.tordezo.prepare.exercise;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.util.SparseIntArray;

import com.tordezo.prepare.fragment.RequestFragment;
import com.tordezo.tool.R;
import com.tordezo.util.LogUtil;

import java.io.IOException;

/**
 * Fragment that manages the media playback (play, pause, stop)
 * according to the Android's audio focus specifications.
 */
public abstract class ExerciseMediaFragment extends RequestFragment {

    private static final String TAG = ExerciseMediaFragment.class.getName();

    /**
     * Replaced on each successful focus request in startPlayback or prepareMediaPlayer; it may be
     * null, which the completion listener checks before calling it.
     */
    private PlaybackCompletionListener completionCallback;

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private MediaPlayer.OnCompletionListener completionListener;
    /**
     * Null when nothing is loaded; releasePlayer sets it back to null, and most helpers check for
     * null before use.
     */
    public MediaPlayer mediaPlayer;
    private Visualizer visualizer;

    /**
     * Set only when a transient focus loss paused a playing track, so a regain of focus never
     * restarts a track the user paused on purpose.
     */
    private boolean pausedByFocusLoss = false;
    /**
     * Kept apart from pausedByFocusLoss so that a lifecycle pause and a focus pause never resume
     * each other's playback.
     */
    private boolean pausedByLifecycle = false;
    private SoundPool soundPool;
    /**
     * Maps the caller's key to the sample id that SoundPool.load returned; playSound looks the key
     * up here.
     */
    private SparseIntArray soundIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAudio();
    }

    protected void initAudio() {
        // Up to five effect streams can play at once on the music stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundIds = new SparseIntArray(4);
        // Each effect is keyed by its own resource id, so playSound(R.raw.right) finds the sample
        // loaded here.
        loadSound(R.raw.wrong, R.raw.wrong);
        loadSound(R.raw.right, R.raw.right);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

            @Override
            public void onAudioFocusChange(int focusChange) {
                // A transient loss only pauses, and only while something is playing, so the flag
                // marks a pause that this listener caused.
                if (focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    if (isMediaPlaying()) {
                        pausedByFocusLoss = true;
                        pausePlayback();
                    }
                } else if (focusChange == android.media.AudioManager.AUDIOFOCUS_GAIN) {
                    if (pausedByFocusLoss) {
                        pausedByFocusLoss = false;
                        resumePlayback();
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    // Permanent loss gives focus back and stops the player without releasing it.
                    audioManager.abandonAudioFocus(audioFocusListener);
                    stopPlayback();
                }
            }
        };

        completionListener = new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer player) {
                // A looping player never completes on its own, so only one-shot playback is
                // cleaned up; releasePlayer runs before the callback, so the callback sees a null
                // player and may start a new one.
                if (!player.isLooping()) {
                    audioManager.abandonAudioFocus(audioFocusListener);
                    releasePlayer();
                    if (completionCallback != null) {
                        completionCallback.onPlaybackCompleted();
                    }
                }
            }
        };
    }

    protected void loadSound(int fileIndex, int ressourceId) {
        // Loading is asynchronous; the returned sample id is stored under the caller's key.
        soundIds.put(fileIndex, soundPool.load(getActivity(), ressourceId, 1));
    }

    protected void unloadSound(int fileIndex) {
        soundPool.unload(fileIndex);
        soundIds.delete(fileIndex);
    }

    public void playSound(int fileIndex) {
        // The stream's volume index, an integer step, is used as both channel volumes; priority 0,
        // no loop, rate 1.
        float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // An unknown key makes SparseIntArray.get return 0, which is not a sample id that load
        // returns, so nothing plays.
        soundPool.play(soundIds.get(fileIndex), streamVolume, streamVolume, 0, 0, 1);
    }
    /**
     * Listener for playback completion.
     * Just implement the <code>onPlaybackCompleted()</code> method
     * that will be called when the playback of the current file
     * is completed.
     */
    public interface PlaybackCompletionListener {
        /**
         * Called when the playback of a file is completed.
         */
        void onPlaybackCompleted();
    }

    /**
     * Ask for audio focus
     *
     * @return <code>True</code> if it has gotten the audio focus
     * successfully.
     */
    private boolean requestAudioFocus() {
        LogUtil.error(TAG, "requestFocus");
        // Asks for lasting GAIN focus on the music stream; the result is true only when focus is
        // granted at once.
        return audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Start playing a file with streaming or local.
     *
     * @param path     Path of the audio file or the file's URL
     * @param listener Optional - Sets the callback to retrieve when
     *                 the file's playback ang end.
     */

    public void startPlayback(final String path, PlaybackCompletionListener listener) {
        // Without focus nothing changes: the old player, callback and listener stay as they were.
        if (requestAudioFocus()) {
            completionCallback = listener;
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }

            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(path);
                // prepareAsync returns at once, and onPrepared below starts the sound when the
                // source is ready, so the caller never blocks on a network source.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(final MediaPlayer mp) {
                        //音频文件准备
                        mp.start();
                    }
                });

            } catch (IOException ex) {
                // A failure shows a toast and logs it; focus stays held, and mediaPlayer keeps the
                // new, unprepared instance.
                showToast("启动音频播放服务失败：" + ex.getMessage());
                LogUtil.error(TAG, "ExerciseMediaFragment 启动音频播放服务失败:" + ex.getMessage());
            } catch (Exception e) {
                showToast("启动音频播放服务失败：" + e.getMessage());
                LogUtil.error(TAG, "ExerciseMediaFragment 启动音频播放服务失败:" + e.getMessage());
            } catch (OutOfMemoryError e) {
                showToast("启动音频播放服务失败：" + e.getMessage());
                LogUtil.error(TAG, "ExerciseMediaFragment 启动音频播放服务失败:" + e.getMessage());
            }
        }
    }

    /**
     * Blocking variant: prepare() runs on the calling thread, and the player is returned without
     * being started, so the caller decides when to start it. Without focus it returns the current
     * player unchanged, which may be null.
     */
    public MediaPlayer prepareMediaPlayer(final String path, PlaybackCompletionListener listener) {

        LogUtil.debug(TAG, "getMediaPlayer");
        if (requestAudioFocus()) {
            LogUtil.debug(TAG, "requestFocus true");

            completionCallback = listener;
            if (mediaPlayer != null) {
                LogUtil.debug(TAG, "mMediaPlayer != null ,release it");
                mediaPlayer.release();
            }
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(completionListener);
            } catch (IOException e) {
                LogUtil.error(TAG, "new mMediaPlayer error:" + e.getMessage());
            }

        }
        return mediaPlayer;
    }

    /**
     * Attaches a Visualizer to the current player's audio session, so mediaPlayer must be
     * non-null. It captures 256-byte FFT frames (waveform off, FFT on) at half the maximum rate
     * and reduces each frame to one amplitude for onAmplitudeChanged.
     */
    private void setupVisualizer() {
        int captureRate = Visualizer.getMaxCaptureRate();
        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        visualizer.setCaptureSize(256);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {


            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int i) {
                dispatchWaveData(bytes);

            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int i) {
                dispatchWaveData(fft);
            }


        }, captureRate / 2, false, true);
        visualizer.setEnabled(true);

    }

    private void dispatchWaveData(byte[] fft) {
        onAmplitudeChanged(maxAmplitude(fft));
    }

    /**
     * Empty hook that subclasses override to react to each captured amplitude.
     */
    protected void onAmplitudeChanged(int amplitude) {

    }

    /**
     * Returns the largest byte as a signed value, never below 0: {-5, 12, 3} gives 12, and an
     * all-negative frame gives 0.
     */
    private int maxAmplitude(byte[] fft) {
        int max = 0;
        for (byte curr : fft) {
            if (max <= curr) max = curr;
        }
        return max;
    }

    /**
     * Return if a media is playing
     *
     * @return <code>True</code> if a media is playing, <code>False</code> if not
     */
    private boolean isMediaPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Pause the playback
     */
    public void pausePlayback() {
        if (isMediaPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Resume the playback
     */
    public void resumePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Stop the playback
     */
    private void stopPlayback() {
        if (isMediaPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Release and reset the player
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            // Reset and then release; nulling the field makes isMediaPlaying false and
            // getCurrentPosition return -1, and focus is given back only when a player existed.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    @Override
    public void onPause() {
        // Only a playing track is marked, so onResume never starts a track the user had paused.
        if (isMediaPlaying()) {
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
        // Frees the player and its focus, then the effect pool, before the base class tears down.
        releasePlayer();
        if (soundPool != null) {
            soundPool.release();
        }
        super.onDestroy();
    }

    public int getCurrentPosition() {
        // -1 means that no player is loaded.
        return mediaPlayer == null ? -1 : mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }
}
