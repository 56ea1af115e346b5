/*
 * Holds a reply count and a list of Serializable reply details, each with lists of audio and
 * picture entries.
 */
package com.tordezo.http.entity;

import java.io.Serializable;
import java.util.List;

/**
 * description:评论回复列表
 */

public class CommentReplyEntity extends BaseEntity {
    public Data data;

    public static class Data {

        /**
         * replies is an int here, while CommunityCommentListEntity keeps its count as a String.
         */
        public int replies;

        public List<ReplyDetail> list;
    }

    public static class ReplyDetail implements Serializable{

        public String id;
        public String tid;
        public String uid;
        public String message;
        public String avatar;
        public String dateline;
        public String nickname;
        public String reply_person;
        public List<AudioData> audio;
        public List<PicData> pic;
    }


    /**
     * Separate from the same-shaped AudioData and PicData in CommunityCommentListEntity.
     */
    public static class AudioData implements Serializable {
        public String name;
        public String duration;
    }

    public static class PicData implements Serializable {
        public String name;
    }

}
