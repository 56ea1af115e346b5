/*
 * Wraps a leave-record response whose payload holds lines of display text, leave entries with
 * begin and end times, a day count and an effective code, and two integer counters named ph and
 * eu.
 */
package com.tordezo.http.entity;

import java.util.ArrayList;

public class LeaveRecordEntity extends BaseEntity {

    public static final int STATUS_CANCELABLE = -1; //能取消
    public static final int STATUS_TAKE_EFFECT = 1; //生效了

    public LeaveRecord data;

    public static class LeaveRecordData {
        public String id;
        public String begin_time;
        public String end_time;
        public String days;
        public int effective;
        public String catalog;
    }

    public static class LeaveRecord {
        public ArrayList<String> text;
        public ArrayList<LeaveRecordData> data;
        public int ph;
        public int eu;
    }
}
