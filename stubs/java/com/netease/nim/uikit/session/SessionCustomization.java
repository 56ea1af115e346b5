// Stand-in for the NetEase NIM UIKit's SessionCustomization (with the app's team announcement
// button): the extra buttons a chat screen shows in its bar.
package com.netease.nim.uikit.session;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public class SessionCustomization {
    public ArrayList<OptionsButton> buttons;

    public OptionsButton teamAnnouncementButton;

    public abstract static class OptionsButton {
        public int iconId;

        public int stringId;

        public abstract void onClick(Context context, View view, String sessionId);
    }
}
