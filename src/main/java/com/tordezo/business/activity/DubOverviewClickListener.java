/*
 * Click listener that holds a BizDubOverviewActivity and forwards each click, with the clicked
 * view, to its onRetryClick; instances come from create, since the constructor is private.
 */
package com.tordezo.business.activity;

import android.view.View;

final class DubOverviewClickListener implements View.OnClickListener {
	private final BizDubOverviewActivity activity;

	private DubOverviewClickListener(BizDubOverviewActivity activity) {
		this.activity = activity;
	}

	public static View.OnClickListener create(BizDubOverviewActivity activity) {
		return new DubOverviewClickListener(activity);
	}

	private static View.OnClickListener getLambda(BizDubOverviewActivity activity) {
		return new DubOverviewClickListener(activity);
	}

	@Override
	public void onClick(View view) {
		activity.onRetryClick(view);
	}
}
