/*
 * Shows a content view in a full-width Dialog anchored to the bottom of the screen, or to the top
 * after setGravityTop, with an optional window animation. Each show dismisses the previous dialog
 * and builds a new one around the same content view, so setGravityTop and setAnimation take effect
 * on the next show.
 */
package com.tordezo.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义Dialog,内容为viewId指定的view
 */
public class CustomDialog {
    private Context context;
    private Dialog dialog;
    private int theme = 0;
    private View contentView;
    private boolean gravityTop = false;
    private int animationRes;

    /**
     * @param context example: activity
     * @param theme   style
     * @param resId   layout of your content view
     */
    public CustomDialog(Context context, int theme, int resId) {
        this.theme = theme;
        this.context = context;
        contentView = View.inflate(context, resId, null);
    }

    public CustomDialog(Context context, int theme, View view) {
        this.theme = theme;
        this.context = context;
        contentView = view;
    }

    /**
     * Builds a fresh dialog on every call; a theme of 0 uses the Dialog constructor that takes no
     * theme.
     */
    public void show(boolean cancelOnTouchOutSide, boolean backKeyEnable) {
        dismiss();
        if (theme == 0) {
            dialog = new Dialog(context);
        } else {
            dialog = new Dialog(context, theme);
        }
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutSide);
        // The window feature must be requested before setContentView, which otherwise throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A view can have only one parent, so it is detached from the previous dialog before being
        // added again.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        dialog.setContentView(contentView);
        dialog.setCancelable(backKeyEnable);
        WindowManager windowManager = dialog.getWindow().getWindowManager();
        Display d = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The width is the display's full width in pixels.
        lp.width = 1 * d.getWidth();
        if (gravityTop) {
            lp.gravity = Gravity.TOP;
        }else{
            lp.gravity = Gravity.BOTTOM;
        }

        if (animationRes != 0) {
            dialog.getWindow().setWindowAnimations(animationRes);
        }
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    public void setGravityTop() {
        gravityTop = true;
    }

    public void setAnimation(int resId) {
        animationRes = resId;
    }

    public View getContentView() {
        return contentView;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
