package com.tordezo.business.activity;

import android.view.View;

import com.tordezo.util.ShareUtils;

/**
 * Click handler that passes the values captured at creation, plus the clicked view, to the
 * activity's shareWeibo. The values are fixed once built, so a changed title or url needs a new
 * listener.
 */
final class WebViewShareClickListener implements View.OnClickListener {
	private final WebViewWithBottomShareButtonActivity activity;
	private final com.f.a.a.a data;
	private final ShareUtils info;
	private final String title;
	private final String url;

	private WebViewShareClickListener(WebViewWithBottomShareButtonActivity activity, com.f.a.a.a data, ShareUtils info, String title, String url) {
		this.activity = activity;
		this.data = data;
		this.info = info;
		this.title = title;
		this.url = url;
	}

	public static View.OnClickListener create(WebViewWithBottomShareButtonActivity activity, com.f.a.a.a data, ShareUtils info, String title, String url) {
		return new WebViewShareClickListener(activity, data, info, title, url);
	}

	private static View.OnClickListener getLambda(WebViewWithBottomShareButtonActivity activity, com.f.a.a.a data, ShareUtils info, String title, String url) {
		return new WebViewShareClickListener(activity, data, info, title, url);
	}

	@Override
	public void onClick(View view) {
		activity.shareWeibo(data, info, title, url, view);
	}
}
