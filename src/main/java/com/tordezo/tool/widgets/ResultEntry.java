package com.tordezo.tool.widgets;

/**
 * One row of ResultsAdapter: a finished class with its teacher, time, stars and A-coin cost.
 */
public class ResultEntry {

    public String teacherName;

    public String picUrl;

    public String time;

    public int starCount;

    /** Shows the star icon. */
    public boolean starred;

    /** When null, the row shows monthlyAcoin and freeAcoin instead. */
    public String acoinText;

    public int monthlyAcoin;

    public int freeAcoin;
}
