/*
 * Toolbar screen that hosts a PersonalFragment in content_fragment under the
 * activity_personal_title title.
 */
package com.tordezo.business.activity;

import android.os.Bundle;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.tool.R;
import com.tordezo.tool.fragment.PersonalFragment;

public class PersonalActivity extends BaseToolBarActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_personal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            addPersonalFragment();
        }
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.activity_personal_title;
    }

    private void addPersonalFragment() {
        // commitAllowingStateLoss lets the add go through even after state was saved, at the cost
        // that this change may be lost.
        getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, PersonalFragment.newInstance()).commitAllowingStateLoss();
    }
}
