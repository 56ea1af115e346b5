/*
 * Response entity for a tutor's status, where data.im_status holds one of the STATUS constants.
 */
package com.tordezo.http.entity;

import java.io.Serializable;

public class TutorStatusEntity extends BaseEntity {

    public static final int STATUS_UNDEFINED = 0;
    // 在线
    public static final int STATUS_ONLINE = 1;
    // 离线
    public static final int STATUS_OFFLINE = 2;
    // 忙碌（占线）
    public static final int STATUS_BUSY = 3;

    public Data data;

    public static class Data implements Serializable{
        /**
         * Starts as STATUS_OFFLINE, so a response without im_status reads as offline, not as
         * STATUS_UNDEFINED.
         */
        public int im_status = STATUS_OFFLINE;
        public String msg;
    }
}
