package com.netease.nim.uikit.contact.core.provider;

import java.util.List;

public interface GroupNotificationProvider {

    /**
     * Results come back through this callback, not as a return value.
     */
    public interface Callback {

        public void onFetch(List<GroupNotification> resultData);
    }

    /**
     * Plain holder with public mutable fields; nothing is checked.
     */
    public static class GroupNotification {
        public String id;
        public String title;
        public String content;
        public long create_time;
    }


    /**
     * 获取群通知列表
     * @param callback 回调
     * @param id 通知id
     * @param fetch_num 每次拉取的数量
     * @param do_fetch_more 如果是1，就是拉取更多
     */
    void fetchGroupNotifications(final String id, final int fetch_num, final int do_fetch_more, final Callback callback);
}
