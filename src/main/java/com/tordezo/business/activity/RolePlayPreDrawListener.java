/*
 * Pre-draw callback that returns the activity's checkListHeight result. In ViewTreeObserver, false
 * cancels the frame about to be drawn and true lets it proceed, so the activity decides.
 */
package com.tordezo.business.activity;

import android.view.ViewTreeObserver;

final class RolePlayPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final BizRolePlayActivity activity;

    private RolePlayPreDrawListener(BizRolePlayActivity activity) {

        this.activity = activity;
    }

    public static ViewTreeObserver.OnPreDrawListener create(BizRolePlayActivity activity) {
        return new RolePlayPreDrawListener(activity);
    }

    private static ViewTreeObserver.OnPreDrawListener createInstance(BizRolePlayActivity activity) {
        return new RolePlayPreDrawListener(activity);
    }

    @Override
    public boolean onPreDraw() {
        return activity.checkListHeight();
    }
}
