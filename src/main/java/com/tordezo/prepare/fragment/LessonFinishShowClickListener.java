/*
 * Routes a click to the dialog's onShowClick, passing the clicked view through.
 */
package com.tordezo.prepare.fragment;

final class LessonFinishShowClickListener implements android.view.View.OnClickListener {
    private final LessonFinishDialogFragment dialog;

    private LessonFinishShowClickListener(LessonFinishDialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * With the constructor private, this factory is the only way to build one.
     */
    public static android.view.View.OnClickListener create(LessonFinishDialogFragment dialog) {
        return new LessonFinishShowClickListener(dialog);
    }

    @Override
    public void onClick(android.view.View v) {
        dialog.onShowClick(v);
    }
}
