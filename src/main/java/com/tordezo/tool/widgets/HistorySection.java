/*
 * Data for one day's section: header date and offset, plus its class records.
 */
package com.tordezo.tool.widgets;

import java.util.ArrayList;

/**  
 * @Description: 历史课程的数据结构定义
 */
public class HistorySection {
    public int dayOffset;
    public ArrayList<ClassRecord> items = new ArrayList<ClassRecord>();
    public String date;
}
