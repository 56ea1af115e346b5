/*
 * Shows a list of other textbook materials under pinned headers, loading them once when the view
 * is created and again on each pull from the top. loadMaterials hands the response's data to the
 * adapter and stops the refresh spinner; a null data list leaves the shown sections as they are.
 */
package com.tordezo.tool.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordezo.BaseFragment;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.MaterialEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.widgets.PinnedHeader.PinnedHeaderListView;
import com.tordezo.tool.widgets.PinnedHeader.TextbookClassAdapter;
import com.tordezo.tool.widgets.SwipyRefresh.SwipyRefreshLayout;
import com.tordezo.tool.widgets.SwipyRefresh.SwipyRefreshLayoutDirection;

public class OtherFragment extends BaseFragment {
	private SwipyRefreshLayout refreshLayout;
	private PinnedHeaderListView listView;
	private TextbookClassAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the layout_ attributes on the layout's root are not applied against
		// the container.
		View view = inflater.inflate(R.layout.fragment_book_other, null);

		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.SwipyRefresh_Other);
		listView = (PinnedHeaderListView) view.findViewById(R.id.list_other);

		refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// Only a pull from the top reloads; a pull from the bottom starts no request.
				if (direction == SwipyRefreshLayoutDirection.TOP) {
					loadMaterials();
				}
			}
		});
		adapter = new TextbookClassAdapter(getActivity());
		listView.setAdapter(adapter);
		loadMaterials();
	}

	private void loadMaterials() {
		ApiClient.getInstance().loadOtherMaterials(getContext(), new AsyncHttpClientUtil.ResponseHandler() {
			@Override
			public void onSuccess(BaseEntity response) {
				handleMaterials((MaterialEntity)response);
			}

			public void handleMaterials(MaterialEntity response){
				// Skipped once the fragment is detached, since the response can arrive after that.
				if(getActivity() != null){
					refreshLayout.setRefreshing(false);
					if (response.data != null) {
						adapter.setSections(response.data);
						adapter.notifyDataSetChanged();
					}

				}
			}

			@Override
			public void onFailed(BaseEntity response) {
				if(getActivity() != null){
					refreshLayout.setRefreshing(false);
					// The spinner is stopped and the default failure handling runs only while the
					// fragment is attached.
					super.onFailed(response);
				}
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
			}
		});
	}
}
