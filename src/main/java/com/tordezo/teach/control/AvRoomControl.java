/*
 * Keeps the app's view of a multi-party audio/video room in step with the room SDK, and manages
 * which remote video streams this client subscribes to. Room callbacks from the SDK drive the
 * lifecycle: entering, exiting and disconnecting set the shared QavsdkControl room status or post
 * EventBus events, and endpoint updates rebuild two member lists, one for camera/audio senders and
 * one for screen senders. Subscriptions are kept in parallel arrays of identifiers and AVView
 * entries with a running count. Each change rewrites these arrays and then re-sends the whole list
 * to the room, or cancels all views when nothing is left.
 */
package com.tordezo.teach.control;

import android.content.Context;
import android.text.TextUtils;

import com.tordezo.UserSession;
import com.tordezo.teach.entity.CameraInfo;
import com.tordezo.teach.event.EventEndpointsUpdate;
import com.tordezo.teach.event.EventNetworkChange;
import com.tordezo.teach.event.EventPosition;
import com.tordezo.util.AbnormalInfoFeedback;
import com.tordezo.util.LogUtil;
import com.tencent.av.sdk.AVCallback;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class AvRoomControl {
    private final static String TAG = "AVRoomControl";
    private final static String TOOL_PACKAGE = "com.tordezo.tool";

    public static final int VIDEO_SRC_CAMERA = 1;
    public static final int VIDEO_SRC_SCREEN = 2;
    public static final int VIDEO_SRC_MEDIA = 3;
    public static final int VIDEO_SRC_FILE = 4;
    public static final int VIDEO_SRC_EXTERNAL = 5;
    public static final int VIDEO_SRC_SNAPSHOT = 6;
    public static final int VIDEO_SRC_CUSTOM = 7;
    public static final int VIDEO_SRC_RESERVED = 8;

    /**
     * Members with audio or camera video, one entry per identifier; filled and pruned only by
     * updateMembers and emptied on room exit.
     */
    private ArrayList<CameraInfo> cameraMembers = new ArrayList<>();
    /**
     * Members currently sharing a screen, kept apart from cameraMembers so the same identifier can
     * appear in both lists.
     */
    private ArrayList<CameraInfo> screenMembers = new ArrayList<>();

    /**
     * Slot i here pairs with requestedViews[i]; only the first requestedViewCount slots are
     * meaningful, and both arrays hold five slots.
     */
    private String[] requestedIdentifiers = null;
    private AVView[] requestedViews = null;
    private int requestedViewCount = 0;
    private boolean isSubscribing = false;   //是否在已订阅视频画面
    private String currentIdentifier = "";
    private boolean enabled = true;      //控制是否开启订阅画面的功能
    private Context context;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Package-private, so instances are made inside this package; it starts with empty five-slot
     * request arrays.
     */
    AvRoomControl(Context context) {
        this.context = context;
        requestedIdentifiers = new String[5];
        requestedViews = new AVView[5];
        requestedViewCount = 0;
    }



    /**
     * Receives the SDK's room callbacks once enterRoom has been called with this listener in
     * createRoom.
     */
    private AVRoomMulti.EventListener roomEventListener = new AVRoomMulti.EventListener() {

        public void onEnterRoomComplete(int result) {
            LogUtil.info(TAG, "OnRoomCreateComplete result:" + result);
            // A result of 0 means the room was entered; any other code leaves the status at
            // noRoom. The result is posted either way, so subscribers must check it themselves.
            if (result == 0) {
                QavsdkControl.getInstance().setRoomStatus(QavsdkControl.RoomStatus.runningRoom);
            } else {
                QavsdkControl.getInstance().setRoomStatus(QavsdkControl.RoomStatus.noRoom);
            }
            EventBus.getDefault().post(new EventPosition(result));
        }


        public void onExitRoomComplete() {
            LogUtil.debug(TAG, "WL_DEBUG mRoomDelegate.onExitRoomComplete ");
            // Lists are emptied so a later room starts with no members; no views are stopped here.
            // The status goes back to noRoom so the next class enters its room again.
            cameraMembers.clear();
            screenMembers.clear();
            QavsdkControl.getInstance().setRoomStatus(QavsdkControl.RoomStatus.noRoom);
        }


        public void onRoomDisconnect(int error) {
            EventBus.getDefault().post(new EventNetworkChange(EventNetworkChange.NetworkLink.no));
            // Besides posting a lost-link event, the disconnect error code is reported together
            // with the current class id.
            AbnormalInfoFeedback.reportDisconnected(UserSession.classId,error);
        }


        public void onEndpointsUpdateInfo(int eventid, String[] updateList) {
            LogUtil.debug(TAG, "WL_DEBUG onEndpointsUpdateInfo. eventid = " + eventid);

            // Member lists are updated before the event is posted, so subscribers that read the
            // lists see the new state.
            updateMembers(eventid, updateList);

            EventBus.getDefault().post(new EventEndpointsUpdate(eventid, updateList));
        }


        public void onPrivilegeDiffNotify(int privilege) {
        }


        public void onSemiAutoRecvCameraVideo(String[] identifierList) {
        }


        public void onCameraSettingNotify(int cameraId, int width, int height) {

        }


        public void onRoomEvent(int event, int subEvent, Object data) {
        }

    };

    /**
     * For each identifier, a missing endpoint means it left the room, so its camera and screen
     * views are stopped and its entries dropped. Otherwise an entry is replaced, added or removed
     * to match the endpoint's flags. Example: an endpoint that has audio but has turned its camera
     * off keeps its camera entry with cameraEnabled false, but its camera view is stopped first.
     */
    private void updateMembers(int eventid, String[] updateList) {
        LogUtil.debug(TAG, "onMemberChange eventid=" + eventid + ",updateList=" + updateList);
        int count = updateList.length;
        // Must be called while a room exists, because each identifier is looked up on the room's
        // endpoint list.
        AVRoomMulti roomMulti = QavsdkControl.getInstance().getAVRoomMulti();

        for (int index = 0; index < count; index++) {
            AVEndpoint endpoint = roomMulti.getEndpointById(updateList[index]);
            if (endpoint == null) {
                // 成员已不在房间中，停止并移除其画面
                for (int id = 0; id < cameraMembers.size(); id++) {
                    if (cameraMembers.get(id).identifier.equals(updateList[index])) {
                        QavsdkControl.getInstance().stopRemoteView(cameraMembers.get(id).identifier, VIDEO_SRC_CAMERA);
                        cameraMembers.remove(id);
                        break;
                    }
                }

                for (int id = 0; id < screenMembers.size(); id++) {
                    if (screenMembers.get(id).identifier.equals(updateList[index])) {
                        QavsdkControl.getInstance().stopRemoteView(screenMembers.get(id).identifier, VIDEO_SRC_SCREEN);
                        screenMembers.remove(id);
                        break;
                    }
                }
            } else {
                AVEndpoint.Info info = endpoint.getInfo();
                String identifier = info.openId;

                // A camera entry survives as long as the member sends either audio or camera
                // video, so an audio-only member still appears in cameraMembers.
                boolean removeCamera = !endpoint.hasAudio() && !endpoint.hasCameraVideo();
                boolean cameraExist = false;
                for (int id = 0; id < cameraMembers.size(); id++) {
                    if (cameraMembers.get(id).identifier.equals(identifier)) {
                        cameraExist = true;
                        //双流被关闭
                        if (!endpoint.hasCameraVideo()) {
                            QavsdkControl.getInstance().stopRemoteView(cameraMembers.get(id).identifier, VIDEO_SRC_CAMERA);
                        }
                        if (!removeCamera) {
                            CameraInfo memberInfo = new CameraInfo();
                            memberInfo.identifier = info.openId;
                            memberInfo.openId = info.openId;
                            memberInfo.cameraEnabled = endpoint.hasCameraVideo();
                            memberInfo.audioEnabled = endpoint.hasAudio();
                            memberInfo.screenEnabled = false;
                            cameraMembers.set(id, memberInfo);
                        } else {
                            // Removing inside the loop is safe only because the loop breaks right
                            // after it.
                            cameraMembers.remove(id);
                            cameraExist = false;
                        }
                        break;
                    }
                }
                // Runs for a member that is new, or whose entry was just removed but now qualifies
                // again; after a removal removeCamera is true, so nothing is re-added.
                if (!removeCamera && !cameraExist) {
                    CameraInfo memberInfo = new CameraInfo();
                    memberInfo.identifier = info.openId;
                    memberInfo.openId = info.openId;
                    memberInfo.cameraEnabled = endpoint.hasCameraVideo();
                    memberInfo.audioEnabled = endpoint.hasAudio();
                    memberInfo.screenEnabled = false;
                    cameraMembers.add(memberInfo);
                }
                // Unlike the camera list, a screen entry depends only on screen video; audio plays
                // no part here.
                boolean removeScreen = !endpoint.hasScreenVideo();
                boolean screenExist = false;
                for (int id = 0; id < screenMembers.size(); id++) {
                    if (screenMembers.get(id).identifier.equals(identifier)) {
                        screenExist = true;
                        //双流被关闭
                        if (!endpoint.hasScreenVideo()) {
                            QavsdkControl.getInstance().stopRemoteView(screenMembers.get(id).identifier, VIDEO_SRC_SCREEN);
                        }

                        if (!removeScreen) {
                            CameraInfo screenInfo = new CameraInfo();
                            screenInfo.identifier = info.openId;
                            screenInfo.openId = info.openId;
                            screenInfo.cameraEnabled = false;
                            screenInfo.audioEnabled = false;
                            screenInfo.screenEnabled = endpoint.hasScreenVideo();
                            screenMembers.set(id, screenInfo);
                        } else {
                            screenMembers.remove(id);
                            screenExist = false;
                        }
                        break;
                    }
                }
                if (!removeScreen && !screenExist) {
                    //双流打开
                    CameraInfo screenInfo = new CameraInfo();
                    screenInfo.identifier = info.openId;
                    screenInfo.openId = info.openId;
                    screenInfo.cameraEnabled = false;
                    screenInfo.audioEnabled = false;
                    screenInfo.screenEnabled = endpoint.hasScreenVideo();
                    screenMembers.add(screenInfo);
                }
            }
        }
    }

    /**
     * 创建房间
     *
     * @param roomId 房间id
     */

    int createRoom(int roomId) {
        LogUtil.info(TAG, "start createRoom:" + roomId);
        AVContext context = QavsdkControl.getInstance().getAVContext();

        // 进房参数
        AVRoomMulti.EnterParam param = buildEnterParam(roomId);

        // 进入房间
        return context.enterRoom(roomEventListener, param);
    }

    // 创建AVRoomMulti.EnterParam
    private AVRoomMulti.EnterParam buildEnterParam(int roomId) {
        AVRoomMulti.EnterParam.Builder builder = new AVRoomMulti.EnterParam.Builder(roomId);
        byte[] authBuffer = TOOL_PACKAGE.getBytes();
        // autoCreateRoom(false) means entry fails unless the room already exists, and the control
        // role is the current user's identifier.
        builder.auth(-1L, null).avControlRole(UserSession.currentUser.getTencentInfo().identifier).autoCreateRoom(false);

        builder.isDegreeFixed(false);
        builder.audioCategory(0);
        builder.videoRecvMode(0);

        return builder.build();
    }

    /**
     * 退出房间
     */

    int exitRoom() {
        LogUtil.debug(TAG, "WL_DEBUG exitRoom");
        AVContext avContext = QavsdkControl.getInstance().getAVContext();
        int ret = avContext.exitRoom();
        return ret;
    }

    ArrayList<CameraInfo> getAllMembers() {
        // clone() on ArrayList copies only the list, so callers can add to or remove from the
        // result without changing cameraMembers, while the CameraInfo objects stay shared. Camera
        // entries come first, then screen entries.
        ArrayList<CameraInfo> allmemebers = (ArrayList<CameraInfo>) cameraMembers.clone();
        for (int i = 0; i < screenMembers.size(); i++) {
            allmemebers.add(screenMembers.get(i));
        }
        return allmemebers;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller affect what updateMembers
     * works on.
     */
    ArrayList<CameraInfo> getCameraMembers() {
        return cameraMembers;
    }

    ArrayList<CameraInfo> getScreenMembers() {
        return screenMembers;
    }

    public void requestRemoteView(String identifier, int videoSrcType, AVRoomMulti.RequestViewListCompleteCallback callback) {
        LogUtil.info(TAG, "requestRemoteView  identifier=" + identifier);
        List<String> identifierList = new ArrayList<String>();
        identifierList.add(identifier);
        List<Integer> videoSrcTypes = new ArrayList<>();
        videoSrcTypes.add(videoSrcType);

        requestRemoteViews(identifierList, videoSrcTypes, callback);
    }

    /**
     * Replaces the whole subscription set, not just adds to it: earlier requests are cleared
     * first. A missing source type falls back to camera, so with identifiers [a, b] and types
     * [SCREEN], a is screen and b is camera. Up to five entries fit.
     */
    public void requestRemoteViews(List<String> identifierList, List<Integer> videoSrcTypes, AVRoomMulti.RequestViewListCompleteCallback callback) {
        LogUtil.debug(TAG, "requestRemoteViews  identifier=" + identifierList);
        int count = identifierList.size();
        clearViewRequests();
        for (int index = 0; index < count; index++) {
            String identifier = identifierList.get(index);
            AVView aview = new AVView();
            if (index < videoSrcTypes.size()) {
                aview.videoSrcType = videoSrcTypes.get(index);
            } else {
                aview.videoSrcType = VIDEO_SRC_CAMERA;
            }
            aview.viewSizeType = 1;
            requestedViews[index] = aview;
            requestedIdentifiers[index] = identifier;
            requestedViewCount += 1;
        }
        QavsdkControl.getInstance().getAVRoomMulti().requestViewList(requestedIdentifiers, requestedViews, requestedViewCount, callback);
    }


    public void cancelRemoteView(String identifier, int videoSrcType) {
        LogUtil.info(TAG, "cancelRemoteView identifier=" + identifier);
        ArrayList<String> identifierList = new ArrayList<String>();
        ArrayList<Integer> videoSrcTypes = new ArrayList<Integer>();
        identifierList.add(identifier);
        videoSrcTypes.add(videoSrcType);

        cancelRemoteViews(identifierList, videoSrcTypes);
    }

    /**
     * New arrays are made instead of nulling slots, so arrays handed to the SDK earlier are left
     * as they were.
     */
    public void clearViewRequests() {
        requestedIdentifiers = new String[5];
        requestedViews = new AVView[5];
        requestedViewCount = 0;
    }

    /**
     * Checks only the local request record, not what the SDK is actually showing; an empty
     * identifier or a source type of 0 always gives false.
     */
    public boolean hasRemoteView(String identifier, int videoSrcType) {
        if (TextUtils.isEmpty(identifier) || videoSrcType == 0) {
            return false;
        }
        boolean found = false;
        for (int index = 0; index < requestedViewCount; index++) {
            if (requestedIdentifiers[index].equals(identifier) && requestedViews[index].videoSrcType == videoSrcType) {
                found = true;
                break;
            }
        }
        return found;
    }

    //取消多个用户画面显示
    public void cancelRemoteViews(List<String> identifierList, List<Integer> videoSrcTypes) {
        LogUtil.info(TAG, "cancelRemoteViews identifiers=" + identifierList);

        for (int index = 0; index < identifierList.size(); index++) {
            String identifier = identifierList.get(index);
            int findIndex = indexOfRequestView(identifier, videoSrcTypes.get(index));
            if (findIndex == -1) {
                LogUtil.error(TAG, "cancelRemoteView  identifier is not in the view list:" + identifier);
            } else if (!removeViewAt(findIndex)) {
                return;
            }
        }

        if (requestedViewCount != 0) {
            QavsdkControl.getInstance().getAVRoomMulti().requestViewList(requestedIdentifiers, requestedViews, requestedViewCount, requestViewListCallback);
        } else {
            QavsdkControl.getInstance().getAVRoomMulti().cancelAllView(cancelAllViewCallback);
        }
    }

    /**
     * Rebuilds both arrays without the given slot, keeping the order of the rest. toArray into a
     * five-slot array keeps the capacity at five; with three items left it returns a five-slot
     * array whose fourth slot is null. An index outside 0..count-1 changes nothing and returns
     * false.
     */
    private boolean removeViewAt(int index) {
        LogUtil.debug(TAG, "deleteRequestView index=" + index);
        boolean removed = false;

        ArrayList<String> identifiers = new ArrayList<>();
        ArrayList<AVView> views = new ArrayList<>();

        if (index >= 0 && index < requestedViewCount) {
            for (int i = 0; i < requestedViewCount; i++) {
                if (i != index) {
                    identifiers.add(requestedIdentifiers[i]);
                    views.add(requestedViews[i]);
                }
            }
            requestedIdentifiers = identifiers.toArray(new String[5]);
            requestedViews = views.toArray(new AVView[5]);
            requestedViewCount--;

            removed = true;
        }

        return removed;
    }

    /**
     * Updates only the local record and sends nothing to the room, so the SDK keeps showing the
     * view until the list is sent again.
     */
    public void removeRequestView(String identifier, int videoSrcType) {
        LogUtil.debug(TAG, "deleteRequestView idenfifier=" + identifier + ",videoSrcType=" + videoSrcType);
        if (TextUtils.isEmpty(identifier)) {
            return;
        }

        boolean found = false;
        int index;
        for (index = 0; index < requestedViewCount; index++) {
            if (requestedIdentifiers[index].equals(identifier) && requestedViews[index].videoSrcType == videoSrcType) {
                found = true;
                break;
            }
        }

        if (found) {
            removeViewAt(index);
        }
    }

    /**
     * Returns the first slot matching both identifier and source type, or -1 when there is none or
     * the input is empty or of type 0.
     */
    private int indexOfRequestView(String identifier, int videoSrcType) {
        if (TextUtils.isEmpty(identifier) || videoSrcType == 0) {
            return -1;
        }

        for (int index = 0; index < requestedViewCount; index++) {
            if (requestedIdentifiers[index].equals(identifier) && requestedViews[index].videoSrcType == videoSrcType) {
                return index;
            }
        }
        return -1;
    }

    /*
    * 清除当前所有的视频画面订阅列表
    * */
    public void resetRemoteViews() {
        // Without a room there is nothing to cancel, so the local state is left as it is.
        if (QavsdkControl.getInstance().getAVRoomMulti() == null) {
            return;
        }
        // When subscribing is disabled, only the local flags are reset; the request arrays and the
        // SDK are left untouched.
        if (!enabled) {
            isSubscribing = false;
            currentIdentifier = "";
        } else if (requestedViewCount > 0) {
            QavsdkControl.getInstance().getAVRoomMulti().cancelAllView(cancelAllViewCallback);
            // Cleared at once as well as in cancelAllViewCallback, so later requests don't build
            // on the old list while the cancel is still pending.
            clearViewRequests();
        }
    }

    /**
     * Used when cancelRemoteViews re-sends a reduced list; it only logs the outcome and does not
     * roll back local state if that fails.
     */
    private AVRoomMulti.RequestViewListCompleteCallback requestViewListCallback = new AVRoomMulti.RequestViewListCompleteCallback() {
        @Override
        public void OnComplete(String[] identifierList, AVView[] aview, int count, int result) {
            LogUtil.info(TAG, "mRequestViewListCompleteCallback  count=" + count + ",result=" + result + ",identifierList=" + identifierList);
        }
    };

    private AVCallback cancelAllViewCallback = new AVCallback() {
        @Override
        public void onComplete(int result, String message) {
            LogUtil.info(TAG, "mCancelAllViewCompleteCallback result=" + result + ",msg=" + message);
            // Runs whatever the result, so the local list is emptied even if the cancel failed.
            clearViewRequests();
        }
    };


}
