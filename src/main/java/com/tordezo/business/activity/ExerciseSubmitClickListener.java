/*
 * Click listener that captures a BizExerciseActivity, a data object, a ShareUtils, a title, a url
 * and a subtitle when it is built. On each click it passes all six, together with the clicked
 * view, to shareToWechat.
 */
package com.tordezo.business.activity;

import android.view.View;

import com.tordezo.util.ShareUtils;

final class ExerciseSubmitClickListener implements View.OnClickListener {
	private final BizExerciseActivity activity;
	private final com.f.a.a.a data;
	private final ShareUtils info;
	private final String title;
	private final String url;
	/**
	 * The subtitle is the one value this listener carries beyond the other share listeners; like
	 * the rest it is final, so a new subtitle needs a new listener.
	 */
	private final String subtitle;

	private ExerciseSubmitClickListener(BizExerciseActivity activity, com.f.a.a.a data, ShareUtils info, String title, String url, String subtitle) {
		this.activity = activity;
		this.data = data;
		this.info = info;
		this.title = title;
		this.url = url;
		this.subtitle = subtitle;
	}

	public static View.OnClickListener create(BizExerciseActivity activity, com.f.a.a.a data, ShareUtils info, String title, String url, String subtitle) {
		return new ExerciseSubmitClickListener(activity, data, info, title, url, subtitle);
	}

	private static View.OnClickListener getLambda(BizExerciseActivity activity, com.f.a.a.a data, ShareUtils info, String title, String url, String subtitle) {
		return new ExerciseSubmitClickListener(activity, data, info, title, url, subtitle);
	}

	@Override
	public void onClick(View view) {
		activity.shareToWechat(data, info, title, url, subtitle, view);
	}
}
