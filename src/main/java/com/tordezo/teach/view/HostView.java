/*
 * Minimal host contract: a Context, progress updates, and finishing with an error code and
 * message.
 */
package com.tordezo.teach.view;

import android.content.Context;

public interface HostView {
    Context getContext();

    void setProgressValue(int progress);

    void finishWithError(int code, String msg);
}
