/*
 * Shows a pull-to-refresh list of course packs from the server, and merges each later response
 * into the existing list so unchanged rows are not rebuilt. onViewCreated wires the swipe layout,
 * scroll listener, adapter and a layout manager that lays out extra off-screen space, then calls
 * loadPacks. Swipes, taps on the network-down view and LearnCircleEvent posts on the EventBus also
 * call loadPacks. The fragment's packs list is handed to BizHomeAdapter at construction, and every
 * change handlePacks makes to it is followed by a call on the adapter.
 */
package com.tordezo.business.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordezo.BaseFragment;
import com.tordezo.business.activity.BizLearnCircleActivity;
import com.tordezo.business.adapter.BizHomeAdapter;
import com.tordezo.business.progress.ReportToServerManager;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.biz.BizPackListEntity;
import com.tordezo.model.Quota;
import com.tordezo.tool.R;
import com.tordezo.util.LogUtil;
import com.tordezo.util.ScreenUtil2;
import com.tordezo.util.TopBottomPullRefresh;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BizHomePackListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Caps handed to the RecyclerView's recycled-view pool for view types 0, 1 and 2 in
     * onViewCreated; ITEM_VIEW_CACHE_SIZE sets the off-screen view cache.
     */
    public static final int MAX_RECYCLED_TYPE_0 = 22;
    public static final int MAX_RECYCLED_TYPE_1 = 7;
    public static final int MAX_RECYCLED_TYPE_2 = 1;
    public static final int MAX_RECYCLED_TYPE_3 = 3;
    public static final int ITEM_VIEW_CACHE_SIZE = 30;
    private static final String LOG_TAG = "BizHome";
    private TextView toolbarTitle;
    private Drawable toolbarBackground;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private BizHomeAdapter adapter;
    /**
     * -1 means no selection; set by the adapter listener's a callback and reset to -1 by its b
     * callback.
     */
    private int selectedIndex = -1;
    /**
     * Passed to BizHomeAdapter's constructor; handlePacks only mutates this list and its elements
     * in place and never reassigns the field.
     */
    private ArrayList<BizPackListEntity.BizPack> packs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive LearnCircleEvent posts; onDestroy
        // unregisters before the fragment goes away.
        EventBus.getDefault().register(this);
        ReportToServerManager.getInstance().reportAllCachedStatus();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_biz_home_pack_list, container, false);
    }


    /**
     * Only stores the drawable, so it can be set before the view exists; onViewCreated applies it
     * once toolbarTitle has been found.
     */
    public void setToolbarBackground(Drawable drawable) {
        toolbarBackground = drawable;
    }


    public Drawable getToolbarBackground() {
        return toolbarBackground;
    }


    /**
     * Returns early while toolbarTitle is still null (before onViewCreated) or when drawable is
     * null. Otherwise it stores the drawable and uses setBackground from API 16 (JELLY_BEAN)
     * upward and the older setBackgroundDrawable below that.
     */
    public void applyToolbarBackground(Drawable drawable) {
        if (toolbarTitle == null || drawable == null) {
            return;
        }
        this.toolbarBackground = drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            LogUtil.debug(LOG_TAG, "setToolbarBg");
            toolbarTitle.setBackground(drawable);
        } else {
            toolbarTitle.setBackgroundDrawable(drawable);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbarTitle = ((TextView) view.findViewById(R.id.tv_toolbar));
        // Applies a background that setToolbarBackground stored before the view was created.
        if (toolbarBackground != null) {
            applyToolbarBackground(toolbarBackground);
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeToLoadLayout);
        // Tapping the network-down view hides it and retries the load.
        if (helper.networkDownView != null) {
            helper.networkDownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.debug(LOG_TAG, "click network down view");
                    helper.hideNetworkDownView();
                    loadPacks();
                }
            });
        }

        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipeToLoadLayout);
        refreshLayout.setColorSchemeResources(R.color.primaryColor);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because onViewCreated installs an ExtraSpaceLayoutManager below.
                // TopBottomPullRefresh gets the first visible position together with refreshLayout
                // on every scroll.
                ExtraSpaceLayoutManager lm = (ExtraSpaceLayoutManager) recyclerView.getLayoutManager();
                TopBottomPullRefresh.updateTopRefreshState(recyclerView, lm.findFirstVisibleItemPosition(), refreshLayout);
            }
        });
        adapter = new BizHomeAdapter(getContext(), packs);
        // When the listener's a(index) fires, the index is passed back to adapter.a. That row is
        // scrolled to the top with offset 0 and recorded as selectedIndex.
        adapter.a(new com.b.a.a.a.a_2() {
            @Override
            public void a(int index) {
                adapter.a(index);
                ExtraSpaceLayoutManager lm = (ExtraSpaceLayoutManager) recyclerView.getLayoutManager();
                lm.scrollToPositionWithOffset(index, 0);
                selectedIndex = index;
            }

            @Override
            public void b(int index) {
                selectedIndex = -1;
            }
        });

        recyclerView.setAdapter(adapter);
        ExtraSpaceLayoutManager layoutManager = new ExtraSpaceLayoutManager(getContext());
        // Extra layout space is three screen heights, e.g. 5760 px on a 1920 px tall screen, so
        // rows far beyond the viewport are laid out ahead of scrolling.
        layoutManager.setExtraSpace(ScreenUtil2.getScreenHeight(getActivity()) * 3);
        recyclerView.setLayoutManager(layoutManager);
        // View types 2, 1 and 0 get pools of 1, 7 and 22 recycled views; together with the 30-view
        // cache this keeps many laid-out rows available.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(2, MAX_RECYCLED_TYPE_2);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, MAX_RECYCLED_TYPE_1);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, MAX_RECYCLED_TYPE_0);
        recyclerView.setItemViewCacheSize(ITEM_VIEW_CACHE_SIZE);
        // The first load runs only after the adapter and layout manager are set, because
        // handlePacks calls the adapter directly.
        loadPacks();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(BizLearnCircleActivity.LearnCircleEvent event) {
        loadPacks();
        EventBus.getDefault().post(new Quota());
    }

    private void loadPacks() {
        // Posting defers showing the spinner to the RecyclerView's message queue, so it runs after
        // the current call returns rather than during view setup.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        ApiClient.getInstance().loadCoursePacks(getActivity(), new AsyncHttpClientUtil.ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity responseEntity) {
                BizPackListEntity bizPackListEntity = (BizPackListEntity) responseEntity;
                handlePacks(bizPackListEntity);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Any earlier network-down or empty view is hidden when a new request starts.
                helper.hideNetworkDownView();
                helper.hideEmptyView();

            }

            // Turns the spinner off, then either shows the empty view (null response, null data or
            // no packs) or merges the data into packs. In the empty case the packs already on
            // screen stay unchanged.
            public void handlePacks(BizPackListEntity bizPackListEntity) {
                refreshLayout.setRefreshing(false);
                if (bizPackListEntity != null && bizPackListEntity.data != null && !bizPackListEntity.data.isEmpty()) {

                    // Packs whose isPay, isActive and isLevelMatch are not all 1 have their items
                    // cleared. Only packs passing all three checks carry items into the merge
                    // below.
                    for (int i = 0; i < bizPackListEntity.data.size(); i++) {
                        BizPackListEntity.BizPack pack = bizPackListEntity.data.get(i);
                        if (pack.isPay == 1 && pack.isActive == 1 && pack.isLevelMatch == 1) {
                        } else {
                            if (pack.items != null) {
                                pack.items.clear();
                                bizPackListEntity.data.get(i).items.clear();
                            }
                        }
                    }

                    // First load: copy every pack and call adapter.c with 0 and the new size.
                    if (packs.isEmpty()) {
                        packs.addAll(bizPackListEntity.data);
                        adapter.c(0, packs.size());
                    } else {
                        // Same pack count: compare by position and update only what differs, so
                        // unchanged rows keep their views.
                        if (packs.size() == bizPackListEntity.data.size()) {
                            for (int i = 0; i < packs.size(); i++) {
                                BizPackListEntity.BizPack lp1 = packs.get(i);
                                BizPackListEntity.BizPack lp2 = bizPackListEntity.data.get(i);
                                if (lp1.equals(lp2)) {//同一套课
                                    // New items present: with equal lengths, each differing item
                                    // takes the new values through setValue and triggers
                                    // adapter.i(i, j) and adapter.h(i). With different lengths,
                                    // e.g. 4 old and 6 new, adapter.b(i, 0, 4) is called after
                                    // clearing and adapter.a(i, 0, 6) after refilling.
                                    if (lp2.items != null && !lp2.items.isEmpty()) {//新数据目录不为空
                                        if (lp1.items.size() == lp2.items.size()) {
                                            for (int j = 0; j < lp1.items.size(); j++) {
                                                if (!lp1.items.get(j).equals(lp2.items.get(j))) {
                                                    lp1.items.get(j).setValue(lp2.items.get(j));
                                                    adapter.i(i, j);
                                                    adapter.h(i);
                                                }
                                            }

                                        } else {
                                            int size1 = lp1.items.size();
                                            lp1.items.clear();
                                            adapter.b(i, 0, size1);
                                            adapter.h(i);

                                            lp1.items.addAll(lp2.items);
                                            adapter.a(i, 0, lp2.items.size());
                                            adapter.h(i);
                                        }
                                    } else {
                                        // The new pack has no items, so the cached items are
                                        // removed and their old count goes to adapter.b.
                                        int size = lp1.items.size();
                                        lp1.items.clear();
                                        adapter.b(i, 0, size);
                                        adapter.h(i);
                                    }
                                } else {//一套新课
                                    // A different pack at the same index copies lp2's values into
                                    // the existing object instead of replacing it in the list.
                                    lp1.setValue(lp2);
                                    adapter.h(i);
                                }
                            }
                        } else {
                            // Pack count changed, e.g. 5 shown and 6 received: after clearing,
                            // adapter.d(0, 5) is called, then all 6 are added and adapter.c(0, 6)
                            // is called.
                            int size = packs.size();
                            packs.clear();
                            adapter.d(0, size);
                            packs.addAll(bizPackListEntity.data);
                            adapter.c(0, packs.size());

                        }
                    }
                } else {
                    helper.showEmptyView();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the spinner never stays on after a request
                // ends.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailed(BaseEntity responseEntity) {
                super.onFailed(responseEntity);
                showError(responseEntity);
                refreshLayout.setRefreshing(false);

            }
        });
    }

    /**
     * A toast is shown unless all of these hold: the error code is -1234, an adapter exists with
     * no items, and helper.showNetworkDownView() returns true. Because || short-circuits,
     * showNetworkDownView is only called for -1234 on an empty list. For example, -1234 with 3
     * items on screen toasts and leaves the network-down view hidden.
     */
    private void showError(BaseEntity responseEntity) {
        boolean showToast = responseEntity.getErrorCode() != -1234 ||
                adapter == null ||
                adapter.getItemCount() > 0 ||
                !helper.showNetworkDownView();
        if (showToast) {
            showToast(responseEntity.getErrorMsg());
        }
    }

    @Override
    public void onRefresh() {
        loadPacks();
    }

    /**
     * LinearLayoutManager that reports a fixed extra layout space, so rows outside the visible
     * area are laid out in advance.
     */
    private static class ExtraSpaceLayoutManager extends LinearLayoutManager {

        private static final int DEFAULT_EXTRA_SPACE = 600;
        private Context context;
        /**
         * Any value of 0 or below, including the initial -1, makes getExtraLayoutSpace fall back
         * to DEFAULT_EXTRA_SPACE.
         */
        private int extraSpace = -1;

        public ExtraSpaceLayoutManager(Context context) {
            super(context);
            this.context = context;
        }

        public ExtraSpaceLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public ExtraSpaceLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public ExtraSpaceLayoutManager(Context context, int extraSpace) {
            super(context);
            this.context = context;
            this.extraSpace = extraSpace;
        }

        public void setExtraSpace(int extraSpace) {
            this.extraSpace = extraSpace;
        }

        @Override
        protected int getExtraLayoutSpace(RecyclerView.State state) {
            return extraSpace > 0 ? extraSpace : DEFAULT_EXTRA_SPACE;
        }
    }
}
