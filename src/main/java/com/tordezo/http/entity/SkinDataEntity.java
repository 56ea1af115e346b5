/*
 * Wraps skin metadata: an active time window, a download url with its md5, and a localUrl field,
 * all inside a Serializable Skin.
 */
package com.tordezo.http.entity;

import java.io.Serializable;

public class SkinDataEntity extends BaseEntity {
    public Skin data;

    public static class Skin implements Serializable{
        public String begin_time;
        public String end_time;
        public String url;
        public String md5;
        public String localUrl;
    }
}
