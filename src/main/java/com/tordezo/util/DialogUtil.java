/*
 * Builds and shows the app's dialogs through chains of overloads, each of which fills in a default
 * and passes on to a fuller variant. Single-button confirm dialogs end in showWarnDialog,
 * two-button dialogs end in showWarnDialogWithButtonColorsOptionalShow, and list dialogs are built
 * directly. These final builders go through AppDialogBuilder, so each result is an AppDialog. When
 * the context is null or is an Activity that is finishing, they build nothing and return null. The
 * progress helpers create a platform ProgressDialog and leave showing it to the caller.
 */
package com.tordezo.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.tordezo.tool.R;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

/** 弹出dialog的工具类 */
public class DialogUtil {
    private static final String TAG = DialogUtil.class.getName();

    /**
     * The context is read here for the button string before showWarnDialog checks it, so a null
     * context throws instead of returning null.
     */
    public static Dialog showConfirmDialog(Context context, String message) {
        return showConfirmDialogWithButton(context, message,
                context.getString(R.string.dialog_confirm));
    }

    public static Dialog showConfirmDialogWithButton(Context context,
            String message, String buttonText) {
        // This callback adds nothing to the base callback, so pressing the button runs only the
        // library's default handling.
        return showConfirmDialogWithCallback(context, message, buttonText,
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                    }
                });
    }

    public static Dialog showConfirmDialogWithCallback(Context context,
            String message, String buttonText,
            MaterialDialog.ButtonCallback callback) {
        // Passing true lets the back key and a tap outside the dialog dismiss it.
        return showCancelableDialog(context, message, buttonText, callback,
                true);
    }

    public static Dialog showCancelableDialog(Context context, String message,
            String buttonText, MaterialDialog.ButtonCallback callback,
            boolean cancelable) {
        // Every warning dialog reached through this chain gets the same dialog_title_warn title.
        String title = context.getString(R.string.dialog_title_warn);
        return showWarnDialog(context, title, message, buttonText, callback,
                cancelable);
    }

    public static Dialog showWarnDialog(Context context, String title,
            String message, String buttonText,
            MaterialDialog.ButtonCallback callback, boolean cancelable) {
        Dialog dialog = null;
        // Skips building for a finishing Activity so no window is attached to a screen that is
        // going away. Contexts that are not an Activity always pass this check.
        if (context != null
                && (!(context instanceof Activity) || !((Activity) context)
                        .isFinishing())) {
            // Uses the app builder so that build() returns an AppDialog, whose buttons keep their
            // text case.
            MaterialDialog.Builder builder = new AppDialog.AppDialogBuilder(
                    context).title(title).content(message)
                    .positiveText(buttonText).callback(callback)
                    .cancelable(cancelable);

            dialog = builder.build();
            // Applied after build so that outside taps follow the same cancelable flag that the
            // builder set for the back key.
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.show();
        }
        return dialog;
    }

    public static Dialog showConfirmWithCancel(Context context, String message,
            String buttonText, MaterialDialog.ButtonCallback callback) {
        return showCancelableConfirmWithCancel(context, message, buttonText,
                callback, true);
    }

    public static Dialog showCancelableConfirmWithCancel(Context context,
            String message, String positive,
            MaterialDialog.ButtonCallback callback, boolean cancelable) {
        // The negative button text always comes from the dialog_cancel string.
        return showWarnDialogWithCancel(context, message, positive,
                context.getString(R.string.dialog_cancel), callback, cancelable);
    }

    /**
     * 弹出带两个按钮的提示框
     *
     * @param cancelable
     *            是否可以取消，点击是或否后dialog会消失，这个参数控制的是是否可以通过back键 和点击框外区域来取消dialog
     */
    public static Dialog showWarnDialogWithCancel(Context context,
            String message, String positiveText, String negativeText,
            MaterialDialog.ButtonCallback callback, boolean cancelable) {
        String title = context.getString(R.string.dialog_title_warn);
        return showWarnDialogWithButtons(context, title, message, positiveText,
                negativeText, callback, cancelable);
    }

    /**
     * Same as showWarnDialogWithCancel but always cancelable.
     */
    public static Dialog showWarnDialogWithPositive(Context context,
            String message, String positiveText, String negativeText,
            MaterialDialog.ButtonCallback callback) {
        String title = context.getString(R.string.dialog_title_warn);
        return showWarnDialogWithButtons(context, title, message, positiveText,
                negativeText, callback, true);
    }

    public static Dialog showWarnDialogWithButtons(Context context,
            String title, String message, String positiveText,
            String negativeText, MaterialDialog.ButtonCallback callback,
            boolean cancelable) {
        // A color of -1 means "leave the builder's default color".
        return showWarnDialogWithButtonColors(context, title, message,
                positiveText, negativeText, callback, cancelable, -1, -1);
    }

    public static Dialog showWarnDialogWithButtonColors(Context context,
            String title, String message, String positiveText,
            String negativeText, MaterialDialog.ButtonCallback callback,
            boolean cancelable, int positiveColor,
            int negativeColor) {
        return showWarnDialogWithButtonColorsOptionalShow(context, title,
                message, positiveText, negativeText, callback, cancelable,
                positiveColor, negativeColor, true);
    }

    /**
     * With needShow false, the dialog is built and returned unshown, so the caller decides when to
     * call show().
     */
    public static Dialog showWarnDialogWithButtonColorsOptionalShow(
            Context context, String title, String message, String positiveText,
            String negativeText, MaterialDialog.ButtonCallback callback,
            boolean cancelable, int positiveColor,
            int negativeColor, boolean needShow) {
        Dialog dialog = null;
        if (context != null
                && (!(context instanceof Activity) || !((Activity) context)
                        .isFinishing())) {
            MaterialDialog.Builder builder = new AppDialog.AppDialogBuilder(
                    context).title(title).content(message)
                    .positiveText(positiveText).negativeText(negativeText)
                    .callback(callback).cancelable(cancelable);

            // -1 is the "no color" marker. An ARGB value of -1 (opaque white) therefore cannot be
            // applied through this method.
            if (positiveColor != -1)
                builder.positiveColor(positiveColor);

            if (negativeColor != -1)
                builder.negativeColor(negativeColor);

            dialog = builder.build();
            dialog.setCanceledOnTouchOutside(cancelable);
            if (needShow)
                dialog.show();
        }
        return dialog;
    }

    /**
     * No cancelable setting is made, so the builder's default applies. The callback receives the
     * tapped row.
     */
    public static Dialog showListDialog(Context context, String title,
            String[] items, MaterialDialog.ListCallback callback) {
        Dialog dialog = null;

        if (context != null
                && (!(context instanceof Activity) || !((Activity) context)
                        .isFinishing())) {
            MaterialDialog.Builder builder = new AppDialog.AppDialogBuilder(
                    context).title(title).items(items).itemsCallback(callback);
            dialog = builder.build();
            dialog.show();
        }

        return dialog;
    }

    public static Dialog showListDialogFromList(Context context, String title,
            List<String> list, MaterialDialog.ListCallback callback) {
        Dialog dialog = null;

        // The list is read only after this check, so a null list with a null context returns null
        // without throwing.
        if (context != null
                && (!(context instanceof Activity) || !((Activity) context)
                        .isFinishing())) {
            String[] items = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                items[i] = list.get(i);
            }
            MaterialDialog.Builder builder = new AppDialog.AppDialogBuilder(
                    context).title(title).items(items).itemsCallback(callback);
            dialog = builder.build();
            dialog.show();
        }

        return dialog;
    }

    /**
     * 显示加载的对话框
     *
     */
    public static Dialog showLoadingDialog(Context context) {
        // The context is dereferenced for the default message before any null check.
        return showLoadingDialogWithMessage(context, context
                .getString(R.string.dialog_message_asking));
    }

    /**
     * 显示加载的对话框
     *
     */
    public static Dialog showLoadingDialogWithMessage(Context context, String message) {
        // false here means neither the back key nor an outside tap can cancel, so the caller must
        // dismiss the dialog itself.
        return createProgressDialog(context, message, false);
    }

    public static Dialog createProgressDialog(Context context, String message, boolean touchOutSide) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(message);
        // One flag controls both back-key and outside-touch cancelling.
        pd.setCancelable(touchOutSide);
        pd.setCanceledOnTouchOutside(touchOutSide);
        return pd;
    }

    public static ProgressDialog createHorizontalProgressDialog(
            Context context) {
        return createHorizontalProgressDialogWithMessage(context, "");
    }

    public static ProgressDialog createHorizontalProgressDialogWithMessage(
            Context context, String message) {
        ProgressDialog pd = new ProgressDialog(context);
        // Horizontal style shows a bar whose value the caller updates.
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(message);
        return pd;
    }

    public static ProgressDialog showProgressDialog(final Context context,
            int messageId) {
        // Progress dialogs from this chain are cancelable and, despite the name, are not shown
        // here.
        return showCancelableProgressDialog(context, messageId, true);
    }

    public static ProgressDialog showCancelableProgressDialog(
            final Context context, int messageId, boolean cancelable) {
        // Passes no button text and no listener.
        return createProgressDialogWithButton(context, messageId, cancelable,
                null, null);
    }

    public static ProgressDialog createProgressDialogWithButton(
            final Context context, int messageId, boolean cancelable,
            String buttonText, DialogInterface.OnClickListener listener) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // messageId is a string resource id, resolved once at creation.
        pd.setMessage(context.getResources().getString(messageId));
        pd.setCancelable(cancelable);
        pd.setCanceledOnTouchOutside(cancelable);

        // With the null text and null listener passed by showCancelableProgressDialog, the second
        // test is true, so setButton is still called with null text.
        if (!TextUtils.isEmpty(buttonText) || null == listener) {
            pd.setButton(ProgressDialog.BUTTON_NEGATIVE, buttonText, listener);
        }
        return pd;
    }

    /**
     * The constructor turns off all-caps on the positive, neutral and negative buttons, so labels
     * appear exactly as passed.
     */
    public static class AppDialog extends MaterialDialog {

        protected AppDialog(AppDialogBuilder builder) {
            super(builder);
            // The button views are read only after super(builder) returns, since the base
            // constructor sets them up.
            positiveButton.setAllCapsCompat(false);
            neutralButton.setAllCapsCompat(false);
            negativeButton.setAllCapsCompat(false);
        }

        public static class AppDialogBuilder extends MaterialDialog.Builder {

            public AppDialogBuilder(Context context) {
                super(context);
            }

            /**
             * Returning AppDialog here is what gives every dialog from this builder the
             * case-preserving buttons.
             */
            @Override
            public MaterialDialog build() {
                return new AppDialog(this);
            }
        }

    }

}
