/*
 * Holds a page of community comments: count and type as strings plus a list of NewData entries,
 * each a comment with its author, text, counters, and attached audio and picture lists.
 */
package com.tordezo.http.entity.biz;

import com.tordezo.http.entity.CommunityCommentListEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewCommunityCommentData implements Serializable {

    /**
     * Starts as an empty list rather than null.
     */
    public List<NewData> data = new ArrayList<>();
    public String count;
    public String type;

    public static class NewData implements Serializable {


        /**
         * id : 112342
         * tid : 149321
         * message : mesasi
         * comments : 3
         * praise : 2
         * is_praise : 1
         * dateline : 1506581160
         * timemsg : 1天前
         */

        public String id;
        public String tid;
        public String message;
        public String uid;
        /**
         * comments is the only int counter; praise, is_praise and dateline are strings and need
         * parsing before arithmetic.
         */
        public int comments;
        public String praise;
        public String is_praise;
        public String dateline;
        public String timemsg;
        public String nickname;
        public String avatar;
        public List<CommunityCommentListEntity.AudioData> audio;
        public List<CommunityCommentListEntity.PicData> pic;


    }


}
