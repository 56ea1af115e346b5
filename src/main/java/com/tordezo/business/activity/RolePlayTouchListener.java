/*
 * Stateless touch listener shared as one instance. It returns BizRolePlayActivity.blockTouch's
 * result, and true consumes the event.
 */
package com.tordezo.business.activity;

import android.view.MotionEvent;
import android.view.View;

final class RolePlayTouchListener implements View.OnTouchListener {

    private static final RolePlayTouchListener INSTANCE = new RolePlayTouchListener();

    private RolePlayTouchListener() {

    }

    public static View.OnTouchListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return BizRolePlayActivity.blockTouch(v, event);
    }
}
