/*
 * Holds a list of Activity entries, each of which may carry a Share, and gives both types toString
 * methods that print every field. data starts as an empty list, so a newly built instance has a
 * non-null list.
 */
package com.tordezo.http.entity;

import java.util.ArrayList;
import java.util.List;

public class AdActivityEntity extends BaseEntity {
    /**
     * These are int codes, while Activity.operationType is a String, so comparing them needs a
     * conversion.
     */
    public static final int OPERATION_TYPE_H5 = 1;
    public static final int OPERATION_TYPE_SHARE = 2;
    public static final int OPERATION_TYPE_OPEN_MAIN_AD_ACTIVITY = 3;
    public List<Activity> data = new ArrayList<>();


    public static class Activity {
        public String image;
        public String show_type;
        public String operationType;
        public Share share;

        @Override
        public String toString() {
            // Appends share through its own toString, and prints "null" when no Share is set.
            return "Activity{" +
                    "image='" + image + '\'' +
                    ", show_type='" + show_type + '\'' +
                    ", operationType='" + operationType + '\'' +
                    ", share=" + share +
                    '}';
        }
    }

    public static class Share {
        public String id;
        public String title;
        public String image;
        public String url;
        public String content;
        public String method_id; //营销方案 id

        @Override
        public String toString() {
            return "Share{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", image='" + image + '\'' +
                    ", url='" + url + '\'' +
                    ", content='" + content + '\'' +
                    ", method_id='" + method_id + '\'' +
                    '}';
        }
    }
}
