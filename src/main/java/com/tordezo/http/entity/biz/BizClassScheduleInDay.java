/*
 * One day of a bookable schedule: date comes from key date, and that day's time slots come from
 * key list and are stored in timeList.
 */
package com.tordezo.http.entity.biz;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BizClassScheduleInDay implements Serializable {
    @SerializedName("date")
    public long date;
    /**
     * JSON key list is stored in timeList, which stays null when the key is absent, so check it
     * before iterating.
     */
    @SerializedName("list")
    public List<BizClassScheduleItem> timeList;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public List<BizClassScheduleItem> getTimeList() {
        return timeList;
    }

    public void setTimeList(List<BizClassScheduleItem> timeList) {
        this.timeList = timeList;
    }
}
