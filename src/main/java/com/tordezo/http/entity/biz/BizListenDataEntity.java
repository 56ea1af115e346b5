/*
 * Response entity for listening material: each ListenData has an audio address, a list of speed
 * strings, and ListenDetail lines with a speaker's avatar, name, text and an int start_time.
 */
package com.tordezo.http.entity.biz;

import com.tordezo.http.entity.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class BizListenDataEntity extends BaseEntity {

    public ArrayList<ListenData> data;

    public static class ListenData implements Serializable {
        public String audio;
        // 倍速
        public ArrayList<String> speed;
        public ArrayList<ListenDetail> list;
    }

    public static class ListenDetail implements Serializable {

        public String avatar;

        public String text;

        public String name;

        public int start_time;
    }
}
