package com.tordezo.teach.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;
import com.tordezo.teach.utils.MyMoveableLayout;
import com.tordezo.tool.entity.MemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The video area of the classroom: which remote members' videos are open, whether the local video
 * is on, and the video status text. The AV stand-in delivers no frames, so each open video is shown
 * as a tile with the member's nickname inside the video root view (a LinearLayout); the status text
 * sits above the tiles. In multi-video mode the tiles stand side by side.
 */
public class AVUIControl {

    private Context context;
    private View videoLayout;
    private View videoRoot;
    /**
     * Identifiers of the open remote videos, in slot order.
     */
    private final ArrayList<String> remoteIdentifiers = new ArrayList<>();
    private String localIdentifier = "";
    private String statusText = "";
    private int rotation;
    private boolean multiVideo;
    private boolean paused;

    /**
     * Whether the local (own) video is on.
     */
    boolean localHasVideo;

    private final MyMoveableLayout.OnInvalidateListener invalidateListener = new MyMoveableLayout.OnInvalidateListener() {
        @Override
        public void onScaleChanged(int scale) {
            refresh();
        }

        @Override
        public void onVideoModeChanged(int videoMode) {
            multiVideo = videoMode == MyMoveableLayout.VIDEO_MODE_MULTI;
            refresh();
        }
    };

    AVUIControl(Context context, View videoLayout) {
        this.context = context;
        this.videoLayout = videoLayout;
    }

    void bindLayout(MyMoveableLayout layout) {
        this.videoLayout = layout;
    }

    /**
     * Binds the control to the screen that shows the video; a later class screen binds its own.
     */
    public void setupVideo(Activity activity, MyMoveableLayout layout) {
        this.context = activity;
        bindLayout(layout);
    }

    public void setVideoRootView(View root) {
        this.videoRoot = root;
        initBackground();
        refresh();
    }

    public MyMoveableLayout.OnInvalidateListener getInvalidateListener() {
        return invalidateListener;
    }

    public void setLocalIdentifier(String identifier) {
        this.localIdentifier = identifier == null ? "" : identifier;
    }

    void initBackground() {
        if (videoRoot != null) {
            videoRoot.setBackgroundColor(Color.BLACK);
        }
    }

    void clearBackground() {
        if (videoRoot != null) {
            videoRoot.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    void setRemoteHasVideo(boolean hasVideo, String identifier, int videoSrcType, String extraInfo) {
        setRemoteHasVideo(hasVideo, identifier, videoSrcType, extraInfo, remoteIdentifiers.size());
    }

    /**
     * index is the slot of the video among the open ones; a larger index puts it last.
     */
    void setRemoteHasVideo(boolean hasVideo, String identifier, int videoSrcType, String extraInfo, int index) {
        remoteIdentifiers.remove(identifier);
        if (hasVideo) {
            remoteIdentifiers.add(Math.min(Math.max(index, 0), remoteIdentifiers.size()), identifier);
        }
        refresh();
    }

    void setRemoteHasVideos(boolean hasVideo, List<String> identifiers, List<Integer> videoSrcTypes, List<String> extraInfos) {
        remoteIdentifiers.removeAll(identifiers);
        if (hasVideo) {
            remoteIdentifiers.addAll(identifiers);
        }
        refresh();
    }

    void setStatusText(String text) {
        statusText = text == null ? "" : text;
        refresh();
    }

    void setLocalHasVideo(boolean isOpen, boolean isScreen, String identifier) {
        localHasVideo = isOpen;
        setLocalIdentifier(identifier);
        refresh();
    }

    /**
     * Drops the videos of members who have left the room or turned their camera off.
     */
    public void updateEndpoints() {
        AVRoomMulti room = QavsdkControl.getInstance().getAVRoomMulti();
        for (int i = remoteIdentifiers.size() - 1; i >= 0; i--) {
            AVEndpoint endpoint = room == null ? null : room.getEndpointById(remoteIdentifiers.get(i));
            if (endpoint == null || !endpoint.hasCameraVideo()) {
                remoteIdentifiers.remove(i);
            }
        }
        refresh();
    }

    void setRotation(int rotation) {
        this.rotation = rotation;
        refresh();
    }

    void onResume() {
        paused = false;
        refresh();
    }

    void onPause() {
        paused = true;
        refresh();
    }

    void onDestroy() {
        reset();
        localHasVideo = false;
        videoRoot = null;
        videoLayout = null;
    }

    void reset() {
        remoteIdentifiers.clear();
        statusText = "";
        refresh();
    }

    private void refresh() {
        if (!(videoRoot instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) videoRoot;
        group.removeAllViews();
        if (group instanceof LinearLayout) {
            ((LinearLayout) group).setOrientation(LinearLayout.VERTICAL);
        }
        group.setVisibility(paused ? View.INVISIBLE : View.VISIBLE);
        if (!TextUtils.isEmpty(statusText)) {
            TextView status = makeTile(statusText);
            status.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            group.addView(status);
        }
        ViewGroup tiles = group;
        if (multiVideo) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            group.addView(row);
            tiles = row;
        }
        for (String identifier : remoteIdentifiers) {
            tiles.addView(makeTile(nameOf(identifier)));
        }
        if (localHasVideo) {
            TextView local = makeTile(nameOf(localIdentifier));
            local.setRotation(rotation);
            tiles.addView(local);
        }
    }

    private TextView makeTile(String text) {
        TextView tile = new TextView(context);
        tile.setText(text);
        tile.setTextColor(Color.WHITE);
        tile.setGravity(Gravity.CENTER);
        // Tiles share the space equally: side by side in multi-video mode, stacked otherwise.
        tile.setLayoutParams(multiVideo
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return tile;
    }

    /**
     * The member's nickname from the class member list, or the identifier itself.
     */
    private String nameOf(String identifier) {
        List<MemberInfo> members = QavsdkControl.getInstance().getMemberList();
        if (members != null) {
            for (MemberInfo member : members) {
                if (member != null && identifier != null && identifier.equals(member.getIdentify())
                        && !TextUtils.isEmpty(member.getNickname())) {
                    return member.getNickname();
                }
            }
        }
        return identifier;
    }
}
