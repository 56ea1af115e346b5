/*
 * Runs one live class screen. It loads class details over HTTP, joins the audio/video room through
 * QavsdkControl, and exchanges control, chat, praise, voice and whiteboard messages with the
 * teacher and the other members. Loading runs in a chain: loadClassInfo, then loadLatestClassInfo
 * or loadBookClass, then onClassInfoLoaded, then onData. onData builds the member list, sets up
 * the message list, opens the material, sends join requests and enters the room. Outgoing messages
 * are appended to the class's ObservableArrayList, which protocolManager also holds, and two
 * observers on that list route each added message to member bookkeeping or to chat, voice and page
 * handling. Presence and video state live in classInfo.students, and a main-thread Handler runs
 * the teacher timeout, the delayed camera start and the class-record heartbeat. attachView must
 * come first, and stop detaches the view, EventBus and the observers.
 */
package com.tordezo.teach.callback;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tordezo.UserSession;
import com.tordezo.audio.CacheManager;
import com.tordezo.config.PathConfig;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.LastestClassInfoEntity;
import com.tordezo.http.entity.TranslateEntity;
import com.tordezo.http.entity.biz.BizBookClass;
import com.tordezo.manager.NetSpeedManager;
import com.tordezo.teach.control.QavsdkControl;
import com.tordezo.teach.entity.CameraInfo;
import com.tordezo.teach.entity.ChatItem;
import com.tordezo.teach.entity.ChatItemImage;
import com.tordezo.teach.entity.ChatItemMessage;
import com.tordezo.teach.entity.ChatItemPraise;
import com.tordezo.teach.entity.ChatItemText;
import com.tordezo.teach.entity.ChatItemVoice;
import com.tordezo.teach.entity.ClassInfo;
import com.tordezo.teach.event.EventEndpointsUpdate;
import com.tordezo.teach.event.EventInitIMSDK;
import com.tordezo.teach.event.EventNetworkChange;
import com.tordezo.teach.event.EventNotice;
import com.tordezo.teach.event.EventPosition;
import com.tordezo.teach.protocol.Message.ControlInvite;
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
import com.tordezo.teach.protocol.MessageControl;
import com.tordezo.teach.protocol.ObservableArrayList;
import com.tordezo.teach.protocol.channel.GroupMessageChannel;
import com.tordezo.teach.protocol.channel.MessageChannelAbs;
import com.tordezo.teach.view.TeachView;
import com.tordezo.tool.R;
import com.tordezo.tool.entity.MemberInfo;
import com.tordezo.tool.entity.SoundFile;
import com.tordezo.ui.ViewHost;
import com.tordezo.util.AbnormalInfoFeedback;
import com.tordezo.util.ActionLogger;
import com.tordezo.util.AppInfoUtils;
import com.tordezo.util.DownloadUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NumberParser;
import com.tordezo.util.ScreenUtil2;
import com.tordezo.util.TranslateUtil;
import com.tordezo.util.VoicePlayer;
import com.jakewharton.disklrucache.DiskLruCache;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * The constructor registers each instance with EventBus. EventBus delivers EventNotice,
 * EventEndpointsUpdate, EventPosition and ControlSwitchClass to the onEvent methods on the posting
 * thread, and EventInitIMSDK and EventNetworkChange to onEventMainThread on the main thread.
 */
public class TeachingPresenter implements Listener {
    public static final String TAG = "TeachingPresenter";


    /**
     * Event ids for reportAction, which writes the id at the head of each logged action line. For
     * example, STATE_ROOM_JOINED is logged once the camera and microphone have been started.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_ROOM_JOINED = 1;

    public static final int STATE_SWITCH_CLASS = 2;
    public static final int STATE_TEACHER_JOINED = 3;
    public static final int STATE_TEACHER_EXIT = 4;
    public static final int STATE_TEXT_SENT = 5;
    public static final int STATE_TEXT_RECEIVED = 6;
    public static final int STATE_SELF_PRAISED = 7;
    public static final int STATE_VOICE_RECEIVED = 8;
    public static final int STATE_HEADSET_ON = 9;
    public static final int STATE_HEADSET_OFF = 10;
    public static final int STATE_PDF_LOADED = 11;
    public static final int STATE_PDF_LOADING = 12;
    public static final int STATE_NETWORK_LOST = 13;
    public static final int STATE_NETWORK_RESTORED = 14;
    public static final int STATE_DRAWLINE_RECEIVED = 15;
    public static final int STATE_ERASURE_RECEIVED = 16;
    public static final int STATE_DRAWLINE_SENT = 17;
    public static final int STATE_ERASURE_SENT = 18;
    public static final int STATE_PRAISE_SENT = 19;
    public static final int STATE_VOICE_SENT = 20;
    public static final int STATE_IMAGE_SENT = 21;
    public static final int STATE_DRAWLINE_NEW_RECEIVED = 22;


    /**
     * Severities for updateClassRecord, which acts on the value: 1 starts the heartbeat, 2 and 3
     * stop it, and 4 is what each heartbeat tick sends. Callers also pass STATE_SWITCH_CLASS from
     * the block above as severity 2.
     */
    private static final int STATE_CLASS_PREPARE = 1;
    public static final int STATE_CLASS_END = 2;
    public static final int STATE_TEACHER_OFFLINE = 3;
    public static final int STATE_HEARTBEAT= 4;
    public static final int STATE_TEXT_SENT_FLAG = 5;
    public static final int STATE_CLASS_STARTED = 1;
    public static final int STATE_VOICE_PAUSED = 21;

    /**
     * The class's sound files, cached under their SoundMd5 names.
     */
    private static final String SOUND_DIR = PathConfig.downloadDir + File.separator + "sounds";

    private TeachView view;

    /**
     * Installed in onData before the room is entered and removed again in stop. Both callbacks
     * close the screen through finishWithError, with code -4 and a resource message for a forced
     * offline, and code -5 for onUserSigExpired.
     */
    private QavsdkControl.ControlCallback avStatusCallback = new QavsdkControl.ControlCallback() {
        @Override
        public void onForceOffline() {
            view.finishWithError(
                    -4,
                    view.getContext().getString(R.string.force_offline_teach_remind)
            );
        }

        @Override
        public void onUserSigExpired() {
            view.finishWithError(
                    -5,
                    "登录信息过期，请重新登录"
            );
        }
    };

    /**
     * The current class's message list. setupMessages takes it from protocolManager's map under
     * classId, or creates it and stores it there; a class switch replaces it. Both listeners are
     * registered on whichever list is current, and every send method appends its outgoing message
     * here.
     */
    private ObservableArrayList<MessageHead> messages;
    private MessageControl protocolManager;

    /**
     * TEACHER_JOIN_TIMEOUT_MS is also the fallback heartbeat interval and the argument to
     * netSpeedManager.start. MEMBER_TIMEOUT_MS and MIN_HEARTBEAT_MS together make the speed
     * threshold in getSpeedLimit. MIN_HEARTBEAT_MS is also the largest heartbeat duration that
     * still falls back to the default.
     */
    private static final int TEACHER_JOIN_TIMEOUT_MS = 30000;
    private static final int MEMBER_TIMEOUT_MS = 10000;
    private static final int MIN_HEARTBEAT_MS = 5000;

    /**
     * Main-looper handler created in setupProtocol. It runs the teacher timeout, the delayed
     * camera start and the heartbeat, so all three run on the UI thread. Any code that posts to it
     * needs setupProtocol to have run first.
     */
    private Handler handler;
    private Runnable teacherTimeoutRunnable;


    /**
     * The running heartbeat loop. It is kept so updateHeartbeatRunnable can remove it before
     * posting a new one or when stopping. It is null before the first start and after severity 2
     * or 3.
     */
    Runnable heartbeatRunnable;

    /**
     * Static, so every presenter instance shares it and it holds the value set by the latest
     * onData. The heartbeat reads it again on each tick.
     */
    private static int heartbeatInterval;
    /**
     * Set by onData once a non-null lesson arrives. finish returns at once while this is false.
     */
    private boolean started = false;
    /**
     * Count of other members whose video status is 1. updateVideoMemberCount keeps it, and
     * getSpeedLimit reads it.
     */
    private int videoMemberCount = 0;
    /**
     * One-based page of the material, restored by onStart from the newest turn-page message.
     */
    private int currentPage = 1;
    private NetSpeedManager netSpeedManager;
    /**
     * Runs once, posted 1000 ms after a successful room entry (EventPosition 0). It turns on the
     * camera, mic and speaker, then logs the room-joined event together with the status string.
     */
    private Runnable joinRoomRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.info(TAG, "joinRoomRunnable  run");
            // A return code of 0 means the camera started; any other code is appended to the
            // failure text.
            int code = QavsdkControl.getInstance().setCameraStatus(true);
            if (code == 0)
                view.setCameraOn(true);
            else
                view.showMessage(view.getContext().getString(R.string.open_camera_failed) + code);

            // The results are kept in micEnabled and speakerEnabled, and getStatusInfo reports
            // micEnabled as its fourth column.
            micEnabled = QavsdkControl.getInstance().getAVContext().getAudioCtrl().enableMic(true);
            speakerEnabled = QavsdkControl.getInstance().getAVContext().getAudioCtrl().enableSpeaker(true);
            LogUtil.info(TAG, "micEnabled =" + micEnabled + ",spkEnabled=" + speakerEnabled);

            reportAction(STATE_ROOM_JOINED, getStatusInfo());


            // Clearing the field makes removeCallBack skip this runnable once it has run.
            joinRoomRunnable = null;
        }
    };

    /**
     * Remote camera entries captured in onData from getRemoteMembers. findCamera searches this
     * list, so hasCamera needs onData to have run.
     */
    private ArrayList<CameraInfo> cameraList;
    /**
     * This device's identity, read in onData and used for camera switching and for its own video
     * status.
     */
    private String selfId;
    /**
     * Identity of the one remote member whose video is shown in single-video mode; an empty value
     * means none. Read it through getOppositeId, which turns null into an empty string.
     */
    private String oppositeId = "";
    /**
     * The loaded class, set in onClassInfoLoaded and again in onData. Its students list holds
     * every member, the teacher included, and most member lookups go through it.
     */
    private ClassInfo classInfo;
    /**
     * Handles control messages from other users only; the sender check drops this device's own
     * messages. Type 102 is cast to ControlInvite, and its groupid becomes the group id. Type 104
     * removes the sender, 101 gets a reply, and 103 does not. Any exception, such as a failed
     * cast, is printed and the message is skipped.
     */
    private ObservableArrayList.NoOpArrayListObserver messageListener = new ObservableArrayList.NoOpArrayListObserver() {
        @Override
        public void onAdded(Object item) {
            try {
                MessageHead messagehead = (MessageHead) item;
                if (!messagehead.sender.equals(QavsdkControl.getInstance().getSelfIdentifier())) {
                    if (messagehead.type == 102) {
                        LogUtil.info(TAG, "receive message  TYPE_CONTROL_INVITE   messagehead=" + messagehead);
                        String groupId = ((ControlInvite) messagehead).data.groupid;
                        teacherCheckIn(messagehead.sender, groupId);

                    } else if (messagehead.type == 104) {
                        LogUtil.info(TAG, "receive message  TYPE_CONTROL_QUIT   messagehead=" + messagehead);
                        quitMember(messagehead.sender);
                    } else if (messagehead.type == 101) {
                        LogUtil.info(TAG, "receive message  TYPE_CONTROL_APPLY   messagehead=" + messagehead);
                        receiveApplyMessage(messagehead.sender, true);
                    } else if (messagehead.type == 103) {
                        LogUtil.info(TAG, "receive message  TYPE_CONTROL_ENTER   messagehead=" + messagehead);
                        receiveApplyMessage(messagehead.sender, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Routes data messages by type to the handler for that type, casting each to the matching
     * message class. Locally sent messages enter the same list, so they reach these handlers too.
     * getUserMessage drops text from this device, and the erasure and new-drawline handlers act
     * only on the teacher's messages.
     */
    private ObservableArrayList.ArrayListObserver dataListener = new ObservableArrayList.NoOpArrayListObserver() {

        @Override
        public void onAdded(Object item) {
            MessageHead messageHead = (MessageHead) item;
            LogUtil.debug(TAG, "onDataSetAdded type=" + messageHead.type);
            if (messageHead.type == 1) {
                getUserMessage(messageHead);
            } else if (messageHead.type == 107) {
                UserMessagePraise userMessagePraise = (UserMessagePraise) messageHead;
                raisePraiseNum(userMessagePraise);
            } else if (messageHead.type == 108) {
                getUserVoice(messageHead);

            } else if (messageHead.type == 109) {
                getUserVoicePause(messageHead);

            } else if (messageHead.type == 301) {
                getWhiteboardPage(messageHead);
            } else if (messageHead.type == 300) {
                getWhiteboardDrawLineNew(messageHead);
            } else if (messageHead.type == 302) {
                getWhiteboardDrawLine(messageHead);
            } else if (messageHead.type == 303) {
                getWhiteboardErasure(messageHead);
            }else if (messageHead.type == 2){
                getUserImage((UserMessageImage) messageHead);
            }
        }
    };
    /**
     * Maps the latest-class response onto a ClassInfo. The lesson name and material url come from
     * data.material, the teacher fields from data.teacher, and the student and sound lists are
     * taken over as given. Both data.material and data.teacher are read without null checks.
     */
    private ClassInfo fromLatestClassInfo(LastestClassInfoEntity.Data data) {
        ClassInfo classInfo = new ClassInfo();
        classInfo.classId = data.classid;
        classInfo.heartBeatDuration = data.heartBeatDuration;
        classInfo.lessonName = data.material.titile;
        classInfo.teacherId = data.teacher.tid;
        classInfo.teacherIdentify = data.teacher.txid;
        classInfo.teacherName = data.teacher.nickname;
        classInfo.teacherAvatar = data.teacher.avatar;
        classInfo.materialUrl = data.material.mainurl;
        classInfo.roomId = data.roomid;
        classInfo.soundFiles = data.soundFiles;
        classInfo.students = data.students;

        // The current user's nickname and avatar go on the class so that own chat items and
        // reportAction lines can use them.
        classInfo.nickname = UserSession.currentUser.nickname;
        classInfo.avatar = UserSession.currentUser.avatar;

        return classInfo;
    }

    /**
     * Downloads the material, showing the loading_material text with the percent appended, so 42
     * shows as "(42%)". On success the text is cleared and the file is opened. On failure a reload
     * text and the bottom bar are shown, and nothing retries on its own.
     */
    private void downloadPdf(String url) {
        DownloadUtil.downloadWithHandler(view.getActivity(), url, new DownloadUtil.FileDownloadHandler(view.getActivity()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                LogUtil.info(TAG, "downloadPdf onSuccess  file=" + file);
                reportAction(STATE_PDF_LOADED, null);
                view.showText("");
                initPdf(file.getAbsolutePath());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                LogUtil.error(TAG, "onFailure :" + throwable.getMessage() + ",file=" + file);
                view.showText(view.getContext().getString(R.string.mtl_load_fail_click2reload));
                view.showBottomBar();
            }

            @Override
            public void onProgress(int percent) {
                view.showText(view.getContext().getString(R.string.loading_material) + "(" + percent + "%)");
            }
        });
    }

    /**
     * Opens the material from DownloadUtil's cache when a file for the url exists, and downloads
     * it otherwise. Either way initPdf receives a local path.
     */
    public void loadPdf(String pdfurl) {

        view.showText(view.getContext().getString(R.string.loading_material));
        LogUtil.info(TAG, "loadPdf  pdfurl=" + pdfurl);
        File file = DownloadUtil.getCachedFile(pdfurl);
        if (file == null || !file.exists()) {
            downloadPdf(pdfurl);
        } else {
            initPdf(file.getAbsolutePath());
        }
    }

    /**
     * Hands the local path to the view. With no view attached, as after stop, the path is only
     * logged.
     */
    private void initPdf(String file) {
        LogUtil.debug(TAG, "initPdf");

        if (view == null) {
            LogUtil.error(TAG, "initPdf error ,view == null, file=" + file);
        }else{
            view.initPdf(file);
        }


    }
    /**
     * Only a count of -1 is handled. The event's text is taken as a member identity, and that
     * member is marked offline with video off through updateMemberInfo, so the video count
     * follows. Other counts are ignored.
     */
    public void onEvent(EventNotice event) {

        switch (event.count) {
            case -1:
                updateMemberInfo(event.text, -1, 0);
                break;
        }
    }

    /**
     * Answer to the initIMSDK call made in onClassInfoLoaded. On login, onData runs with the class
     * stored there. Otherwise the loading dialog closes and a retry dialog is shown.
     */
    public void onEventMainThread(EventInitIMSDK eventInitIMSDK) {
        LogUtil.debug(TAG, "onEventMainThread  eventInitIMSDK=" + eventInitIMSDK);
        if(eventInitIMSDK.isIMSDKLogined()){
            onData(classInfo);

        }else{
            view.dismissLoadingDialog();
            view.showRetryDialog();

        }
    }


    /**
     * Entry point after either class-info request succeeds. The class is stored and sound
     * downloads start before the login check, so the EventInitIMSDK handler finds classInfo
     * already set when a login must happen first.
     */
    public void onClassInfoLoaded(ClassInfo classInfo) {
        this.classInfo = classInfo;
        view.onClassInfoLoaded(classInfo);
        downloadSoundFiles(classInfo.soundFiles);
        if(QavsdkControl.getInstance().isLoggedIn()){
            onData(classInfo);
        }else{
            QavsdkControl.getInstance().initIMSDK();
        }


    }

    /**
     * Registration happens at once, so events can arrive before attachView. stop unregisters.
     */
    public TeachingPresenter() {
        EventBus.getDefault().register(this);
    }

    /**
     * Sets up the session for a loaded class and enters its room. Members come first, then speed
     * monitoring, the message list, the material, chat history and join requests, and last the
     * room entry, whose result comes back as EventPosition. A null lesson only closes the loading
     * dialog.
     */
    @Override
    public void onData(ClassInfo lesson) {
        LogUtil.info(TAG, "start");
        view.dismissLoadingDialog();
        if (lesson == null) {
            LogUtil.error(TAG, "start ,but classinfoentity == null,return");
        } else {
            // started is set before the room id checks, so finish still runs its teardown when
            // this method returns early below.
            started = true;
            selfId = QavsdkControl.getInstance().getSelfIdentifier();
            classInfo = lesson;
            QavsdkControl.getInstance().initUI(view.getContext(), view.getMoveableLayout());
            AbnormalInfoFeedback.reportEmptyRoomId(classId, lesson.roomId);
            AbnormalInfoFeedback.reportEmptyTeacherAccount(classId, lesson.teacherIdentify);
            AbnormalInfoFeedback.reportEmptyPdfUrl(classId, lesson.materialUrl);

            // setupMemberInfos inserts the teacher into lesson.students, so the nickname map built
            // next includes the teacher.
            setupMemberInfos(lesson.students);
            view.setNameMap(generateNicknameMap(lesson.students));


            cameraList = QavsdkControl.getInstance().getRemoteMembers();

            netSpeedManager = ScreenUtil2.createNetSpeedManager(view.getActivity(), AppInfoUtils.getUid());
            netSpeedManager.setListener(new NetSpeedManager.SpeedListener() {


                @Override
                public void onSpeedChanged(double downloadSpeed, double uploadSpeed) {
                    // The threshold rises with the remote video count: 0 members gives 5000, and 2
                    // members give 2*10000+5000 = 25000. A download speed below it is reported as
                    // unstable.
                    double speedLimit = getSpeedLimit();
                    LogUtil.info(TAG, "netSpeedManager.onUpdate  downloadSpeed=" + downloadSpeed + "," + uploadSpeed + ",speedLimit=" + speedLimit);
                    if (downloadSpeed < speedLimit) {
                        LogUtil.warn(TAG, "netSpeedManager.onUpdate  downloadSpeed<" + downloadSpeed + "," + uploadSpeed);
                        AbnormalInfoFeedback.reportNetworkUnstable(classId, downloadSpeed + "", uploadSpeed + "");
                    }
                }
            });

            // Own status and video are set directly on the member, not through updateMemberInfo,
            // so videoMemberCount is left as it is.
            MemberInfo self = getMemberInfo(QavsdkControl.getInstance().getSelfIdentifier());
            if (self != null) {
                self.setStatus(1);
                self.setVideoStatus(1);
                view.updateMemberInfo();
            }

            protocolManager = QavsdkControl.getInstance().getMessageControl();

            // An empty room id falls back to the classId field. When that is empty too, the screen
            // closes with code -1.
            String roomId = lesson.roomId;
            if (TextUtils.isEmpty(roomId)) {
                LogUtil.error(TAG, "roomid == null ,use classid replace it");

                roomId = classId;
                if (TextUtils.isEmpty(roomId)) {
                    LogUtil.error(TAG, "roomid == null ,classid also == null ,force finish");
                    view.finishWithError(
                            -1,
                            "room id null"
                    );
                    return;
                }

            }


            // Parsing uses a default of 0, so a non-numeric id such as "abc" gives 0. In that case
            // only an error is logged, and no message list, material, protocol or room is set up.
            int roomId2 = NumberParser.parseInt(roomId, 0);

            if (roomId2 == 0) {
                LogUtil.error(TAG, "roomId parseInt error,roomid=" + roomId2);
            } else {
                // too short or missing heartbeat durations fall back to the default interval
                int heartbeat = lesson.heartBeatDuration;
                // Example: a duration of 0, 3000 or 5000 gives 30000, while 8000 stays 8000.
                heartbeatInterval = heartbeat <= MIN_HEARTBEAT_MS ? TEACHER_JOIN_TIMEOUT_MS : heartbeat;

                QavsdkControl.getInstance().setControlCallback(avStatusCallback);
                // The order matters. setupMessages creates the list that setViewMessages reads,
                // and setupProtocol creates the handler that the room result needs to post
                // joinRoomRunnable.
                setupMessages();
                loadPdf(lesson.materialUrl);
                setViewMessages();
                setupProtocol();

                // The room is entered only when QavsdkControl reports no room. A 1003 result is
                // handled like a successful entry by calling onEvent(EventPosition) with 0 at
                // once; any other non-zero code is shown to the user.
                if (QavsdkControl.getInstance().getRoomStatus() == QavsdkControl.RoomStatus.noRoom) {
                    int resultCode = QavsdkControl.getInstance().enterRoom(roomId2);
                    if (resultCode != 0) {
                        if (resultCode == 1003)
                            onEvent(new EventPosition(0));
                        else
                            view.showMessage(
                                    view.getContext().getString(R.string.enter_avroom_failed) + resultCode
                            );
                    }
                }
            }
        }
    }

    /**
     * Maps identity to nickname for every non-null member. A repeated identity keeps the last
     * nickname.
     */
    private HashMap<String, String> generateNicknameMap(ArrayList<MemberInfo> members) {
        LogUtil.info(TAG, "generateNicknameMap");
        HashMap hashMap = new HashMap();
        Iterator iterator = members.iterator();

        while (iterator.hasNext()) {
            MemberInfo object = (MemberInfo) iterator.next();
            if (object != null) {
                hashMap.put(object.getIdentify(), object.getNickname());
            }
        }

        return hashMap;
    }


    /**
     * Handles endpoint ids up to 4 and ignores larger ones. Id 3 reports members turning video on,
     * 4 turning it off, 2 members leaving and 1 members joining; other ids up to 4 only refresh
     * the endpoints. A self identity returns from the whole method for ids 1 and 2 and in the
     * single-video branch of 4, so later ids in the same list are skipped.
     */
    public void onEvent(EventEndpointsUpdate bean) {
        LogUtil.debug(TAG, "onEvent  EventEndpointsUpdate  bean:" + bean);
        if (bean.getEndpointId() <= 4) {
            QavsdkControl.getInstance().getAVUIControl().updateEndpoints();
            if (bean.getEndpointId() == 3) {
                // In multi-video mode, each member's view is requested at its index in
                // classInfo.students and the member is marked present with video on. In
                // single-video mode with no opposite yet, only the teacher's endpoint is taken and
                // becomes the opposite; once an opposite exists, only that member's view is
                // refreshed. With the video view closed, nothing happens.
                for (String beanValue : bean.getEndpointList()) {
                    if (view.isMultiVideo()) {
                        MemberInfo endpointMember = this.getMemberInfo(beanValue);
                        QavsdkControl.getInstance().requestAvEndpointViewWithIndex(beanValue, true, 1, endpointMember == null ? "" : endpointMember.avatar, this.getStudentIndex(beanValue));
                        updateMemberInfo(beanValue, 1, 1);
                    } else if (view.isVideoViewOpened()) {
                        if (TextUtils.isEmpty(getOppositeId())) {
                            if (!TextUtils.isEmpty(classInfo.teacherIdentify) && classInfo.teacherIdentify.equals(beanValue)) {

                                QavsdkControl.getInstance().requestAvEndpointView(beanValue, true, 1, this.getMemberInfo(beanValue).avatar);
                                setOppositeId(beanValue);
                                updateMemberInfo(beanValue, 1, 1);
                            }
                        } else if (!TextUtils.isEmpty(getOppositeId()) && getOppositeId().equals(beanValue)) {
                            QavsdkControl.getInstance().requestAvEndpointView(beanValue, true, 1, this.getMemberInfo(beanValue).avatar);
                            updateMemberInfo(beanValue, 1, 1);
                        }
                    }
                }
            } else if (bean.getEndpointId() == 4) {
                // Turning video off. Multi-video mode closes each member's view; single-video mode
                // closes only the opposite's view. Both set video to 0 and leave status unchanged,
                // since the status argument is -1.
                for (String beanValue : bean.getEndpointList()) {
                    if (view.isMultiVideo()) {
                        MemberInfo endpointMember = this.getMemberInfo(beanValue);
                        QavsdkControl.getInstance().requestAvEndpointView(beanValue, false, 1, endpointMember == null ? "" : endpointMember.avatar);
                        updateMemberInfo(beanValue, -1, 0);
                    } else {
                        if (beanValue.equals(QavsdkControl.getInstance().getSelfIdentifier())) {
                            LogUtil.error(TAG, "onEvent  EventEndpointsUpdate  bean == self ,return,bean=" + bean);
                            return;
                        }

                        if (beanValue.equals(getOppositeId())) {
                            QavsdkControl.getInstance().requestAvEndpointView(beanValue, false, 1, this.getMemberInfo(beanValue).avatar);
                            updateMemberInfo(beanValue, -1, 0);
                        }
                    }
                }
            } else {
                if (bean.getEndpointId() == 2) {
                    // Members leaving go through quitMember, which ignores unknown and
                    // already-quit ids.
                    for (String beanValue : bean.getEndpointList()) {
                        if (beanValue.equals(QavsdkControl.getInstance().getSelfIdentifier())) {
                            LogUtil.error(TAG, "onEvent  EventEndpointsUpdate  TYPE_MEMBER_CHANGE_OUT bean == self ,return,bean=" + bean);
                            return;
                        }

                        quitMember(beanValue);
                    }
                    return;
                } else if (bean.getEndpointId() == 1) {
                    // The teacher's identity takes the teacher check-in path. Anyone else is
                    // handled like a received enter message, so no reply is sent.
                    for (String beanValue : bean.getEndpointList()) {
                        if (beanValue.equals(QavsdkControl.getInstance().getSelfIdentifier())) {
                            LogUtil.error(TAG, "onEvent  EventEndpointsUpdate  TYPE_MEMBER_CHANGE_IN bean == self ,return,bean=" + bean);
                            return;
                        }

                        // No group id is passed, so the stored group channel stays unchanged.
                        if (beanValue.equals(classInfo.teacherIdentify)) {
                            teacherCheckIn(beanValue, null);
                        } else {
                            receiveApplyMessage(beanValue, false);
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Linear search of classInfo.students. Because the teacher sits at index 0, members [teacher,
     * A, B] give B the index 2. An unknown id gives -1.
     */
    private int getStudentIndex(String beanValue) {

        int index = -1;
        for( int i = 0 ; i < classInfo.students.size() ; i++){
            if (classInfo.students.get(i).getIdentify().equals(beanValue)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Builds "teacher,headset,camera,mic" as 1/0 flags. For example, "1,0,1,1" means the teacher
     * has joined, no headset is on, the local camera sends video and the mic was enabled.
     */
    private String getStatusInfo() {
        String teacher = (this.teacherJoined ? 1 : 0) + "";
        String headset = (this.headsetOn ? 1 : 0) + "";
        String camera = (QavsdkControl.getInstance().isLocalHasVideo() ? 1 : 0) + "";
        String mic = (!this.micEnabled ? 0 : 1) + "";
        return teacher + "," + headset + "," + camera + "," + mic;
    }

    /**
     * A restored link logs the network type; a lost link logs the event alone. The view shows the
     * new state either way.
     */
    public void onEventMainThread(EventNetworkChange eventNetworkChange) {
        LogUtil.info(TAG, "onEventNetworkChange event=" + eventNetworkChange.link);
        if (eventNetworkChange.link == EventNetworkChange.NetworkLink.yes) {
            reportAction(STATE_NETWORK_RESTORED, ScreenUtil2.getNetworkType() + "");
            view.setNetworkConnected(true);
        } else {
            reportAction(STATE_NETWORK_LOST, null);
            view.setNetworkConnected(false);
        }
    }
    /**
     * Result of entering the room, posted as an event or called directly on code 1003. With no
     * view, the session is finished. A non-zero position closes the screen with code -2. A
     * position of 0 wires the video UI into the view's layouts and posts joinRoomRunnable after
     * 1000 ms.
     */
    public void onEvent(EventPosition eventPosition) {
        LogUtil.info(TAG, "EventJoinRoom,code:" + eventPosition.position);
        if (view == null) {
            LogUtil.info(TAG, "view==null  finish");
            finish();
        } else {
            if (eventPosition.position != 0) {
                view.finishWithError(
                        -2,
                        view.getContext().getString(R.string.enter_room_error)
                );
            } else {
                QavsdkControl.getInstance().getAVUIControl().setupVideo(view.getActivity(), view.getMoveableLayout());
                QavsdkControl.getInstance().getAVUIControl().setVideoRootView(view.getContentView());
                view.getMoveableLayout().setOnInvalidateListener(QavsdkControl.getInstance().getAVUIControl().getInvalidateListener());
                handler.postDelayed(joinRoomRunnable, 1000);
            }
        }
    }
    /**
     * Must be called before any method that uses the view; stop sets it back to null.
     */
    public void attachView(TeachView teachViewDelegate) {
        LogUtil.info(TAG, "attachView");
        this.view = teachViewDelegate;
    }

    /**
     * This is the send pattern the other send methods share. The channel is looked up for the
     * teacher and classId. A group channel gets one send; otherwise the message goes to every
     * member except self, the teacher included, since setupMemberInfos put the teacher in
     * classInfo.students. The same callback goes to each send, so it can fire once per recipient.
     */
    public void sendImageMessage(String path, MessageChannelAbs.SendCallback callback) {
        LogUtil.info(TAG, "sendImageMessage  ");

        MessageChannelAbs messageChannelAbs = protocolManager.getMessageChannel(classInfo.teacherIdentify, classId);
        UserMessageImage userMessageImage = messageChannelAbs.makeImageMessage(path, classId);
        if (messageChannelAbs instanceof GroupMessageChannel) {
            messageChannelAbs.sendMessage(userMessageImage, callback);
        } else {
            for (MemberInfo member : classInfo.students) {
                if (!member.getIdentify().equals(QavsdkControl.getInstance().getSelfIdentifier())) {
                    protocolManager.getMessageChannel(member.getIdentify(), classId).sendMessage(userMessageImage, callback);
                }
            }
        }
        // The message is appended after sending, which also runs it through both listeners.
        messages.add(userMessageImage);
        reportAction(STATE_IMAGE_SENT, "path=" + path);
    }
    /**
     * Fetches the latest info for the given class. When data arrives, it downloads any new sound
     * files and rebuilds the member list. The list is refilled in place, so holders of the same
     * list object see the change. setupMemberInfos then puts the teacher back at index 0 and
     * passes the list to QavsdkControl and the view.
     */
    public void refreshClassInfo(String classId) {
        ApiClient.getInstance().loadLatestClassInfo(view.getActivity(), classId, new AsyncHttpClientUtil.ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity response) {
                onLatestClassInfo((LastestClassInfoEntity) response);
            }

            public void onLatestClassInfo(LastestClassInfoEntity response) {
                if(response != null && response.data != null){
                    downloadSoundFiles(response.data.soundFiles);
                    ArrayList<MemberInfo> students = classInfo.students;
                    students.clear();
                    students.addAll(response.data.students);
                    setupMemberInfos(students);
                    view.refreshLists();
                }
            }
        });
    }

    /**
     * Logs one line of fields joined by " -- ": event id, class id, lesson, material url, teacher
     * name, own nickname, teacher identity, own identity, then content when it is non-empty.
     * Before a class is loaded, it logs nothing and returns an empty string.
     */
    public String reportAction(int eventId, String content) {
        if (classInfo == null) {
            return "";
        }
        String s = eventId + " -- " + classId + " -- " + classInfo.lessonName + " -- "
                + classInfo.materialUrl + " -- " + classInfo.teacherName
                + " -- " + classInfo.nickname + " -- " + classInfo.teacherIdentify + " -- " + QavsdkControl.getInstance().getSelfIdentifier() + (TextUtils.isEmpty(content) ? "" : " -- " + content);
        ActionLogger.logInfo(s);
        return s;
    }

    /**
     * Compared in onData's speed listener against the measured download speed. The limit grows by
     * 10000 for each remote member with video on.
     */
    private double getSpeedLimit() {
        return videoMemberCount * MEMBER_TIMEOUT_MS + MIN_HEARTBEAT_MS;
    }

    /**
     * Reuses the list that protocolManager already keeps for classId, so messages already in it
     * stay. When there is none, a new list is created and stored under classId so both sides share
     * it. The observers are then registered on whichever list is used.
     */
    private void setupMessages() {
        if (protocolManager != null)
            messages = protocolManager.getMessageList(classId);
        if (messages == null) {
            messages = new ObservableArrayList<>();
            if (protocolManager != null)
                protocolManager.getMessageMap().put(classId, messages);
        }
        registerObserver(messages);
    }
    /**
     * Sends text with the given nickname and content by the shared pattern, then appends it and
     * logs the content.
     */
    public void sendUserMessage(String nickname, String content, MessageChannelAbs.SendCallback callback) {
        LogUtil.info(TAG, "sendUserMessage  ");

        MessageChannelAbs messageChannelAbs = protocolManager.getMessageChannel(classInfo.teacherIdentify, classId);
        UserMessageText userMessageText = messageChannelAbs.makeTextMessage(classId, nickname, content);
        if (messageChannelAbs instanceof GroupMessageChannel) {
            messageChannelAbs.sendMessage(userMessageText, callback);
        } else {
            for (MemberInfo member : classInfo.students) {
                if (!member.getIdentify().equals(QavsdkControl.getInstance().getSelfIdentifier())) {
                    protocolManager.getMessageChannel(member.getIdentify(), classId).sendMessage(userMessageText, callback);
                }
            }
        }
        messages.add(userMessageText);
        reportAction(STATE_TEXT_SENT, content);
    }
    /**
     * Builds a whiteboard line from the points for the view's class id and page. When
     * makeDrawlineMessage returns null, nothing is sent, appended or logged.
     */
    public void sendDrawLineMessage(int[] point, MessageChannelAbs.SendCallback callback) {
        LogUtil.info(TAG, "sendDrawLineMessage  ");

        MessageChannelAbs messageChannelAbs = protocolManager.getMessageChannel(classInfo.teacherIdentify, classId);
        // view.getCurrentIndex() is zero-based while the message page is one-based, so index 2
        // goes out as page 3.
        WhiteboardDrawlineNew drawline = messageChannelAbs.makeDrawlineMessage(classId, point, view.getClassId(), view.getCurrentIndex()+1, 1);
        if (drawline != null) {
            if (messageChannelAbs instanceof GroupMessageChannel) {
                messageChannelAbs.sendMessage(drawline, callback);
            } else {
                for (MemberInfo member : classInfo.students) {
                    if (!member.getIdentify().equals(QavsdkControl.getInstance().getSelfIdentifier())) {
                        protocolManager.getMessageChannel(member.getIdentify(), classId).sendMessage(drawline, callback);
                    }
                }
            }

            messages.add(drawline);
            reportAction(STATE_DRAWLINE_SENT, null);
        }
    }

    /**
     * Builds an erasure for the current one-based page with an empty second argument. As with
     * drawing, a null from the builder means nothing is sent.
     */
    public void sendEraserMessage(MessageChannelAbs.SendCallback callback) {
        LogUtil.info(TAG, "sendEraserMessage  ");

        MessageChannelAbs messageChannelAbs = protocolManager.getMessageChannel(classInfo.teacherIdentify, classId);
        WhiteboardErasure whiteboardErasure = messageChannelAbs.makeErasureMessage(classId,"", view.getCurrentIndex()+1);

        if (whiteboardErasure != null) {
            if (messageChannelAbs instanceof GroupMessageChannel) {
                messageChannelAbs.sendMessage(whiteboardErasure, callback);
            } else {
                for (MemberInfo member : classInfo.students) {
                    if (!member.getIdentify().equals(QavsdkControl.getInstance().getSelfIdentifier())) {
                        protocolManager.getMessageChannel(member.getIdentify(), classId).sendMessage(whiteboardErasure, callback);
                    }
                }
            }

            messages.add(whiteboardErasure);
            reportAction(STATE_ERASURE_SENT, null);
        }
    }
    /**
     * The voice message is kept in lastVoiceMessage so sendVoicePauseMessage can copy its sound
     * fields.
     */
    public void sendVoiceMessage(MessageChannelAbs.SendCallback callback) {

        LogUtil.info(TAG, "sendUserMessage  ");

        MessageChannelAbs messageChannelAbs = protocolManager.getMessageChannel(classInfo.teacherIdentify, classId);
        lastVoiceMessage = messageChannelAbs.makeVoiceMessage(classId);

        if (messageChannelAbs instanceof GroupMessageChannel) {
            messageChannelAbs.sendMessage(lastVoiceMessage, callback);
        } else {
            for (MemberInfo member : classInfo.students) {
                if (!member.getIdentify().equals(QavsdkControl.getInstance().getSelfIdentifier())) {
                    protocolManager.getMessageChannel(member.getIdentify(), classId).sendMessage(lastVoiceMessage, callback);
                }
            }
        }
        messages.add(lastVoiceMessage);
        reportAction(STATE_VOICE_SENT, "");

    }
    /**
     * Does nothing until sendVoiceMessage has run. The pause copies the sender, SoundMd5, class
     * id, SoundID and url from the last voice message and sets an empty StopTime.
     */
    public void sendVoicePauseMessage(MessageChannelAbs.SendCallback callback) {
        LogUtil.info(TAG, "sendUserMessage  ");

        if (lastVoiceMessage != null) {
            UserMessageVoicePause userMessageVoicePause = new UserMessageVoicePause();
            userMessageVoicePause.sender = lastVoiceMessage.sender;
            userMessageVoicePause.data.StopTime = "";
            userMessageVoicePause.data.SoundMd5 = lastVoiceMessage.data.SoundMd5;
            userMessageVoicePause.data.strClassid = lastVoiceMessage.data.strClassid;
            userMessageVoicePause.data.SoundID = lastVoiceMessage.data.SoundID;
            userMessageVoicePause.data.url = lastVoiceMessage.data.url;
            // Unlike the other send methods, this one appends the pause to messages before sending
            // it.
            messages.add(userMessageVoicePause);

            MessageChannelAbs messageChannelAbs = protocolManager.getMessageChannel(classInfo.teacherIdentify, classId);
            if (userMessageVoicePause != null) {
                if (messageChannelAbs instanceof GroupMessageChannel) {
                    messageChannelAbs.sendMessage(userMessageVoicePause, callback);
                } else {
                    for (MemberInfo member : classInfo.students) {
                        if (!member.getIdentify().equals(QavsdkControl.getInstance().getSelfIdentifier())) {
                            protocolManager.getMessageChannel(member.getIdentify(), classId).sendMessage(userMessageVoicePause, callback);
                        }
                    }
                }
                reportAction(STATE_PRAISE_SENT, null);
            }
        }


    }
    /**
     * Sends a praise for classId by the shared pattern. A null from makePraiseMessage skips
     * sending, appending and logging.
     */
    public void sendPraiseMessage(MessageChannelAbs.SendCallback callback) {

        LogUtil.info(TAG, "sendUserMessage  ");

        MessageChannelAbs messageChannelAbs = protocolManager.getMessageChannel(classInfo.teacherIdentify, classId);
        UserMessagePraise userMessagePraise = messageChannelAbs.makePraiseMessage(classId);
        if (userMessagePraise != null) {
            if (messageChannelAbs instanceof GroupMessageChannel) {
                messageChannelAbs.sendMessage(userMessagePraise, callback);
            } else {
                for (MemberInfo member : classInfo.students) {
                    if (!member.getIdentify().equals(QavsdkControl.getInstance().getSelfIdentifier())) {
                        protocolManager.getMessageChannel(member.getIdentify(), classId).sendMessage(userMessagePraise, callback);
                    }
                }
            }

            messages.add(userMessagePraise);
            reportAction(STATE_PRAISE_SENT, null);
        }


    }
    /**
     * Creates the handler, then asks the teacher and every other member to acknowledge this
     * device. A successful apply to the teacher arms teacherTimeoutRunnable for 2000 ms while the
     * teacher is still offline, and teacherCheckIn cancels it when the teacher arrives.
     */
    private void setupProtocol() {    //注册老师离开 超时
        LogUtil.info(TAG, "setupProtocol");

        handler = new Handler(Looper.getMainLooper());
        teacherTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    // If the teacher has not checked in by then, a chat line saying so is added
                    // and nothing else changes.
                    ChatItemMessage chatItemMessage = new ChatItemMessage(AppInfoUtils.getString(R.string.teach_message_teacher_not_exist));
                    view.addMessage(chatItemMessage);
                }
            }
        };

        if (protocolManager != null) {
            MessageChannelAbs messageChannelAbs = protocolManager.getMessageChannel(classInfo.teacherIdentify, classId);


            // With no teacher identity, no apply goes to the teacher, but the member loop below
            // still runs.
            if (!TextUtils.isEmpty(classInfo.teacherIdentify)) {
                messageChannelAbs.sendControlApply(classId, new MessageChannelAbs.SendCallback() {
                    @Override
                    public void onSuccess(MessageHead messageHead) {
                        LogUtil.info(TAG, "sendControlApply  onSuccess,message=" + messageHead);

                        MemberInfo memberInfo = getMemberInfo(classInfo.teacherIdentify);
                        if (memberInfo == null) {
                            LogUtil.error(TAG, "sendControlApply  onSuccess,message=" + messageHead);
                        } else {
                            if (memberInfo.getStatus() == 0) {
                                handler.postDelayed(teacherTimeoutRunnable, 2000);
                            }
                        }
                    }

                    @Override
                    public void onError(MessageHead message, int code, String errMsg) {
                        LogUtil.info(TAG, "sendControlApply  onError,message=" + message);
                    }
                });
            }


            // Other members are applied to one by one over their own channels, skipping null
            // entries, empty ids, the teacher and self.
            for (MemberInfo memberInfo : classInfo.students) {
                if (memberInfo != null && !TextUtils.isEmpty(memberInfo.getIdentify())) {
                    if (!memberInfo.getIdentify().equals(classInfo.teacherIdentify) //过滤老师
                            && !memberInfo.getIdentify().equals(QavsdkControl.getInstance().getSelfIdentifier())) { //过滤自己
                        applyToMember(memberInfo.getIdentify(), classId);
                    }
                }
            }

        }
    }
    /**
     * Sends a control apply to one member on the channel for that member and class. The callbacks
     * only log.
     */
    private void applyToMember(String identify, String classId) {
        LogUtil.info(TAG, "applyToMember  identify=" + identify + ",classId=" + classId);
        if (TextUtils.isEmpty(identify)) {
            LogUtil.error(TAG, "applyToMember ERROR member id is null .. identify=" + identify + ",classId=" + classId);
        } else {
            protocolManager.getMessageChannel(identify, classId).sendControlApply(classId, new MessageChannelAbs.SendCallback() {
                @Override
                public void onSuccess(MessageHead message) {
                    LogUtil.info(TAG, "applyToMember succ  identify=" + identify);
                }

                @Override
                public void onError(MessageHead message, int code, String errMsg) {
                    LogUtil.info(TAG, "applyToMember onError  identify=" + identify);
                }
            });
        }
    }
    /**
     * Restores the page once the view is ready. The newest type-301 message sets currentPage from
     * its toPage: a last toPage of 5 shows index 4, and with none the first page, index 0, is
     * shown. A null list or a failed cast is caught and leaves page 1.
     */
    @Override
    public void onStart() {
        LogUtil.debug(TAG, "onViewReady");

        currentPage = 1;
        try {
            for (int i = messages.size()-1; i >= 0; i--) {
                MessageHead messageHead = messages.get(i);
                if (messageHead.type == 301) {
                    currentPage = ((WhiteboardTurnPage) messageHead).data.toPage;
                    break;
                }
            }
        }catch (Exception e) {
            LogUtil.error(TAG, "error occurs in presenter.onViewReady:" + e.getMessage());
        }
        view.setPdfPage(currentPage - 1, false);

    }
    /**
     * Echoes the switch message to the teacher and switches only after that send succeeds. On
     * success, severity 2 stops the heartbeat and a fresh message list is stored under the new
     * class id, which this.classId then follows for class records, praise and the heartbeat. The
     * material is then loaded, and severity 1 starts a new heartbeat.
     */
    public void onEvent(ControlSwitchClass controlSwitchClass) {
        LogUtil.debug(TAG, "onEvent   ControlSwitchClass class=" + controlSwitchClass);


        sendSwitchRespMessage(controlSwitchClass, new MessageChannelAbs.SendCallback() {
            @Override
            public void onSuccess(MessageHead messageHead) {
                LogUtil.debug(TAG, "sendSwitchRespMessage success,message:" + messageHead);
                if (view == null) {
                    LogUtil.error(TAG, "sendSwitchRespMessage success,but view == null,return");
                    return;
                }
                //切换课程
                updateClassRecord(STATE_SWITCH_CLASS);
                // The severity-2 record above was sent under the old classId; the view and the
                // field take the new id only from this point.
                view.setClassId(controlSwitchClass.data.switchclassID);
                classId = controlSwitchClass.data.switchclassID;

                // The listeners leave the old list before the new one is made, so later messages
                // for the old class reach no handler of this presenter.
                unregisterObservers();
                messages = new ObservableArrayList<>();
                registerObserver(messages);

                // Storing the new list under the new id lets protocolManager find it the same way
                // setupMessages does.
                protocolManager.getMessageMap().put(controlSwitchClass.data.switchclassID, messages);
                view.applyControlSwitch(controlSwitchClass);

                loadPdf(controlSwitchClass.data.PdfMainUrl);
                updateClassRecord(STATE_CLASS_PREPARE);

            }

            @Override
            public void onError(MessageHead messageHead, int code, String errMsg) {
                LogUtil.info(TAG, "sendSwitchRespMessage error,message:" + messageHead);
            }
        });
    }
    /**
     * Replies on the teacher's channel for the class still current, since classId changes only
     * after this reply succeeds.
     */
    private void sendSwitchRespMessage(ControlSwitchClass switchMessage, MessageChannelAbs.SendCallback callback) {
        protocolManager.getMessageChannel(classInfo.teacherIdentify, classId).replySwitchRespMessage(switchMessage, callback);
    }


    /**
     * Adds dataListener and then messageListener to the given list. Any exception is logged, and
     * the list keeps whatever was added before it.
     */
    public void registerObserver(ObservableArrayList messages) {
        LogUtil.info(TAG, "registerObservater");

        try {
            messages.registerObserver(dataListener);
            messages.registerObserver(messageListener);
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
        }
    }

    /** Takes both observers off the current list, as stop() and a class switch need. */
    private void unregisterObservers() {
        if (messages != null) {
            try {
                messages.unregisterObserver(messageListener);
                messages.unregisterObserver(dataListener);
            } catch (Exception e) {
                LogUtil.error(TAG, e.getMessage());
            }
        }
    }
    /**
     * Rebuilds the chat view from the stored list. Text and image messages become items marked
     * sent, and a praise aimed at the current user becomes a tip; other types are skipped. Own
     * text uses classInfo.avatar, and other members' text uses their member avatar.
     */
    private void setViewMessages() {
        ArrayList<ChatItem> chatItems = new ArrayList<>();
        for (MessageHead messageHead : messages) {
            MemberInfo member = getMemberInfo(messageHead.sender);
            // One message from a sender outside classInfo.students ends the method before
            // setChatItems, so no items from this pass reach the view.
            if (member == null) {
                LogUtil.error(TAG, "setViewMessages  messagehead.sender is not in memberinfolist,return");
                return;
            }

            ChatItem chatItem = null;

            if (messageHead.type == 1) {
                UserMessageText messageText = ((UserMessageText) messageHead);

                if(!messageText.sender.equals(QavsdkControl.getInstance().getSelfIdentifier())){
                    chatItem = createTextChatItem(messageText.data.content, messageText.sender, false, member.getAvatar());
                }else{
                    chatItem = createTextChatItem(messageText.data.content, messageText.sender, true, classInfo.avatar);
                }
            }else if(messageHead.type == 2){
                UserMessageImage userMessageImage = (UserMessageImage) messageHead;
                if(!userMessageImage.sender.equals(QavsdkControl.getInstance().getSelfIdentifier())){
                    chatItem = createImageChatItem(userMessageImage.data.url, userMessageImage.sender, false, member.getAvatar());
                }else {
                    chatItem = createImageChatItem(userMessageImage.data.url, userMessageImage.sender, true, member.getAvatar());
                }
            }else if (messageHead.type == 107) {
                UserMessagePraise praise = (UserMessagePraise) messageHead;
                if (praise.data.to
                        .equals(UserSession.currentUser.tencentInfo.identifier))
                    chatItem = createTipChatItem(view.getContext().getString(R.string.get_a_praise));
            }

            if (chatItem != null) {
                chatItem.status = ChatItem.STATUS_SUCCESS;
                chatItems.add(chatItem);
            }
        }
        view.setChatItems(chatItems);
    }
    /**
     * Handles a member's apply (isApply true) or enter (isApply false). An apply is answered with
     * a control enter on that member's channel, even when the member is already present. A member
     * not yet present is set to status 1 with video unchanged, and a join line with the nickname,
     * or an empty name, is added.
     */
    private void receiveApplyMessage(String identify, boolean isApply) {

        LogUtil.error(TAG, "receiveApplyMessage sender=" + identify + ",isApply=" + isApply);
        MemberInfo member = getMemberInfo(identify);
        if (member == null) {
            LogUtil.error(TAG, "studentCheckIn but not in memberlist,return");
            return;
        }

        if (isApply) {
            MessageChannelAbs messageChannelAbs = protocolManager.getMessageChannel(identify, classId);
            messageChannelAbs.sendControlEnter(classId, messageChannelAbs.getPeer(), new MessageChannelAbs.SendCallback() {
                @Override
                public void onSuccess(MessageHead message) {
                    LogUtil.info(TAG, "sendControlEnter onSuccess   messagehead=" + message);
                }

                @Override
                public void onError(MessageHead message, int code, String errMsg) {
                    LogUtil.error(TAG, "sendControlEnter onError   messagehead=" + message);

                }
            });
        }

        if (member.getStatus() == 1) {
            LogUtil.error(TAG, "member already in class, dont deal with the apply message,sender=" + identify);
            return;
        } else {
            updateMemberInfo(identify, 1, -1);
            String chatName = getNickname(identify);
            if(chatName == null){
                chatName = "";
            }
            ChatItemMessage chatItemMessage = new ChatItemMessage(chatName + view.getContext().getString(R.string.teach_message_join));
            view.addMessage(chatItemMessage);
        }
    }
    /**
     * Severity 2 stops the heartbeat and clears UserSession.classId.
     */
    private void teacherExit() {
        netSpeedManager.stop();
        // With this false, getStatusInfo's first column reads 0.
        teacherJoined = false;
        updateClassRecord(STATE_SWITCH_CLASS);
        view.addMessage(new ChatItemMessage(view.getContext().getString(R.string.teach_message_teacher_exit)));
        reportAction(STATE_TEACHER_EXIT, null);
    }
    /**
     * For any known sender, this replies with control enter and starts speed monitoring before the
     * already-in-class check. Only the teacher's identity starts the class record and heartbeat,
     * shows the join line and cancels the teacher timeout. A non-empty groupId is stored as the
     * group channel for classId.
     */
    private void teacherCheckIn(String identify, String groupId) {

        MemberInfo member = getMemberInfo(identify);
        if (member == null) {
            LogUtil.error(TAG, "teacherCheckIn but not in memberlist,return");
            return;
        }
        if (!TextUtils.isEmpty(groupId)) {
            protocolManager.addGroupChannel(classId, groupId);
        }

        // The enter reply uses the channel looked up for the teacher and classId, whoever identify
        // is.
        MessageChannelAbs messageChannelAbs = protocolManager.getMessageChannel(classInfo.teacherIdentify, classId);
        messageChannelAbs.sendControlEnter(classId, messageChannelAbs.getPeer(), new MessageChannelAbs.SendCallback() {
            @Override
            public void onSuccess(MessageHead message) {
                LogUtil.info(TAG, "sendControlEnter succ ");
            }

            @Override
            public void onError(MessageHead message, int code, String errMsg) {
                LogUtil.error(TAG, "senntrolEnter error ");

            }
        });

        netSpeedManager.start(TEACHER_JOIN_TIMEOUT_MS);

        // A member already at status 1 stops here, after the reply and the speed monitor start, so
        // a repeat only re-sends the enter.
        if (member.getStatus() == 1) {
            LogUtil.error(TAG, "teacher already in class, dont deal with the invite message,sender=" + identify);
            return;
        }

        if (identify.equals(classInfo.teacherIdentify)) { //如果是老师
            updateClassRecord(STATE_CLASS_PREPARE);
            teacherJoined = true;
            view.addMessage(new ChatItemMessage(view.getContext().getString(R.string.teach_message_teacher_Join)));
            reportAction(STATE_TEACHER_JOINED, null);

            updateMemberInfo(identify, 1, -1);
            // Cancels the 2000 ms teacher timeout posted after a successful apply.
            handler.removeCallbacks(teacherTimeoutRunnable);
        }
    }
    /**
     * Empty ids, unknown ids and members already at status 0 are ignored. The member ends with
     * status 0 and video 0, which also lowers videoMemberCount if their video was on.
     */
    private void quitMember(String identify) {

        LogUtil.info(TAG, "quitMember sender=" + identify);

        if (TextUtils.isEmpty(identify)) {
            LogUtil.info(TAG, "quitMember sender is empty");
            return;
        }

        MemberInfo member = getMemberInfo(identify);
        if (member == null) {
            LogUtil.error(TAG, "quitMember but not in memberlist,return");
            return;
        }
        if (member.getStatus() == 0) {
            LogUtil.error(TAG, "member already quit, dont deal with the quit message,sender=" + identify);
            return;
        } else {
            // The teacher's quit also stops speed monitoring and the heartbeat through
            // teacherExit. For other members, a leave line appears only when a nickname exists.
            if (identify.equals(classInfo.teacherIdentify)) {
                teacherExit();
            } else {
                String chatName = getNickname(identify);
                if (!TextUtils.isEmpty(chatName)) {
                    ChatItemMessage chatItemMessage = new ChatItemMessage(chatName + view.getContext().getString(R.string.teach_message_exit));
                    view.addMessage(chatItemMessage);
                }
            }
            updateMemberInfo(identify, 0, 0);
        }
    }
    /**
     * Looks a member up by identity in classInfo.students, and the first match wins. It returns
     * null for an empty id and for an unknown id, which is also reported. It also returns null for
     * any id while no view is attached, so after stop every member update does nothing.
     */
    public MemberInfo getMemberInfo(String identify) {
        MemberInfo member = null;
        LogUtil.info(TAG, "getMemberInfo  sender= " + identify);
        if (TextUtils.isEmpty(identify)) {
            LogUtil.error(TAG, "getMemberInfo  sender isEmpty,sender= " + identify);

        } else {
            if (view != null) {
                Iterator iterator = classInfo.students.iterator();

                while (iterator.hasNext()) {
                    member = (MemberInfo) iterator.next();
                    if (identify.equals(member.getIdentify())) {
                        return member;
                    }
                }

                AbnormalInfoFeedback.reportMemberNotInList(classId, identify);
                LogUtil.error(TAG, "getMemberInfo  sender not found in members");
                return null;
            } else {
                LogUtil.error(TAG, "getMemberInfo  view == null,sender= " + identify);
            }
        }
        return member;
    }
    /**
     * A value of -1 for either status means leave that field as it is. Any other videoStatus that
     * differs from the member's current one also adjusts videoMemberCount.
     */
    public void updateMemberInfo(String identify, int status, int videoStatus) {
        LogUtil.info(TAG, "updateMemberInfo  sender=" + identify + ",status=" + status + ",videoStatus=" + videoStatus);
        MemberInfo memberInfo = getMemberInfo(identify);
        if (memberInfo == null)
            return;

        if (status != -1) {
            memberInfo.setStatus(status);
        }
        if (videoStatus != -1) {
            int previousVideoStatus = memberInfo.getVideoStatus();
            memberInfo.setVideoStatus(videoStatus);
            // Example: a member at video 1 set to 0 lowers the count by one, while setting 0 again
            // changes nothing.
            if (previousVideoStatus != videoStatus)
                updateVideoMemberCount(identify, videoStatus);
        }

        // view cannot be null here, because getMemberInfo returns null when no view is attached.
        view.updateMemberInfo();
    }

    /**
     * Self never counts. A status of 1 adds one and any other value subtracts one, so two members
     * turning video on and then one turning it off leaves 1.
     */
    private void updateVideoMemberCount(String identify, int videoStatus) {
        LogUtil.info(TAG, "updateVideoMemberCount sender=" + identify + ",videoStatus=" + videoStatus);
        if (!identify.equals(QavsdkControl.getInstance().getSelfIdentifier())) {
            if (videoStatus == 1) {
                videoMemberCount++;
            } else {
                videoMemberCount--;
            }
        }

    }
    /**
     * Uses the cached file named by SoundMd5 in SOUND_DIR when it exists, and the url otherwise.
     */
    private void getUserVoicePause(MessageHead messageHead) {
        reportAction(STATE_VOICE_PAUSED, null);

        UserMessageVoicePause messageVoicePause = (UserMessageVoicePause) messageHead;
        LogUtil.debug(TAG, "getUserVoicePause  messageVoice=" + messageVoicePause);
        File temp = new File(SOUND_DIR, messageVoicePause.data.SoundMd5);
        String filePath = temp.exists() ? temp.getAbsolutePath() : messageVoicePause.data.url;

        pauseVoice(filePath);

    }

    /**
     * Adds an incoming image item, never marked as own. An unknown sender gets an empty avatar.
     */
    private void getUserImage(UserMessageImage message) {
        LogUtil.info(TAG, "getUserImage  message:" + message);
        MemberInfo memberInfo = getMemberInfo(message.sender);
        ChatItemImage chatItemImage = new ChatItemImage(message.data.url, message.sender, false, memberInfo == null ? "" : memberInfo.avatar);
        view.addMessage(chatItemImage);
    }
    /**
     * An empty target means praise for everyone: every member's likeNum rises by one and the
     * self-praise flow runs. A named target gains one like when known, and the self flow runs only
     * when that target is the current user's identifier. The member list is redrawn either way.
     */
    private void raisePraiseNum(UserMessagePraise userMessagePraise) {

        LogUtil.debug(TAG, "raisePraiseNum  userMessagePraise=" + userMessagePraise);
        String userid = userMessagePraise.data.to;

        if (TextUtils.isEmpty(userid)) {
            raiseAllMemberPraises();
            updateSelfUI(userMessagePraise);
        } else {
            MemberInfo memberInfo = getMemberInfo(userid);
            if (memberInfo != null)
                memberInfo.likeNum += 1;

            if (userid.equals(UserSession.currentUser.tencentInfo.identifier))
                updateSelfUI(userMessagePraise);
        }

        view.updateMemberInfo();
    }
    /**
     * Raises likeNum on every entry in classInfo.students, the teacher included.
     */
    private void raiseAllMemberPraises() {
        LogUtil.debug(TAG, "raiseAllMemberPraises");
        Iterator iterator = classInfo.students.iterator();

        while (iterator.hasNext()) {
            MemberInfo memberInfo = (MemberInfo) iterator.next();
            ++memberInfo.likeNum;
        }
    }
    /**
     * Acts only on the teacher's erasures. A one-based toPage above 0 turns the material to that
     * page, so toPage 3 shows index 2.
     */
    private void getWhiteboardErasure(MessageHead messageHead) {

        reportAction(STATE_ERASURE_RECEIVED, null);
        LogUtil.debug(TAG, "getWhiteboardPage messageHead =" + messageHead);
        WhiteboardErasure whiteboardTurnPage = (WhiteboardErasure) messageHead;

        if (whiteboardTurnPage.sender.equals(classInfo.teacherIdentify)) { // 老师请求翻页/擦除
            if (whiteboardTurnPage.data.toPage > 0)
                view.setPdfPage(whiteboardTurnPage.data.toPage - 1, false);
        }
    }

    /**
     * Only the element's page is used, and only from the teacher. A page of 0 or less leaves the
     * view as it is.
     */
    private void getWhiteboardDrawLineNew(MessageHead messageHead) {

        reportAction(STATE_DRAWLINE_NEW_RECEIVED, null);
        //过滤白板信息中除翻页之外，其他现在不支持的信息
        WhiteboardDrawlineNew whiteboardDrawlineNew = (WhiteboardDrawlineNew) messageHead;

        if (whiteboardDrawlineNew.sender.equals(classInfo.teacherIdentify)) { // 老师请求翻页/擦除
            if (whiteboardDrawlineNew.data.objectDetailEntity.element.page > 0)
                view.setPdfPage(whiteboardDrawlineNew.data.objectDetailEntity.element.page - 1, false);
        }
    }
    /**
     * Follows the drawing's one-based atPage from any sender and skips pages of 0 or less.
     */
    private void getWhiteboardDrawLine(MessageHead messageHead) {
        reportAction(STATE_DRAWLINE_RECEIVED, null);
        WhiteboardDrawline whiteboardDrawline = (WhiteboardDrawline) messageHead;
        LogUtil.debug(TAG, "getWhiteboardDrawLine  whiteboardDrawline=" + whiteboardDrawline);
        if (whiteboardDrawline.data.atPage > 0)
            view.setPdfPage(whiteboardDrawline.data.atPage - 1, false);
    }

    /**
     * Turns to the one-based toPage from any sender, so toPage 1 shows index 0.
     */
    private void getWhiteboardPage(MessageHead messageHead) {
        WhiteboardTurnPage whiteboardTurnPage = (WhiteboardTurnPage) messageHead;
        LogUtil.debug(TAG, "getWhiteboardPage whiteboardTurnPage =" + whiteboardTurnPage);
        view.setPdfPage(whiteboardTurnPage.data.toPage - 1, false);


    }
    /**
     * Plays the cached copy in SOUND_DIR named by SoundMd5 when it exists, and the url otherwise.
     * The playback callbacks only log.
     */
    private void getUserVoice(MessageHead messageHead) {
        reportAction(STATE_VOICE_RECEIVED, null);

        UserMessageVoice messageVoice = (UserMessageVoice) messageHead;
        LogUtil.debug(TAG, "getUserVoice messageVoice =" + messageVoice);
        File temp = new File(SOUND_DIR, messageVoice.data.SoundMd5);
        String filePath = temp.exists() ? temp.getAbsolutePath() : messageVoice.data.url;
        playVoice(filePath);

    }
    /**
     * Logs the self-praise event, reports the like to the server for the praising member, and adds
     * a praise item to the chat.
     */
    private void updateSelfUI(UserMessagePraise praiseResponse) {
        LogUtil.debug(TAG, "updateSelfUI ");
        reportAction(STATE_SELF_PRAISED, null);

        // ====================================== 更新统计信息======================================
        updatePraiseNum(praiseResponse.sender);
        //=======================================以下更新界面===================================== //

        ChatItemPraise chatItemPraise = new ChatItemPraise(view.getContext().getString(R.string.get_a_praise));
        view.addMessage(chatItemPraise);
    }

    /**
     * clickLike receives the member id of the given identity, or null when the identity is
     * unknown. Success is only logged and failure is ignored.
     */
    private void updatePraiseNum(String identify) {

        ApiClient.getInstance().clickLike(view.getContext(), classId, getMemberId(identify), new AsyncHttpClientUtil.ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity response) {
                LogUtil.info(TAG,"update praisenum succ");
            }

            @Override
            public void onFailed(BaseEntity resp) {

            }
        });
    }
    /**
     * Adds a chat item for text from other members who are in the list, and logs its content. Own
     * text is skipped, since sendQuestion already showed it. Exceptions are printed.
     */
    private void getUserMessage(MessageHead messageHead) {

        UserMessageText messageText = (UserMessageText) messageHead;
        LogUtil.debug(TAG, "getUserMessage  userMessageText=" + messageText);

        if (!messageText.sender.equals(QavsdkControl.getInstance().getSelfIdentifier())) {
            try {
                MemberInfo member = getMemberInfo(messageText.sender);

                if (member != null) {
                    ChatItem chatItem = createTextChatItem(messageText.data.content, member.getIdentify(), false, member.getAvatar());
                    view.addMessage(chatItem);

                    reportAction(STATE_TEXT_RECEIVED, messageText.data.content);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Factory for a text item. fromSelf chooses the side it is drawn on, and avatar is shown
     * beside it.
     */
    public static ChatItem createTextChatItem(String message, String sender, boolean fromSelf, String avatar) {
        return new ChatItemText(message, sender, fromSelf, avatar);
    }

    /**
     * Tip lines, such as a received praise, reuse the praise item type.
     */
    public static ChatItem createTipChatItem(String message) {
        return new ChatItemPraise(message);
    }

    public static ChatItem createImageChatItem(String path, String sender, boolean fromSelf, String avatar) {
        ChatItemImage chatItemImage = new ChatItemImage(path, sender, fromSelf, avatar);
        return chatItemImage;
    }
    /**
     * The item points at the cached copy of the url, or an empty path when nothing is cached.
     */
    public static ChatItem createVoiceChatItem(SoundFile soundFile, boolean fromSelf, String avatar) {
        ChatItem chatItem = new ChatItemVoice(getSoundFilePath(soundFile.url), fromSelf, avatar);
        return chatItem;
    }
    /**
     * Returns the cached file's absolute path, or "" when DownloadUtil has no existing file for
     * the url.
     */
    private static String getSoundFilePath(String url) {
        File cachedFile = DownloadUtil.getCachedFile(url);
        String path = "";
        if (cachedFile != null && cachedFile.exists()) {
            path = cachedFile.getAbsolutePath();
        }
        return path;
    }
    /**
     * Ends event delivery first, then the AV callback and the list observers, and drops the view
     * last. After this, getMemberInfo returns null, so member updates do nothing. Leaving the room
     * is left to finish.
     */
    @Override
    public void stop() {
        LogUtil.info(TAG, "stop");
        EventBus.getDefault().unregister(this);
        QavsdkControl.getInstance().setControlCallback((QavsdkControl.ControlCallback) null);
        unregisterObservers();
        view = null;
    }

    /**
     * Runs only after onData has set started. It first stops speed monitoring and any pending
     * join, then records the end. Severity 3 stops the heartbeat and clears UserSession.classId.
     * Quit messages are handed to their channels before the room is exited.
     */
    @Override
    public void finish() {

        LogUtil.info(TAG, "finish");
        if (!started) {
            LogUtil.info(TAG, "hava not started,return");
            return;
        }
        netSpeedManager.stop();

        removeCallBack();
        reportAction(STATE_CLASS_END, null);
        updateClassRecord(STATE_TEACHER_OFFLINE);
        // With a group channel for the class, one quit goes to the group. Without one, each entry
        // in classInfo.students gets a quit on its own C2C channel.
        MessageChannelAbs messageChannelAbs = protocolManager.getGroupChannel(classId);
        if (messageChannelAbs != null) {
            messageChannelAbs.sendControlQuit(classId, messageChannelAbs.getPeer(), new MessageChannelAbs.SendCallback() {
                @Override
                public void onSuccess(MessageHead message) {
                    LogUtil.info(TAG, "messageChannelGroup sendQuitMessage  onSuccess, message=" + message);
                }

                @Override
                public void onError(MessageHead message, int code, String errMsg) {
                    LogUtil.info(TAG, "messageChannelGroup sendQuitMessage  onError, message=" + message);

                }
            });
        } else {
            for (MemberInfo identify : classInfo.students) {
                sendQuitMessage(classId, identify.getIdentify());
            }
        }

        QavsdkControl.getInstance().exitRoom();

    }
    /**
     * Removes the delayed camera start if it has not run yet. A runnable that already ran has set
     * joinRoomRunnable to null.
     */
    private void removeCallBack() {
        LogUtil.info(TAG, "removeCallBack");

        if (joinRoomRunnable != null && handler != null) {
            LogUtil.info(TAG, "removeCallBack  todo");
            handler.removeCallbacks(joinRoomRunnable);
        }


    }
    /**
     * Sends a quit for one identity over its C2C channel. Empty ids are only logged.
     */
    private void sendQuitMessage(String classId, String identify) {

        LogUtil.info(TAG, "sendQuitMessage  identify=" + identify);
        if (TextUtils.isEmpty(identify)) {
            LogUtil.error(TAG, "sendQuitMessage  error identify=" + identify);
        } else {
            MessageChannelAbs messageChannelAbs = protocolManager.getC2CChannel(identify);
            messageChannelAbs.sendControlQuit(classId, messageChannelAbs.getPeer(), new MessageChannelAbs.SendCallback() {
                @Override
                public void onSuccess(MessageHead message) {
                    LogUtil.info(TAG, "messageChannelC2C sendQuitMessage  onSuccess, message=" + message);
                }

                @Override
                public void onError(MessageHead message, int code, String errMsg) {
                    LogUtil.info(TAG, "messageChannelC2C sendQuitMessage  onError, message=" + message);

                }
            });

        }

    }

    /**
     * Nickname of a known member, or null otherwise.
     */
    public String getNickname(String identify) {
        MemberInfo memberInfo = getMemberInfo(identify);

        return memberInfo != null ? memberInfo.getNickname() : null;
    }
    /**
     * Member id used by updatePraiseNum, or null for an unknown identity.
     */
    public String getMemberId(String identify) {
        MemberInfo memberInfo = getMemberInfo(identify);
        return memberInfo != null ? memberInfo.getId() : null;
    }

    /**
     * Writes the lesson text into the request DiskLruCache under the key md5 of the class id. The
     * stream is closed in finally before commit, so the entry is published only after the bytes
     * are written. An IOException is only logged.
     */
    private static void cacheLesson(String lesson, String classId) {
        DiskLruCache diskCache = CacheManager.getRequestCache();
        if (diskCache == null) {
            LogUtil.error(TAG, "cacheLesson error cause:get cache failed");
        } else {
            try {
                DiskLruCache.Editor editor = diskCache.edit(CacheManager.md5("" + classId));
                OutputStream out = editor.newOutputStream(0);
                try {
                    out.write(lesson.getBytes());
                } finally {
                    out.close();
                }
                editor.commit();
            } catch (IOException e) {
                LogUtil.error(TAG, "save lesson error!!");
            }
        }
    }

    /**
     * teacherJoined, micEnabled and headsetOn feed getStatusInfo; speakerEnabled is only logged.
     */
    private boolean teacherJoined = false;
    boolean micEnabled;
    boolean speakerEnabled;
    /**
     * The last voice message sent, and the source for sendVoicePauseMessage; null until then.
     */
    private UserMessageVoice lastVoiceMessage = null;
    private boolean headsetOn = false;

    /**
     * Joins the type, classId, teacher identity and, when given, the last lesson id with " -- ",
     * for example "3 -- 42 -- t1 -- 41".
     */
    public String buildFeedbackInfo(int otype, String lastlessonId) {

        String s = otype + " -- " + classId + " -- " + classInfo.teacherIdentify + (TextUtils.isEmpty(lastlessonId) ? "" : " -- " + lastlessonId);
        return s;
    }


    /**
     * Severity 1 is always sent; the others only while UserSession.classId is set, as it
     * stands before updateHeartbeatRunnable changes it. Severities 2 and 3 are still sent,
     * because the id is cleared only after the call.
     */
    public void updateClassRecord(int severity) {
        LogUtil.info(TAG, "updateClassRecord type=" + severity);

        if (severity == STATE_CLASS_PREPARE || !TextUtils.isEmpty(UserSession.classId)) {
            // The request carries the classId field as it stands now, so callers pick which class
            // the record names by calling before or after they change classId.
            ApiClient.getInstance().logClassEvent(classId, severity, new AsyncHttpClientUtil.ResponseHandler() {
                @Override
                public void onSuccess(BaseEntity response) {
                    LogUtil.info(TAG, "updateClassRecord success,type=" + severity);
                }

                @Override
                public void onFailed(BaseEntity resp) {
                    LogUtil.error(TAG, "updateClassRecord failed,type=" + severity);
                }
            });
        }

        updateHeartbeatRunnable(severity);
    }
    /**
     * Logs the headset event and stores the flag for getStatusInfo's second column.
     */
    public void setHeadSetStatus(boolean hasHeadSet) {
        LogUtil.info(TAG, "setHeadSetStatus " + hasHeadSet);
        if (hasHeadSet) {
            reportAction(STATE_HEADSET_ON, null);
        } else {
            reportAction(STATE_HEADSET_OFF, null);
        }
        headsetOn = hasHeadSet;

    }
    /**
     * Files are stored in SOUND_DIR under their SoundMd5 name, and existing files are skipped. A
     * failed rename is only logged, so the next call downloads the file again.
     */
    public void downloadSoundFiles(ArrayList<SoundFile> soundFiles) {

        if (soundFiles != null && soundFiles.size() > 0) {
            // Creates the folder once before the loop; a folder that already exists is fine.
            new File(SOUND_DIR).mkdirs();
            for (final SoundFile soundFile : soundFiles) {
                final File target = new File(SOUND_DIR, soundFile.SoundMd5);
                if (target.exists()) {
                    LogUtil.info(TAG, "file downloadSoundFiles  md5file exists,next");
                    continue;
                }
                DownloadUtil.downloadWithHandler(view.getActivity(), soundFile.url, new DownloadUtil.FileDownloadHandler(
                        view.getActivity(), DownloadUtil.FileDownloadHandler.FLAG_ALLOW_MOBILE) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        // Moves the download's file into SOUND_DIR as target, where getUserVoice
                        // and getUserVoicePause look first.
                        boolean b = file.renameTo(target);
                        LogUtil.info(TAG, "file downloadSoundFiles success file=" + file + ",rename:" + b);


                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        LogUtil.error(TAG, "file downloadSoundFiles onFailure,code=" + statusCode + ",file=" + file);

                    }
                });
            }
        }

    }

    /**
     * Severity 1 replaces any running loop with a new one and posts it at once. It also sets
     * UserSession.classId to classId, so the loop's calls are sent. Severities 2 and 3 clear it
     * and remove the loop. Other values do nothing, which keeps the tick's own severity 4 from
     * restarting the loop. handler is created in setupProtocol.
     */
    private void updateHeartbeatRunnable(int severity) {
        LogUtil.info(TAG, "updateHeartbeatRunnable type=" + severity);

        switch (severity) {
            case 1:
                if (heartbeatRunnable != null) {
                    handler.removeCallbacks(heartbeatRunnable);
                }
                UserSession.classId = classId;
                handler.post(generateHeartbeatRunnable());
                break;
            case 2:
            case 3:

                UserSession.classId = null;
                if (handler != null) {
                    handler.removeCallbacks(heartbeatRunnable);
                    heartbeatRunnable = null;
                }

                break;
        }
    }
    /**
     * Builds the repeating tick and stores it in heartbeatRunnable so it can be removed later.
     * Each run sends a severity-4 record and reposts itself after heartbeatInterval. With 30000
     * ms, ticks run at 0, 30 s, 60 s and onward until severity 2 or 3 removes the loop.
     */
    private Runnable generateHeartbeatRunnable() {
        LogUtil.info(TAG, "generateHeartbeatRunnable");

        heartbeatRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtil.info(TAG, "heartbeatRunnable  execute");
                updateClassRecord(STATE_HEARTBEAT);
                handler.postDelayed(this, heartbeatInterval);
            }
        };

        return heartbeatRunnable;
    }
    /**
     * Plays a local path or url through the shared VoicePlayer. Each callback only logs.
     */
    public void playVoice(final String voiceFilePath) {

        VoicePlayer.getInstance(view.getContext()).play(voiceFilePath, new ViewHost(view.getContext()) {

            @Override
            public void onStart() {
                LogUtil.info(TAG, "onPrepareing");
            }

            @Override
            public void onPrepared() {
                LogUtil.info(TAG, "onStart");

            }

            @Override
            public void onComplete(int code) {
                LogUtil.info(TAG, "onCompleted  code=" + code);

            }

            @Override
            public boolean onError(int what, String message) {
                LogUtil.error(TAG, "playvoice error what=" + what + ",msg=" + message);
                return false;
            }
        });
    }
    /**
     * Asks the shared VoicePlayer to pause the given path or url. The callbacks only log.
     */
    public void pauseVoice(final String voiceFilePath) {
        LogUtil.info(TAG, "pausevoice  voiceFilePath=" + voiceFilePath);

        VoicePlayer.getInstance(view.getContext()).pause(voiceFilePath, new ViewHost(view.getContext()) {

            @Override
            public void onStart() {
                LogUtil.info(TAG, "pausevoice onPrepareing");
            }

            @Override
            public void onPrepared() {
                LogUtil.info(TAG, "pausevoice onStart");

            }

            @Override
            public void onComplete(int code) {
                LogUtil.info(TAG, "pausevoice onCompleted  code=" + code);

            }

            @Override
            public boolean onError(int what, String message) {
                LogUtil.error(TAG, "pausevoice error what=" + what + ",msg=" + message);
                return false;
            }
        });
    }
    /**
     * With no members, a list holding only the current user is built and the empty list is
     * reported. The teacher is then inserted at index 0. A non-empty caller's list is changed in
     * place, which is how classInfo.students comes to hold the teacher. When the replacement list
     * is used, it becomes classInfo.students and the caller's list stays as it was.
     */
    private void setupMemberInfos(ArrayList<MemberInfo> members) {
        if (members == null || members.size() == 0) {
            LogUtil.error(TAG, "listMemberInfo  ==  null");

            AbnormalInfoFeedback.reportEmptyMemberList(classId);

            MemberInfo memberInfo = new MemberInfo(UserSession.currentUser.getNickname(), UserSession.currentUser.tencentInfo.identifier, classInfo.avatar);
            members = new ArrayList<>();
            members.add(memberInfo);
            classInfo.students = members;
        }

        if (classInfo != null) {
            MemberInfo memberInfo2 = new MemberInfo(classInfo.teacherName, classInfo.teacherIdentify, classInfo.teacherAvatar);
            memberInfo2.setId(classInfo.teacherId);
            members.add(0, memberInfo2);
        }

        QavsdkControl.getInstance().setMemberList(members);
        view.setMembers(members);

        LogUtil.info(TAG, "memberinfos=" + Arrays.toString(members.toArray()));
    }
    /**
     * True only when a camera entry for userId exists and has cameraEnabled set.
     */
    public boolean hasCamera(String userId) {
        CameraInfo camera = findCamera(userId);
        boolean result = false;
        if (camera != null) {
            if (!camera.cameraEnabled) {
                LogUtil.info(TAG, "no camera,return");
            } else {
                result = true;
            }
        }

        return result;
    }
    /**
     * Walks cameraList and returns the first entry whose identifier equals userId, or null for an
     * empty id or no match.
     */
    private CameraInfo findCamera(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            Iterator iterator = cameraList.iterator();
            CameraInfo camera;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }
                camera = (CameraInfo) iterator.next();
            } while (!userId.equals(camera.identifier));
            return camera;
        } else {
            return null;
        }
    }
    /**
     * Handles a tap in the member list. An unknown or offline member, or a gone video view, means
     * nothing happens. Tapping the shown opposite toggles their video, tapping self toggles the
     * own camera, and tapping someone else makes them the opposite when they have a camera.
     */
    public void onItemClick(int code, String value, int position) {

        LogUtil.info(TAG, "memberInfoAdapter  onItemClick  code=" + code + ",value=" + value + ",position=" + position);

        MemberInfo memberInfo = getMemberInfo(value);
        if (memberInfo == null) {
            LogUtil.error(TAG, "onItemClick  getmemberinfo == null ,value=" + value);
        } else if (memberInfo.getStatus() == 0) {
            LogUtil.warn(TAG, "onItemClick   member is offline,dont consume the click event");
        } else if (view.isVideoViewGone()) {
            LogUtil.warn(TAG, "onItemClick   videoview is gone,return");
        } else {
            view.switchStudentListLayout();

            // The same member tapped again: if their video is on, it is turned off and the
            // opposite is cleared; if it is off, it is turned back on only when a camera is known
            // for them.
            if (getOppositeId().equals(value)) {
                LogUtil.info(TAG, "memberInfoAdapter  onItemClick  oppositetxid == value ");
                String avatar = getMemberInfo(getOppositeId()).avatar;
                if (memberInfo.getVideoStatus() == 1) {
                    QavsdkControl.getInstance().requestAvEndpointView(getOppositeId(), false, 1, avatar);
                    updateMemberInfo(value, -1, 0);
                    setOppositeId("");

                } else {
                    if (!hasCamera(value)) {
                        LogUtil.info(TAG, "opposite hao no camera");

                        view.showAlert(view.getContext().getString(R.string.no_camera_opposite));
                    } else {
                        QavsdkControl.getInstance().requestAvEndpointView(getOppositeId(), true, 1, avatar);

                        updateMemberInfo(value, -1, 1);
                        setOppositeId(value);

                    }

                }

            } else {
                if (selfId.equals(value)) {
                    LogUtil.info(TAG, "memberInfoAdapter  onItemClick  selfTXID == value  switch camera");
                    // The new camera state is the reverse of what the view shows. A non-zero code
                    // is shown as a failure message, and the own video status follows the intended
                    // state.
                    boolean cameraOn = !view.isCameraOn();
                    view.setCameraOn(cameraOn);
                    int resultCode = QavsdkControl.getInstance().setCameraStatus(cameraOn);
                    if (resultCode == 0)
                        view.setCameraOn(cameraOn);
                    else
                        view.showMessage(view.getContext().getString(R.string.open_camera_failed) + resultCode);

                    updateMemberInfo(value, -1, cameraOn ? 1 : 0);

                } else {
                    // 先切换老的对手端样式为普通模式
                    if (!TextUtils.isEmpty(getOppositeId())) {
                        LogUtil.info(TAG, "memberInfoAdapter  onItemClick  switch off the oppositeTXID  id=" + getOppositeId());
                        updateMemberInfo(getOppositeId(), -1, 0);
                    }

                    LogUtil.info(TAG, "memberInfoAdapter  onItemClick  switch on the chosen  endpoint  id=" + value);
                    // The previous opposite was already marked video 0. Without a camera for the
                    // tapped member, an alert is shown and the tapped member does not become the
                    // opposite.
                    if (!hasCamera(value)) {
                        view.showAlert(view.getContext().getString(R.string.no_camera_opposite));
                    } else {
                        QavsdkControl.getInstance().requestAvEndpointView(value, true, 1, getMemberInfo(value).avatar);
                        setOppositeId(value);
                        updateMemberInfo(value, -1, 1);
                    }
                }

            }
        }
    }
    /**
     * Never null; an empty value means no member is shown in single-video mode.
     */
    public String getOppositeId() {
        return oppositeId == null ? "" : oppositeId;
    }
    public void setOppositeId(String userId) {
        oppositeId = userId;
    }
    /**
     * Shows the question at once as sending, with the own avatar, then sends it. The callback
     * marks the item sent or failed and redraws. Empty questions are ignored.
     */
    public void sendQuestion(String question) {
        if (!TextUtils.isEmpty(question)) {
            final ChatItem chatItem = createTextChatItem(question, selfId, true, classInfo.avatar);
            chatItem.status = ChatItem.STATUS_SENDING;
            view.addMessage(chatItem);

            sendUserMessage(classInfo.nickname, question, new MessageChannelAbs.SendCallback() {

                @Override
                public void onSuccess(MessageHead messageHead) {
                    chatItem.status = ChatItem.STATUS_SUCCESS;
                    view.refreshLists();
                    LogUtil.info("presenter.sendUserMessage", "onSuccess " + messageHead);
                }

                @Override
                public void onError(MessageHead messageHead, int code, String errMsg) {
                    LogUtil.error("presenter.sendUserMessage", "onError " + messageHead);
                    chatItem.status = ChatItem.STATUS_FAILED;
                    view.refreshLists();
                }
            });
        }
    }
    /**
     * Works only while the room is running. Turning on shows the teacher when present and makes
     * them the opposite; turning off closes the current opposite's view and clears it. The camera
     * then follows on, and self is set present with video matching on.
     */
    public void switchVideo(boolean on) {
        if (QavsdkControl.getInstance().getRoomStatus() != QavsdkControl.RoomStatus.runningRoom) {
            LogUtil.info(TAG, "cbVideoSwitchMenu.onCheckedChanged  but haven't join in the room yet");
        } else {
            if (on) {
                MemberInfo memberInfo = getMemberInfo(classInfo.teacherIdentify);
                if (memberInfo != null && memberInfo.getStatus() == 1) {
                    QavsdkControl.getInstance().requestAvEndpointView(classInfo.teacherIdentify, true, 1, classInfo.teacherAvatar);
                    setOppositeId(classInfo.teacherIdentify);
                    updateMemberInfo(classInfo.teacherIdentify, -1, 1);
                }
            } else {
                QavsdkControl.getInstance().requestAvEndpointView(getOppositeId(), false, 1, classInfo.teacherAvatar);
                updateMemberInfo(getOppositeId(), -1, 0);
                setOppositeId("");
            }

            // On a zero code the view is set to on here, and it is set to the requested state at
            // the end, so the final state shown matches on.
            int resultCode = QavsdkControl.getInstance().setCameraStatus(on);
            if (resultCode == 0) {
                view.setCameraOn(true);
            } else {
                view.showMessage(
                        view.getContext().getString(R.string.open_camera_failed) + resultCode);
            }

            if (on)
                updateMemberInfo(selfId, 1, 1);
            else
                updateMemberInfo(selfId, 1, 0);

            view.setCameraOn(on);
        }
    }
    /**
     * Shows the first translation of the item's text, or the no-result text when there is none.
     * Error codes 20, 30, 40, 50 and 60 each pick their own message resource, and any other code
     * shows the unknown-error text.
     */
    public void translateText(final ChatItemText item) {
        TranslateUtil.translate(view.getContext(), item.text, new AsyncHttpClientUtil.ResponseHandler() {

            @Override
            public void onSuccess(BaseEntity response) {
                onTranslated((TranslateEntity) response);
            }

            public void onTranslated(TranslateEntity response) {
                if (response.getTranslation() != null && response.getTranslation().size() > 0)
                    item.translation = response.getTranslation().get(0);
                else
                    item.translation = view.getContext().getString(R.string.translate_no_result);
                view.showTranslation(item);
            }

            @Override
            public void onFailed(BaseEntity resp) {
                int code = resp.getErrorCode();
                String msg;
                switch (code) {
                    case 20:
                        msg = view.getContext().getString(R.string.message_too_long);
                        break;
                    case 30:
                        msg = view.getContext().getString(R.string.no_effective_translation);
                        break;
                    case 40:
                        msg = view.getContext().getString(R.string.language_not_support);
                        break;
                    case 50:
                        msg = view.getContext().getString(R.string.invalid_key);
                        break;
                    case 60:
                        msg = view.getContext().getString(R.string.no_dictionary_result);
                        break;
                    default:
                        msg = view.getContext().getString(R.string.unknow_error);
                        break;
                }
                view.showMessage(msg);
            }
        });
    }
    /**
     * Requests the remote views for the mode, then keeps the local video on for self.
     */
    public void switchVideoMode(boolean isMultiVideoMode) {
        requestRemoteVideos(isMultiVideoMode);
        QavsdkControl.getInstance().setLocalVideo(true, selfId);
    }
    /**
     * Multi-video mode asks for every member in classInfo.students at once, each with video type 1
     * and an empty rotation. Single mode asks only for the opposite, if there is one.
     */
    private void requestRemoteVideos(boolean isMultiVideoMode) {
        LogUtil.info(TAG, "requestRemoteVideos isMultiVideoMode =" + isMultiVideoMode);

        ArrayList<String> ids = new ArrayList<>();
        ArrayList<Integer> videoTypes = new ArrayList<>();
        ArrayList<String> rotates = new ArrayList<>();
        for (MemberInfo memberInfo : classInfo.students) {
            ids.add(memberInfo.getIdentify());
            videoTypes.add(1);
            rotates.add("");
        }
        if (isMultiVideoMode) {
            QavsdkControl.getInstance().requestAvEndpointViews(true, ids, videoTypes, rotates);
        } else {
            if (!TextUtils.isEmpty(oppositeId))
                QavsdkControl.getInstance().requestAvEndpointView(oppositeId, true, 1, "");
        }

    }
    /**
     * Handles only the camera-enable-complete broadcast. A zero result applies the local video
     * state from isEnable while the view is not stopped. Any other result shows an alert, turns
     * the camera off, sets own video to 0 and reports the failure.
     */
    public void onCameraToggled(Intent intent) {

        String action = intent.getAction();
        LogUtil.debug(TAG, "onReceive----- receive camera toggle event ,action=" + action);
        if (action != null && action.length() != 0) {
            if (action.equals("com.tencent.avsdk.ACTION_ENABLE_CAMERA_COMPLETE")) {
                int resultCode = intent.getIntExtra("av_error_result", 0);
                boolean mEnable = intent.getBooleanExtra("isEnable", false);
                LogUtil.debug(TAG, "onReceive----- receive camera toggle event ,code=" + resultCode + ",isEnable=" + mEnable);
                if (resultCode == 0) {
                    if (!view.isStopped()) {
                        QavsdkControl.getInstance().getAVUIControl().setLocalIdentifier(selfId);
                        QavsdkControl.getInstance().setLocalVideo(mEnable, selfId);
                        view.setCameraOn(mEnable);
                    }


                } else {
                    LogUtil.error(TAG, "mEnableCameraReveiver action=ACTION_ENABLE_CAMERA_COMPLETE,code=" + resultCode);
                    view.showAlert(
                            view.getContext().getString(R.string.camera_offline));
                    view.setCameraOn(false);


                    updateMemberInfo(selfId, -1, 0);
                    AbnormalInfoFeedback.reportCameraOpenFailed(classId);

                }
            }
        }

    }
    /**
     * An outgoing call mutes the mic and speaker. Other phone-state broadcasts read the call
     * state: ringing mutes and idle unmutes, while off-hook changes nothing.
     */
    public void onPhoneStateChanged(Intent intent) {
        String action = intent.getAction();
        LogUtil.info(TAG, "onReceive  action=" + action);
        if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) { //如果是去电
            pauseRadio();
        } else {
            TelephonyManager tm = (TelephonyManager) view.getContext().getSystemService(Service.TELEPHONY_SERVICE);
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    pauseRadio();
                    break;


                case TelephonyManager.CALL_STATE_IDLE:
                    resumeRadio();
                    break;
            }
        }

    }
    /**
     * The enable calls sit inside the log argument but still run, since Java evaluates arguments
     * before LogUtil.debug is entered. micEnabled is not updated here.
     */
    private void resumeRadio() {
        LogUtil.info(TAG, "resumeRadio");
        LogUtil.debug(TAG, "pauseRadio   micEnabled=" + QavsdkControl.getInstance().getAVContext().getAudioCtrl().enableMic(true)
                + ",spkEnabled=" + QavsdkControl.getInstance().getAVContext().getAudioCtrl().enableSpeaker(true));
    }

    /**
     * As in resumeRadio, the disable calls run as part of building the log text.
     */
    private void pauseRadio() {

        LogUtil.info(TAG, "pauseRadio");
        LogUtil.debug(TAG, "pauseRadio   micEnabled=" + QavsdkControl.getInstance().getAVContext().getAudioCtrl().enableMic(false)
                + ",spkEnabled=" + QavsdkControl.getInstance().getAVContext().getAudioCtrl().enableSpeaker(false));

    }
    /**
     * The class in use. loadClassInfo sets it from the view and a class switch replaces it.
     * Message channels, class records and reports all use it.
     */
    private String classId;

    private int classType;

    /**
     * Starts loading. It reads the class id from the view, shows the loading dialog and requests
     * by type: 0 for the latest class info and 1 for a booked class.
     */
    public void loadClassInfo(int classType){
        this.classId = view.getClassId();
        view.showLoadingDialog();
        this.classType = classType;
        obtainClassInfoRest(this.classType);
    }
    /**
     * Type values other than 0 and 1 start no request.
     */
    private void obtainClassInfoRest(int type) {
        switch (type) {
            case 0:
                loadLatestClassInfo(classId);
                break;
            case 1:
                loadBookClass(classId);
                break;
        }
    }
    /**
     * Requests the booked-class info. Data is converted and passed to onClassInfoLoaded; a missing
     * body or a failure closes the loading dialog and shows an error.
     */
    private void loadBookClass(String classId) {
        ApiClient.getInstance().loadClassroomInfo(view.getContext(), classId, new AsyncHttpClientUtil.ResponseHandler() {

            @Override
            public void onSuccess(BaseEntity response) {
                onBookClass((BizBookClass) response);
            }

            public void onBookClass(BizBookClass response) {
                if (response != null && response.data != null) {
                    ClassInfo classInfo = fromBookClass(response);
                    onClassInfoLoaded(classInfo);
                } else {
                    view.dismissLoadingDialog();
                    view.showErrorDialog(view.getContext().getString(R.string.get_lastestclasssinfo_fail));
                }
            }

            @Override
            public void onFailed(BaseEntity resp) {
                view.dismissLoadingDialog();
                view.showErrorDialog(resp.errorMsg);
            }

            @Override
            public void onFinish() {


            }
        });

    }
    /**
     * Converts a booked-class response. Numeric ids become strings by concatenation, so id 7
     * becomes "7". Students are copied with their like counts; an absent or empty list leaves
     * students empty, which setupMemberInfos later fills with the current user.
     */
    private ClassInfo fromBookClass(BizBookClass response) {
        ClassInfo classInfo = new ClassInfo();
        classInfo.classId = response.data.bookClass.getClassId() + "";
        classInfo.heartBeatDuration = response.data.bookClass.heartBeatDuration;
        classInfo.lessonName = response.data.bookClass.lessonName;
        classInfo.teacherId = response.data.teacher.id + "";
        classInfo.teacherIdentify = response.data.teacher.identify;
        classInfo.teacherName = response.data.teacher.name;
        classInfo.teacherAvatar = response.data.teacher.avatar;
        classInfo.materialUrl = response.data.bookClass.bookUrl;
        classInfo.roomId = response.data.bookClass.meetroomId;

        classInfo.avatar = UserSession.currentUser.avatar;
        classInfo.nickname = UserSession.currentUser.nickname;
        classInfo.soundFiles = response.data.soundFiles;
        classInfo.students = new ArrayList<>();

        List<BizBookClass.User> students = response.data.getStudents();
        if (students != null && ! students.isEmpty()) {
            for (BizBookClass.User data : students) {
                MemberInfo memberInfo = new MemberInfo(data.getName(), data.getIdentify(), data.getAvatar());
                memberInfo.likeNum = data.likeNum;
                classInfo.students.add(memberInfo);
            }
        }

        return classInfo;
    }
    /**
     * Same flow as loadBookClass, but for the latest class info, converted by fromLatestClassInfo.
     */
    private void loadLatestClassInfo(String classId) {
        ApiClient.getInstance().loadLatestClassInfo(view.getContext(), classId, new AsyncHttpClientUtil.ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity response) {
                onLatestClassInfo((LastestClassInfoEntity) response);
            }

            public void onLatestClassInfo(LastestClassInfoEntity response) {
                if (response != null && response.data != null) {
                    ClassInfo classInfo = fromLatestClassInfo(response.data);
                    onClassInfoLoaded(classInfo);
                } else {
                    view.dismissLoadingDialog();
                    view.showErrorDialog(view.getContext().getString(R.string.get_lastestclasssinfo_fail));
                }
            }

            @Override
            public void onFailed(BaseEntity resp) {
                view.dismissLoadingDialog();
                view.showErrorDialog(resp.errorMsg);
            }

            @Override
            public void onFinish() {


            }
        });
    }
}
