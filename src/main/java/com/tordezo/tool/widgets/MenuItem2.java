package com.tordezo.tool.widgets;

/**
 * One row of the teacher menus and time grids. A plain menu row shows title (value is what the
 * request sends for it, null for "all") and is marked by selected. A time row shows time; a
 * single-choice row is marked by checked, a row of the five-column grid by the five *Checked flags,
 * and checkedSlot holds the column picked in it (0 for none).
 */
public class MenuItem2 {
    public String title;
    public String value;
    public boolean selected;

    public String time;
    public boolean checked;
    public boolean firstChecked;
    public boolean secondChecked;
    public boolean thirdChecked;
    public boolean fourthChecked;
    public boolean fifthChecked;
    public int checkedSlot;
}
