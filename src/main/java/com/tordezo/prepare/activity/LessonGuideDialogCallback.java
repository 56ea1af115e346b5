/*
 * Routes a dialog button press to the LessonGuideActivity passed to create by calling its
 * onUnlockDialogConfirmed with the dialog and the pressed action. Each create call builds a new
 * callback holding that activity.
 */
package com.tordezo.prepare.activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class LessonGuideDialogCallback implements MaterialDialog.SingleButtonCallback {
	private final LessonGuideActivity activity;
	
	private LessonGuideDialogCallback(LessonGuideActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(MaterialDialog dialog, DialogAction which) {
		activity.onUnlockDialogConfirmed(dialog, which);
	}
	
	public static MaterialDialog.SingleButtonCallback create(LessonGuideActivity activity) {
		return new LessonGuideDialogCallback(activity);
	}
}
