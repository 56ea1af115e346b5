package com.tordezo.tool.widgets;

import java.util.ArrayList;

public class ScheduleGroup {

    /**
     * count is stored apart from items, and nothing here keeps it equal to items.size().
     */
    public int count;
    public String title;

    public ArrayList<ClassItem> items = new ArrayList<ClassItem>();
}
