/*
 * Describes a dubbing exercise: data carries a description, remote video and background-audio
 * addresses, local paths set on the device, and a list of SubTitle lines. Each SubTitle takes its
 * timing from start_time and end_time and also holds both texts. It further holds a recorded audio
 * path plus display and recording state. toString on both types prints every field, and the
 * subtitle list is rendered through ToStringHelper.listToString.
 */
package com.tordezo.http.entity.biz;

import com.tordezo.http.entity.BaseEntity;
import com.tordezo.teach.utils.ToStringHelper;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BizDubEntity extends BaseEntity {
    public Data data;
    public static class Data implements Serializable {
        public String description;
        @SerializedName("video")
        public String videoUrl;
        @SerializedName("audio")
        public String backgroundAudioUrl;
        /**
         * videoLocalPath, audioLocalPath and dubDirPath have no annotation, so Gson reads them
         * only from keys of the same names; otherwise they stay null until code sets them.
         */
        public String videoLocalPath;

        public String audioLocalPath;

        public String dubDirPath;

        /**
         * Starts as an empty list, so when the response has no list key the field is empty rather
         * than null and toString still prints it.
         */
        public ArrayList<SubTitle> list = new ArrayList<SubTitle>();

        @Override
        public String toString() {
            return "Data{" +
                    "description='" + description + '\'' +
                    ", videoUrl='" + videoUrl + '\'' +
                    ", backgroundAudioUrl='" + backgroundAudioUrl + '\'' +
                    ", videoLocalPath='" + videoLocalPath + '\'' +
                    ", audioLocalPath='" + audioLocalPath + '\'' +
                    ", dubDirPath='" + dubDirPath + '\'' +
                    ", list=" + ToStringHelper.listToString(list) +
                    '}';
        }
    }

    /**
     * One subtitle line. durationMilliSecs is not derived here from start and end: with start 0
     * and end 2000 it still stays 0 unless set or sent under key durationMilliSecs.
     */
    public static class SubTitle implements Serializable {

        // E.g 0s
        @SerializedName("start_time")
        public long startTimeMilliSecs;
        // E.g 2s
        @SerializedName("end_time")
        public long endTimeMilliSecs;
        // E.g 2s
        public long durationMilliSecs;

        public String subtitle_en;
        public String subtitle_cn;

        // local audio file path
        public String audioFilePath;

        /**
         * isCurrentItem and isHighlighted hold view state and default to false.
         */
        public boolean isCurrentItem; // ui element
        public boolean isHighlighted; // ui element
        /**
         * recordingStartMilliSecs and recordingDurationMilliSecs default to 0 until set.
         */
        public long recordingStartMilliSecs; // record start time
        public long recordingDurationMilliSecs;// record duration



        @Override
        public String toString() {
            return "SubTitle{" +
                    "startTimeMilliSecs=" + startTimeMilliSecs +
                    ", endTimeMilliSecs=" + endTimeMilliSecs +
                    ", durationMilliSecs=" + durationMilliSecs +
                    ", subtitle_en='" + subtitle_en + '\'' +
                    ", subtitle_cn='" + subtitle_cn + '\'' +
                    ", audioFilePath='" + audioFilePath + '\'' +
                    ", isCurrentItem=" + isCurrentItem +
                    ", isHighlighted=" + isHighlighted +
                    ", recordingStartMilliSecs=" + recordingStartMilliSecs +
                    ", recordingDurationMilliSecs=" + recordingDurationMilliSecs +
                    '}';
        }
    }

}
