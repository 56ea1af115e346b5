/*
 * Default back handling that returns false, leaving the press unhandled.
 */
package com.tordezo.prepare.fragment;

import com.tordezo.BaseFragment;

public abstract class RequestFragment extends  BaseFragment {
    public boolean onBackPressed() {
        return false;
    }

}
