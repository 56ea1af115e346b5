/*
 * Tracks timing for one class session as timestamps and persists itself after each change. Every
 * setter stores its value and then calls save, which first recomputes the shared
 * teacher-and-student duration and then hands the whole object to PreferenceUtils.putObject under
 * the CLASSRECORDING key. The constructor only sets classId and saves nothing. The connect and
 * disconnect lists play no part in the duration.
 */
package com.tordezo.http.entity;

import com.tordezo.util.PreferenceUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassRecordEntity implements Serializable {
    /**
     * Every instance saves under this one key.
     */
    public static final String CLASSRECORDING = "classrecord";
    //id
    public String classId;
    //进入课堂页面的时间戳
    public long timeStuCheckInUI;
    //进入群组的时间戳
    public long timeStuCheckInGroup;
    //老师进入群组的时间戳
    public long timeTeaCheckIn;
    //学生返回/切后台  退出课件时的时间戳
    public long timeStuQuit;
    //老师返回/切后台  退出课件时的时间戳
    public long timeTeaQuit;
    //进入课堂后多次与服务器连接的时间戳
    public ArrayList<Long> timeStuonConnected = new ArrayList<>();
    //进入课堂后多次与服务器断开的时间戳
    public ArrayList<Long> timeStuDisConnected = new ArrayList<>();
    /**
     * Third fallback end point in calculateDurationTime, tried after the two quit times.
     */
    public long timeStuCrash;
    //进入课堂后最后一次存活的时间戳
    public long timeLastAlive;
    //老师和学生同时在线的时长
    public long durationBothTeacherStudentIn;


    /**
     * Sets classId without saving; the first setter call is what first persists the record.
     */
    public ClassRecordEntity(String classId) {
        this.classId = classId;
    }

    public long getDurationBothTeacherStudentIn() {
        return durationBothTeacherStudentIn;
    }

    /**
     * save recomputes the duration right after this assignment, so the given value stays only when
     * calculateDurationTime finds no teacher check-in or no nonzero end time.
     */
    public void setDurationBothTeacherStudentIn(long durationBothTeacherStudentIn) {
        this.durationBothTeacherStudentIn = durationBothTeacherStudentIn;
        save();
    }

    public long getTimeStuCheckInGroup() {
        return timeStuCheckInGroup;
    }

    public void setTimeStuCheckInGroup(long timeStuCheckInGroup) {
        this.timeStuCheckInGroup = timeStuCheckInGroup;
        save();
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
        save();
    }

    public long getTimeStuCheckInUI() {
        return timeStuCheckInUI;
    }

    public void setTimeStuCheckInUI(long timeStuCheckInUI) {
        this.timeStuCheckInUI = timeStuCheckInUI;
        save();
    }

    public long getTimeTeaCheckIn() {
        return timeTeaCheckIn;
    }

    public void setTimeTeaCheckIn(long timeTeaCheckIn) {
        this.timeTeaCheckIn = timeTeaCheckIn;
        save();
    }

    public long getTimeStuQuit() {
        return timeStuQuit;
    }

    public void setTimeStuQuit(long timeStuQuit) {
        this.timeStuQuit = timeStuQuit;
        save();
    }

    public long getTimeTeaQuit() {
        return timeTeaQuit;
    }

    public void setTimeTeaQuit(long timeTeaQuit) {
        this.timeTeaQuit = timeTeaQuit;
        save();
    }

    /**
     * Returns the live list; adding to it changes this object but does not call save.
     */
    public ArrayList<Long> getTimeStuonConnected() {
        return timeStuonConnected;
    }

    /**
     * Keeps the given list itself, not a copy, then saves.
     */
    public void setTimeStuonConnected(ArrayList<Long> timeStuonConnected) {
        this.timeStuonConnected = timeStuonConnected;
        save();
    }

    public ArrayList<Long> getTimeStuDisConnected() {
        return timeStuDisConnected;
    }

    public void setTimeStuDisConnected(ArrayList<Long> timeStuDisConnected) {
        this.timeStuDisConnected = timeStuDisConnected;
        save();
    }

    public long getTimeStuCrash() {
        return timeStuCrash;
    }

    public void setTimeStuCrash(long timeStuCrash) {
        this.timeStuCrash = timeStuCrash;
        save();
    }

    public long getTimeLastAlive() {
        return timeLastAlive;
    }

    public void setTimeLastAlive(long timeLastAlive) {
        this.timeLastAlive = timeLastAlive;
        save();
    }

    @Override
    public String toString() {
        return "ClassRecordEntity{" +
                "classId='" + classId + '\'' +
                ", timeStuCheckInUI=" + timeStuCheckInUI +
                ", timeStuCheckInGroup=" + timeStuCheckInGroup +
                ", timeTeaCheckIn=" + timeTeaCheckIn +
                ", timeStuQuit=" + timeStuQuit +
                ", timeTeaQuit=" + timeTeaQuit +
                ", timeStuonConnected=" + timeStuonConnected +
                ", timeStuDisConnected=" + timeStuDisConnected +
                ", timeStuCrash=" + timeStuCrash +
                ", timeLastAlive=" + timeLastAlive +
                ", durationBothTeacherStudentIn=" + durationBothTeacherStudentIn +
                '}';
    }

    /**
     * Recomputes the duration before persisting, so the stored copy carries a value that fits its
     * timestamps.
     */
    private void save() {
        calculateDurationTime();
        PreferenceUtils.putObject(CLASSRECORDING, this);
    }

    /**
     * 计算老师和学生同时在线的时长
     */
    public void calculateDurationTime() {
        // Zero means unset; with no teacher check-in the duration is left as it was.
        if (timeTeaCheckIn != 0) { //老师进入过课件
            // End points are tried in order: teacher quit, student quit, student crash, last
            // alive; the first nonzero one wins. Example: check-in 1000, both quits 0, crash 0 and
            // last alive 5000 give 4000, in the timestamps' own unit.
            if (timeTeaQuit != 0) { //老师退出过课件
                durationBothTeacherStudentIn = timeTeaQuit - timeTeaCheckIn;
            } else if (timeStuQuit != 0) { //老师没有退出过课件 但是学生退出过课件
                durationBothTeacherStudentIn = timeStuQuit - timeTeaCheckIn;
            } else if (timeStuCrash != 0) { //老师和学生都没有退出过课件 但是学生Crash过
                durationBothTeacherStudentIn = timeStuCrash - timeTeaCheckIn;
            } else if (timeLastAlive != 0) { //老师 学生 都没有退出过课件 也没有Crash过  存在最后一次的存活时间
                durationBothTeacherStudentIn = timeLastAlive - timeTeaCheckIn;
            }
        }

    }


}
