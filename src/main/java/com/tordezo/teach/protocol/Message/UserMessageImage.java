/*
 * Image message, type 2, whose data describes one file by md5, file type, url and backurl, plus
 * nickname, recipient and classid; dispatch files it by data.classid.
 */
package com.tordezo.teach.protocol.Message;

/**
 * 图片消息
 */
public class UserMessageImage extends MessageHead {

    public Data data;

    public UserMessageImage() {
        super();
        this.type = TYPE_USER_IMAGE;
        // Built here, so a sender can fill data fields right after construction without a null
        // check.
        this.data = new Data();
    }

    @Override
    public String toString() {
        return "UserMessageImage{" +
                "data=" + data +
                '}';
    }

    public class Data {

        public String nickname;
        public String md5;//文件md5
        /**
         * Inside Data this String hides the outer int type, so type here means the file's type and
         * not the message code.
         */
        public String type;//文件类型
        public String url;
        public String backurl;
        public String to;
        public String classid;

        @Override
        public String toString() {
            return "Data{" +
                    "nickname='" + nickname + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", type='" + type + '\'' +
                    ", url='" + url + '\'' +
                    ", backurl='" + backurl + '\'' +
                    ", to='" + to + '\'' +
                    ", classid='" + classid + '\'' +
                    '}';
        }
    }

}
