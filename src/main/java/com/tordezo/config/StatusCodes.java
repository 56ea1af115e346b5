/*
 * Integer status constants 3 to 6; getDefaultStatus returns TYPE_SIX, which is 6.
 */
package com.tordezo.config;

public class StatusCodes {

    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_SIX = 6;
    public static final int TYPE_FIVE = 5;

    public static int getDefaultStatus() {
        return TYPE_SIX;
    }
}
