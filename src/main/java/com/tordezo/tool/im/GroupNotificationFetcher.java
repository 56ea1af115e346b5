/*
 * Supplies group announcements to the NIM UI kit through its GroupNotificationProvider interface,
 * using the same app-server request as GroupAnnouncementActivity and handing each non-empty page
 * to the kit's callback.
 */
package com.tordezo.tool.im;

import android.content.Context;

import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.GroupNotificationEntity;
import com.netease.nim.uikit.contact.core.provider.GroupNotificationProvider;

public class GroupNotificationFetcher implements GroupNotificationProvider {

	private Context context;

	public GroupNotificationFetcher(Context context) {
		this.context = context;
	}

	/**
	 * The callback runs only for a non-empty page; an empty page, a missing list or a failed
	 * request produces no call at all, so callers can't wait for an answer in every case.
	 */
	@Override
	public void fetchGroupNotifications(final String groupId,
										int page,
										int pageSize,
										final Callback callback) {
		ApiClient.getInstance().loadGroupAnnouncements(context,
												  groupId,
												  page,
												  pageSize,
												  new AsyncHttpClientUtil.ResponseHandler() {
													  @Override
													  public void onSuccess(BaseEntity baseEntity) {
														  GroupNotificationEntity entity = (GroupNotificationEntity) baseEntity;
														  handleNotices(entity);
													  }

													  void handleNotices(GroupNotificationEntity entity) {
														  if (entity.data != null && entity.data.list != null && entity.data.list.size() > 0) {
															  callback.onFetch(entity.data.list);
														  }
													  }

													  @Override
													  public void onFailed(BaseEntity baseEntity) {
													  }
												  });
	}
}
