/*
 * Holds a total count and a list of GroupNotificationProvider.GroupNotification items inside data.
 */
package com.tordezo.http.entity;

import com.netease.nim.uikit.contact.core.provider.GroupNotificationProvider;

import java.util.ArrayList;

public class GroupNotificationEntity extends BaseEntity{
    public Data data;

    public static class Data{
        public int total;
        public ArrayList<GroupNotificationProvider.GroupNotification> list;
    }
}
