/*
 * Common header of every protocol message. The numeric type code picks the subclass MessageControl
 * decodes a payload into and decides how dispatch routes it. Each subclass sets its code in its
 * constructor. getMsgDesc turns a code back into its constant's name.
 */
package com.tordezo.teach.protocol.Message;

/**
 * 所有消息的基类，定义消息类型用
 */
public class MessageHead {

    public static final int TYPE_UNKNOWN = 0;


    public static final int TYPE_USER_MESSAGE = 1;//文字信息
    public static final int TYPE_USER_IMAGE = 2;//图片
    public static final int TYPE_CONTROL_APPLY = 101;//申请上花
    public static final int TYPE_CONTROL_INVITE = 102;//邀请上花
    public static final int TYPE_CONTROL_ENTER = 103;//加入花
    public static final int TYPE_CONTROL_QUIT = 104;//退出花
    public static final int TYPE_SWITCH_CLASS_REQUEST = 105;//切换教室请求
    public static final int TYPE_SWITCH_CLASS_RESP = 106;//切换教室回复
    public static final int TYPE_USER_PRAISE = 107;
    public static final int TYPE_USER_VOICE = 108;//发送音频
    public static final int TYPE_USER_VOICE_PAUSE = 109;//停止音频
    public static final int TYPE_WHITEBOARD_PAGE = 301;
    public static final int TYPE_WHITEBOARD_DRAW_LINE = 302;
    public static final int TYPE_WHITEBOARD_ERASURE = 303;
    public static final int TYPE_WHITEBOARD_DRAW_LINE_NEW = 300;//画图

    public int version;
    public int sequence;
    /**
     * Defaults to TYPE_UNKNOWN (0), so a head built here or decoded without a type matches no
     * handled case in parse or dispatch.
     */
    public int type = TYPE_UNKNOWN;
    public String sender;
    public int src;
    public String to;//接受者

    /**
     * Matches the code exactly. 105, 106, 0 and any unlisted value fall to the default and give
     * "TYPE_UNKNOWN".
     */
    public static String getMsgDesc(int messageType) {
        String cmdDesc = "TYPE_UNKNOWN";
        switch (messageType) {


            case TYPE_CONTROL_APPLY:
                cmdDesc = "TYPE_CONTROL_APPLY";
                break;
            case TYPE_CONTROL_ENTER:
                cmdDesc = "TYPE_CONTROL_ENTER";
                break;
            case TYPE_CONTROL_INVITE:
                cmdDesc = "TYPE_CONTROL_INVITE";
                break;
            case TYPE_CONTROL_QUIT:
                cmdDesc = "TYPE_CONTROL_QUIT";
                break;

            case TYPE_USER_IMAGE:
                cmdDesc = "TYPE_USER_IMAGE";
                break;
            case TYPE_USER_MESSAGE:
                cmdDesc = "TYPE_USER_MESSAGE";
                break;

            case TYPE_USER_PRAISE:
                cmdDesc = "TYPE_USER_PRAISE";
                break;
            case TYPE_USER_VOICE:
                cmdDesc = "TYPE_USER_VOICE";
                break;
            case TYPE_USER_VOICE_PAUSE:
                cmdDesc = "TYPE_USER_VOICE_PAUSE";
                break;


            case TYPE_WHITEBOARD_DRAW_LINE:
                cmdDesc = "TYPE_WHITEBOARD_DRAW_LINE";
                break;

            case TYPE_WHITEBOARD_DRAW_LINE_NEW:
                cmdDesc = "TYPE_WHITEBOARD_DRAW_LINE_NEW";
                break;
            case TYPE_WHITEBOARD_ERASURE:
                cmdDesc = "TYPE_WHITEBOARD_ERASURE";
                break;
            case TYPE_WHITEBOARD_PAGE:
                cmdDesc = "TYPE_WHITEBOARD_PAGE";
                break;
            default:
                cmdDesc = "TYPE_UNKNOWN";
                break;
        }
        return cmdDesc;
    }

    /**
     * Prints header fields only. Subclasses without their own toString, such as ControlApply,
     * print through this and show no data.
     */
    @Override
    public String toString() {
        return "MessageHead{" +
                "version=" + version +
                ", sequence=" + sequence +
                ", type=" + type +
                ", sender='" + sender + '\'' +
                ", src=" + src +
                ", to='" + to + '\'' +
                '}';
    }
}
