/*
 * Pre-draw listener that passes a fixed LinearLayout to BizDubActivity.onLayoutMeasured on each
 * pre-draw pass. The boolean that method returns goes straight back to the view tree, where true
 * lets the frame draw and false cancels it.
 */
package com.tordezo.business.activity;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

final class DubLayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	private final BizDubActivity activity;
	private final LinearLayout layout;

	private DubLayoutPreDrawListener(BizDubActivity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	public static ViewTreeObserver.OnPreDrawListener create(BizDubActivity activity, LinearLayout layout) {
		return new DubLayoutPreDrawListener(activity, layout);
	}

	private static ViewTreeObserver.OnPreDrawListener getLambda(BizDubActivity activity, LinearLayout layout) {
		return new DubLayoutPreDrawListener(activity, layout);
	}

	@Override
	public boolean onPreDraw() {
		return activity.onLayoutMeasured(layout);
	}
}
