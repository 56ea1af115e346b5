/*
 * Forwards a finished download's path and source to the static LessonGuideActivity.onAudioLoaded.
 * Since the listener holds no state, create hands out one shared instance.
 */
package com.tordezo.prepare.activity;

import com.tordezo.util.MultiDownloadUtil;

final class LessonGuideCallback implements MultiDownloadUtil.FileDownloadListener {
	
	private static final LessonGuideCallback instance = new LessonGuideCallback();

	private LessonGuideCallback() {
	}

	@Override
	public void onFileDownloaded(String filePath, MultiDownloadUtil.Source source) {
		LessonGuideActivity.onAudioLoaded(filePath, source);
	}
	
	public static MultiDownloadUtil.FileDownloadListener create() {
		return instance;
	}
}
