/*
 * Shows feedback entries as a paged, refreshable list driven by refreshHelper from
 * BaseListRefreshActivity. The helper is given loadFeedbackList as its loader and a
 * FeedbackListAdapter. Each load asks ApiClient for the helper's current page and hands the data,
 * the failure or the finish back to the helper.
 */
package com.tordezo.tool.activity;

import android.os.Bundle;

import com.tordezo.BaseListRefreshActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.FeedbackListEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.adapter.FeedbackListAdapter;
import com.tordezo.util.LogUtil;

public class FeedbackListActivity extends BaseListRefreshActivity<FeedbackListEntity.Data> {
	private static final String TAG = "FeedbackListActivity";

	@Override
	public int getLayoutResId() {
		return R.layout.activity_feedback_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		refreshHelper.init(this::loadFeedbackList, new FeedbackListAdapter(this));
		// The empty-state text is set at creation, before any data has arrived.
		refreshHelper.showStatus(getString(R.string.no_content));
	}

	final void loadFeedbackList() {
		// The page number comes from the helper, so paging state lives there rather than in this
		// activity.
		final int pageNo = refreshHelper.getPage();
		LogUtil.debug(TAG, "requestData, pageNo:" + pageNo);
		ApiClient.getInstance().loadFeedbacks(FeedbackListActivity.this, pageNo, new ResponseHandler() {
			@Override
			public void onSuccess(BaseEntity response) {
				handleFeedbackList((FeedbackListEntity) response);
			}

			@Override
			public void onFinish() {
				// Completion is reported to the helper from onFinish, separately from the data and
				// failure callbacks.
				refreshHelper.handleFinish();
			}

			public void handleFeedbackList(FeedbackListEntity response) {
				refreshHelper.handleData(response.data);
			}


			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
			}

			@Override
			public void onFailed(BaseEntity response) {
				// Failures go to the helper instead of the base handler, so the helper decides
				// what the list shows.
				refreshHelper.handleFailed(response);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
