/*
 * Maps one video lesson: data holds the video and cover image URLs, English and bilingual subtitle
 * references, English and Chinese intros, string tips, the BizQuestion list read from the list
 * key, and a timestamps list.
 */
package com.tordezo.http.entity.biz;

import com.tordezo.http.entity.BaseEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BizVideo extends BaseEntity {
    /**
     * Null when the response has no data key; getData returns it as is.
     */
    public Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Getters and setters cover only imageUrl, question and videoUrl; the other fields are read
     * directly.
     */
    public static class Data implements Serializable{
        public int id;
        @SerializedName("image")
        public String imageUrl;

        /**
         * question : I don’t believe _____.
         * options : ["there life are on other planets","there are life on other planets","life are on other planets"]
         * answer : 0
         * go_back_time : 124
         */

        @SerializedName("list")
        public List<BizQuestion> question;

        /**
         * timestamps : [121,234,444]
         */

        @SerializedName("timestamps")
        public List<Integer> timestamps;

        @SerializedName("tips")
        public List<String> tips;

        @SerializedName("intro_en")
        public String introEn;
        @SerializedName("intro_cn")
        public String introCn;

        /**
         * The video key fills videoUrl; subtitle_en and subtitle_both fill srtEnglish and srtBoth.
         */
        @SerializedName("video")
        public String videoUrl;
        @SerializedName("subtitle_en")
        public String srtEnglish;
        @SerializedName("subtitle_both")
        public String srtBoth;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public List<BizQuestion> getQuestion() {
            return question;
        }

        public void setQuestion(List<BizQuestion> question) {
            this.question = question;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }
    }
}
