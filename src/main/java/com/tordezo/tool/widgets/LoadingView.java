/*
 * Inflates the loading layout into itself; setLoading shows or hides its dataLoading child and
 * expects a View visibility constant such as VISIBLE or GONE.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.tordezo.tool.R;

public class LoadingView extends RelativeLayout {
	private RelativeLayout loadingLayout;

	public LoadingView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_loading, this);
		loadingLayout = (RelativeLayout)findViewById(R.id.dataLoading);
	}

	public void setLoading(int status) {
		loadingLayout.setVisibility(status);
	}
}
