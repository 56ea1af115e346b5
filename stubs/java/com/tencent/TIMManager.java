// Stand-in for the Tencent IM SDK's TIMManager (com.tencent.TIMManager): an in-memory message bus
// on this device. The app logs in, registers listeners and sends through conversations. The other
// side (a test, or the start command acting as the teacher) reads what the app sends through
// setPeerListener and puts messages in with deliver(...). Every callback arrives through the
// main looper.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TIMManager {
    /** Error codes of this stand-in. */
    public static final int ERR_NOT_INITIALISED = 1;
    public static final int ERR_INVALID_USER = 2;
    public static final int ERR_NOT_LOGGED_IN = 3;

    private static TIMManager instance;

    private int sdkAppId;
    private boolean initialised;
    private String loginUser;
    private TIMConnListener connListener;
    private TIMUserStatusListener userStatusListener;
    private final List<TIMMessageListener> messageListeners = new ArrayList<TIMMessageListener>();
    private final HashMap<String, TIMConversation> conversations = new HashMap<String, TIMConversation>();
    private TIMMessageListener peerListener;

    private TIMManager() {
    }

    public static synchronized TIMManager getInstance() {
        if (instance == null) {
            instance = new TIMManager();
        }
        return instance;
    }

    /**
     * There is no crash reporter in this stand-in.
     */
    public void disableCrashReport() {
    }

    public void init(Context context, int sdkAppId) {
        this.sdkAppId = sdkAppId;
        this.initialised = true;
    }

    /**
     * Succeeds when init ran with the same app id and the user has an identifier. The user sig
     * is not checked: there is no server to check it against.
     */
    public void login(int sdkAppId, TIMUser user, String userSig, final TIMCallBack callback) {
        final int code;
        final String desc;
        if (!initialised || sdkAppId != this.sdkAppId) {
            code = ERR_NOT_INITIALISED;
            desc = "init was not called with app id " + sdkAppId;
        } else if (user == null || user.getIdentifier() == null || user.getIdentifier().length() == 0) {
            code = ERR_INVALID_USER;
            desc = "no identifier";
        } else {
            code = 0;
            desc = "";
            loginUser = user.getIdentifier();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (code != 0) {
                    if (callback != null) {
                        callback.onError(code, desc);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess();
                }
                if (connListener != null) {
                    connListener.onConnected();
                }
            }
        });
    }

    public void logout() {
        loginUser = null;
    }

    /**
     * The identifier of the logged-in user, or null.
     */
    public String getLoginUser() {
        return loginUser;
    }

    public void setConnectionListener(TIMConnListener listener) {
        this.connListener = listener;
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        this.userStatusListener = listener;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * One conversation object per type and peer.
     */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        String key = type + "/" + peer;
        TIMConversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new TIMConversation(this, type, peer);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    void send(TIMConversation conversation, final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        if (loginUser == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
                    }
                }
            });
            return;
        }
        msg.setConversation(conversation);
        msg.setSender(loginUser);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(msg);
                }
                TIMMessageListener peer = peerListener;
                if (peer != null) {
                    List<TIMMessage> sent = new ArrayList<TIMMessage>();
                    sent.add(msg);
                    peer.onNewMessages(sent);
                }
            }
        });
    }

    // ---- the other side of the bus: for a test or the start command acting as the teacher ----

    /**
     * Gets every message that the logged-in user sends, after its send has succeeded. The
     * message's getConversation() names the target (type and peer), getSender() the sender.
     */
    public void setPeerListener(TIMMessageListener listener) {
        this.peerListener = listener;
    }

    /**
     * Puts a message from sender on the bus for the logged-in user. In a C2C conversation the peer
     * is the sender; in a group conversation it is the group id. The message listeners get it on
     * the main looper, in the order they were added, until one of them returns true. Returns
     * false, delivering nothing, when nobody is logged in.
     */
    public boolean deliver(TIMConversationType type, String peer, String sender, TIMMessage msg) {
        if (loginUser == null) {
            return false;
        }
        msg.setConversation(getConversation(type, peer));
        msg.setSender(sender);
        final List<TIMMessage> batch = new ArrayList<TIMMessage>();
        batch.add(msg);
        post(new Runnable() {
            @Override
            public void run() {
                for (TIMMessageListener listener : new ArrayList<TIMMessageListener>(messageListeners)) {
                    if (listener.onNewMessages(batch)) {
                        break;
                    }
                }
            }
        });
        return true;
    }

    /**
     * Another device logged in with the same user: the user is logged out and told so.
     */
    public void forceOffline() {
        if (loginUser == null) {
            return;
        }
        loginUser = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (userStatusListener != null) {
                    userStatusListener.onForceOffline();
                }
            }
        });
    }

    /**
     * Tells the connection listener that the link went down (with code) or came back.
     */
    public void setConnected(final boolean connected, final int code) {
        post(new Runnable() {
            @Override
            public void run() {
                if (connListener == null) {
                    return;
                }
                if (connected) {
                    connListener.onConnected();
                } else {
                    connListener.onDisconnected(code, "disconnected");
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
