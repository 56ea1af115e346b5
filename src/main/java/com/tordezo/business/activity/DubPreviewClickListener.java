/*
 * Click listener that holds a BizDubPreviewActivity and forwards each click, with the clicked
 * view, to its onBackClicked; instances come from create, since the constructor is private.
 */
package com.tordezo.business.activity;

import android.view.View;

final class DubPreviewClickListener implements View.OnClickListener {
	private final BizDubPreviewActivity activity;

	private DubPreviewClickListener(BizDubPreviewActivity activity) {
		this.activity = activity;
	}

	public static View.OnClickListener create(BizDubPreviewActivity activity) {
		return new DubPreviewClickListener(activity);
	}

	private static View.OnClickListener getLambda(BizDubPreviewActivity activity) {
		return new DubPreviewClickListener(activity);
	}

	@Override
	public void onClick(View view) {
		activity.onBackClicked(view);
	}
}
