/*
 * Turns a LoginBindAccountActivity into a View click listener. Each click passes the clicked view
 * on to the activity's onRegisterClicked, and both static factories wrap the given activity in a
 * new listener.
 */
package com.tordezo.tool.activity;

import android.view.View;

final /* synthetic */ class LoginBindAccountClickListener implements View.OnClickListener {
    private final LoginBindAccountActivity arg$1;

    private LoginBindAccountClickListener(LoginBindAccountActivity loginBindAccountActivity) {
        this.arg$1 = loginBindAccountActivity;
    }

    public static View.OnClickListener lambdaFactory$(LoginBindAccountActivity loginBindAccountActivity) {
        return new LoginBindAccountClickListener(loginBindAccountActivity);
    }

    private static View.OnClickListener get$Lambda(LoginBindAccountActivity loginBindAccountActivity) {
        return new LoginBindAccountClickListener(loginBindAccountActivity);
    }

    @Override // android.view.View$OnClickListener
    public void onClick(View view) {
        this.arg$1.onRegisterClicked(view);
    }
}
