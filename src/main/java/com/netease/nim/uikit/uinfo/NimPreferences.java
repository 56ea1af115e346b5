/*
 * Persists the chat account and token in a private SharedPreferences file and rebuilds a LoginInfo
 * from them. Each setter writes one value with its own synchronous commit, and getLoginInfo reads
 * both values back through the getters.
 */
package com.netease.nim.uikit.uinfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nimlib.sdk.auth.LoginInfo;

public class NimPreferences {

    private static final String Key = "NimSharedPreferences";
    private static final String Key_User = "NimSharedPreferencesUser";
    private static final String Key_TOKEN = "NimSharedPreferencesToken";

    private static SharedPreferences getSharedPreferences(Context context)
    {
        return context.getSharedPreferences(Key,Context.MODE_PRIVATE);
    }

    public static void setAccount(Context context,String account)
    {
        // commit writes on the calling thread before returning, unlike apply.
        getSharedPreferences(context).edit().putString(Key_User,account).commit();
    }

    public static String getUser(Context context)
    {
        return getSharedPreferences(context).getString(Key_User,null);
    }

    public static void setToken(Context context,String token)
    {
        getSharedPreferences(context).edit().putString(Key_TOKEN ,token).commit();
    }

    public static String getToken(Context context) {
        return getSharedPreferences(context).getString(Key_TOKEN, null);
    }

    public static LoginInfo getLoginInfo(Context context) {
        String user = getUser(context);
        String token = getToken(context);
        // A LoginInfo is built only when both values are stored; if either the account or the
        // token is missing, the result is null.
        if (user != null && token != null) {
            return new LoginInfo(user, token);
        } else {
            return null;
        }
    }

    /**
     * The account is written before the token, each in a separate commit.
     */
    public static void setLoginInfo(Context context,String account, String token) {
        setAccount(context,account);
        setToken(context,token);
    }
}
