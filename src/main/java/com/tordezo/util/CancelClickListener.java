/*
 * Turns a dialog button click into a call to ProgressDialogCallback.onCancelClicked, passing the
 * dialog and button index through unchanged; ProgressDialogCallback.onStart attaches it to the
 * cancel button.
 */
package com.tordezo.util;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    private final MultiDownloadUtil.ProgressDialogCallback target;

    private CancelClickListener(MultiDownloadUtil.ProgressDialogCallback target) {
        this.target = target;
    }

    public static DialogInterface.OnClickListener create(MultiDownloadUtil.ProgressDialogCallback target) {
        return new CancelClickListener(target);
    }

    @Override
    public void onClick(DialogInterface face, int which) {
        target.onCancelClicked(face, which);
    }
}
