/*
 * Holds three public static string values; none is final, so any code may reassign them.
 */
package com.tordezo.util;

public class RefreshActions {

    public static String refreshCoin = "refresh.a.coin";
    public static String refreshAvatar = "refresh.avatar";
    public static String refreshName = "refresh.name";

}
