package com.tordezo.tool.widgets;

import java.util.ArrayList;

public class ScheduleGroup {

    /**
     * The group's day counted from today (DateUtil.getDayOffset), not the number of items.
     */
    public int dayOffset;
    public String title;

    public ArrayList<ClassItem> items = new ArrayList<ClassItem>();
}
