/*
 * Copies cookies from the HTTP client's persistent store into the WebView's cookie manager.
 * getCookieStore lazily creates one process-wide store. synCookies reads that store, wipes every
 * WebView cookie, re-adds the stored cookies that match the URL and then writes them to disk.
 * removeCookie only clears the WebView side.
 */
package com.tordezo.tool.userdeta;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tordezo.util.LogUtil;
import com.loopj.android.http.PersistentCookieStore;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class CookieStore {
    public static PersistentCookieStore cookieStore = null;
    private static final String TAG = CookieStore.class.getName();

    /**
     * Synchronized so that racing first calls build a single store; later calls return it whatever
     * context they pass.
     */
    public static synchronized PersistentCookieStore getCookieStore(Context context){
        if(cookieStore == null){
            cookieStore = new PersistentCookieStore(context);
        }
        return cookieStore;
    }

    public static void removeCookie(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 把客户端保存的Cookie到给webView
     *
     * @param context
     * @param url
     */
    public static void synCookies(Context context, String url) {

        if (context==null||TextUtils.isEmpty(url)){
            return;
        }
        if (context == null) {
            return;
        }

        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookieStr = cookieManager.getCookie(url);
        LogUtil.debug(TAG, "hasCookie=" + !TextUtils.isEmpty(cookieStr));
        // Using the application context keeps the shared store from holding on to an activity.
        List<Cookie> cookies = CookieStore.getCookieStore(context.getApplicationContext()).getCookies();

        // This clears the cookies of every domain, not just this URL's, before the matching ones
        // are re-added.
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        StringBuilder sbCookies = new StringBuilder();
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            // Matching is a plain substring test: a stored domain that appears anywhere in the
            // URL, even in its path or query, is copied.
            if (url.contains(cookie.getDomain())){
                // Each matching cookie is passed to its own setCookie call.
                sbCookies.setLength(0);
                // Only name, value, domain and path are copied; with no expiry attribute, the
                // WebView keeps each one as a session cookie.
                sbCookies.append(cookie.getName()+"="+cookie.getValue()+";domain="+cookie.getDomain()+";" +
                        "path="+cookie.getPath()+";");
                cookieManager.setCookie(url, sbCookies.toString());
            }
        }
        // Lollipop and later write through flush; older releases rely on the sync manager.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
        cookieStr = cookieManager.getCookie(url);
        LogUtil.debug(TAG, "hasCookie=" + !TextUtils.isEmpty(cookieStr));
    }

}
