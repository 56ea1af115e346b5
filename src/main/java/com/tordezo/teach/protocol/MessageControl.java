/*
 * Receives messages from TIMManager, turns each custom element's bytes into a typed protocol
 * message and appends it to an observable list per classid. Switch class requests are the
 * exception: they go out on the default EventBus instead. Data flows from onNewMessages to a
 * header-only decode, then to parse by type code, then to dispatch, which extracts the classid and
 * stores the message. One shared instance holds the listener, the channel manager and the list
 * map. init must run before any channel method, and release undoes init and empties the map.
 */
package com.tordezo.teach.protocol;

import android.text.TextUtils;

import com.tordezo.teach.protocol.Message.ControlApply;
import com.tordezo.teach.protocol.Message.ControlEnter;
import com.tordezo.teach.protocol.Message.ControlInvite;
import com.tordezo.teach.protocol.Message.ControlQuit;
import com.tordezo.teach.protocol.Message.ControlSwitchClass;
import com.tordezo.teach.protocol.Message.MessageHead;
import com.tordezo.teach.protocol.Message.UserMessageImage;
import com.tordezo.teach.protocol.Message.UserMessagePraise;
import com.tordezo.teach.protocol.Message.UserMessageText;
import com.tordezo.teach.protocol.Message.UserMessageVoice;
import com.tordezo.teach.protocol.Message.UserMessageVoicePause;
import com.tordezo.teach.protocol.Message.WhiteboardDrawline;
import com.tordezo.teach.protocol.Message.WhiteboardDrawlineNew;
import com.tordezo.teach.protocol.Message.WhiteboardErasure;
import com.tordezo.teach.protocol.Message.WhiteboardTurnPage;
import com.tordezo.teach.protocol.channel.C2CMessageChannel;
import com.tordezo.teach.protocol.channel.GroupMessageChannel;
import com.tordezo.teach.protocol.channel.MessageChannelAbs;
import com.tordezo.util.LogUtil;
import com.tordezo.util.GsonUtil;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 消息控制器，管理消息的接收、存储、通知
 */
public class MessageControl {

    private final static String logTag = "Protocol.MessageControl";
    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static MessageControl instance = null;
    /**
     * Set by init and set to null by release; the channel accessors dereference it directly.
     */
    private MessageChannelManager store;//消息通道管理者
    /**
     * Guards init and release, so a second init does not add the listener twice and a release
     * without init does nothing.
     */
    private boolean initialized = false;
    /**
     * Keyed by classid. dispatch appends to an existing list but never creates one, so a message
     * whose classid has no entry is logged and dropped.
     */
    private HashMap<String, ObservableArrayList<MessageHead>> messageLists = new HashMap<>();

    private MessageControl() {
    }

    public static MessageControl getInstance() {
        if (instance == null) {
            instance = new MessageControl();
        }
        return instance;
    }


    //得得到 消息list，可观察的
    public ObservableArrayList<MessageHead> getMessageList(String strClassid) {
        // Returns null for a classid with no list. A null classid, from a message whose data lacks
        // it, looks up the null key, which HashMap permits.
        return messageLists.get(strClassid);
    }

    /**
     * Registers the shared listener, then creates the channel manager. Calls made while already
     * initialized are ignored, even with a different manager.
     */
    public void init(TIMManager manager) {
        if (!initialized) {
            manager.addMessageListener(messageListener);
            store = new MessageChannelManager(manager);
            initialized = true;
        }
    }

    /**
     * Reverses init: detaches the listener, asks the channel manager to clear its channels, drops
     * it, then empties the map, so lists handed out earlier receive no more messages.
     */
    public void release(TIMManager manager) {
        if (initialized) {
            manager.removeMessageListener(messageListener);
            store.clearChannels();
            store = null;
            messageLists.clear();
            initialized = false;
        }
    }

    /**
     * store is null before init and after release, so this method and the channel methods below
     * need init first.
     */
    public MessageChannelAbs getMessageChannel(String peerId, String classId) {
        return store.getMessageChannel(peerId, classId);
    }

    public GroupMessageChannel getGroupChannel(String classId) {
        return store.getMessageChannelGroup(classId);
    }

    public C2CMessageChannel getC2CChannel(String peerId) {
        return store.getMessageChannelC2C(peerId);
    }

    public void addGroupChannel(String classId, String groupId) {
        store.addGroupChannel(classId, groupId);
    }

    //获取消息队列hashMap
    public HashMap<String, ObservableArrayList<MessageHead>> getMessageMap() {
        // Returns the live map, not a copy; lists put here are the ones dispatch appends to, and
        // release removes them.
        return messageLists;
    }

    /**
     * 解析收到的消息
     */
    private MessageHead parse(MessageHead head, byte[] content) {

        //验证是否支持
        switch (head.type) {

            // Each handled code decodes the whole payload again into its subclass, replacing the
            // header-only object passed in.
            case MessageHead.TYPE_USER_MESSAGE:
                head = ProtocolCodec.decode(content, UserMessageText.class);
                break;


            case MessageHead.TYPE_USER_IMAGE:
                head = ProtocolCodec.decode(content, UserMessageImage.class);
                break;

            case MessageHead.TYPE_CONTROL_APPLY:
                head = ProtocolCodec.decode(content, ControlApply.class);
                break;
            case MessageHead.TYPE_CONTROL_INVITE:
                head = ProtocolCodec.decode(content, ControlInvite.class);
                break;
            case MessageHead.TYPE_CONTROL_ENTER:
                head = ProtocolCodec.decode(content, ControlEnter.class);
                break;
            case MessageHead.TYPE_CONTROL_QUIT:
                head = ProtocolCodec.decode(content, ControlQuit.class);
                break;

            case MessageHead.TYPE_SWITCH_CLASS_REQUEST:
                head = ProtocolCodec.decode(content, ControlSwitchClass.class);
                break;
            case MessageHead.TYPE_USER_PRAISE:
                head = ProtocolCodec.decode(content, UserMessagePraise.class);//点赞

                break;
            case MessageHead.TYPE_USER_VOICE:
                head = ProtocolCodec.decode(content, UserMessageVoice.class);//音频
                break;
            case MessageHead.TYPE_USER_VOICE_PAUSE:
                head = ProtocolCodec.decode(content, UserMessageVoicePause.class);//音频
                break;
            case MessageHead.TYPE_WHITEBOARD_PAGE:
                head = ProtocolCodec.decode(content, WhiteboardTurnPage.class);
                break;
            case MessageHead.TYPE_WHITEBOARD_DRAW_LINE:
                head = ProtocolCodec.decode(content, WhiteboardDrawline.class);
                break;
            case MessageHead.TYPE_WHITEBOARD_ERASURE:
                head = ProtocolCodec.decode(content, WhiteboardErasure.class);
                break;
            case MessageHead.TYPE_WHITEBOARD_DRAW_LINE_NEW:
                head = ProtocolCodec.decode(content, WhiteboardDrawlineNew.class);
                break;
            default:
                break;
        }


        // For TYPE_UNKNOWN, 106 and any unlisted code, the header-only object comes back
        // unchanged.
        return head;
    }

    private TIMMessageListener messageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            // Every element of every message is checked; only Custom elements carry protocol
            // bytes, and other elements are skipped.
            for (TIMMessage msg : msgs) {
                for (int i = 0; i < msg.getElementCount(); ++i) {
                    TIMElem elem = msg.getElement(i);
                    if (elem.getType() == TIMElemType.Custom) {
                        TIMCustomElem custs = (TIMCustomElem) elem;
                        byte[] datacontent = custs.getData();
                        // The try wraps each element on its own. A failed decode, or a null data
                        // object hit in dispatch, is printed, and the loop moves on to the next
                        // element.
                        try {
                            // The first pass reads only the header, so parse can choose the
                            // subclass by its type code.
                            MessageHead commonModel = ProtocolCodec.decode(datacontent, MessageHead.class);
                            LogUtil.info(logTag, "onNewMessages:HEAD:" + commonModel);
                            MessageHead head = parse(commonModel, datacontent);

                            dispatch(head);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs after all elements, failed ones included, so each message in the batch is
                // marked read in its conversation.
                msg.getConversation().setReadMessage(msg);
            }

            return false;
        }
    };

    // 对消息进行解析，存储等一系列操作
    private void dispatch(MessageHead message) {
        // Stays empty only for codes this switch does not handle, such as TYPE_UNKNOWN and 106;
        // those are looked up under the empty key.
        String classid = "";
        // Each case casts to the class parse chose for the same code, so the casts hold only while
        // both switches stay in step. A null data throws here and is caught by the listener.
        switch (message.type) {
            case MessageHead.TYPE_USER_MESSAGE:
                UserMessageText msgJs = (UserMessageText) message;
                classid = msgJs.data.classid;
                break;
            case MessageHead.TYPE_USER_IMAGE:
                UserMessageImage msgJsImage = (UserMessageImage) message;
                classid = msgJsImage.data.classid;
                break;

            case MessageHead.TYPE_CONTROL_APPLY:
                ControlApply msgJsControl = (ControlApply) message;
                classid = msgJsControl.data.classid;
                break;

            case MessageHead.TYPE_CONTROL_INVITE:
                ControlInvite msgJsControl1 = (ControlInvite) message;
                classid = msgJsControl1.data.classid;

                break;
            case MessageHead.TYPE_CONTROL_ENTER:
                ControlEnter msgJsControl2 = (ControlEnter) message;
                classid = msgJsControl2.data.classid;


                break;
            case MessageHead.TYPE_CONTROL_QUIT:
                ControlQuit msgJsControl3 = (ControlQuit) message;
                classid = msgJsControl3.data.classid;
                break;

            case MessageHead.TYPE_SWITCH_CLASS_REQUEST:
                // Switch class requests are posted to the default EventBus and never enter a
                // per-class list.
                EventBus.getDefault().post(message);
                return;
            case MessageHead.TYPE_USER_PRAISE:
                UserMessagePraise msgJsPraise = (UserMessagePraise) message;
                // Praise, voice and voice pause payloads carry the class in strClassid rather than
                // classid.
                classid = msgJsPraise.data.strClassid;


                break;
            case MessageHead.TYPE_USER_VOICE:
                UserMessageVoice msgJsVoice = (UserMessageVoice) message;
                classid = msgJsVoice.data.strClassid;
                break;
            case MessageHead.TYPE_USER_VOICE_PAUSE:
                UserMessageVoicePause msgJsVoicePause = (UserMessageVoicePause) message;
                classid = msgJsVoicePause.data.strClassid;

                break;
            case MessageHead.TYPE_WHITEBOARD_PAGE:
                WhiteboardTurnPage msgJsPage = (WhiteboardTurnPage) message;
                classid = msgJsPage.data.classid;

                break;
            case MessageHead.TYPE_WHITEBOARD_DRAW_LINE:
                WhiteboardDrawline msgJsDraw = (WhiteboardDrawline) message;
                classid = msgJsDraw.data.classid;
                break;
            case MessageHead.TYPE_WHITEBOARD_ERASURE:
                WhiteboardErasure msgJsErasure = (WhiteboardErasure) message;
                classid = msgJsErasure.data.classid;
                break;
            case MessageHead.TYPE_WHITEBOARD_DRAW_LINE_NEW:
                WhiteboardDrawlineNew msgJsDrawNew = (WhiteboardDrawlineNew) message;
                classid = msgJsDrawNew.data.classid;

                // TextUtils.isEmpty treats null and "" alike; either one ends dispatch here, so
                // the drawing is logged and not stored.
                if (TextUtils.isEmpty(msgJsDrawNew.data.objectDetail)) {
                    LogUtil.error(logTag, "objectDetail in WhiteboardDrawlineNew is empty");
                    return;
                }
                // Second decoding stage: the detail string becomes a WhiteBoardDetail, replacing
                // the default entity before the message is stored.
                msgJsDrawNew.data.objectDetailEntity = GsonUtil.fromJson(msgJsDrawNew.data.objectDetail, WhiteboardDrawlineNew.WhiteBoardDetail.class);
                break;
            default:
                break;
        }
        LogUtil.debug(logTag, "message:" + message);
        // Example: a text message with classid "c1" is stored only if getMessageMap().put("c1",
        // list) ran earlier; otherwise this is null and the message is dropped.
        ObservableArrayList<MessageHead> messageList = getMessageList(classid);
        if (messageList == null) {
            LogUtil.error(logTag, "messageList == null  message=" + message);
            return;
        }
        // Messages are appended in arrival order. Nothing in this class removes them; release only
        // drops the map entries.
        messageList.add(message);

    }
}
