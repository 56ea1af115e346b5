/*
 * Adapts a BaseListUtil list-request callback to ActivitiesZoneActivity. Each onRequest call is
 * forwarded to the held activity's loadActivitiesZoneList, and both static factories wrap the
 * given activity in a new instance.
 */
package com.tordezo.tool.activity;

import com.tordezo.util.BaseListUtil;

final /* synthetic */ class ActivitiesZoneCallback implements BaseListUtil.ListListener {
    private final ActivitiesZoneActivity arg$1;

    private ActivitiesZoneCallback(ActivitiesZoneActivity activitiesZoneActivity) {
        this.arg$1 = activitiesZoneActivity;
    }

    public static BaseListUtil.ListListener lambdaFactory$(ActivitiesZoneActivity activitiesZoneActivity) {
        return new ActivitiesZoneCallback(activitiesZoneActivity);
    }

    private static BaseListUtil.ListListener get$Lambda(ActivitiesZoneActivity activitiesZoneActivity) {
        return new ActivitiesZoneCallback(activitiesZoneActivity);
    }

    @Override // com.tordezo.util.BaseListUtil.ListListener
    public void onRequest() {
        this.arg$1.loadActivitiesZoneList();
    }
}
