/*
 * Event carrying a logged-in flag and an int code. Both are set by the constructor, and only
 * getCode exposes the code.
 */
package com.tordezo.teach.event;

public class EventInitIMSDK {
    private boolean mIsIMSDKLogined = false;

    private int code;

    public EventInitIMSDK(boolean isLogined,int code) {
        mIsIMSDKLogined = isLogined;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public boolean isIMSDKLogined() {
        return mIsIMSDKLogined;
    }

    public void setIMSDKLogined(boolean mIsIMSDKLogined) {
        this.mIsIMSDKLogined = mIsIMSDKLogined;
    }

    @Override
    public String toString() {
        // The code is not printed here. Only the login flag appears.
        return "EventInitIMSDK{" +
                "mIsIMSDKLogined=" + mIsIMSDKLogined +
                '}';
    }
}
