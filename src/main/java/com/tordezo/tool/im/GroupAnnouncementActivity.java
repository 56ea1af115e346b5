/*
 * Shows a group's announcements in a list that is fetched from the server one page of PAGE_SIZE
 * items at a time. onCreate reads the group id from the launch intent, connects the RecyclerView
 * to a NoticeAdapter and requests page 1. After that, the scroll listener requests the next page
 * each time the user scrolls down to the end of the list. loadNotices checks the loading and
 * noMoreData flags, so only one request runs at a time and paging stops once a short page arrives.
 * An empty first page or a failed request shows a toast and closes the screen.
 */
package com.tordezo.tool.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.BaseActivity2;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.GroupNotificationEntity;
import com.tordezo.tool.R;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.contact.core.provider.GroupNotificationProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GroupAnnouncementActivity extends BaseActivity2 {

	/**
	 * Extra key written by createIntent and read back in onCreate; GroupMemberActivity declares
	 * the same string for its own intent.
	 */
	private static final String GROUP_ID_KEY = "GAP_KEY_GROUP_ID";

	private static final int PAGE_SIZE = 20;

	/**
	 * Builds the launch intent with the group id as a string extra, which onCreate must find or
	 * groupId will be null.
	 */
	public static Intent createIntent(Context context, String groupId)
	{
		Intent intent = new Intent(context, GroupAnnouncementActivity.class);
		intent.putExtra(GROUP_ID_KEY, groupId);
		return intent;
	}

	private String groupId;

	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private NoticeAdapter adapter;

	/**
	 * Set before a request starts and cleared after a page is handled, so repeated scroll events
	 * during a request don't start a second one.
	 */
	private volatile boolean loading = false;

	/**
	 * 1-based number of the next page to request; it advances only after a page is handled without
	 * closing the screen.
	 */
	private int page = 1;

	private boolean noMoreData = false;

	int firstVisiblePosition;
	int visibleCount;
	int totalCount;

	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// Only downward scrolls count. Example: 5 rows on screen starting at position 15 with
			// 20 items loaded gives 5 + 15 >= 20, so the next page is requested.
			if (dy > 0) {
				visibleCount = layoutManager.getChildCount();
				totalCount = layoutManager.getItemCount();
				firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
				// Scrolled down to the last item: load the next page
				if ((visibleCount + firstVisiblePosition) >= totalCount) {
					loadNotices(groupId);
				}
			}
		}
	};

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_group_announcement;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupId = getIntent().getStringExtra(GROUP_ID_KEY);
		recyclerView = $(R.id.recycler_view);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new NoticeAdapter();
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(scrollListener);
		loadNotices(groupId);
	}

	private void loadNotices(String groupId) {
		if (!noMoreData && !loading) {
			loading = true;
			ApiClient.getInstance().loadGroupAnnouncements(this,
													  groupId,
													  page,
													  PAGE_SIZE,
													  new AsyncHttpClientUtil.ResponseHandler() {
														  @Override
														  public void onSuccess(BaseEntity baseEntity) {
															  GroupNotificationEntity entity = (GroupNotificationEntity) baseEntity;
															  handleNotices(entity);
														  }

														  void handleNotices(GroupNotificationEntity entity) {
															  if (entity.data != null && entity.data.list != null && entity.data.list.size() > 0) {
																  adapter.addNotices(entity.data.list);
																  // A page shorter than PAGE_SIZE is taken as the last
																  // one: 20 items keeps paging open, while 13 items
																  // sets noMoreData.
																  if (entity.data.list.size() < PAGE_SIZE) {
																	  noMoreData = true;
																  }
															  }

															  // A missing data object, or a reported total of zero
															  // on the first page, means there is nothing to show,
															  // so the screen closes instead of advancing the
															  // page.
															  if (entity.data == null || (entity.data.total == 0 && page == 1)) {
																  Toast.makeText(getApplication(), R.string.no_content, Toast.LENGTH_SHORT).show();
																  finish();
															  } else {
																  page++;
																  loading = false;
															  }
														  }

														  @Override
														  public void onFailed(BaseEntity baseEntity) {
															  Toast.makeText(getApplication(), R.string.network_down, Toast.LENGTH_SHORT).show();
															  finish();
															  loading = false;
														  }
													  });
		}
	}

	/**
	 * Holds every loaded notice in arrival order; each page is appended and the whole list is
	 * redrawn.
	 */
	private class NoticeAdapter extends RecyclerView.Adapter {
		private List<GroupNotificationProvider.GroupNotification> notices = new ArrayList<GroupNotificationProvider.GroupNotification>();

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createNoticeHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindNotice((NoticeViewHolder) holder, position);
		}

		public void addNotices(Collection<GroupNotificationProvider.GroupNotification> notices) {
			this.notices.addAll(notices);
			notifyDataSetChanged();
		}

		public NoticeViewHolder createNoticeHolder(ViewGroup parent, int viewType) {
			return new NoticeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_notice, parent, false));
		}

		public void bindNotice(NoticeViewHolder holder, int position) {
			GroupNotificationProvider.GroupNotification notification = notices.get(position);
			// create_time is multiplied by 1000 before formatting, so it is treated as seconds;
			// the long literal makes the product use long arithmetic.
			holder.timeText.setText(TimeUtil.getTimeShowString(notification.create_time * 1000L, true));
			holder.titleText.setText(notification.title);
			holder.contentText.setText(notification.content);
		}

		@Override
		public int getItemCount() {
			return notices.size();
		}
	}

	private class NoticeViewHolder extends RecyclerView.ViewHolder {

		public TextView titleText;

		public TextView timeText;

		public TextView contentText;

		public NoticeViewHolder(View itemView) {
			super(itemView);
			titleText = (TextView) itemView.findViewById(R.id.title);
			timeText = (TextView) itemView.findViewById(R.id.time);
			contentText = (TextView) itemView.findViewById(R.id.content);
		}
	}
}
