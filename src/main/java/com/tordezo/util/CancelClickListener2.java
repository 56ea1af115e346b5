/*
 * Click listener that holds one a instance and, on each click, passes it with the clicked view to
 * ShareDialogHelper.onCancelClick; instances are obtained through create.
 */
package com.tordezo.util;

import android.view.View;

import com.f.a.a.a;

final class CancelClickListener2 implements View.OnClickListener {

	private final a dialog;

	private CancelClickListener2(a dialog) {
		this.dialog = dialog;
	}

	private static View.OnClickListener createInternal(a dialog) {
		return new CancelClickListener2(dialog);
	}

	public static View.OnClickListener create(a dialog) {
		return new CancelClickListener2(dialog);
	}

	@Override
	public void onClick(View v) {
		ShareDialogHelper.onCancelClick(dialog, v);
	}
}
