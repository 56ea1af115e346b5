/*
 * Shows one user's chat history in a paged list, with pull-to-refresh at the top and load-more at
 * the bottom. The user id arrives as the "id" extra, which newIntent sets, and is parsed with
 * NumberParser.parseIntOrMinusOne for each ApiClient.loadChatHistory call. refreshData clears the
 * shared chatEntities list and fetches page 1. onScrollStateChanged fetches the next page when the
 * list comes to rest on its last row and PagingState reports more. The loading flag keeps page
 * requests from overlapping, and pageNumber holds the last page requested.
 */
package com.tordezo.tool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.ChatHistoryEntity;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.tool.R;
import com.tordezo.tool.adapter.ChatHistoryAdapter;
import com.tordezo.tool.widgets.LoadingView;
import com.tordezo.tool.widgets.SwipyRefresh.SwipyRefreshLayout;
import com.tordezo.tool.widgets.SwipyRefresh.SwipyRefreshLayoutDirection;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NumberParser;
import com.tordezo.util.PagingState;

import java.util.ArrayList;
import java.util.List;

public class ChatHistoryActivity extends
        BaseToolBarActivity
        implements
        View.OnTouchListener,
        AbsListView.OnScrollListener {

    private static final String TAG = "ChatHistoryActivity";
    /**
     * The extra key is shared by newIntent, which writes the id, and initViews, which reads it
     * back.
     */
    private static final String idExtraKey = "id";
    private String userId;
    private LoadingView loadingFooter;
    private ChatHistoryAdapter adapter;
    private View emptyView;
    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Backing list handed to the adapter. refreshData clears it and each non-empty page is
     * appended to it.
     */
    private List<ChatHistoryEntity.ChatEntity> chatEntities = new ArrayList<>();
    /**
     * Last page requested. It starts at 1, is raised before each load-more request and is lowered
     * again when that request fails.
     */
    private int pageNumber = 1;
    /**
     * Receives the size of each returned page through updateHasMore. Its getHasMore decides
     * whether reaching the list's end starts another request.
     */
    private PagingState pager = new PagingState();

    public static Intent newIntent(Context context, String userId) {
        Intent intent = new Intent(context, ChatHistoryActivity.class);
        intent.putExtra(idExtraKey, userId);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_chat_history;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.activity_chat_history_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        refreshData();
    }

    private void initViews() {
        userId = getIntent().getStringExtra(idExtraKey);

        // When the base class supplies a network-down view, tapping it hides the view and reloads
        // from page 1.
        if (defaultViewUtil.networkDownView != null) {
            LogUtil.log(TAG, "defaultViewUtil.networkDownView != null");
            defaultViewUtil.networkDownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.log(TAG, "onClick: ");
                    defaultViewUtil.hideNetworkDown();
                    refreshData();
                }
            });
        }
        emptyView = findViewById(R.id.fragment_remind_history);

        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipy_history);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Forwards every pull to refreshFromDirection, which acts only on pulls from the top.
        refreshLayout.setOnRefreshListener(
                direction -> refreshFromDirection(direction));

        adapter = new ChatHistoryAdapter(this);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnScrollListener(this);
        listView.setOnTouchListener(this);

        loadingFooter = new LoadingView(this);
        // The loading footer goes first so it sits right under the last chat row, with the spacer
        // below it. Both footers count in the list's getCount, which the end-of-list check in
        // onScrollStateChanged compares against.
        listView.addFooterView(loadingFooter);
        View footerSpacer = LayoutInflater.from(this).inflate(R.layout.footview_30dp, null, false);
        listView.addFooterView(footerSpacer);
        listView.setAdapter(adapter);

    }

    /**
     * Only a pull from the top reloads. Paging further down is driven by onScrollStateChanged
     * instead.
     */
    void refreshFromDirection(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            refreshData();
        }
    }

    /**
     * True while a load-more request is outstanding. After an empty page it is also left true, so
     * no further request starts until onTouch or refreshData clears it.
     */
    private Boolean loading = false;

    /**
     * Restarts the list: clears local data, hides the default views, resets the paging fields and
     * asks for page 1 with a fixed literal rather than pageNumber.
     */
    private void refreshData() {
        chatEntities.clear();
        // Posted to the list's queue so the spinner is switched on after the list has been laid
        // out.
        listView.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        defaultViewUtil.hideNetworkDown();
        defaultViewUtil.hideNoData();
        pageNumber = 1;
        // Clears a loading flag that may still be set from an earlier empty page, so scrolling can
        // page again after a refresh.
        loading = false;

        ApiClient.getInstance()
                .loadChatHistory(this,
                        NumberParser.parseIntOrMinusOne(userId),
                        1,
                        new ResponseHandler() {

                            @Override
                            public void onSuccess(BaseEntity bean) {
                                showHistory((ChatHistoryEntity) bean);
                            }

                            public void showHistory(ChatHistoryEntity chatHistoryEntity) {
                                refreshLayout.setRefreshing(false);
                                if (chatHistoryEntity == null
                                        || chatHistoryEntity.data == null
                                        || chatHistoryEntity.data.size() < 1) {

                                    // An empty or missing page still hands the adapter the
                                    // now-cleared list, so old rows vanish, and then the empty
                                    // view is shown.
                                    pager.updateHasMore(0);
                                    adapter.setItems(chatEntities);
                                    adapter.notifyDataSetChanged();
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    pager.updateHasMore(chatHistoryEntity.data.size());
                                    emptyView.setVisibility(View.INVISIBLE);
                                    chatEntities.addAll(chatHistoryEntity.data);
                                    adapter.setItems(chatEntities);
                                    adapter.notifyDataSetChanged();
                                }

                            }

                            @Override
                            public void onFailed(BaseEntity bean) {
                                super.onFailed(bean);
                                // Stops the spinner and redraws whatever rows the adapter still
                                // holds, then reports the error.
                                refreshLayout.setRefreshing(false);
                                adapter.notifyDataSetChanged();
                                showLoadError(bean);
                            }
                        });
    }

    /**
     * Decides between the network-down view and a text message, and never shows both.
     */
    private void showLoadError(BaseEntity baseEntity) {
        boolean needShowMsg = true;
        // -1234: network is down; show the network-down view instead of a message when the list is empty
        if (baseEntity.getErrorCode() == -1234) {
            if (adapter != null && adapter.getCount() <= 0) {
                LogUtil.log(TAG, "333");
                // The message is skipped only when showNetworkDown returns true; for other error
                // codes, or a non-empty list, the message is always shown.
                needShowMsg = !defaultViewUtil.showNetworkDown();
            }
        }
        if (needShowMsg) {
            showMessage(baseEntity.getErrorMsg());
        }

    }

    /**
     * Never consumes the event, so the list still scrolls normally.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                // A drag with a positive y inside the list clears loading, which allows paging
                // again after an empty page. The case then falls through to the default and
                // returns false.
                if (motionEvent.getY() > 0) {
                    loading = false;
                }
            default:
                return false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // With 20 chat rows plus the two footers, getCount is 22, so this holds when
                // position 21, the spacer footer, is visible.
                if (absListView.getLastVisiblePosition()
                        == absListView.getCount() - 1) {
                    if (!loading) {
                        if (!pager.getHasMore()) {
                            // No more pages, so the footer's spinner stays hidden and no request
                            // is sent.
                            loadingFooter.setLoading(View.GONE);
                        } else {
                            loadingFooter.setLoading(View.VISIBLE);
                            loading = true;
                            // Raised before the request. onFailed in loadMoreData lowers it again,
                            // so the same page is asked for next time.
                            pageNumber++;
                            loadMoreData();
                        }
                    }
                } else {
                    // Coming to rest anywhere above the end hides the footer's spinner.
                    loadingFooter.setLoading(View.GONE);
                }
                break;
        }
    }


    /**
     * Requests pageNumber with the same user id as refreshData and appends the result, without
     * clearing, to the rows already shown.
     */
    private void loadMoreData() {
        LogUtil.log(TAG, "getMoreData: ");
        ApiClient.getInstance().loadChatHistory(this,
                NumberParser.parseIntOrMinusOne(userId),
                pageNumber,
                new ResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity bean) {
                        appendHistory((ChatHistoryEntity) bean);
                    }

                    public void appendHistory(ChatHistoryEntity historyEntity) {
                        loading = false;
                        loadingFooter.setLoading(View.GONE);
                        // An empty page marks the end: PagingState is told zero items, and loading
                        // is set back to true so scrolling to the end stops sending requests.
                        if (historyEntity == null || historyEntity.data == null || historyEntity.data.size() < 1) {
                            pager.updateHasMore(0);
                            loading = true;
                            loadingFooter.setLoading(View.GONE);
                        } else {
                            pager.updateHasMore(historyEntity.data.size());
                            chatEntities.addAll(historyEntity.data);
                            adapter.setItems(chatEntities);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailed(BaseEntity bean) {
                        super.onFailed(bean);
                        // Only pages after the first are rolled back, so pageNumber never drops
                        // below 1.
                        if (pageNumber > 1) {
                            pageNumber--;
                            loadingFooter.setLoading(View.GONE);
                        }
                    }
                });
    }

    /**
     * Paging reacts only to scroll-state changes, so scroll positions reported here are ignored.
     */
    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
    }
}
