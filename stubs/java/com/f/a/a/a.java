// Stand-in for the BottomView dialog library (obfuscated com.f.a.a.a), not served: the layout is
// inflated at once and shown in an android.app.Dialog at the bottom of the screen, full width.
// a(int) = setAnimation (window animation style), b() = getView (the inflated layout), a(boolean) =
// show (the flag: cancel on a touch outside), c() = dismiss. While shown, the view sits in the
// dialog; once dismissed it has no parent again (callers test getParent() == null before showing).
package com.f.a.a;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class a {
    private final Dialog dialog;
    private final View view;
    private int animation;

    public a(Context context, int theme, int layout) {
        dialog = new Dialog(context, theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = LayoutInflater.from(context).inflate(layout, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                detach();
            }
        });
    }

    public void a(int animation) {
        this.animation = animation;
    }

    public View b() {
        return view;
    }

    public void a(boolean canceledOnTouchOutside) {
        if (view.getParent() == null) {
            dialog.setContentView(view);
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (animation != 0) {
                window.setWindowAnimations(animation);
            }
        }
        dialog.show();
    }

    public void c() {
        dialog.dismiss();
        detach();
    }

    private void detach() {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
