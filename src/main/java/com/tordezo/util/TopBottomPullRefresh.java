/*
 * Adds a pull-to-refresh at the top and load-more at the bottom to a ListView inside a
 * SwipeRefreshLayout, with both reported to a RefreshListener. init finds both views in the
 * parent, wires the swipe listener and installs a loading footer. It also adds a scroll listener
 * that enables the swipe only when the list is at its top. When scrolling stops at the last item,
 * the footer is shown and onBottomRefresh is called. Callers end each phase with stopTopRefreshing
 * or stopBottomLoading.
 */
package com.tordezo.util;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.tordezo.tool.R;
import com.tordezo.tool.adapter.BaseListAdapter;

public class TopBottomPullRefresh implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TOP_BOTTOM_REFRESH_TAG = "TopBottomPullRefreshUtil";
    private Context context;
    private LayoutInflater inflater;
    private BaseListAdapter adapter;
    public ListView listView;
    public SwipeRefreshLayout swipeRefresh;
    private View footerView;
    private RefreshListener listener;
    /**
     * When false, checkBottomLoad returns before doing anything. It starts as true.
     */
    private boolean bottomRefreshEnabled = true;

    public interface RefreshListener {
        void onTopRefresh();

        void onBottomRefresh();
    }

    /**
     * The swipe layout is set up before the list because the list's scroll callback reads
     * swipeRefresh. The adapter must be non-null, since setupListView calls it.
     */
    public void init(Context context, View parentView, BaseListAdapter adapter, RefreshListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.adapter = adapter;
        this.listener = listener;

        setupTopRefresh(parentView);
        setupListView(parentView);
    }

    private void setupTopRefresh(View refreshContainer) {
        swipeRefresh = (SwipeRefreshLayout) refreshContainer.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.primaryColor);
    }

    @Override
    public void onRefresh() {
        if (listener != null) {
            listener.onTopRefresh();
        }
    }

    private void setupListView(View parentView) {
        listView = (ListView) parentView.findViewById(R.id.listview);
        // The footer is added before setAdapter, the order that older ListView versions require
        // for footers.
        addFooterView();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The bottom is checked only when scrolling settles, not on every scroll
                    // frame.
                    checkBottomLoad(listView);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem is passed in the scrollState slot. Because SCROLL_STATE_IDLE is
                // 0, the swipe is enabled only when item 0 is the first visible row and its top
                // sits at the list's edge.
                updateTopRefreshStateForList(listView, firstVisibleItem, swipeRefresh);
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * 当第一个item完全显示在顶部时候, 启用refresh，否则disable
     */
    public static void updateTopRefreshState(RecyclerView recyclerView, int scrollState, SwipeRefreshLayout
            swipeRefreshLayout) {
        if (recyclerView.getChildCount() > 0) {
            boolean enabled = false;
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                View firstItem = recyclerView.getChildAt(0);
                // Returns without changing anything if no child view exists at index 0.
                if (firstItem == null) return;
                if (firstItem.getTop() == 0) {
                    enabled = true;
                }
            }
            // Calls setEnabled only when the value actually changes.
            if (enabled != swipeRefreshLayout.isEnabled()) {
                swipeRefreshLayout.setEnabled(enabled);
            }
        }
    }

    /**
     * Same rule as for RecyclerView, but it compares with RecyclerView's idle constant and skips
     * the work when the list reports no items.
     */
    public static void updateTopRefreshStateForList(ListView listView, int scrollState, SwipeRefreshLayout
            swipeRefreshLayout) {
        if (listView.getCount() > 0) {
            boolean enabled = false;
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                View firstItem = listView.getChildAt(0);
                if (firstItem == null) return;
                if (firstItem.getTop() == 0) {
                    enabled = true;
                }
            }
            if (enabled != swipeRefreshLayout.isEnabled()) {
                swipeRefreshLayout.setEnabled(enabled);
            }
        }
    }

    /**
     * Inflates the footer once and hides it before adding it, so the list starts with no loading
     * row shown.
     */
    private void addFooterView() {
        LogUtil.info(TOP_BOTTOM_REFRESH_TAG, "addFooterView");
        if (footerView == null) {
            LogUtil.info(TOP_BOTTOM_REFRESH_TAG, "create loadingFooterView");
            footerView = inflater.inflate(R.layout.list_item_loading_footer, null, false);
        }
        hideFooterView();
        listView.addFooterView(footerView);
    }

    private void hideFooterView() {
        LogUtil.info(TOP_BOTTOM_REFRESH_TAG, "hideFooterView");
        footerView.setVisibility(View.GONE);
    }

    private void showFooterView() {
        LogUtil.info(TOP_BOTTOM_REFRESH_TAG, "showFooterView");
        footerView.setVisibility(View.VISIBLE);
    }

    public void startBottomLoading() {
        LogUtil.info(TOP_BOTTOM_REFRESH_TAG, "startBottomLoading");
        showFooterView();
    }

    public void stopBottomLoading() {
        LogUtil.info(TOP_BOTTOM_REFRESH_TAG, "stopBottomLoading");
        hideFooterView();
    }

    /**
     * Footer visibility is the only loading flag, so isBottomLoading stays true until
     * stopBottomLoading hides the footer.
     */
    public boolean isBottomLoading() {
        return footerView != null && footerView.getVisibility() == View.VISIBLE;
    }

    private String scrollStateToString(int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                return "SCROLL_STATE_IDLE";

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                return "SCROLL_STATE_TOUCH_SCROLL";

            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                return "SCROLL_STATE_FLING";

            default:
                return "unknown scroll state";
        }
    }

    /**
     * Triggers when the last adapter item is visible. With 20 items and last visible position 19,
     * 19 - 19 = 0 triggers. The footer adds a position, so seeing it gives -1, which also
     * triggers. An empty adapter never triggers.
     */
    private void checkBottomLoad(ListView listView) {
        LogUtil.info(TOP_BOTTOM_REFRESH_TAG, "onBottomRefresh");

        if (!bottomRefreshEnabled) {
            LogUtil.info(TOP_BOTTOM_REFRESH_TAG, "bottom refresh disabled");
            return;
        }

        if (isBottomLoading()) {
            LogUtil.info(TOP_BOTTOM_REFRESH_TAG, "bottom is loading");
            return;
        }

        int totalItemCount = adapter.getCount();
        if (totalItemCount > 0) {
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if ((totalItemCount - 1) - lastVisiblePosition <= 0) {
                // Showing the footer first makes isBottomLoading true, so further idle scrolls
                // cannot fire the listener again before stopBottomLoading.
                startBottomLoading();
                if (listener != null) {
                    listener.onBottomRefresh();
                }
            }
        }
    }

    private void setTopRefreshing(final boolean isRefreshing) {
        swipeRefresh.setRefreshing(isRefreshing);
    }

    public void startTopRefreshing() {
        LogUtil.info(TOP_BOTTOM_REFRESH_TAG, "startTopRefreshing");
        // Posting to the list's queue runs setRefreshing on the UI thread after pending work, so
        // it can be called from any thread.
        listView.post(new Runnable() {
            @Override
            public void run() {
                setTopRefreshing(true);
            }
        });
    }

    public void stopTopRefreshing() {
        LogUtil.info(TOP_BOTTOM_REFRESH_TAG, "stopTopRefreshing");
        listView.post(new Runnable() {
            @Override
            public void run() {
                setTopRefreshing(false);
            }
        });
    }

    public void disableBottomRefresh() {
        bottomRefreshEnabled = false;
    }

    public void enableBottomRefresh() {
        bottomRefreshEnabled = true;
    }
}
