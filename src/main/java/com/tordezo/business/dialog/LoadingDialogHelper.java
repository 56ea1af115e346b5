/*
 * Shows and dismisses a loading dialog with a transparent background, built from the
 * biz_layout_loading layout. Each show replaces the held dialog, so dismiss reaches only the
 * latest one, and cancels it only while it is showing.
 */
package com.tordezo.business.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.tordezo.tool.R;

public class LoadingDialogHelper {

    private Dialog dialog;

    public void show(Context context, boolean cancelableOnTouchOutside) {
        View loadingView = LayoutInflater.from(context).inflate(R.layout.biz_layout_loading, null);
        if (loadingView != null) {
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
            dialog = new Dialog(context, R.style.biz_loading_Dialog_style);
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // The flag goes to setCancelable, so it decides whether the user may cancel the dialog
            // at all.
            dialog.setCancelable(cancelableOnTouchOutside);
            dialog.setContentView(loadingView);
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }
}
