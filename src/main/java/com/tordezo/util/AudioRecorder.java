/*
 * Records microphone audio to an AAC-encoded MPEG-4 file through MediaRecorder. start calls init,
 * which replaces any previous recorder with a freshly configured and prepared one, then starts it
 * and notes the start time. stop finalizes the file, resets the recorder and checks that the file
 * exists. While a too-early stop waits on a Handler, the stopping flag makes both start and stop
 * refuse work until the deferred stop runs. An optional RecordListener supplies the maximum
 * duration when init runs and is told when that limit is hit.
 */
package com.tordezo.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.tordezo.config.PathConfig;
import com.tordezo.tool.R;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
    private static final String TAG = "AudioRecorderUtil.ar.";

    /**
     * Replaced on each init, which releases the previous instance first.
     */
    private MediaRecorder recorder;
    /**
     * True from a successful recorder.start until stop or release clears it; start uses it to stop
     * an ongoing recording before reinitializing.
     */
    private boolean recording;
    private String savedFilePath;
    private Context context;

    /**
     * True only while a deferred stop is pending; during that window start reports ERROR_BUSY and
     * stop returns at once.
     */
    private boolean stopping = false;
    /**
     * Wall-clock milliseconds of the last successful recorder.start, used by stop to enforce the
     * 200 ms minimum.
     */
    private long startTime;

    /**
     * Custom negative codes passed as the what argument of OnErrorListener.onError, always with
     * extra 0.
     */
    public static final int ERROR_START = -111;
    public static final int ERROR_BUSY = -222;
    public static final int ERROR_SOURCE = -333;

    public static boolean enabled = false;


    /**
     * init reads this for the max duration, and the info callback reads it when the limit fires,
     * so it must be set before start for the limit to apply.
     */
    private RecordListener completeListener;

    public interface RecordListener{

        public int getMaxDuration();

        public void onMaxDurationReached();
    }

    public void setCompleteListener(RecordListener completeListener) {
        LogUtil.debug(TAG, "setCompleteListener");
        this.completeListener = completeListener;
    }

    /**
     * @return 成功或失败
     */
    public boolean start(Context context, String savedFilePath,
                         MediaRecorder.OnErrorListener errorListener) {
        // Returns true only when init prepared the recorder and recorder.start did not throw; with
        // a null errorListener, failures show only in the return value and the log.
        LogUtil.debug(TAG, "start, savedFilePath:" + savedFilePath);

        this.context = context;
        this.savedFilePath = savedFilePath;
        boolean success = false;
        if (stopping) {
            LogUtil.error(TAG, "start failed,now is stopping,try later");
            if (errorListener != null) {
                errorListener.onError(recorder, ERROR_BUSY, 0);
            }
            return false;
        }
        // An ongoing recording is stopped before init releases and replaces the recorder it was
        // using.
        if (recording) {
            LogUtil.warn(TAG, "already started");
            stop();
        }
        if (!init(savedFilePath, errorListener)) {
            LogUtil.error(TAG, "init failed");
        } else {
            try {
                recorder.start();
                startTime = System.currentTimeMillis();
            } catch (Exception e) {
                LogUtil.error(TAG, "start failed:" + e.getMessage());
                if (errorListener != null) {
                    errorListener.onError(recorder, ERROR_START, 0);
                }
                return false;
            }
            // Set only after start succeeds, so a failed start leaves the object not recording.
            recording = true;
            success = true;
        }

        return success;
    }

    /**
     * Configures a new recorder in the order MediaRecorder requires: audio source, then output
     * format, then encoder, then output file, with prepare last. Returns false if the source
     * cannot be set or prepare throws IOException; only the source failure reaches errorListener.
     */
    private boolean init(String savedFilePath,
                         MediaRecorder.OnErrorListener errorListener) {
        LogUtil.debug(TAG, "init savedFilePath:" + savedFilePath);
        if (recorder != null) {
            recorder.release();
        }
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        } catch (Exception e) {
            LogUtil.error(TAG, "recorder.setAudioSource error:" + e.getMessage());
            if (errorListener != null) {
                errorListener.onError(recorder, ERROR_SOURCE, 0);
            }
            return false;
        }
        // Stereo at 44100 Hz and 128000 bits per second.
        recorder.setAudioChannels(2);
        recorder.setAudioSamplingRate(44100);
        recorder.setAudioEncodingBitRate(128000);

        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        if(completeListener != null){
            LogUtil.debug(TAG, "completeListener is not null");
            int maxDuration = completeListener.getMaxDuration();
            LogUtil.debug(TAG, "maxDuration:" + maxDuration);
            // MediaRecorder takes this limit in milliseconds.
            recorder.setMaxDuration(maxDuration);
        }

        // The callback reads completeListener when the event arrives, so a listener swapped in
        // after init is the one notified.
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
                    LogUtil.debug(TAG, "recorder:max duration reaches");
                    if(completeListener != null){
                        LogUtil.debug(TAG, "completeListener is not null");
                        completeListener.onMaxDurationReached();
                    }
                }
            }
        });

        recorder.setOutputFile(savedFilePath);

        if (errorListener != null) {
            recorder.setOnErrorListener(errorListener);
        }

        try {
            recorder.prepare();
        } catch (IOException e) {
            LogUtil.error(TAG, "prepare failed.e:" + e);
            return false;
        }
        return true;
    }

    /**
     * Stops and finalizes the current recording; calls made while a deferred stop is pending, or
     * when nothing is recording, only log.
     */
    public void stop() {
        LogUtil.debug(TAG, "stop");
        if (stopping) {
            LogUtil.error(TAG, "stop failed ,now is stopping");
            return;
        }
        if (!recording) {
            LogUtil.warn(TAG, "not recording");
        } else if (recorder != null) {
            // Example: a recording started at 1000 ms and stopped at 1100 ms gives 100 < 200, so
            // the stop is posted for about 1300 ms, when the difference is 300 and the real stop
            // runs.
            if (System.currentTimeMillis() - startTime < 200) {
                // too soon after start: retry the stop after 200 ms
                stopping = true;
                // A Handler built without a Looper argument binds to the calling thread's Looper,
                // so stop must be called on a thread that has one.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopping = false;
                        stop();
                    }
                }, 200);
                return;
            }
            // Cleared before recorder.stop so that an exception there, which is only logged, still
            // leaves the object not recording.
            recording = false;
            try {
                recorder.stop();
            } catch (Exception e) {
                LogUtil.error(TAG, "recorder.stop error:" + e.getMessage());
            }
            // reset returns the recorder to its initial state so that init can later release it
            // and configure a new one.
            recorder.reset();
            // Runs before savedFilePath is cleared because it reads that path.
            verifyRecordingFile();
            savedFilePath = "";
        }
    }

    /**
     * Shows the recording-failed toast when no file exists at savedFilePath, and only if start was
     * given a context.
     */
    private void verifyRecordingFile() {
        if (TextUtils.isEmpty(savedFilePath)) {
            LogUtil.error(TAG, "savedFilePath is empty");
        } else {
            File file = new File(savedFilePath);
            if (file == null || !file.exists()) {
                LogUtil.error(TAG, "no recording file, maybe no privilege");
                if (context != null) {
                    Toast.makeText(context, R.string.recording_failed_tip,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Frees the recorder's resources and clears recording; the field keeps the released instance
     * until the next init replaces it.
     */
    public void release() {
        LogUtil.debug(TAG, "release");
        if (recorder != null) {
            recorder.release();
            recording = false;
        }
    }

    /**
     * Probes the microphone by recording to a test file and stopping at once. Because that stop
     * falls within 200 ms of start, it is deferred, so this returns before the test file is
     * finalized, and start fails with ERROR_BUSY until then.
     */
    public boolean checkEnable(Context context) {
        LogUtil.debug(TAG, "checkEnable ");
        boolean enabled = start(context, getCheckEnableFilePath(), null);
        if (enabled) {
            stop();
        }
        return enabled;
    }

    /**
     * Creates PathConfig.recordDir if needed and returns the test file path inside it, or an empty
     * string when the directory cannot be made.
     */
    private String getCheckEnableFilePath() {
        LogUtil.debug(TAG, "getCheckEnableFilePath");
        File path = new File(PathConfig.recordDir);
        if (!path.exists()) {
            LogUtil.debug(TAG, "getCheckEnableFilePath  path.exists == false");
            if (!path.mkdirs()) {
                LogUtil.debug(TAG, "getCheckEnableFilePath  path.mkdirs == false");
                return "";
            }
        }
        return path.getAbsolutePath() + File.separator + "recordtest";
    }
}
