/*
 * Describes one lesson package with its weekday, lessons-per-day and days-per-week settings in two
 * parallel sets, a plain set and a _eu set, plus change rules and a bind flag.
 */
package com.tordezo.http.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyPackageDetailEntity extends BaseEntity{

    /**
     * The values used by PackageType.is_bind.
     */
    public static final int EURO_TEACHER_NOT_BIND = -1;
    public static final int EURO_TEACHER_BIND = 1;

    public static class PackageType implements Serializable {
        public String id;
        public String weekdays;
        public String weekdays_eu;
        public String lsns_per_day;
        public String lsns_per_day_eu;
        public String days_per_week;
        public String days_per_week_eu;
        public String ghs;
        /**
         * These lists are initialized so that they stay non-null when the response omits their
         * keys.
         */
        public List<String> change_rule = new ArrayList<>(); //是否允许转换套课类型
        public List<String> weekdays_num = new ArrayList<>();
        public List<String> weekdays_eu_num = new ArrayList<>();
        public int is_bind;//1 绑定 -1 未绑定
    }

    public PackageType data;
}
