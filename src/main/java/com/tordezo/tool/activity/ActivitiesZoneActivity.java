/*
 * Shows a paged, pull-to-refresh list of activity items using BaseListRefreshActivity. onCreate
 * hands refreshHelper a callback built from this activity and an ActivitiesZoneAdapter.
 * loadActivitiesZoneList fetches the page number refreshHelper currently holds and returns
 * results, failures and completion to refreshHelper.
 */
package com.tordezo.tool.activity;

import android.os.Bundle;

import com.tordezo.BaseListRefreshActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.ActivitiesZoneContentEntity;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.adapter.ActivitiesZoneAdapter;
import com.tordezo.util.LogUtil;

public class ActivitiesZoneActivity extends BaseListRefreshActivity<ActivitiesZoneContentEntity.Data> {

    private static final String TAG = "ActivitiesZoneActivity";

    @Override
    public int getLayoutResId() {
        return R.layout.activity_activities_zone;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.activitis_zone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run after super.onCreate, since refreshHelper belongs to the base class and is used
        // here directly.
        refreshHelper.init(ActivitiesZoneCallback.lambdaFactory$(this),
                new ActivitiesZoneAdapter(this));


    }

    /**
     * Requests the page refreshHelper reports. Items go to handleData, errors go to handleFailed, and
     * onFinish ends the refresh indicator.
     */
    protected void loadActivitiesZoneList() {
        // The page is read at request time, so refreshHelper decides whether this is a first load
        // or a further page.
        int page = this.refreshHelper.getPage();
        LogUtil.error(TAG, "requestData, pageNo:"+page);
        ApiClient.getInstance().loadActivities(this, page, new ResponseHandler(){
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                handleContent((ActivitiesZoneContentEntity) baseEntity);
            }

            @Override
            public void onFinish() {
                refreshHelper.handleFinish();
            }

            public void handleContent(ActivitiesZoneContentEntity ace) {
                // The whole data list from the response is handed over as one page.
                refreshHelper.handleData(ace.data);
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                refreshHelper.handleFailed(baseEntity);
            }

        });
    }

}
