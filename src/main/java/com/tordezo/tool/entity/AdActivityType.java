/*
 * String codes for three ad activity types, shared as interface constants.
 */
package com.tordezo.tool.entity;

public interface AdActivityType {

    public static final String AD_ACTIVITY_SPLASH = "1";
    public static final String AD_ACTIVITY_NAV = "2";
    public static final String AD_ACTIVITY_TYPE_MAIN_WINDOW = "3";
}
