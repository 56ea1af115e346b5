/*
 * Answers connectivity questions from the active network that ConnectivityManager reports; when
 * there is no manager or no active network, every check returns false.
 */
package com.tordezo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether a network is up, and whether it is Wi-Fi.
 */
public class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is unavailable or no network is active, and both callers treat
        // that as offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Any other connected transport, such as mobile data, gives false here.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
