/*
 * Shared base for the teaching screens. onCreate inflates the layout a subclass returns from
 * getLayoutId and tints the status bar unless shouldTintStatusBar is overridden to false. If the
 * layout has a toolbar view, onCreate installs it as the action bar with the up arrow, and that
 * arrow then goes through onBackPressed.
 */
package com.tordezo.teach.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.tordezo.tool.R;

public abstract class BaseActivity extends com.tordezo.BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (shouldTintStatusBar()){
            setStatusBarColor2(getResources().getColor(R.color.colorPrimaryDark_teach));
        }
        // A layout without a toolbar view skips this setup, and the title and icon helpers below
        // do nothing whenever no action bar exists.
        if (toolbar != null){
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null){
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    protected abstract int getLayoutId();

    protected void setActionBarTitle(CharSequence title){
        if (getSupportActionBar() != null){
            getSupportActionBar().setTitle(title);
        }
    }

    protected void setActionBarIcon(@DrawableRes int resId){
        if (getSupportActionBar() != null){
            getSupportActionBar().setHomeAsUpIndicator(resId);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStatusBarColor2(int color) {
        // Below API 21 the window has no status-bar colour setter, so the call is skipped.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(color);
        }
    }

    protected boolean shouldTintStatusBar() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
