/*
 * Base activity that sets the subclass layout, installs the layout's toolbar as the action bar
 * with an up arrow, and treats that arrow as back navigation. onCreate runs in a fixed order:
 * layout, toolbar, optional status bar, up icon, then defaultViewUtil.bindViews, so each step
 * finds what the earlier ones set up. Subclasses supply the layout id and may override the title,
 * the status bar choice and the icon.
 */
package com.tordezo;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.tordezo.tool.R;
import com.tordezo.util.LogUtil;
import com.tordezo.util.StatusViewHelper;

public abstract class BaseToolBarActivity extends BaseActivity {

    private static final String TAG = "BaseToolBarActivity";
    /**
     * Built in the field initializer, before onCreate runs, but bound to views only at the end of
     * onCreate, after the layout is set.
     */
    public StatusViewHelper defaultViewUtil = new StatusViewHelper(ActivityViewFinder.create(this));

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());
        initToolBar();
		if (shouldSetStatusBarColor()) {
			setStatusBar();
		}
        // Runs after initToolBar so an action bar may exist; setIcon does nothing while
        // getSupportActionBar returns null.
        setIcon(R.drawable.ic_back);
        defaultViewUtil.bindViews();
	}

	protected abstract int getLayoutResId();

    protected void initToolBar() {
        Toolbar toolbar = (Toolbar) $(R.id.toolbar);
        if (toolbar == null) {
            LogUtil.warn(TAG, "no toolbar resource, don't extends BaseToolBarActivity");
        } else {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                int toolbarTitle = getToolbarTitle();
                // Zero is the default from getToolbarTitle and means the action bar keeps the
                // title it already has.
                if (toolbarTitle != 0) {
                    setToolbarTitle(getString(toolbarTitle));
                }
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    protected int getToolbarTitle() {
        return 0;
    }

    protected void setToolbarTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * 是否改变状态栏颜色
     * 默认为true
     */
    protected boolean shouldSetStatusBarColor() {
        return true;
    }

    protected void setIcon(int iconResId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(iconResId);
        }
    }

	private static final String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
	private static final String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Adds a fixed key/value pair before the superclass saves its state, so the outgoing
		// bundle always holds at least one entry.
		outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);
		super.onSaveInstanceState(outState);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The up arrow enabled in initToolBar behaves like the back key; every other item goes
            // to the superclass.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

}
