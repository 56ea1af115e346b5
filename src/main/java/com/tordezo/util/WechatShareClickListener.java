/*
 * Click listener that captures an a instance, a ShareUtils, the Activity, and the share title,
 * URL, image URL and description when it is created. On each click it passes them, with the
 * clicked view, to ShareDialogHelper.onWechatShareClick. The fields are final, so the share data
 * cannot change after creation.
 */
package com.tordezo.util;

import android.app.Activity;
import android.view.View;

import com.f.a.a.a;

final class WechatShareClickListener implements View.OnClickListener {

	private final a dialog;
	private final ShareUtils helper;
	private final Activity activity;
	/**
	 * Of the three share listeners, only this one carries a title, which reaches
	 * ShareUtils.shareWeixinWebPage.
	 */
	private final String shareTitle;
	private final String shareUrl;
	private final String shareImageUrl;
	private final String shareDescription;

	private WechatShareClickListener(a dialog, ShareUtils helper, Activity activity, String shareTitle, String shareUrl, String shareImageUrl, String shareDescription) {
		this.dialog = dialog;
		this.helper = helper;
		this.activity = activity;
		this.shareTitle = shareTitle;
		this.shareUrl = shareUrl;
		this.shareImageUrl = shareImageUrl;
		this.shareDescription = shareDescription;
	}

	private static View.OnClickListener createInternal(a dialog, ShareUtils helper, Activity activity, String shareTitle, String shareUrl, String shareImageUrl,
			String shareDescription) {
		return new WechatShareClickListener(dialog, helper, activity, shareTitle, shareUrl, shareImageUrl, shareDescription);
	}

	public static View.OnClickListener create(a dialog, ShareUtils helper, Activity activity, String shareTitle, String shareUrl, String shareImageUrl,
			String shareDescription) {
		// Called by ShareDialogHelper.showShareDialog; the listener keeps references to the
		// Activity and the a instance for as long as the view keeps the listener.
		return new WechatShareClickListener(dialog, helper, activity, shareTitle, shareUrl, shareImageUrl, shareDescription);
	}

	@Override
	public void onClick(View v) {
		ShareDialogHelper.onWechatShareClick(dialog, helper, activity, shareTitle, shareUrl, shareImageUrl, shareDescription, v);
	}
}
