/*
 * Click listener that holds only a data object. A click calls the static
 * WebViewWithBottomShareButtonActivity.dismissDialog with that object and the clicked view.
 */
package com.tordezo.business.activity;

import android.view.View;

final class WebViewClickListener implements View.OnClickListener {
	private final com.f.a.a.a data;

	private WebViewClickListener(com.f.a.a.a data) {
		this.data = data;
	}

	public static View.OnClickListener create(com.f.a.a.a data) {
		return new WebViewClickListener(data);
	}

	private static View.OnClickListener getLambda(com.f.a.a.a data) {
		return new WebViewClickListener(data);
	}

	@Override
	public void onClick(View view) {
		WebViewWithBottomShareButtonActivity.dismissDialog(data, view);
	}
}
