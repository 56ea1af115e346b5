/*
 * A Serializable member record with public fields and matching accessors. Only likeNum carries a
 * Gson name mapping, and the rest use their field names as JSON keys. The one constructor sets
 * nickname, identify and avatar and leaves id null, so setId must follow when an id is needed.
 * status and videoStatus are plain ints, and their setters accept any value, not just the named
 * constants.
 */
package com.tordezo.tool.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MemberInfo implements Serializable {

    public static final int STATUS_ONINE = 1;
    public static final int STATUS_OFFLINE = 0;

    public String id;
    public String nickname;
    public String identify;
    public String avatar;

    @SerializedName("like_num")
    public int likeNum;
    /**
     * Starts offline; STATUS_ONINE and STATUS_OFFLINE are the only values the class names.
     */
    public int status = STATUS_OFFLINE;

    /**
     * 0:未播放视频，1: 播放视频
     */
    public int videoStatus = 0;

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(int videoStatus) {
        this.videoStatus = videoStatus;
    }

    public MemberInfo(String nickname, String identify, String avatar) {
        this.nickname = nickname;
        this.identify = identify;
        this.avatar = avatar;
        // Repeats the field defaults, so a newly built member is offline with no video until a
        // setter changes it.
        status = STATUS_OFFLINE;
        this.videoStatus = 0;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Prints all seven fields; a null string shows as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "MemberInfo{" +
                "id='" + id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", identify='" + identify + '\'' +
                ", avatar='" + avatar + '\'' +
                ", likeNum=" + likeNum +
                ", status=" + status +
                ", videoStatus=" + videoStatus +
                '}';
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
