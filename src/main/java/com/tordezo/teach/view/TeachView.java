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

/**
 * Everything a teaching screen exposes to its controller, on top of the host context, progress and
 * coded messages.
 */
public interface TeachView extends HostView {
    String getClassId();

    void setTitle(String title);

    View getContentView();

    int getCurrentIndex();

    void scrollToBottom();

    void setChatItems(ArrayList<ChatItem> chatItemList);

    void applyControlSwitch(ControlSwitchClass control);

    MyMoveableLayout getMoveableLayout();

    void finishView();

    boolean isRecording();

    boolean isChatShowing();

    void setMembers(ArrayList<MemberInfo> list);

    boolean isPlaying();

    void setParams(HashMap<String, String> map);

    /**
     * Setter counterpart of isPlaying.
     */
    void setPlaying(boolean isPlaying);

    void setUrl(String url);

    boolean isTeacherOnline();

    int findItemIndex(ChatItem item);

    void setItemChecked(int index, boolean b);

    void clearChat();

    void addChatMessage(String chatText);

    void refreshView();

    void setLoading(boolean isLoading);

    void showLoading();

    void showScoreInfo(ClassInfo classInfo);

    void showLessonInfo(ChatItemText chatItem);

    void refreshChat();

    void updateMemberInfo();

    void showImage(String path);

    void initPdf(String notice);

    void showText(CharSequence text);

    boolean isInitialized();

    /**
     * Two overloads: one takes a string resource id, the other literal text.
     */
    void showMessage(int resId);

    void showMessage(String msg);

    /**
     * Returns an Activity, separate from the Context that HostView's getContext returns.
     */
    Activity getActivity2();
}
