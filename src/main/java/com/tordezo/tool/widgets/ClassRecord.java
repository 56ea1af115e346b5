package com.tordezo.tool.widgets;

/**
 * One finished class in the class history, built by ClassHistoryActivity from a
 * FinishedClassEntity.Data and shown by HistoryCourseAdapter. dateKey names the day's section and
 * timeText is the "HH:mm" start.
 */
public class ClassRecord {
    public String classId;
    /** 1 a normal lesson, 2 a business class. */
    public int courseType;
    public boolean testLesson;
    public String voiceUrl;

    public String teacherId;
    public String teacherNickname;
    public String teacherAvatar;

    public String courseName;
    public String teacherName;
    public String materialName;

    public String timeText;
    public String dateKey;

    /** isAttend from the server; -1 means the student missed the class. */
    public int attended;
    public boolean canComment;
    /** The rating given, 0 when none. */
    public int comment;
}
