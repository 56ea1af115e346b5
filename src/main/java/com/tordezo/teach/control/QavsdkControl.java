/*
 * Wraps the Tencent AV SDK in one process-wide instance that init creates and getInstance returns,
 * so getInstance gives null until init has run. It holds a login/context controller, a room
 * controller, camera and audio controllers, and a UI controller that only exists between initUI
 * and onDestroy. A remote-video request checks the identifier, tells the UI whether that member
 * has video, then asks the room controller to open or cancel the view. Each outcome is routed
 * through updateUI, which shows status text and, on failure, reports the error and posts an
 * EventNotice. Callers set roomStatus, which gates onResume and onPause; onDestroy tears
 * everything down and sets it back to noRoom.
 */
package com.tordezo.teach.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tordezo.UserSession;
import com.tordezo.teach.event.EventNotice;
import com.tordezo.teach.entity.CameraInfo;
import com.tordezo.teach.protocol.MessageControl;
import com.tordezo.teach.utils.ListValidator;
import com.tordezo.teach.utils.MyMoveableLayout;
import com.tordezo.tool.entity.MemberInfo;
import com.tordezo.util.AbnormalInfoFeedback;
import com.tordezo.util.LogUtil;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class QavsdkControl {
    /**
     * Status codes passed to updateUI. Only VIDEO_STATUS_FAIL does more than pick a status text,
     * because it also triggers the failure report and the EventNotice.
     */
    public static final int VIDEO_STATUS_LOADING = 1;
    public static final int VIDEO_STATUS_OPENED = 2;
    public static final int VIDEO_STATUS_CLOSED = 0;
    public static final int VIDEO_STATUS_FAIL = -1;

    /**
     * Stays null until init is called. Each later init replaces it with a fresh instance and fresh
     * controllers.
     */
    private static QavsdkControl sInstance = null;

    /**
     * setControlCallback hands this straight to the login controller. Nothing in this class calls
     * its methods itself.
     */
    public  interface ControlCallback{
        void onForceOffline();
        void onUserSigExpired();
    }

    /**
     * Changed only by setRoomStatus and by onDestroy (back to noRoom). While it is noRoom,
     * onResume and onPause do nothing.
     */
    public enum  RoomStatus
    {
        noRoom,
        creatingRoom,
        runningRoom
    }
    private AvContextController loginControl = null;
    private AvRoomControl       roomControl  = null;
    /**
     * Created lazily by initUI and set back to null in onDestroy. Because of this, the UI-facing
     * methods check it for null and skip their work when it is missing.
     */
    private AVUIControl avUIControl = null;
    private CameraControl cameraControl = null;
    private AudioControl audioControl = null;
    private RoomStatus roomStatus = RoomStatus.noRoom;
    private static final String TAG = "QavsdkControl";
    /**
     * Stored and returned as the same reference, without a copy. No other method here reads it.
     */
    private List<MemberInfo> memberList;

    public AVUIControl getAVUIControl()
    {
        return avUIControl;
    }

    public void bindLayout(MyMoveableLayout mroot){
        if(avUIControl != null)
            avUIControl.bindLayout(mroot);
    }

    /**
     * Returns whatever code the camera controller's enableCamera gives back.
     */
    public int setCameraStatus(boolean isOpen) {
        LogUtil.info(TAG, "setCameraStatus: " + isOpen);
        int code = cameraControl.enableCamera(isOpen);
        return code;
    }

    public boolean isLoggedIn(){
        return this.loginControl.isStarted();
    }

    public void setMemberList(List<MemberInfo> memberList){
        this.memberList = memberList;
    }

    public List<MemberInfo> getMemberList(){
        return this.memberList;
    }

    /**
     * 初始化视频背景
     */
    public void initVideoBackground(){
        LogUtil.debug(TAG, "initVideoBackground");
        if(avUIControl == null) {
            LogUtil.debug(TAG, "initVideoBackground mAVUIControl == null");
            return;
        }
        avUIControl.initBackground();

    }

    /**
     * 清除视频背景
     */
    public void clearVideoBackground(){
        LogUtil.debug(TAG, "clearVideoBackground");
        if(avUIControl == null) {
            LogUtil.debug(TAG, "clearVideoBackground mAVUIControl == null");
            return;
        }
        avUIControl.clearBackground();
    }



    public MessageControl getMessageControl()
    {
        return loginControl.getMessageControl();
    }

    public void setControlCallback(ControlCallback callback){
        loginControl.setControlCallback(callback);
    }
    /**
     * Private, so instances come only from init. The UI controller is not built here; it needs a
     * Context and View later, through initUI.
     */
    private QavsdkControl(Context context)
    {
        loginControl = new AvContextController(context);
        roomControl = new AvRoomControl(context);
        cameraControl = new CameraControl(context);
        audioControl = new AudioControl(context);
        Log.d(TAG,"WL_DEBUG QavsdkControl");
    }

    public void setRoomStatus(RoomStatus status)
    {
        this.roomStatus = status;
    }

    public RoomStatus getRoomStatus()
    {
        return this.roomStatus;
    }
    public static QavsdkControl getInstance()
    {
        return sInstance;
    }

    /**
     * Builds a new controller set on every call and replaces any earlier instance.
     */
    public static void init(Context context)
    {
        sInstance = new QavsdkControl(context);
    }


    /**
     * Returns false when there is no room controller.
     */
    public boolean isInRoom()
    {
        return roomControl != null ? roomControl.isEnabled() : false;
    }


    public void stopRemoteView(String identifier, int videoSrcType){
        if(roomControl != null)
            roomControl.removeRequestView(identifier,videoSrcType);
    }

    /**
     * A negative index means no layout slot was given, so the call falls back to
     * requestAvEndpointView. For example, index -1 is handled as a plain request, while index 2
     * passes 2 on to the UI controller.
     */
    public void requestAvEndpointViewWithIndex(String identifier, boolean isOpen, int videoSrcType, String extraInfo , int index){
        LogUtil.info(TAG,"requestAvEndpointViewWithIndex  identifier="+identifier +"，isOpen="+isOpen+",index="+index);
        if(index<0){
            LogUtil.error(TAG,"requestAvEndpointViewWithIndex  index="+index);
            requestAvEndpointView(identifier, isOpen, videoSrcType,extraInfo);
            return;
        }
        // Validates before touching the UI, so an empty identifier or the user's own identifier
        // never changes the layout.
        if(!checkMemberValid(identifier,videoSrcType)){
            LogUtil.error(TAG, "requestAvEndpointViewWithIndex  failed,cant pass the membercheck");
            return;
        }
        // The UI learns whether the member has video before the room request is sent, whatever the
        // request's later result.
        setRemoteHasVideoWithIndex(isOpen, identifier, videoSrcType,extraInfo,index);
        if (isOpen) {
            requestRemoteView(identifier, videoSrcType);
        } else {
            cancelRemoteView(identifier, videoSrcType);
        }
    }

    /**
     * Same flow as requestAvEndpointViewWithIndex, but the UI controller picks the placement
     * because no slot index is passed.
     */
    public void requestAvEndpointView(String identifier, boolean isOpen, int videoSrcType, String extraInfo){
        LogUtil.info(TAG,"requestAvEndpointView  identifier="+identifier +"，isOpen="+isOpen);
        if(!checkMemberValid(identifier,videoSrcType)){
            LogUtil.error(TAG, "requestAvEndpointView  failed,cant pass the membercheck");
            return;
        }
        setRemoteHasVideo(isOpen, identifier, videoSrcType,extraInfo);
        if (isOpen) {
            requestRemoteView(identifier, videoSrcType);
        } else {
            cancelRemoteView(identifier, videoSrcType);
        }
    }

    /**
     * Batch form. All three lists are read by the same index j, so they are treated as parallel
     * lists.
     */
    public void requestAvEndpointViews(boolean isOpen, List<String> identifierList, List<Integer> videoSrcTypeList, List<String> extraInfoList){
        LogUtil.info(TAG,"requestAvEndpointViews identifierList="+identifierList +"，isOpen="+isOpen);
        if(!ListValidator.isValid(identifierList, videoSrcTypeList, extraInfoList)){
            LogUtil.error(TAG,"requestAvEndpointViews identifierList is empty:"+identifierList +"，isOpen="+isOpen);
            return;
        }
        // Entries that pass the check are copied into new lists, so the caller's lists are not
        // changed, and position j stays aligned across all three. Example: identifiers [a, me, ""]
        // with self me keep only a, with its own type and extra info; the empty entry also posts a
        // failure through checkMemberValid.
        List<String> identifierValidlist = new ArrayList<>();
        List<Integer> videoSrcTypeValidList = new ArrayList<>();
        List<String> extraInfoValidList = new ArrayList<>();
        for(int j = 0 ; j<identifierList.size() ; j++){
            {
                if(!checkMemberValid(identifierList.get(j),videoSrcTypeList.get(j))){
                    continue;
                }
            }
            identifierValidlist.add(identifierList.get(j));
            videoSrcTypeValidList.add(videoSrcTypeList.get(j));
            extraInfoValidList.add(extraInfoList.get(j));
        }
        // The filtered lists may be empty. requestRemoteViews then returns early, but the UI
        // update and any cancel still receive the empty lists.
        setRemoteHasVideos(isOpen, identifierValidlist, videoSrcTypeValidList, extraInfoValidList);
        if (isOpen) {
            requestRemoteViews(identifierValidlist, videoSrcTypeValidList);
        } else {
            cancelRemoteViews(identifierValidlist, videoSrcTypeValidList);
        }
    }

    /**
     * An empty or null identifier is reported as VIDEO_STATUS_FAIL with code 1. The self
     * identifier is rejected silently, with no UI update. If getSelfIdentifier returns null, the
     * equals check is simply false.
     */
    private boolean checkMemberValid(String identifier , int videoSrcType){
        LogUtil.debug(TAG, "checkMemberValid  identifier=" + identifier);
        if (TextUtils.isEmpty(identifier)) {
            LogUtil.error(TAG, "requestRemoteView error: identifier == null or avContext==null");
            updateUI(identifier, VIDEO_STATUS_FAIL, 1);
            return false;
        }
        if(identifier.equals(getSelfIdentifier())){
            LogUtil.error(TAG,"cant do it to self");
            return false;
        }
        return true;
    }


    /**
     * Silently does nothing when no UI controller exists yet.
     */
    public void setRemoteHasVideo(boolean hasVideo, String identifier, int videoSrcType, String extraInfo) {
        LogUtil.debug(TAG, "remoteVideo__setRemoteHasVideo:"+hasVideo+"|"+identifier );
        if (avUIControl != null) {
            avUIControl.setRemoteHasVideo(hasVideo, identifier, videoSrcType, extraInfo);
        }
    }

    public void setRemoteHasVideoWithIndex(boolean hasVideo, String identifier, int videoSrcType, String extraInfo , int index) {
        LogUtil.debug(TAG, "remoteVideo__setRemoteHasVideo:"+hasVideo+"|"+identifier +"index="+index);
        if (avUIControl != null) {
            avUIControl.setRemoteHasVideo(hasVideo, identifier, videoSrcType, extraInfo , index);
        }
    }

    public void setRemoteHasVideos(boolean hasVideo, List<String> identifierList, List<Integer> videoSrcTypeList, List<String> extraInfoList) {
        LogUtil.info(TAG, "remoteVideo__setRemoteHasVideo:"+hasVideo+"|"+identifierList );
        if (avUIControl != null) {
            avUIControl.setRemoteHasVideos(hasVideo, identifierList, videoSrcTypeList, extraInfoList);
        }
    }


    private void requestRemoteView(final String identifier, int videoSrcType) {
        LogUtil.debug(TAG, "requestRemoteView  identifier=" + identifier);
            // The loading state is shown first, even when a later check fails straight away and
            // overwrites it.
            updateUI(identifier,VIDEO_STATUS_LOADING,0);
        // A view already registered for this identifier and source type counts as open, and no new
        // request is sent.
        if (isRequested(identifier, videoSrcType)) {
            LogUtil.error(TAG, "requestRemoteView error: requestlist already contains the identifier");
            updateUI(identifier, VIDEO_STATUS_OPENED,0);
            return;
        }
        // The room is reached through the static instance rather than this, so it is the same room
        // only while this object is the current instance.
        AVRoomMulti multi = QavsdkControl.getInstance().getAVRoomMulti();
        if (multi == null) {
            LogUtil.error(TAG, "requestRemoteView error: room == null");
            // Failure codes 2 (no room) and 3 (endpoint not in the room) mark where the request
            // stopped, next to code 1 from checkMemberValid.
            updateUI(identifier, VIDEO_STATUS_FAIL,2);
            return;
        }

        AVEndpoint avEndpoint = multi.getEndpointById(identifier);
        if (avEndpoint == null) {
            LogUtil.error(TAG, "requestRemoteView  error: avEndpoint == null");
            updateUI(identifier, VIDEO_STATUS_FAIL,3);
            return;
        }

        // The callback reports under the identifier captured when the request was made, not the
        // identifiers array it receives. Result 0 means opened; any other result passes errInfo as
        // the failure code.
        AVRoomMulti.RequestViewListCompleteCallback callback = new AVRoomMulti.RequestViewListCompleteCallback() {
            @Override
            public void OnComplete(String[] identifiers, AVView[] views, int errInfo, int result) {
                LogUtil.info(TAG, "requestRemoteView  resultCode=" + result + ",list=" + identifiers + ",code=" + errInfo);
                if (result == 0)
                    updateUI(identifier, VIDEO_STATUS_OPENED, 0);
                else
                    updateUI(identifier, VIDEO_STATUS_FAIL, errInfo);
            }
        };
        roomControl.requestRemoteView(identifier, videoSrcType, callback);
    }

    /**
     * Returns without any status update when the list is null or empty.
     */
    private void requestRemoteViews(final List<String> identifiers, List<Integer> videoSrcTypes) {
        LogUtil.debug(TAG, "requestRemoteViews  identifiers=" + identifiers + ",videoSrcTypes=" + videoSrcTypes);
        if ((identifiers == null) || (identifiers.size() == 0)) {
            LogUtil.warn(TAG,"requestAvEndpointViews  identifiers == null or identifiers.size == 0");
            return;
        }
            // Filtering changes the passed lists in place. Requests coming from
            // requestAvEndpointViews operate on the freshly built copies.
            filterEndpoints(identifiers, videoSrcTypes);

        // One status covers the whole batch, so it is reported with an empty identifier rather
        // than per member.
        AVRoomMulti.RequestViewListCompleteCallback callback = new AVRoomMulti.RequestViewListCompleteCallback() {
            @Override
            public void OnComplete(String[] identifiers, AVView[] views, int errInfo, int result) {
                LogUtil.debug(TAG, "requestRemoteView  resultCode=" + result + ",list=" + identifiers + ",code=" + errInfo);
                if (result == 0)
                    updateUI("", VIDEO_STATUS_OPENED, 0);
                else
                    updateUI("", VIDEO_STATUS_FAIL, errInfo);
            }
        };

        // The request is still sent if filtering removed every entry, or if filtering was skipped
        // because no room existed.
        roomControl.requestRemoteViews(identifiers, videoSrcTypes, callback);

    }

    /**
     * 过滤掉房间中不存在的端点。
     */
    private void filterEndpoints(List<String> identifiers, List<Integer> videoSrcTypes) {
        // With no room available, the lists are left unfiltered and the caller goes on anyway.
        AVRoomMulti multi = QavsdkControl.getInstance().getAVRoomMulti();
        if (multi == null) {
            LogUtil.error(TAG, "requestRemoteView error: room == null");
            return;
        }
        removeUnavailableEndpoints(multi, identifiers, videoSrcTypes);
    }

    private void removeUnavailableEndpoints(AVRoomMulti multi, List<String> identifiers, List<Integer> videoSrcTypes) {
        // Removes the same position from both lists to keep them parallel, then steps i back so
        // the element that shifts into i is checked too. Example: [a, b, c] with b missing removes
        // index 1, giving [a, c], and the next check looks at c. videoSrcTypes.remove(i) takes an
        // int, so it removes by position, not by value.
        for (int i = 0; i < identifiers.size(); i++) {
            AVEndpoint avEndpoint = multi.getEndpointById(identifiers.get(i));
            if (avEndpoint == null) {
                LogUtil.error(TAG, "requestRemoteView  error: avEndpoint == null");
                identifiers.remove(i);
                videoSrcTypes.remove(i);
                i--;
            }
        }
    }

    /**
     * The code distinguishes failure causes: 1, 2 and 3 come from the local checks, and any other
     * value is the SDK's errInfo.
     */
    private void updateUI(String identifier, int videoStatus, int code) {
        LogUtil.debug(TAG, "updateUI  videoStatus=" + videoStatus);
        String videoStatusStr = "";
        switch (videoStatus) {
            case VIDEO_STATUS_OPENED:
                videoStatusStr = "视频已打开";
                break;
            case VIDEO_STATUS_CLOSED:
                videoStatusStr = "对方视频已关闭";
                break;
            case VIDEO_STATUS_LOADING:
                videoStatusStr = "对方视频加载中...";
                break;
            // Reporting and the EventNotice (identifier, -1) happen before the UI null check, so
            // failures are reported even when no UI controller exists.
            case VIDEO_STATUS_FAIL:
                videoStatusStr = "对方视频打开失败";
                AbnormalInfoFeedback.reportVideoRequestFailed(UserSession.classId,identifier,code);
                EventBus.getDefault().post(new EventNotice(identifier, -1));
            default:
                break;
        }
        if (avUIControl == null) {
            LogUtil.error(TAG, "updateUI,but AVUIControl has not been inited which means student has not joined the room");
            return;
        }
        avUIControl.setStatusText(videoStatusStr);
    }



    /**
     * Reads the UI controller's localHasVideo field directly and returns false when there is no
     * UI.
     */
    public boolean isLocalHasVideo() {
        LogUtil.debug(TAG, "isLocalHasVideo");
        return (avUIControl != null) ? avUIControl.localHasVideo : false;
    }

    /**
     * Cancels without checking isRequested, then always shows the closed status.
     */
    private void cancelRemoteView(final String identifier, int videoSrcType) {
        LogUtil.info(TAG, "cancelRemoteView identifier=" + identifier);
        roomControl.cancelRemoteView(identifier, videoSrcType);
        updateUI(identifier, VIDEO_STATUS_CLOSED,0);
    }

    /**
     * Shows a single closed status for the whole batch, even when the lists are empty.
     */
    private void cancelRemoteViews(final List<String> identifierList, final List<Integer> videoSrcTypeList) {
        LogUtil.info(TAG, "cancelRemoteView identifierList=" + identifierList);
        roomControl.cancelRemoteViews(identifierList, videoSrcTypeList);
        updateUI("", VIDEO_STATUS_CLOSED,0);
    }

    /**
     * Returns -1 when no login controller exists; otherwise returns the result of startContext.
     */
    public int initIMSDK()
    {
        return loginControl == null ? -1 : loginControl.startContext();
    }

    public void stopContext()
    {
        if (loginControl != null)
        {
            loginControl.stopContext();
        }
    }

    public boolean hasSession()
    {
        return loginControl == null ? false : loginControl.hasAvContext();
    }

    /**
     * Returns null when there is no login controller.
     */
    public String getSelfIdentifier()
    {
        return loginControl == null ? null : loginControl.getIdentifier();
    }

    /**
     * Returns -1 when no room controller exists. roomStatus is not changed here, so callers update
     * it through setRoomStatus.
     */
    public int enterRoom(int roomId)
    {
        LogUtil.debug(TAG, "enterRoom  roomid=" + roomId);
        return roomControl != null ? roomControl.createRoom(roomId) : -1;
    }

    public int exitRoom()
    {
        return roomControl == null ? -1 :  roomControl.exitRoom();
    }

    public ArrayList<CameraInfo> getRemoteMembers()
    {
        return roomControl == null ? null : roomControl.getAllMembers();
    }

    public ArrayList<CameraInfo> getVideoMembers()
    {
        return roomControl == null ? null : roomControl.getCameraMembers();
    }

    public ArrayList<CameraInfo> getScreenMembers()
    {
        return roomControl == null ? null : roomControl.getScreenMembers();
    }

    /**
     * Returns null when there is no AV context yet, which the request paths treat as having no
     * room.
     */
    public AVRoomMulti getAVRoomMulti()
    {
        AVContext avContext = getAVContext();

        return avContext != null ? avContext.getRoom() : null;
    }

    public AVContext getAVContext()
    {
        return loginControl == null ? null : loginControl.getAvContext();
    }

    /**
     * Is true only when the room controller already holds a view for this identifier and source
     * type pair.
     */
    public boolean isRequested(String identifier, int videoSrcType)
    {
        return roomControl != null ? roomControl.hasRemoteView(identifier, videoSrcType) : false;
    }

    /**
     * Creates the UI controller once. Later calls with another Context or View are ignored until
     * onDestroy clears it.
     */
    public void initUI(Context context, View view)
    {
        if (avUIControl == null) {
            this.avUIControl = new AVUIControl(context, view);
        }
    }

    /**
     * Uses neither argument. Only the camera and audio controllers are disposed.
     */
    public void disposeControls(Context context, View view)
    {
        cameraControl.dispose();
        audioControl.dispose();
    }

    /**
     * Forwards to the UI only once roomStatus has left noRoom and a UI controller exists.
     */
    public void onResume()
    {
        LogUtil.info(TAG, "onResume");
        if(roomStatus == RoomStatus.noRoom){
            LogUtil.error(TAG,"onResume  roomStatus == noRoom");
            return;
        }
        if (avUIControl != null) {
            avUIControl.onResume();
        }
    }

    /**
     * Same gating as onResume.
     */
    public void onPause()
    {
        LogUtil.info(TAG, "onPause");
        if(roomStatus == RoomStatus.noRoom){
            LogUtil.error(TAG,"onResume  roomStatus == noRoom");
            return;
        }
        if (avUIControl != null) {
            avUIControl.onPause();
        }
    }

    /**
     * Logs out through the login controller. The AV context is left as it is; stopContext handles
     * that.
     */
    public void resetSession()
    {
        loginControl.logoutTIM();
    }

    /**
     * Order: stop audio, leave the room, clear the remote-view bookkeeping, destroy and drop the
     * UI, then reset the room status. Because the UI is dropped, the next initUI builds a fresh
     * one. The camera controller is not disposed here.
     */
    public void onDestroy()
    {
        LogUtil.info(TAG, "onDestroy");
        if ( audioControl != null) {
            audioControl.stopAudio();
        }
        exitRoom();
        destroyRoom();
        if (avUIControl != null) {
            avUIControl.onDestroy();
            avUIControl = null;
        }
        roomStatus = RoomStatus.noRoom;
    }

    /**
     * Only clears the room controller's remote views; exitRoom handles leaving the room.
     */
    public void destroyRoom() {
        if (roomControl != null) {
            roomControl.resetRemoteViews();
        }
    }

    /**
     * 本地视频显示
     */
    public void setLocalVideo(boolean isOpen, String identifier) {
        // Does nothing before initUI has created the UI controller.
        if (avUIControl != null) {
            avUIControl.setLocalHasVideo(isOpen, false, identifier);
        }
    }


    public void showStatusText(String text) {
        if (avUIControl != null) {
            avUIControl.setStatusText(text);
        }
    }

    /**
     * Passes through to the camera controller's preview state.
     */
    public int getCameraPreviewState() {
        return cameraControl.getPreviewState();
    }

    public int getCameraType()
    {
        return cameraControl.getCameraType();
    }

    public void resetAVUI()
    {
        if (avUIControl != null)
        {
            avUIControl.reset();
        }
    }

    public CameraControl getCameraControl()
    {
        return cameraControl;
    }
    public AudioControl getAudioControl()
    {
        return audioControl;
    }

    /**
     * The rotation is dropped when no UI controller exists.
     */
    public void setVideoRotation(int rotation){
        if(avUIControl != null){
            avUIControl.setRotation(rotation);
        }
    }
}
