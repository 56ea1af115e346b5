/*
 * Click listener that holds a BizChooseRoleActivity and forwards each click, with the clicked
 * view, to its onGuideClick; instances come from create, since the constructor is private.
 */
package com.tordezo.business.activity;

import android.view.View;

final class ChooseRoleClickListener implements View.OnClickListener {
	private final BizChooseRoleActivity activity;

	private ChooseRoleClickListener(BizChooseRoleActivity activity) {
		this.activity = activity;
	}

	public static View.OnClickListener create(BizChooseRoleActivity activity) {
		return new ChooseRoleClickListener(activity);
	}

	private static View.OnClickListener getLambda(BizChooseRoleActivity activity) {
		return new ChooseRoleClickListener(activity);
	}

	@Override
	public void onClick(View view) {
		activity.onGuideClick(view);
	}
}
