/*
 * Displays one fixed layout when created, with no extra state, input handling or navigation of its
 * own.
 */
package com.tordezo.business.activity;

import android.app.Activity;
import android.os.Bundle;

import com.tordezo.tool.R;

public class BizOtherActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filmlayout);
	}

}
