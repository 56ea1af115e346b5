/*
 * Builds a share sheet from the share_view layout and attaches click listeners to its four views.
 * Each listener class captures the share data and calls back into the matching static on...Click
 * method here. That method calls c() on the a instance and then, for the three share targets,
 * hands the data to ShareUtils.
 */
package com.tordezo.util;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordezo.tool.R;
import com.f.a.a.a;

public class ShareDialogHelper {

	public static void showShareDialog(Activity activity, final String shareTitle, final String shareUrl, final String shareImageUrl,
			final String shareDescription) {

		// A single ShareUtils instance is shared by all three share listeners.
		final ShareUtils shareUtils = new ShareUtils(activity);

		a dialog = new a(activity, R.style.BottomViewTheme_Defalut, R.layout.share_view);
		dialog.a(R.style.BottomToTopAnim);
		// The findViewById results are cast without a null check, so share_view must contain
		// share_cancel, share_wechat, share_wechat_moments and share_weibo.
		TextView shareCancel = (TextView) dialog.b().findViewById(R.id.share_cancel);
		RelativeLayout shareWechat = (RelativeLayout) dialog.b().findViewById(R.id.share_wechat);
		RelativeLayout shareWechatMoments = (RelativeLayout) dialog.b().findViewById(R.id.share_wechat_moments);
		RelativeLayout shareWeibo = (RelativeLayout) dialog.b().findViewById(R.id.share_weibo);

		// Only the WeChat friends listener receives shareTitle; the moments and Weibo listeners
		// get the URL, image URL and description only.
		shareWechat.setOnClickListener(WechatShareClickListener.create(dialog, shareUtils, activity, shareTitle, shareUrl, shareImageUrl, shareDescription));
		shareWechatMoments.setOnClickListener(WechatMomentsClickListener.create(dialog, shareUtils, activity, shareUrl, shareImageUrl, shareDescription));
		shareWeibo.setOnClickListener(WeiboShareClickListener.create(dialog, shareUtils, activity, shareUrl, shareImageUrl, shareDescription));
		shareCancel.setOnClickListener(CancelClickListener2.create(dialog));
		dialog.a(true);
	}

	static void onWechatShareClick(a dialog, ShareUtils shareUtils, Activity activity, String shareTitle, String shareUrl, String shareImageUrl,
			String shareDescription, View v) {
		// In each share handler, c() runs before the ShareUtils call.
		dialog.c();
		// 分享微信好友
		shareUtils.shareWeixinWebPage(activity, shareTitle, shareDescription, shareUrl, shareImageUrl);
	}

	static void onMomentsShareClick(a dialog, ShareUtils shareUtils, Activity activity, String shareUrl, String shareImageUrl, String shareDescription, View v) {
		dialog.c();
		// 分享微信朋友圈
		shareUtils.shareWeixinCircleWebPage(activity, shareDescription, shareUrl, shareImageUrl, true);
	}

	static void onWeiboShareClick(a dialog, ShareUtils shareUtils, Activity activity, String shareUrl, String shareImageUrl, String shareDescription, View v) {
		dialog.c();
		// 分享微博
		shareUtils.shareWebPageWithImage(activity, shareDescription, shareUrl, shareImageUrl);
	}

	static void onCancelClick(a dialog, View v) {
		dialog.c();
	}
}
