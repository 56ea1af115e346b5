/*
 * Click listener that holds a BizClassHistoryActivity and forwards each click, with the clicked
 * view, to its reload method; instances come from create, since the constructor is private.
 */
package com.tordezo.business.activity;

import android.view.View;

final class ClassHistoryClickListener implements View.OnClickListener {
	private final BizClassHistoryActivity activity;

	private ClassHistoryClickListener(BizClassHistoryActivity activity) {
		this.activity = activity;
	}

	public static View.OnClickListener create(BizClassHistoryActivity activity) {
		return new ClassHistoryClickListener(activity);
	}

	private static View.OnClickListener getLambda(BizClassHistoryActivity activity) {
		return new ClassHistoryClickListener(activity);
	}

	@Override
	public void onClick(View view) {
		activity.reload(view);
	}
}
