/*
 * String codes for SMS verification purposes, held in static fields that are not final.
 */
package com.tordezo.tool.entity;

public class SmsCodeType {

    /**
     * 1:找回密码验证码
     * 2：换绑手机验证码
     * 3：注册验证码
     */

    public static String findPasswordCode = "1";

    public static String changePhoneCode = "2";

    public static String registerCode = "3";
}
