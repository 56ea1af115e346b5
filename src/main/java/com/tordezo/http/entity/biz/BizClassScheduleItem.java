/*
 * One time slot within a day's schedule, with both its open state and its time kept as strings.
 */
package com.tordezo.http.entity.biz;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BizClassScheduleItem implements Serializable {

    /**
     * The OPEN_TYPE constants are ints while openType is a String, so comparing them needs a
     * parse; for example, Integer.parseInt("1") equals OPEN_TYPE_HALF_OPEN.
     */
    public static final int OPEN_TYPE_ClOSE_OR_DISABLE = -1;
    public static final int OPEN_TYPE_ALL_OPEN = 0;
    public static final int OPEN_TYPE_HALF_OPEN = 1;
    @SerializedName("open_type")
    private String openType;

    private String time;

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
