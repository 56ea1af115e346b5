/*
 * Holds a tip's English and Chinese text and its show_time value; titleEn and title map by field
 * name.
 */
package com.tordezo.http.entity.biz;

import com.google.gson.annotations.SerializedName;

public class BizTip {

    /**
     * 英文提示
     *
     */
    public String titleEn;

    /**
     * 中文提示
     */
    public String title;

    /**
     * 显示时间，从用户提交答案到提示消失
     */
    @SerializedName("show_time")
    public int showTime;
}
