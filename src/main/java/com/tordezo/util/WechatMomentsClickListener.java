/*
 * Click listener that captures an a instance, a ShareUtils, the Activity, and the share URL, image
 * URL and description when it is created. On each click it passes them, with the clicked view, to
 * ShareDialogHelper.onMomentsShareClick. The fields are final, so the share data cannot change
 * after creation.
 */
package com.tordezo.util;

import android.app.Activity;
import android.view.View;

import com.f.a.a.a;

final class WechatMomentsClickListener implements View.OnClickListener {

	private final a dialog;
	private final ShareUtils helper;
	private final Activity activity;
	private final String shareUrl;
	private final String shareImageUrl;
	private final String shareDescription;

	private WechatMomentsClickListener(a dialog, ShareUtils helper, Activity activity, String shareUrl, String shareImageUrl, String shareDescription) {
		this.dialog = dialog;
		this.helper = helper;
		this.activity = activity;
		this.shareUrl = shareUrl;
		this.shareImageUrl = shareImageUrl;
		this.shareDescription = shareDescription;
	}

	private static View.OnClickListener createInternal(a dialog, ShareUtils helper, Activity activity, String shareUrl, String shareImageUrl, String shareDescription) {
		return new WechatMomentsClickListener(dialog, helper, activity, shareUrl, shareImageUrl, shareDescription);
	}

	/**
	 * Called by ShareDialogHelper.showShareDialog; the listener keeps references to the Activity
	 * and the a instance for as long as the view keeps the listener.
	 */
	public static View.OnClickListener create(a dialog, ShareUtils helper, Activity activity, String shareUrl, String shareImageUrl, String shareDescription) {
		return new WechatMomentsClickListener(dialog, helper, activity, shareUrl, shareImageUrl, shareDescription);
	}

	@Override
	public void onClick(View v) {
		ShareDialogHelper.onMomentsShareClick(dialog, helper, activity, shareUrl, shareImageUrl, shareDescription, v);
	}
}
