/*
 * Links a SwipeRefreshLayout to a RecyclerView so that pull-to-refresh is enabled only while the
 * list is scrolled exactly to its top. The constructor sets the refresh listener, if one is given,
 * and the colour scheme. It then adds a scroll listener that, on every scroll, reads the first
 * visible position and turns the layout on or off. startRefreshing and stopRefreshing post the
 * spinner change to the RecyclerView's queue instead of setting it at once.
 */
package com.tordezo.util.recycler;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tordezo.tool.R;
import com.tordezo.util.LogUtil;

public class PullRefreshHelper {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private final static String TAG = "PullRefreshUtil";

    private final SwipeRefreshLayout.OnRefreshListener refreshListener;

    public PullRefreshHelper(SwipeRefreshLayout refreshLayout,
                             RecyclerView recyclerView,
                             SwipeRefreshLayout.OnRefreshListener refreshListener) {
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
        this.refreshListener = refreshListener;
        setupRefresh();
        setupScrollListener();
    }

    private void setupRefresh() {
        if (this.refreshListener != null) {
            refreshLayout.setOnRefreshListener(this.refreshListener);
        }

        refreshLayout.setColorSchemeResources(R.color.primaryColor);
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast requires the RecyclerView to use a LinearLayoutManager or a subclass of
                // it.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int topRowVerticalPosition = layoutManager.findFirstVisibleItemPosition();
                updateEnabledState(topRowVerticalPosition);
            }
        });
    }

    private void updateEnabledState(int topRowPosition) {
        // With no children laid out, the enabled state is left as it was.
        if (recyclerView.getChildCount() > 0) {
            boolean enable = false;
            if (topRowPosition == 0) {
                View topChild = recyclerView.getChildAt(0);
                if (topChild == null) {
                    return;
                }
                int top = topChild.getTop();
                // Only an unscrolled first item enables refresh. Example: if item 0 is scrolled up
                // by 10px, its top is -10 and refresh is disabled.
                enable = top == 0;
            }

            // The layout is only changed when the state actually differs, so repeated scroll
            // events do not set it again.
            if (enable != refreshLayout.isEnabled()) {
                refreshLayout.setEnabled(enable);
            }
        }
    }

    public void startRefreshing() {
        LogUtil.debug(TAG, "startTopRefreshing");
        // The change is posted, so it runs later, in order with other posted work, once the view's
        // message queue handles it.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
            }
        });
    }

    public void stopRefreshing() {
        LogUtil.debug(TAG, "stopTopRefreshing");
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
            }
        });
    }

    private void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }
}
