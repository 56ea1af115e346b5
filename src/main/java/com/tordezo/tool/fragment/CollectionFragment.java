/*
 * Shows the user's collected textbook materials in a pinned-header section list with
 * pull-to-refresh. The fragment registers with EventBus when its view is created and unregisters
 * in onDestroy. Posting the refreshEvent string, or pulling from the top, calls loadCollection.
 * loadCollection fetches the collection, hands the sections to the adapter and sets the no-data
 * text and the helper's empty state from the result.
 */
package com.tordezo.tool.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordezo.BaseFragment;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.MaterialEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.widgets.PinnedHeader.MaterialSectionAdapter;
import com.tordezo.tool.widgets.PinnedHeader.PinnedHeaderListView;
import com.tordezo.tool.widgets.SwipyRefresh.SwipyRefreshLayout;
import com.tordezo.tool.widgets.SwipyRefresh.SwipyRefreshLayoutDirection;

import de.greenrobot.event.EventBus;

public class CollectionFragment extends BaseFragment{
    private PinnedHeaderListView listView;
    private MaterialSectionAdapter adapter;
    private TextView emptyText;
    private SwipyRefreshLayout refreshLayout;

    /**
     * Posting this exact string on the default EventBus triggers a reload of the collection.
     */
    public static String refreshEvent = "fresh.loadTextbookCollection";

    /**
     * Receives every String event posted on the bus; any other string is ignored.
     */
    public void onEvent(String event) {
        if (event.equals(refreshEvent)) {
            helper.showLoading();
            loadCollection();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered when the view is created; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        View v = inflater.inflate(R.layout.fragment_book_collection, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.SwipyRefresh_Collection);
        listView = (PinnedHeaderListView) view.findViewById(R.id.list_collection);
        emptyText = (TextView) view.findViewById(R.id.tv_no_data_collection);
        adapter = new MaterialSectionAdapter(getActivity());
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // The loading state is shown for a pull in either direction, but only a pull from
                // the top reloads.
                helper.showLoading();
                if (direction == SwipyRefreshLayoutDirection.TOP)
                    loadCollection();
            }
        });
        listView.setAdapter(adapter);
        loadCollection();
    }

    private void loadCollection(){
        ApiClient.getInstance().loadCollectionMaterials(getContext(), new AsyncHttpClientUtil.ResponseHandler<MaterialEntity>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
            }

            @Override
            public void onSuccess(MaterialEntity result) {
                // Callbacks that arrive after the fragment has left its activity change nothing.
                if (getActivity() != null) {
                    refreshLayout.setRefreshing(false);
                    // The no-data text shows only for null data. An empty list hides it and goes
                    // through showEmptyState below instead.
                    if (result.data == null) {
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.INVISIBLE);
                    }
                    if (getActivity() != null) {
                        adapter.setSections(result.data);
                        adapter.notifyDataSetChanged();
                    }
                    if (result.data == null || result.data.isEmpty()) {
                        showEmptyState();
                    }
                }
            }

            @Override
            public void onFailed(BaseEntity result) {
                if(getActivity() != null){
                    refreshLayout.setRefreshing(false);
                    if (adapter != null) {
                        // On failure the no-data text reflects what the list already holds: shown
                        // when it has no rows, hidden when earlier rows remain.
                        if (adapter.getCount() < 1) {
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
                // Base failure handling runs even when the fragment is detached.
                super.onFailed(result);
            }
        });
    }

    private void showEmptyState() {
        helper.showEmptyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
