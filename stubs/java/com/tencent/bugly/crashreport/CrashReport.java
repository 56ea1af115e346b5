// Stand-in for Tencent Bugly's CrashReport (com.tencent.bugly.crashreport.CrashReport): there is
// no crash reporting service here, so nothing is sent and no JavaScript monitor is installed.
package com.tencent.bugly.crashreport;

import android.webkit.WebView;

public class CrashReport {
    private CrashReport() {
    }

    public static void setUserId(String id) {
    }

    /**
     * Returns false: no monitor is installed.
     */
    public static boolean setJavascriptMonitor(WebView webView, boolean autoInject) {
        return false;
    }
}
