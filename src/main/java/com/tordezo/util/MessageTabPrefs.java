/*
 * Stores message-tab state in a per-user preference file: event timestamps keyed by event type
 * code, and read flags keyed by tab tag.
 */
package com.tordezo.util;

import android.content.Context;
import android.text.TextUtils;

import com.tordezo.tool.userdeta.UserProfileManger;

public class MessageTabPrefs {

    private PreferenceHelper prefs;
    public static final String MESSAGE_TAB_EVENT_PREFIX = "MessageTabEvent_";
    public static final String ACTIVITY_UNREAD_CONFIG_NAME = "activity_unread_config";

    /**
     * Puts the current user's id in front of the preference name, so each user gets a separate
     * file under the same logical name.
     */
    public MessageTabPrefs(Context context, String preferenceName) {
        String userId = UserProfileManger.getInstance(context).getId();
        prefs = new PreferenceHelper(context, userId + preferenceName);
    }

    /**
     * The key is the prefix plus the code, e.g. code 7 becomes "MessageTabEvent_7".
     * getEventTimestamp returns 0 for any code never set.
     */
    public void setEventTimestamp(int eventTypeCode, long timestamp) {
        prefs.putLong(MESSAGE_TAB_EVENT_PREFIX + eventTypeCode, timestamp);
    }

    public long getEventTimestamp(int eventTypeCode) {
        return prefs.getLong(MESSAGE_TAB_EVENT_PREFIX + eventTypeCode, 0L);
    }

    public void markTabRead(String tabTag) {
        if (!TextUtils.isEmpty(tabTag)) {
            prefs.putBoolean(tabTag, true);
        }
    }

    /**
     * An empty or null tag always reads as unread, matching markTabRead, which ignores such tags.
     */
    public boolean isTabRead(String tabTag) {
        if (!TextUtils.isEmpty(tabTag)) {
            return prefs.getBoolean(tabTag, false);
        }

        return false;
    }
}
