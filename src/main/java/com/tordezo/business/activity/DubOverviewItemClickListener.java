package com.tordezo.business.activity;

import android.view.View;

/**
 * Click handler of the "I want to dub" button. The index (the step status) is captured at creation
 * and passed to startDubbing.
 */
final class DubOverviewItemClickListener implements View.OnClickListener {
	private final BizDubOverviewActivity activity;
	private final int index;

	private DubOverviewItemClickListener(BizDubOverviewActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	public static View.OnClickListener create(BizDubOverviewActivity activity, int index) {
		return new DubOverviewItemClickListener(activity, index);
	}

	private static View.OnClickListener getLambda(BizDubOverviewActivity activity, int index) {
		return new DubOverviewItemClickListener(activity, index);
	}

	@Override
	public void onClick(View view) {
		activity.startDubbing(index);
	}
}
