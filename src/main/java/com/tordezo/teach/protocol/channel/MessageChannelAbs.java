/*
 * Builds protocol messages and sends them over a messaging conversation that each subclass
 * supplies through getConversation. Each make method fills a MessageHead subtype, stamps it
 * through initHead and returns it without sending, while the send and reply methods build or
 * adjust a head and pass it straight to sendMessage. sendMessage encodes the head with
 * ProtocolCodec into one custom element, sends it, and reports the outcome to the optional
 * SendCallback, also filing a failure report on error. The per-channel sequence counter is copied
 * into each head when it is built and advanced once per sendMessage call, so heads built before a
 * send carry the older number.
 */
package com.tordezo.teach.protocol.channel;

import android.graphics.Color;

import com.tordezo.UserSession;
import com.tordezo.teach.activity.TeachingActivityFT;
import com.tordezo.teach.control.QavsdkControl;
import com.tordezo.teach.protocol.Message.ControlApply;
import com.tordezo.teach.protocol.Message.ControlEnter;
import com.tordezo.teach.protocol.Message.ControlQuit;
import com.tordezo.teach.protocol.Message.ControlSwitchClass;
import com.tordezo.teach.protocol.Message.MessageHead;
import com.tordezo.teach.protocol.Message.UserMessageImage;
import com.tordezo.teach.protocol.Message.UserMessagePraise;
import com.tordezo.teach.protocol.Message.UserMessageText;
import com.tordezo.teach.protocol.Message.UserMessageVoice;
import com.tordezo.teach.protocol.Message.WhiteboardDrawlineNew;
import com.tordezo.teach.protocol.Message.WhiteboardErasure;
import com.tordezo.teach.protocol.ProtocolCodec;
import com.tordezo.tool.entity.SoundFile;
import com.tordezo.util.AbnormalInfoFeedback;
import com.tordezo.util.GsonUtil;
import com.tordezo.util.LogUtil;
import com.tencent.TIMConversation;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.math.BigInteger;

/**
 * Holds the sequence counter that every builder and send on one channel instance shares;
 * subclasses only choose the conversation and the peer.
 */
public abstract class MessageChannelAbs {

    private static final String TAG = "MessageChannelAbs";

    /**
     * Outcome of one sendMessage call; both methods receive the head that was passed in, not the
     * message object the conversation returns.
     */
    public static interface SendCallback {
        void onSuccess(MessageHead m);

        void onError(MessageHead message, int code, String msg);
    }

    /**
     * Starts at 0 for each channel instance and is never reset; it grows by one after each
     * sendMessage call, whether or not that send later succeeds.
     */
    private int sequence = 0;

    /**
     * The manager is not kept here; each subclass uses it to look up its own conversation.
     */
    public MessageChannelAbs(TIMManager timManager) {

    }

    /**
     * Encodes h synchronously and hands it to the conversation; the result arrives later on the
     * library's callback. The callback may be null, in which case only logging and the failure
     * report happen.
     */
    public void sendMessage(final MessageHead h, final SendCallback callback) {
        LogUtil.info(TAG, this + ":sendMessage:" + h);

        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();

        // The element's description depends on h.type alone, while the payload is the whole
        // encoded head.
        elem.setDesc(MessageHead.getMsgDesc(h.type));
        elem.setData(ProtocolCodec.encode(h));

        msg.addElement(elem);
        getConversation().sendMessage(msg, new TIMValueCallBack() {

            @Override
            public void onError(int code, String msg) {
                LogUtil.debug(TAG, "sendMessage onError, code=" + code + ",msg=" + msg + ",callback" + callback + ",s=" + msg);
                if (callback != null) {
                    callback.onError(h, code, msg);
                }
                // Runs even when callback is null, reporting the session's class id, the message
                // type, the peer and the error code.
                AbnormalInfoFeedback.dispatchFailedMessage(UserSession.classId, h.type, getConversation().getPeer(), code);
            }

            @Override
            public void onSuccess(Object objMsg) {
                // The library passes the sent message as an Object; it is cast back only so its
                // conversation's peer can be logged.
                TIMMessage message = (TIMMessage) objMsg;
                onSendSuccess(message);
            }

            public void onSendSuccess(TIMMessage message) {
                LogUtil.debug(TAG, "sendMessage onSuccess, message=" + message + ",callback" + callback + ",peer=" + message.getConversation().getPeer());
                if (callback != null) {
                    callback.onSuccess(h);
                }
            }
        });
        // Incremented as soon as the asynchronous send has started rather than in onSuccess, so a
        // failed send still uses up a sequence number.
        sequence++;
    }

    /**
     * Only builds the message. The caller passes it to sendMessage. The sequence is fixed now, so
     * building early and sending after another send carries the older value.
     */
    public UserMessageText makeTextMessage(String classid, String nickname, String content) {
        LogUtil.debug(TAG, "makeUserMessage  classid=" + classid + ",nickname=" + nickname + ",content=" + content + ",mSequence=" + sequence);
        UserMessageText userMsg = new UserMessageText();
        initHead(userMsg);

        // Data is an inner class, so it has to be created through the message instance.
        userMsg.data = userMsg.new Data();
        userMsg.data.classid = classid;
        userMsg.data.nickname = nickname;
        userMsg.data.content = content;

        return userMsg;
    }

    // 使用固定的发送文件参数
    public UserMessageVoice makeVoiceMessage(String strClassid) {
        LogUtil.debug(TAG, "makeUserMessage classid=" + strClassid + ",mSequence=" + sequence);
        UserMessageVoice userMessage = new UserMessageVoice();
        initHead(userMessage);

        // Only the class id comes from the caller; the file location, sound id and checksum are
        // fixed values.
        userMessage.data = new SoundFile();
        userMessage.data.strClassid = strClassid;
        userMessage.data.url = "http://material-voice.example/FlNHcRoM9LScOV59rmIaX_BuyQQR.mp3";
        userMessage.data.SoundID = "13918";
        userMessage.data.SoundMd5 = "eb96c42c7f756b620a3836d950f9ecf7";
        return userMessage;
    }

    public UserMessageImage makeImageMessage(String url, String classid) {
        LogUtil.debug(TAG, "makeUserMessage url=" + url + ", mSequence=" + sequence);
        UserMessageImage userMsg = new UserMessageImage();
        initHead(userMsg);

        // Apart from url and classid, every field is fixed: a constant nickname, an empty md5 and
        // recipient, and a .jpg type.
        userMsg.data = userMsg.new Data();
        userMsg.data.url = url;
        userMsg.data.nickname = "sample.user";
        userMsg.data.md5 = "";
        userMsg.data.type = ".jpg";
        userMsg.data.to = "";
        userMsg.data.classid = classid;
        return userMsg;
    }

    public WhiteboardDrawlineNew makeDrawlineMessage(String classid, int[] ptArray, String drawlineUrl,  int pageId, int tag) {
        LogUtil.debug(TAG, "makeUserMessage classid=" + classid + ",pageNum=" + pageId + ",mSequence=" + sequence);
        WhiteboardDrawlineNew userMsg = new WhiteboardDrawlineNew();
        initHead(userMsg);
        userMsg.data = userMsg.new Data();
        userMsg.data.classid = classid;
        // The element inside objectDetailEntity carries page, stroke type, colour, points and a
        // fixed size of 3; atPage repeats pageId outside it.
        userMsg.data.objectDetailEntity.version = 2;
        userMsg.data.objectDetailEntity.element.page = pageId;
        userMsg.data.atPage = pageId;
        userMsg.data.objectDetailEntity.element.type = tag;
        // The colour is read from the activity's static selection when the message is built, so
        // changing the selection later does not affect this message.
        userMsg.data.objectDetailEntity.element.color = transformColor(TeachingActivityFT.selectedColor);
        userMsg.data.objectDetailEntity.element.ptArray = ptArray;
        userMsg.data.objectDetailEntity.element.size = 3;

        // Serialized last because objectDetail is a JSON snapshot: any field set on
        // objectDetailEntity after this line would not reach the encoded message.
        userMsg.data.objectDetail = GsonUtil.toJson(userMsg.data.objectDetailEntity);
        return userMsg;
    }

    // 将 ARGB 颜色的红蓝通道互换(ABGR),按无符号值返回
    private long transformColor(int paintColor) {
        LogUtil.debug(TAG, "transformColor  paintColor=" + paintColor);
        // Example: paintColor 0xFF112233 becomes Color.argb(0xFF, 0x33, 0x22, 0x11) = 0xFF332211,
        // which is a negative int; its 32-bit binary string is parsed as unsigned, giving
        // 4281541137 instead of a negative long.
        String a16 = Integer.toBinaryString(Color.argb((paintColor & 0xff000000) >>> 24, paintColor & 0xff, (paintColor & 0xff00) >>> 8, (paintColor & 0xff0000) >>> 16));
        return new BigInteger(a16, 2).longValue();
    }

    public UserMessagePraise makePraiseMessage(String strClassid) {
        LogUtil.debug(TAG, "makeUserMessage classid=" + strClassid + ",mSequence=" + sequence);
        UserMessagePraise userMessage = new UserMessagePraise();
        initHead(userMessage);

        userMessage.data = userMessage.new Data();
        userMessage.data.strClassid = strClassid;
        return userMessage;
    }

    public WhiteboardErasure makeErasureMessage(String classid, String mtlid, int pageNum) {
        LogUtil.debug(TAG, "makeUserMessage classid=" + classid + ",pageNum=" + pageNum + ",mSequence=" + sequence);
        WhiteboardErasure userMsg = new WhiteboardErasure();
        initHead(userMsg);

        userMsg.data = userMsg.new Data();
        userMsg.data.toPage = pageNum;
        userMsg.data.classid = classid;
        userMsg.data.mtlid = mtlid;
        return userMsg;
    }

    public abstract TIMConversation getConversation();

    public abstract String getPeer();

    /**
     * Reuses the received switch message as the reply instead of building a new one, so its other
     * data fields go back unchanged.
     */
    public void replySwitchRespMessage(ControlSwitchClass clazz, SendCallback callback) {
        LogUtil.debug(TAG, "replySwitchRespMessage  clazz=" + clazz + ",callback=" + callback);
        // Must run before initHead, which overwrites sender with this client's id; the original
        // sender survives only in OtherId.
        clazz.data.OtherId = clazz.sender;
        // sendMessage derives the element description from this type, so it must be set before the
        // send.
        clazz.type = 106;

        initHead(clazz);
        sendMessage(clazz, callback);
    }

    /**
     * Builds and sends in one step, so the head carries the sequence value in use just before
     * sendMessage increments it.
     */
    public void sendControlApply(String classid, SendCallback callback) {
        LogUtil.debug(TAG, "sendControlApply  classid=" + classid + ",callback=" + callback);
        ControlApply clazz = new ControlApply();
        initHead(clazz);

        clazz.data = clazz.new Data();
        clazz.data.classid = classid;

        sendMessage(clazz, callback);
    }

    public void sendControlEnter(String classid, String groupid, SendCallback callback) {
        LogUtil.debug(TAG, "sendControlEnter  classid=" + classid + ",groupid=" + groupid + ",callback=" + callback);
        ControlEnter clazz = new ControlEnter();
        initHead(clazz);

        clazz.data = clazz.new Data();
        clazz.data.classid = classid;
        clazz.data.groupid = groupid;

        sendMessage(clazz, callback);
    }

    /**
     * Carries the same fields as sendControlEnter and differs only in the message class.
     */
    public void sendControlQuit(String classid, String groupid, SendCallback callback) {
        LogUtil.debug(TAG, "sendControlQuit  classid=" + classid + ",groupid=" + groupid + ",callback=" + callback);
        ControlQuit clazz = new ControlQuit();
        initHead(clazz);

        clazz.data = clazz.new Data();
        clazz.data.classid = classid;
        clazz.data.groupid = groupid;

        sendMessage(clazz, callback);
    }

    /**
     * Called by every make and send method. It overwrites source with 5, version with 2, sequence
     * with the current counter and sender with the local identifier from the QavsdkControl
     * singleton.
     */
    private void initHead(MessageHead mh) {
        LogUtil.debug(TAG, "initHead  head=" + mh);
        mh.src = 5;
        mh.sequence = sequence;
        mh.version = 2;
        mh.sender = QavsdkControl.getInstance().getSelfIdentifier();
    }
}
