package com.tordezo.tool.widgets;

import com.tordezo.tool.entity.SoundFile;

import java.util.ArrayList;

/**
 * One booked class in the upcoming-class list, copied by FutureClassListFragment from a
 * BookedClassEntity.BookedClass (ids and times as the server sends them, begin_time in Unix
 * seconds) and shown by CourseScheduleAdapter. dateTitle names the day's section, timeText is the
 * "HH:mm" start and dayOffset the day counted from today.
 */
public class ClassItem {
    public String id;
    public int lessonId;
    public String mid;
    /** 0 test class, 2 business class, others a normal lesson. */
    public int course;
    public String cname;
    public String tname;
    public String mname;
    public String freeTry;
    public String classType;
    public String pdf;
    public String acoin;
    public String acoinFree;
    public String previewStatus;
    public String levelId;
    public String stype;
    public int isUnitTest;
    public String voiceUrl;
    public ArrayList<SoundFile> soundFiles;

    public String teacherId;
    public String teacherName;
    public String teacherPic;
    public String txIdentifier;
    public String qq;
    public String skype;

    /** The tool the class is held with (use_tool); tool and useTool hold the same value. */
    public String tool;
    public String useTool;

    public String startTime;
    public String beginTime;
    public String dateTitle;
    public String timeText;
    public int dayOffset;

    /**
     * Preview state read by the list row: status 1 lesson, 2 preview, 0 none; pdfType, lessonFlag,
     * levelRequired and previewText qualify it. The booked-class reply carries none of them, so
     * they keep these defaults.
     */
    public int status;
    public String pdfType;
    public int lessonFlag;
    public String levelRequired;
    public String previewText;
}
