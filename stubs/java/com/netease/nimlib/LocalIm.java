// Stand-in for the NetEase NIM SDK's client and server together: an in-memory IM on this device.
// It serves AuthService, MsgService, MsgServiceObserve and UserService (NIMClient.getService),
// keeps accounts with their tokens, profiles, teams and their members, and for each account its
// message histories, recent contacts and the notifications it has not had yet. Only the account
// logged in on this device is told (the registered observers, com.netease.nimlib.g.a, on the main
// looper); log-ins take turns. The app's server (the API server replacement) fills it with
// clear, putAccount, putUser, putTeam, addTeamMember, sendText and pushNotification; a test acts
// as another account with receiveText and receiveCustomNotification.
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Accounts, teams, messages and notifications live only in this object's memory and are lost when
 * the process ends or reset runs, unlike the NIM SDK, which gets them from its server and keeps
 * message history on the device across restarts.
 */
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
    private final Map<String, Box> boxes = new HashMap<String, Box>();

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

    /** An account's message histories, conversations and notifications waiting for its log-in. */
    private static class Box {
        final Map<String, List<IMMessage>> histories = new HashMap<String, List<IMMessage>>();
        final Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();
        final List<CustomNotification> pending = new ArrayList<CustomNotification>();
    }

    private Box box(String owner) {
        Box box = boxes.get(owner);
        if (box == null) {
            box = new Box();
            boxes.put(owner, box);
        }
        return box;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /* ------------------------------ the other side ------------------------------ */

    /** The server starts afresh: no accounts, profiles, teams or messages; this device is logged out. */
    public synchronized void clear() {
        tokens.clear();
        users.clear();
        teams.clear();
        members.clear();
        boxes.clear();
        logout();
    }

    /** Gives an account its token: only that token logs the account in. */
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

    /** fromAccount sends a text to the account or team sessionId. */
    public synchronized void sendText(String fromAccount, String sessionId, SessionTypeEnum type, String text) {
        send(new Message(sessionId, type, MsgTypeEnum.text, fromAccount, text));
    }

    /**
     * A text from another account arrives for the account logged in here: in the team's
     * conversation when teamId is given, else in the one-to-one conversation with fromAccount.
     */
    public synchronized void receiveText(String fromAccount, String teamId, String text) {
        sendText(fromAccount, teamId == null ? account : teamId, teamId == null ? SessionTypeEnum.P2P : SessionTypeEnum.Team, text);
    }

    /** A notification the server sends to an account. */
    public synchronized void pushNotification(String fromAccount, String toAccount, String content) {
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(toAccount);
        notification.setSessionType(SessionTypeEnum.P2P);
        notification.setFromAccount(fromAccount);
        notification.setContent(content);
        notification.setTime(System.currentTimeMillis());
        tell(notification);
    }

    /** A notification the server pushes to the account logged in here. */
    public synchronized void receiveCustomNotification(String fromAccount, String content) {
        pushNotification(fromAccount, account, content);
    }

    /** A line the IM itself writes into a conversation of this device (not counted as unread). */
    public synchronized IMMessage insertTip(String sessionId, SessionTypeEnum type, String text) {
        Message message = new Message(sessionId, type, MsgTypeEnum.tip, null, text);
        message.time = System.currentTimeMillis();
        store(account, message, false);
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
                    // The token is compared with the one putAccount stored, with no network call,
                    // unlike the NIM SDK, whose server checks the account and token.
                    String token = tokens.get(info.getAccount());
                    if (!info.getToken().equals(token)) {
                        throw new Failed(CODE_BAD_LOGIN);
                    }
                    account = info.getAccount();
                    // what the server sent while the account was away
                    for (CustomNotification notification : box(account).pending) {
                        com.netease.nimlib.g.a.a(CUSTOM, notification);
                    }
                    box(account).pending.clear();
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
        Contact contact = box(account).contacts.get(key(chattingId, type));
        if (contact != null && contact.unread > 0) {
            contact.unread = 0;
            com.netease.nimlib.g.a.a(RECENT, Collections.singletonList((RecentContact) contact));
        }
    }

    @Override
    public synchronized InvocationFuture<List<RecentContact>> queryRecentContacts() {
        // contacts is kept in order of the last message, the newest last.
        List<RecentContact> list = new ArrayList<RecentContact>(box(account).contacts.values());
        Collections.reverse(list);
        return answer(list, 200);
    }

    @Override
    public synchronized void deleteRecentContact(RecentContact recent) {
        if (recent != null) {
            box(account).contacts.remove(key(recent.getContactId(), recent.getSessionType()));
        }
    }

    @Override
    public synchronized int getTotalUnreadCount() {
        int total = 0;
        for (Contact contact : box(account).contacts.values()) {
            total += contact.unread;
        }
        return total;
    }

    @Override
    public synchronized List<IMMessage> queryMessageListBlock(String sessionId, SessionTypeEnum type) {
        List<IMMessage> history = box(account).histories.get(key(sessionId, type));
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
        send(sent);
        return answer(null, 200);
    }

    @Override
    public synchronized InvocationFuture<Void> revokeMessage(IMMessage message) {
        // gone from both sides' conversations (the copies share the uuid)
        boolean found = false;
        // No time limit is checked, so a stored message of any age can be revoked, unlike the NIM
        // SDK, which refuses to revoke a message older than its configured revoke limit.
        for (Box box : boxes.values()) {
            for (List<IMMessage> history : box.histories.values()) {
                for (Iterator<IMMessage> it = history.iterator(); it.hasNext(); ) {
                    if (it.next().getUuid().equals(message.getUuid())) {
                        it.remove();
                        found = true;
                    }
                }
            }
        }
        if (!found) {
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
        tell(notification);
        return answer(null, 200);
    }

    /** Told now when the receiver is logged in here, else at its next log-in. */
    private void tell(CustomNotification notification) {
        if (Objects.equals(notification.getSessionId(), account)) {
            com.netease.nimlib.g.a.a(CUSTOM, notification);
        } else {
            // A notification for an account that is not logged in here is kept and told at that
            // account's next log-in, whatever the notification's settings, unlike the NIM SDK,
            // which by default sends custom notifications only to accounts that are online.
            box(notification.getSessionId()).pending.add(notification);
        }
    }

    /**
     * Puts a message into the sender's conversation and into the receivers': the other account's
     * (as a conversation with the sender) or each other member's of the team.
     */
    private void send(Message message) {
        if (message.time == 0) {
            message.time = System.currentTimeMillis();
        }
        store(message.fromAccount, message, false);
        if (message.sessionType != SessionTypeEnum.Team) {
            store(message.sessionId, message.copy(message.fromAccount), true);
            return;
        }
        List<TeamMember> list = members.get(message.sessionId);
        for (TeamMember member : list == null ? new ArrayList<TeamMember>() : list) {
            if (!member.getAccount().equals(message.fromAccount)) {
                store(member.getAccount(), message, true);
            }
        }
    }

    /** Stores the message in the owner's conversation; the observers are told if the owner is logged in here. */
    private void store(String owner, Message message, boolean incoming) {
        Box box = box(owner);
        String key = key(message.sessionId, message.sessionType);
        List<IMMessage> history = box.histories.get(key);
        if (history == null) {
            history = new ArrayList<IMMessage>();
            box.histories.put(key, history);
        }
        history.add(message);

        Contact contact = box.contacts.remove(key);
        if (contact == null) {
            contact = new Contact(message.sessionId, message.sessionType);
        }
        box.contacts.put(key, contact);
        contact.content = message.content;
        contact.fromAccount = message.fromAccount;
        contact.time = message.time;
        boolean here = Objects.equals(owner, account);
        boolean open = here && message.sessionId.equals(chattingId) && message.sessionType == chattingType;
        if (incoming && !open) {
            contact.unread++;
        }
        if (here) {
            com.netease.nimlib.g.a.a(RECEIVE, Collections.singletonList((IMMessage) message));
            com.netease.nimlib.g.a.a(RECENT, Collections.singletonList((RecentContact) contact));
        }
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
        private final String uuid;
        private final String sessionId;
        private final SessionTypeEnum sessionType;
        private final MsgTypeEnum msgType;
        private final String content;
        private String fromAccount;
        private long time;

        public Message(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String fromAccount, String content) {
            this(UUID.randomUUID().toString(), sessionId, sessionType, msgType, fromAccount, content);
        }

        private Message(String uuid, String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String fromAccount, String content) {
            this.uuid = uuid;
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.msgType = msgType;
            this.fromAccount = fromAccount;
            this.content = content;
        }

        /** The same message in another conversation (the receiver's, with the sender). */
        Message copy(String otherSessionId) {
            Message copy = new Message(uuid, otherSessionId, sessionType, msgType, fromAccount, content);
            copy.time = time;
            return copy;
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
