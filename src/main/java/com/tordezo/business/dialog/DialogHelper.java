/*
 * Shows the app's standard two-button confirmation dialog. It reads the OK and cancel button
 * colors from resources and passes them, with the caller's texts, callback and outside-touch
 * setting, to DialogUtil.showWarnDialogWithButtonColors, then returns the dialog that call gives
 * back.
 */
package com.tordezo.business.dialog;

import android.app.Dialog;
import android.content.Context;

import com.tordezo.tool.R;
import com.tordezo.util.DialogUtil;
import com.afollestad.materialdialogs.MaterialDialog;

public class DialogHelper {
    // 普通提示窗
    public static Dialog showConfirmDialog(Context context, String title, String message,
                                           String positiveButtonTitle,
                                           String negativeButtonTitle,
                                           MaterialDialog.ButtonCallback callback, boolean canceledOnTouchOutside) {

        int ok_color = context.getResources().getColor(R.color.biz_btn_ok_color);
        int cancel_color = context.getResources().getColor(R.color.biz_btn_cancel_color);

        return DialogUtil.showWarnDialogWithButtonColors(context, title, message, positiveButtonTitle, negativeButtonTitle, callback, canceledOnTouchOutside, ok_color, cancel_color);
    }


}
