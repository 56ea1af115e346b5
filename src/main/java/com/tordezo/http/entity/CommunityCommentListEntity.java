/*
 * Holds two comment lists, goodReply and newReply, plus a replies count kept as a String.
 * GoodComment and NewComment declare the same fields but are separate types, so a change to one
 * does not reach the other.
 */
package com.tordezo.http.entity;

import java.io.Serializable;
import java.util.List;

/**
 * description:评论列表
 */

public class CommunityCommentListEntity extends BaseEntity {

    public Data data;

    public static class Data {

        public List<GoodComment> goodReply;

        public List<NewComment> newReply;

        public String replies;
    }

    public static class GoodComment implements Serializable{

        public String id;

        public String tid;

        public String uid;

        public String message;

        public String avatar;

        public String dateline;

        public String nickname;

        public String timemsg;


        /**
         * comments is an int, while praise and is_praise are Strings; NewComment has the same
         * split.
         */
        public int comments;

        public String praise;

        public String is_praise;

        public List<AudioData> audio;

        public List<PicData> pic;

    }

    public static class NewComment implements Serializable{

        public String id;

        public String tid;

        public String uid;

        public String message;

        public String avatar;

        public String dateline;

        public String nickname;

        public String timemsg;

        public int comments;

        public String praise;

        public String is_praise;

        public List<AudioData> audio;

        public List<PicData> pic;

    }


    /**
     * AudioData and PicData are nested here and are distinct from the same-named classes in
     * CommentReplyEntity.
     */
    public static class AudioData implements Serializable {
        public String name;
        public String duration;
    }

    public static class PicData implements Serializable {

        public String name;
    }
}
