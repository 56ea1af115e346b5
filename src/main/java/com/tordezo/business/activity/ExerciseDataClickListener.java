/*
 * Click listener that captures a BizExerciseActivity, a data object, a ShareUtils, a title and a
 * url when it is built. On each click it passes them, together with the clicked view, to
 * shareToWechatMoments.
 */
package com.tordezo.business.activity;

import android.view.View;

import com.tordezo.util.ShareUtils;

final class ExerciseDataClickListener implements View.OnClickListener {
	private final BizExerciseActivity activity;
	/**
	 * All five fields are final and set only in the constructor, so every click shares the same
	 * values; sharing different content requires building another listener.
	 */
	private final com.f.a.a.a data;
	private final ShareUtils info;
	private final String title;
	private final String url;

	private ExerciseDataClickListener(BizExerciseActivity activity, com.f.a.a.a data, ShareUtils info, String title, String url) {
		this.activity = activity;
		this.data = data;
		this.info = info;
		this.title = title;
		this.url = url;
	}

	public static View.OnClickListener create(BizExerciseActivity activity, com.f.a.a.a data, ShareUtils info, String title, String url) {
		return new ExerciseDataClickListener(activity, data, info, title, url);
	}

	private static View.OnClickListener getLambda(BizExerciseActivity activity, com.f.a.a.a data, ShareUtils info, String title, String url) {
		return new ExerciseDataClickListener(activity, data, info, title, url);
	}

	@Override
	public void onClick(View view) {
		activity.shareToWechatMoments(data, info, title, url, view);
	}
}
