/*
 * Holds a list of content items; the five MSG_TYPE_ constants, 1 to 5, name int values of each
 * item's type.
 */
package com.tordezo.http.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActivitiesZoneContentEntity extends BaseEntity {
    public static final int MSG_TYPE_SNS_HOME = 1;
    public static final int MSG_TYPE_ACTIVITY_WEB = 2;
    public static final int MSG_TYPE_COURSE_ASSISTANT = 3;
    public static final int MSG_TYPE_BULLETIN_LIST = 4;
    public static final int MSG_TYPE_ONLY_WEB_LINK = 5;
    public List<Data> data;

    public static class Data {
        public String image;
        public String title;
        public String url;
        public String description;
        /**
         * Gson fills this from the msg_type key, so renaming the field leaves the key unchanged.
         */
        @SerializedName("msg_type")
        public int type;
        public long create_time;
        public String id;
    }
}
