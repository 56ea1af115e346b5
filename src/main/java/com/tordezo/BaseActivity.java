/*
 * Subclasses get the resumed-screen tracking only through onResume and onPause here, so overrides
 * of those must call super for curActivity to stay right.
 */
package com.tordezo;

import android.app.Activity;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.tordezo.tool.R;

/**
 * The root of the app's screens: view lookup, short messages and the status bar colour. It also
 * keeps the screen in front in curActivity.
 */
public class BaseActivity extends AppCompatActivity {
    public static Activity curActivity;

    @Override
    protected void onResume() {
        super.onResume();
        curActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The check stops a screen that pauses after another has resumed from clearing the newer
        // screen's reference.
        if (curActivity == this) {
            curActivity = null;
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    public void showMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void setStatusBar() {
        setStatusBarColor(getResources().getColor(R.color.colorPrimary));
    }

    protected void setStatusBarColor(int color) {
        // Window.setStatusBarColor exists from API 21, so on older devices the call is skipped and
        // the bar keeps its theme colour.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(color);
        }
    }
}
