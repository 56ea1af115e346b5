// Stand-in for the NetEase NIM SDK's client and server together: an in-memory IM on this device.
// It serves AuthService, MsgService, MsgServiceObserve and UserService (NIMClient.getService),
// keeps accounts, profiles, teams and their members, message histories and recent contacts, and
// tells the registered observers (com.netease.nimlib.g.a) on the main looper. A start or a test
// acts as the other side with putUser, putTeam, addTeamMember, receiveText and
// receiveCustomNotification.
package com.netease.nimlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LocalIm implements AuthService, MsgService, MsgServiceObserve, UserService {
    public static final int CODE_BAD_LOGIN = 302;
    public static final int CODE_NOT_LOGGED_IN = 403;
    public static final int CODE_NOT_FOUND = 404;

    private static final String RECEIVE = "MsgServiceObserve/observeReceiveMessage";
    private static final String REVOKE = "MsgServiceObserve/observeRevokeMessage";
    private static final String RECENT = "MsgServiceObserve/observeRecentContact";
    private static final String CUSTOM = "MsgServiceObserve/observeCustomNotification";

    private static LocalIm instance;

    private String account;
    private String chattingId = MSG_CHATTING_ACCOUNT_NONE;
    private SessionTypeEnum chattingType = SessionTypeEnum.None;
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, TeamImpl> teams = new HashMap<String, TeamImpl>();
    private final Map<String, List<TeamMember>> members = new HashMap<String, List<TeamMember>>();
    private final Map<String, List<IMMessage>> histories = new HashMap<String, List<IMMessage>>();
    private final Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();

    public static synchronized LocalIm get() {
        if (instance == null) {
            instance = new LocalIm();
        }
        return instance;
    }

    /** Forgets everything and every observer (a fresh device). */
    public static synchronized void reset() {
        instance = new LocalIm();
        com.netease.nimlib.g.a.clear();
    }

    private static String key(String sessionId, SessionTypeEnum type) {
        return type + "/" + sessionId;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /* ------------------------------ the other side ------------------------------ */

    /** Gives an account its token; a log-in with another token then fails. */
    public synchronized void putAccount(String account, String token) {
        tokens.put(account, token);
    }

    public synchronized void putUser(String account, String name, String avatar) {
        users.put(account, new User(account, name, avatar));
    }

    public synchronized void putTeam(String teamId, String name, String extension, boolean mute) {
        teams.put(teamId, new TeamImpl(teamId, name, extension, mute));
        if (!members.containsKey(teamId)) {
            members.put(teamId, new ArrayList<TeamMember>());
        }
    }

    public synchronized void addTeamMember(String teamId, String account, TeamMemberType type) {
        List<TeamMember> list = members.get(teamId);
        if (list == null) {
            list = new ArrayList<TeamMember>();
            members.put(teamId, list);
        }
        list.add(new Member(teamId, account, type));
    }

    /**
     * A text from another account arrives: in the team's conversation when teamId is given, else
     * in the one-to-one conversation with fromAccount.
     */
    public synchronized IMMessage receiveText(String fromAccount, String teamId, String text) {
        Message message = teamId == null
                ? new Message(fromAccount, SessionTypeEnum.P2P, MsgTypeEnum.text, fromAccount, text)
                : new Message(teamId, SessionTypeEnum.Team, MsgTypeEnum.text, fromAccount, text);
        deliver(message, true);
        return message;
    }

    /** A notification the server pushes to this device. */
    public synchronized void receiveCustomNotification(String fromAccount, String content) {
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(account);
        notification.setSessionType(SessionTypeEnum.P2P);
        notification.setFromAccount(fromAccount);
        notification.setContent(content);
        notification.setTime(System.currentTimeMillis());
        com.netease.nimlib.g.a.a(CUSTOM, notification);
    }

    /** A line the IM itself writes into a conversation (not counted as unread). */
    public synchronized IMMessage insertTip(String sessionId, SessionTypeEnum type, String text) {
        Message message = new Message(sessionId, type, MsgTypeEnum.tip, null, text);
        deliver(message, false);
        return message;
    }

    /* ------------------------------ for the UIKit stand-ins ------------------------------ */

    public synchronized String getAccount() {
        return account;
    }

    public synchronized Team getTeam(String teamId) {
        return teams.get(teamId);
    }

    public synchronized InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
        List<TeamMember> list = members.get(teamId);
        if (list == null) {
            return answer(null, CODE_NOT_FOUND);
        }
        return answer(new ArrayList<TeamMember>(list), 200);
    }

    /* ------------------------------ AuthService ------------------------------ */

    @Override
    public AbortableFuture<LoginInfo> login(final LoginInfo info) {
        return new Call<LoginInfo>() {
            @Override
            LoginInfo work() throws Failed {
                synchronized (LocalIm.this) {
                    if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
                        throw new Failed(CODE_BAD_LOGIN);
                    }
                    String token = tokens.get(info.getAccount());
                    if (token != null && !token.equals(info.getToken())) {
                        throw new Failed(CODE_BAD_LOGIN);
                    }
                    account = info.getAccount();
                    return info;
                }
            }
        }.start();
    }

    @Override
    public synchronized void logout() {
        account = null;
        chattingId = MSG_CHATTING_ACCOUNT_NONE;
        chattingType = SessionTypeEnum.None;
    }

    /* ------------------------------ MsgService ------------------------------ */

    @Override
    public synchronized void setChattingAccount(String sessionId, SessionTypeEnum type) {
        chattingId = sessionId == null ? MSG_CHATTING_ACCOUNT_NONE : sessionId;
        chattingType = type;
        Contact contact = contacts.get(key(chattingId, type));
        if (contact != null && contact.unread > 0) {
            contact.unread = 0;
            com.netease.nimlib.g.a.a(RECENT, Collections.singletonList((RecentContact) contact));
        }
    }

    @Override
    public synchronized InvocationFuture<List<RecentContact>> queryRecentContacts() {
        // contacts is kept in order of the last message, the newest last.
        List<RecentContact> list = new ArrayList<RecentContact>(contacts.values());
        Collections.reverse(list);
        return answer(list, 200);
    }

    @Override
    public synchronized void deleteRecentContact(RecentContact recent) {
        if (recent != null) {
            contacts.remove(key(recent.getContactId(), recent.getSessionType()));
        }
    }

    @Override
    public synchronized int getTotalUnreadCount() {
        int total = 0;
        for (Contact contact : contacts.values()) {
            total += contact.unread;
        }
        return total;
    }

    @Override
    public synchronized List<IMMessage> queryMessageListBlock(String sessionId, SessionTypeEnum type) {
        List<IMMessage> history = histories.get(key(sessionId, type));
        return history == null ? new ArrayList<IMMessage>() : new ArrayList<IMMessage>(history);
    }

    @Override
    public synchronized InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        if (account == null) {
            return answer(null, CODE_NOT_LOGGED_IN);
        }
        Message sent = (Message) message;
        sent.fromAccount = account;
        sent.time = System.currentTimeMillis();
        deliver(sent, false);
        return answer(null, 200);
    }

    @Override
    public synchronized InvocationFuture<Void> revokeMessage(IMMessage message) {
        List<IMMessage> history = histories.get(key(message.getSessionId(), message.getSessionType()));
        if (history == null || !history.remove(message)) {
            return answer(null, CODE_NOT_FOUND);
        }
        com.netease.nimlib.g.a.a(REVOKE, message);
        return answer(null, 200);
    }

    @Override
    public synchronized InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        if (account == null) {
            return answer(null, CODE_NOT_LOGGED_IN);
        }
        notification.setFromAccount(account);
        notification.setTime(System.currentTimeMillis());
        com.netease.nimlib.g.a.a(CUSTOM, notification);
        return answer(null, 200);
    }

    /** Stores the message, updates its conversation and tells the observers. */
    private void deliver(Message message, boolean incoming) {
        if (message.time == 0) {
            message.time = System.currentTimeMillis();
        }
        String key = key(message.sessionId, message.sessionType);
        List<IMMessage> history = histories.get(key);
        if (history == null) {
            history = new ArrayList<IMMessage>();
            histories.put(key, history);
        }
        history.add(message);

        Contact contact = contacts.remove(key);
        if (contact == null) {
            contact = new Contact(message.sessionId, message.sessionType);
        }
        contacts.put(key, contact);
        contact.content = message.content;
        contact.fromAccount = message.fromAccount;
        contact.time = message.time;
        boolean open = message.sessionId.equals(chattingId) && message.sessionType == chattingType;
        if (incoming && !open) {
            contact.unread++;
        }
        com.netease.nimlib.g.a.a(RECEIVE, Collections.singletonList((IMMessage) message));
        com.netease.nimlib.g.a.a(RECENT, Collections.singletonList((RecentContact) contact));
    }

    /* ------------------------------ MsgServiceObserve ------------------------------ */

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        com.netease.nimlib.g.a.a(RECEIVE, observer, register);
    }

    @Override
    public void observeRevokeMessage(Observer<IMMessage> observer, boolean register) {
        com.netease.nimlib.g.a.a(REVOKE, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        com.netease.nimlib.g.a.a(RECENT, observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        com.netease.nimlib.g.a.a(CUSTOM, observer, register);
    }

    /* ------------------------------ UserService ------------------------------ */

    @Override
    public synchronized NimUserInfo getUserInfo(String account) {
        return account == null ? null : users.get(account);
    }

    @Override
    public synchronized InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        List<NimUserInfo> found = new ArrayList<NimUserInfo>();
        for (String one : accounts) {
            NimUserInfo user = getUserInfo(one);
            if (user != null) {
                found.add(user);
            }
        }
        return answer(found, 200);
    }

    /* ------------------------------ models ------------------------------ */

    public static class Message implements IMMessage {
        private final String uuid = UUID.randomUUID().toString();
        private final String sessionId;
        private final SessionTypeEnum sessionType;
        private final MsgTypeEnum msgType;
        private final String content;
        private String fromAccount;
        private long time;

        public Message(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String fromAccount, String content) {
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.msgType = msgType;
            this.fromAccount = fromAccount;
            this.content = content;
        }

        public String getUuid() {
            return uuid;
        }

        public String getSessionId() {
            return sessionId;
        }

        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        public MsgTypeEnum getMsgType() {
            return msgType;
        }

        public String getFromAccount() {
            return fromAccount;
        }

        public String getContent() {
            return content;
        }

        public long getTime() {
            return time;
        }
    }

    private static class Contact implements RecentContact {
        private final String contactId;
        private final SessionTypeEnum sessionType;
        private int unread;
        private String content;
        private String fromAccount;
        private long time;

        Contact(String contactId, SessionTypeEnum sessionType) {
            this.contactId = contactId;
            this.sessionType = sessionType;
        }

        public String getContactId() {
            return contactId;
        }

        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        public int getUnreadCount() {
            return unread;
        }

        public String getContent() {
            return content;
        }

        public long getTime() {
            return time;
        }

        public String getFromAccount() {
            return fromAccount;
        }
    }

    private static class User implements NimUserInfo {
        private final String account;
        private final String name;
        private final String avatar;

        User(String account, String name, String avatar) {
            this.account = account;
            this.name = name;
            this.avatar = avatar;
        }

        public String getAccount() {
            return account;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    private static class TeamImpl implements Team {
        private final String id;
        private final String name;
        private final String extension;
        private final boolean mute;

        TeamImpl(String id, String name, String extension, boolean mute) {
            this.id = id;
            this.name = name;
            this.extension = extension;
            this.mute = mute;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getExtension() {
            return extension;
        }

        public boolean mute() {
            return mute;
        }
    }

    private static class Member implements TeamMember {
        private final String tid;
        private final String account;
        private final TeamMemberType type;

        Member(String tid, String account, TeamMemberType type) {
            this.tid = tid;
            this.account = account;
            this.type = type;
        }

        public String getTid() {
            return tid;
        }

        public String getAccount() {
            return account;
        }

        public TeamMemberType getType() {
            return type;
        }
    }

    /* ------------------------------ calls ------------------------------ */

    private static class Failed extends Exception {
        final int code;

        Failed(int code) {
            this.code = code;
        }
    }

    /** A call whose answer is known now: the value for code 200, else the code as a failure. */
    private static <T> Call<T> answer(final T value, final int code) {
        return new Call<T>() {
            @Override
            T work() throws Failed {
                if (code != 200) {
                    throw new Failed(code);
                }
                return value;
            }
        }.start();
    }

    /**
     * A call does its work on the main looper, after the caller has set its callback, and hands
     * the result to the callback; an aborted call does nothing.
     */
    private abstract static class Call<T> implements AbortableFuture<T>, Runnable {
        private RequestCallback<T> callback;
        private boolean aborted;
        private boolean started;

        abstract T work() throws Failed;

        Call<T> start() {
            post(this);
            return this;
        }

        @Override
        public synchronized void setCallback(RequestCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public synchronized boolean abort() {
            if (started) {
                return false;
            }
            aborted = true;
            return true;
        }

        @Override
        public void run() {
            RequestCallback<T> cb;
            synchronized (this) {
                if (aborted) {
                    return;
                }
                started = true;
                cb = callback;
            }
            T result;
            try {
                result = work();
            } catch (Failed failed) {
                if (cb != null) {
                    cb.onFailed(failed.code);
                }
                return;
            } catch (RuntimeException e) {
                if (cb != null) {
                    cb.onException(e);
                }
                return;
            }
            if (cb != null) {
                cb.onSuccess(result);
            }
        }
    }
}
