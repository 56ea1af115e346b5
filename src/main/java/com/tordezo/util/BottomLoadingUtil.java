/*
 * Adds a hidden loading footer to a ListView and requests the next page when scrolling comes to
 * rest with the list's last row on screen. attach must run before the list gets its adapter and
 * before addScrollListener, which uses the stored list. The footer is shown when a load starts,
 * and the caller hides it with stopBottomLoading when the load ends. PagingState, fed through
 * setPageCount, decides whether more pages exist.
 */
package com.tordezo.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tordezo.tool.R;

public class BottomLoadingUtil {

    private static final String TAG = "BottomLoadingUtil";
    private LoadMoreListener listener;
    private ListView listView;
    private Context context;
    /**
     * Holds the page size and whether more pages remain; onBottomRefresh consults it before
     * starting a load.
     */
    private PagingState pageCounter = new PagingState();

    private View footerView;

    public interface LoadMoreListener {
        public void onLoadMore();
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    public BottomLoadingUtil() {
    }

    /**
     * The footer is added even when an adapter is already set; that case is only logged.
     */
    public void attach(Context context, ListView listView, int pageSize) {
        this.context = context;
        this.listView = listView;
        if (listView.getAdapter() != null) {
            LogUtil.error(TAG, "must add Footer view before setAdapter");
        }
        addFooterView(context, listView);
        pageCounter.setPageSize(pageSize);
    }

    /*
    addLoadingFooterViewIfNeed
    */
    private void addFooterView(Context activity, ListView listView) {
        // Inflates from the context field that attach sets, not from the parameter. The footer is
        // created once, reused and hidden before it is added; with no inflater the method returns
        // without adding a footer.
        LogUtil.debug(TAG, "addFooterView");
        if (footerView == null) {
            LogUtil.debug(TAG, "create loadingFooterView");
                LayoutInflater inflater = LayoutInflater.from(context);
                if (inflater == null) {
                    return;
                } else {
                    footerView = inflater.inflate(R.layout.list_item_loading_footer, null, false);
                }
        }

        hideFooterView();
            listView.addFooterView(footerView);
    }

    private void hideFooterView() {
        LogUtil.debug(TAG, "hideFooterView");
        footerView.setVisibility(View.GONE);
    }

    private void showFooterView() {
        LogUtil.debug(TAG, "showFooterView");
        footerView.setVisibility(View.VISIBLE);
    }

    public void startBottomLoading() {
        LogUtil.debug(TAG, "startBottomLoading");
        showFooterView();

    }

    public void stopBottomLoading() {
        LogUtil.debug(TAG, "stopBottomLoading");
        hideFooterView();
    }

    public static boolean isFirstPage(int page) {
        return page <= 1;
    }

    public void addScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // The check runs only when scrolling stops, so each scroll triggers at most one
                // check.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    onBottomRefresh(listView);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });

    }

    private void onBottomRefresh(ListView listView) {
        LogUtil.debug(TAG, "onBottomRefresh");
        if (!pageCounter.getHasMore()) {
            // return if no more data needed for load
            LogUtil.debug(TAG, "bottom refresh disabled");
            return;
        }
        // With a footer added, the list returns a wrapping adapter whose count includes the footer
        // row. Example: 20 items plus the footer give a count of 21; with the last visible
        // position at 20 the difference is 0, so a load starts.
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            int count = adapter.getCount();
            if (count > 0) {
                int lastPosition = listView.getLastVisiblePosition();
                int spaceDiff = (count - 1) - lastPosition;
                if (spaceDiff <= 0) {
                    startBottomLoading();
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                }
            }
        }
    }

    public void setPageCount(int pageCount) {
        pageCounter.updateHasMore(pageCount);
    }

    public void setPageSize(int pageSize) {
        pageCounter.setPageSize(pageSize);
    }
}
