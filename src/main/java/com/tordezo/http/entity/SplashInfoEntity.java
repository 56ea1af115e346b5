/*
 * Holds the splash reply's data object, and every Splash field is a String, so the duration and
 * validity times need parsing before any arithmetic or comparison.
 */
package com.tordezo.http.entity;

/**
 * The splash ad: its image, how long it shows and when it is valid (Unix seconds).
 */
public class SplashInfoEntity extends BaseEntity {
    public Splash data;

    public Splash getData() {
        return data;
    }

    public static class Splash {
        public String images;
        public String show_duration;
        public String begin_time;
        public String end_time;
        public String url;

        public String getImages() {
            return images;
        }

        public String getShow_duration() {
            return show_duration;
        }

        public String getBegin_time() {
            return begin_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            // Prints all five fields in one line, with null fields shown as the text null.
            return "Splash{images=" + images + ", show_duration=" + show_duration + ", begin_time=" + begin_time
                    + ", end_time=" + end_time + ", url=" + url + "}";
        }
    }
}
