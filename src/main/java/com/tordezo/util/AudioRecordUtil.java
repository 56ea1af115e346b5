/*
 * Records microphone audio into an .amr file through one MediaRecorder owned by a lazily created
 * shared instance. The constructor configures the recorder. startRecordingToDir raises a pending
 * flag and leaves file creation, prepare and start to a new thread. stopRecording clears that flag
 * and, once recording has begun, stops and releases the recorder and drops the shared instance, so
 * the next getInstance builds a new one. The start thread and stopRecording both hold the instance
 * lock, so a stop that runs before the thread acquires it cancels the start.
 */
package com.tordezo.util;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class AudioRecordUtil {
	private static final String TAG = AudioRecordUtil.class.getName();// 标签 

	private static AudioRecordUtil instance = null;// 工具类的实例 

	private MediaRecorder recorder = null;// 录音器 
	private String savePath = "";// 保存路径 

	private boolean recording = false;// 是否正在录音 
	private boolean pending = false;// 录音线程尚未启动录音器 

	private AudioRecordUtil() {
		if (recorder == null) {
			// 初始化录音器 
			recorder = new MediaRecorder();
			// 录音的来源为麦克风 
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 录音输出的格式为默认格式 
			recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			// 录音编码格式为默认格式 
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			
			// 设置监听 
			recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				// 在录音的时候发生错误，停止录音 
				@Override
				public void onError(MediaRecorder recorder, int what, int extra) {
					// Resets and releases the recorder when an error is reported, marks it as not
					// recording and drops the shared instance.
					LogUtil.error(TAG, "error what:" +what+",extra:"+extra);
					recorder.reset();
					recorder.release();
					recording = false;
					instance = null;
				}
			});
			// 设置保存的目录 
			savePath = "sdcard/ABC360/record";

		}
	}

	/**
	 * Creates the instance on the first call, and again after a stop or a recorder error has set
	 * it back to null.
	 */
	public static AudioRecordUtil getInstance() {
		if (instance == null)
			instance = new AudioRecordUtil();
		return instance;
	}

	/**
	 * 开始录音 
	 * 
	 * @param fileName
	 *            录音保存的文件名 
	 * @return 1：开始录音 -1：参数无效 
	 */
	public int startRecording(String fileName) {
		// Records into the default directory set in the constructor.
		return startRecordingToDir(savePath, fileName);
	}

	public synchronized int startRecordingToDir(final String dir, final String fileName) {
		// Returns -1 without starting a thread when there is no recorder, or when either argument
		// is null or empty.
		if (recorder == null || dir == null || dir.length() == 0 || fileName == null || fileName.length() == 0) {
			return -1;
		}

		pending = true;
		new Thread() {
			@Override
			public void run() {
				synchronized (AudioRecordUtil.this) {
					// A stopRecording call made after scheduling but before this point has cleared
					// pending, so the thread exits without touching the recorder.
					if (!pending) {
						return;
					}
					pending = false;
					try {
						File baseDir = new File(dir);
						if (!baseDir.exists()) {
							baseDir.mkdirs();
						}
						// For example, fileName "lesson1" gives the file lesson1.amr inside dir.
						String amrFileName = fileName + ".amr";
						File recordingFile = new File(baseDir, amrFileName);
						recordingFile.createNewFile();
						recorder.setOutputFile(recordingFile.getAbsolutePath());
						recorder.prepare();
						recorder.start();
						recording = true;
					} catch (IOException e) {
						LogUtil.error(TAG, e.getMessage());
						e.printStackTrace();
					} catch (IllegalStateException e) {
						LogUtil.error(TAG, e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}.start();

		// 1 only means the thread was launched; a failure in prepare or start is logged inside the
		// thread and leaves recording false.
		return 1;
	}

	/**
	 * 结束录音 
	 */
	public synchronized void stopRecording() {
		pending = false;
		// When recording is false, because the start has not run yet or has failed, nothing is
		// stopped or released.
		if (recording) {
			try {
				if (recorder != null) {
					recorder.stop();
					recorder.release();
					recording = false;
				}
				if (instance != null) {
					instance = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
