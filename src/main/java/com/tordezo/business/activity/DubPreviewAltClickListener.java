/*
 * Click listener that holds a BizDubPreviewActivity and forwards each click, with the clicked
 * view, to its onLearnCircleClicked; instances come from create, since the constructor is private.
 */
package com.tordezo.business.activity;

import android.view.View;

final class DubPreviewAltClickListener implements View.OnClickListener {
	private final BizDubPreviewActivity activity;

	private DubPreviewAltClickListener(BizDubPreviewActivity activity) {
		this.activity = activity;
	}

	public static View.OnClickListener create(BizDubPreviewActivity activity) {
		return new DubPreviewAltClickListener(activity);
	}

	private static View.OnClickListener getLambda(BizDubPreviewActivity activity) {
		return new DubPreviewAltClickListener(activity);
	}

	@Override
	public void onClick(View view) {
		activity.onLearnCircleClicked(view);
	}
}
