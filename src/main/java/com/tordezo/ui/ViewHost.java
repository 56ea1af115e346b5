package com.tordezo.ui;

import android.content.Context;

/**
 * Subclasses must supply onStart, setMode and onStop; onResize does nothing unless overridden.
 */
public abstract class ViewHost {

    private Context context;

    public ViewHost(Context context) {
        this.context = context;
    }

    public abstract void onStart();

    public void onResize(int orientation, int angle) {
    }

    public abstract void setMode(int mode);

    /** 默认不处理，返回 false。 */
    public boolean handleCommand(int command, String content) {
        return false;
    }

    public abstract void onStop();
}
