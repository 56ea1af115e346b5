/*
 * Contract for the live teaching screen, extending HostView. It queries class and playback state
 * (class id, current index, camera, video, stopped) and sets chat items, members, names and
 * network state. It also drives the PDF page and document and shows dialogs, messages, images and
 * text. Only declarations live here, and implementers supply all behaviour.
 */
package com.tordezo.teach.view;

import android.app.Activity;
import android.view.View;

import com.tordezo.teach.entity.ChatItem;
import com.tordezo.teach.entity.ChatItemText;
import com.tordezo.teach.entity.ClassInfo;
import com.tordezo.teach.protocol.Message.ControlSwitchClass;
import com.tordezo.teach.utils.MyMoveableLayout;
import com.tordezo.tool.entity.MemberInfo;

import java.util.ArrayList;
import java.util.HashMap;

public interface TeachView extends HostView {
    String getClassId();

    void showErrorDialog(String message);

    View getContentView();

    int getCurrentIndex();

    void refreshLists();

    void setChatItems(ArrayList<ChatItem> chatItemList);

    void applyControlSwitch(ControlSwitchClass control);

    MyMoveableLayout getMoveableLayout();

    void switchStudentListLayout();

    boolean isVideoViewGone();

    boolean isStopped();

    void setMembers(ArrayList<MemberInfo> list);

    boolean isCameraOn();

    void setNameMap(HashMap<String, String> nameMap);

    /**
     * Setter counterpart of isCameraOn.
     */
    void setCameraOn(boolean cameraOn);

    void setClassId(String classId);

    boolean isVideoViewOpened();

    int addMessage(ChatItem item);

    void setPdfPage(int page, boolean fromUser);

    void showLoadingDialog();

    void showAlert(String message);

    void dismissLoadingDialog();

    void setNetworkConnected(boolean connected);

    void showBottomBar();

    void onClassInfoLoaded(ClassInfo classInfo);

    void showTranslation(ChatItemText chatItem);

    void showRetryDialog();

    void updateMemberInfo();

    void showImage(String path);

    void initPdf(String path);

    void showText(CharSequence text);

    boolean isMultiVideo();

    /**
     * The two overloads take either a string resource id or ready text.
     */
    void showMessage(int resId);

    void showMessage(String msg);

    /**
     * Offered alongside HostView's getContext for calls that need an Activity specifically.
     */
    Activity getActivity();
}
