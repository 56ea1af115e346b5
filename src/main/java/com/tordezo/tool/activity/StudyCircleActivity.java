/*
 * Shows a paged study circle list through the base class's refreshHelper, which receives a
 * callback and a StudyCircleAdapter in onCreate. loadStudyCircleList requests the helper's current
 * page. It then hands the response's data, a failure, or the end of the request back to the
 * helper.
 */
package com.tordezo.tool.activity;

import android.os.Bundle;

import com.tordezo.BaseListRefreshActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.StudyCircleContentEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.adapter.StudyCircleAdapter;
import com.tordezo.util.LogUtil;

/**
 * 学习圈列表
 **/
public class StudyCircleActivity extends BaseListRefreshActivity<StudyCircleContentEntity.Data> {
    private static final String TAG = "StudyCircleActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshHelper.init(StudyCircleCallback.create(this), new StudyCircleAdapter(this));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_study_circle;
    }

    protected void loadStudyCircleList() {
        // The page number comes from the helper, so which page is fetched follows the helper's own
        // paging state.
        int pageNo = refreshHelper.getPage();
        LogUtil.debug(TAG, "requestData, pageNo:" + pageNo);
        ApiClient.getInstance().loadStudyCircle(this, pageNo, new AsyncHttpClientUtil.ResponseHandler() {
            public void handleContent(StudyCircleContentEntity entity) {
                // Only the entity's data list reaches the helper, not the whole response.
                refreshHelper.handleData(entity.data);
            }

            @Override
            public void onSuccess(BaseEntity response) {
                // Assumes a successful response from loadStudyCircle is a StudyCircleContentEntity.
                StudyCircleContentEntity entity = (StudyCircleContentEntity) response;
                handleContent(entity);
            }

            @Override
            public void onFinish() {
                // handleFinish is reported through its own callback, apart from the success and
                // failure paths.
                refreshHelper.handleFinish();
            }

            @Override
            public void onFailed(BaseEntity response) {
                refreshHelper.handleFailed(response);
            }
        });
    }
}
