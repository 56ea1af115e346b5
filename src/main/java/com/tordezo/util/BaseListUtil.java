/*
 * Drives a paged list backed by a BaseListAdapter and a TopBottomPullRefresh. init wires the
 * adapter and this object into the refresh helper and fires the first request. The ListListener's
 * onRequest loads the current page; the caller then passes the outcome to handleData or
 * handleFailed and calls handleFinish. page starts at 1, advances after each non-empty result and
 * returns to 1 on top refresh, while a short page switches off bottom refresh. StatusViewHelper
 * shows the no-data and network-down states.
 */
package com.tordezo.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.tordezo.http.entity.BaseEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.adapter.BaseListAdapter;

import java.util.List;

/**
 * 通用列表基类--相对复杂
 * <p/>
 * base功能：
 * 1.显示通用状态：加载中，没有数据，网络连接失败，
 * 2.显示通用错误提示
 * 3.顶部底部刷新
 */
public class BaseListUtil<Data> implements TopBottomPullRefresh.RefreshListener {

    private static final String TAG = "BaseListUtil";
    public TopBottomPullRefresh listHelper = new TopBottomPullRefresh();
    private ListListener listener;
    //1 默认第一页
    public int page = 1;

    private StatusViewHelper statusView;
    private View listView;
    private Context context;
    public BaseListAdapter<Data> adapter;
    /**
     * A result with fewer items than this is treated as the last page.
     */
    public static final int PAGE_SIZE = 20;

    public interface ListListener {

        public void onRequest();
    }

    public BaseListUtil(Context context, View listView, StatusViewHelper statusView) {
        this.context = context;
        this.listView = listView;
        this.statusView = statusView;
    }

    public void showStatus(String msg) {
        statusView.setNoDataText(msg);
    }

    public void setOnRequestListener(ListListener listener) {
        this.listener = listener;
    }

    public void setAdapter(BaseListAdapter<Data> adapter) {
        //需要注意adapter的notify和list的用同一个数据源
        this.adapter = adapter;
    }

    public int getPage() {
        return page;
    }

    /**
     * Must run once after construction. If a network-down view exists, clicking it retries from
     * page 1, and the first request is sent before this returns.
     */
    public void init(ListListener listener, BaseListAdapter<Data> adapter) {
        setOnRequestListener(listener);
        setAdapter(adapter);
        listHelper.init(context, listView, adapter, this);
        if (statusView.networkDownView != null) {
            statusView.networkDownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.debug(TAG, "click network down view");
                    statusView.hideNetworkDown();
                    requestInitialData();
                }
            });
        }
        requestInitialData();
    }

    /**
     * Resets to page 1 and shows the top refresh indicator before asking the listener to load, so
     * the listener sees page 1.
     */
    private void requestInitialData() {
        LogUtil.debug(TAG, "requestInitialData");
        page = 1;
        // 开启刷新状态
        listHelper.startTopRefreshing();
        if (listener != null) {
            listener.onRequest();
        }
    }

    /**
     * Hides both refresh indicators; call it after every request outcome.
     */
    public void handleFinish() {
        LogUtil.debug(TAG, "handleFinish");
        listHelper.stopTopRefreshing();
        listHelper.stopBottomLoading();
    }

    /*
    handle request failed
    */
    public void handleFailed(BaseEntity entity) {
        // The toast is skipped only when the error code is -1234, the adapter holds no items and
        // statusView.showNetworkDown returns true; in every other case the error message is
        // toasted. entity and adapter must be non-null.
        LogUtil.debug(TAG, "handleFailed");
        boolean needShowToast = true;
        if (entity.getErrorCode() == -1234) {
            // show connect failed
            if (adapter.getCount() <= 0) {
                // when data is empty
                if (statusView.showNetworkDown()) {
                    needShowToast = false;
                }
            }
        }

        if (needShowToast) {
            showToast(entity.getErrorMsg());
        }
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showToastRes(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Example: page 1 returns 20 items, so they replace the adapter contents, bottom refresh stays
     * on and page becomes 2. Page 2 then returns 7 items, which are appended, bottom refresh turns
     * off and page becomes 3. Null is handled like an empty list.
     */
    public void handleData(List<Data> data) {


        if (data == null || data.isEmpty()) {

            LogUtil.warn(TAG, "on no data");

            // An empty later page ends paging; an empty first page shows the empty state but
            // leaves any items already in the adapter.
            if (page > 1) {
                listHelper.disableBottomRefresh();
                if (context != null) {
                    showToast(context.getString(R.string.have_no_data));
                }
            } else {
                showEmptyState();
            }
        } else {
            // 根据返回数量判断是否还有数据
            updateLoadingState(data);

            if (isFirstPage(page)) {
                adapter.replaceItems(data);
            } else {
                adapter.appendItemsAndRefresh(data);
            }
            page++;
        }
    }

    private void updateLoadingState(List<Data> data) {
        if (data.size() < PAGE_SIZE) {
            // no need for loading more
            listHelper.disableBottomRefresh();
        } else {
            listHelper.enableBottomRefresh();
        }
    }

    public void showEmptyState() {
        statusView.showNoData();
    }

    private boolean isFirstPage(int page) {
        return page <= 1;
    }

    @Override
    public void onBottomRefresh() {
        // 底部刷新时，说明数据显示正常，应该隐藏无数据提示
        statusView.hideNoData();

        // page was already advanced by the last handleData, so this requests the next page without
        // changing it.
        if (listener != null) {
            listener.onRequest();
        }
    }

    @Override
    public void onTopRefresh() {
        statusView.hideNetworkDown();
        // 顶部刷新时，说明数据显示正常，应该隐藏无数据或无网络提示
        statusView.hideNoData();
        requestInitialData();
    }

}
