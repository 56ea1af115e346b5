/*
 * Click listener that holds a BizChooseRoleActivity and forwards each click, with the clicked
 * view, to its onRetryClick; instances come from create, since the constructor is private.
 */
package com.tordezo.business.activity;

import android.view.View;

final class ChooseRoleTwoClickListener implements View.OnClickListener {
	private final BizChooseRoleActivity activity;

	private ChooseRoleTwoClickListener(BizChooseRoleActivity activity) {
		this.activity = activity;
	}

	public static View.OnClickListener create(BizChooseRoleActivity activity) {
		return new ChooseRoleTwoClickListener(activity);
	}

	private static View.OnClickListener getLambda(BizChooseRoleActivity activity) {
		return new ChooseRoleTwoClickListener(activity);
	}

	@Override
	public void onClick(View view) {
		activity.onRetryClick(view);
	}
}
