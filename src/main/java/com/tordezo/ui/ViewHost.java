package com.tordezo.ui;

import android.content.Context;

/**
 * Subclasses must supply onStart, onComplete and onPrepared; onProgress does nothing unless
 * overridden.
 */
public abstract class ViewHost {

    private Context context;

    public ViewHost(Context context) {
        this.context = context;
    }

    public abstract void onStart();

    public void onProgress(int position, int duration) {
    }

    public abstract void onComplete(int code);

    /** 默认不处理，返回 false。 */
    public boolean onError(int code, String message) {
        return false;
    }

    public abstract void onPrepared();
}
