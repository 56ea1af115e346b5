/*
 * Shows the units of one course pack, chosen by cpId, in a pull-to-refresh list with the pack's
 * summary data. Each new server response is merged into the existing list so unchanged rows are
 * kept. onViewCreated builds the list and calls loadUnits(true); swipes, network-down taps,
 * LearnCircleEvent posts and an onResume after setRefreshPending(true) load again. In the response
 * handler, deliver leads to handleUnits and bindUnits with merge true. onSuccess leads to
 * applyUnits, which updates unitData, preferences, report URL and name before calling bindUnits
 * with merge false. loadFinished and hasLoaded steer the spinner, error reporting and empty view.
 */
package com.tordezo.business.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordezo.BaseFragment;
import com.tordezo.business.activity.BizHomeUnitListActivity;
import com.tordezo.business.activity.BizLearnCircleActivity;
import com.tordezo.business.adapter.HomeAdapter;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.biz.BizLessonListEntity;
import com.tordezo.http.entity.biz.BizUnitListEntity;
import com.tordezo.tool.R;
import com.tordezo.util.LogUtil;
import com.tordezo.util.PreferenceUtils;
import com.tordezo.util.ScreenUtil2;
import com.tordezo.util.TopBottomPullRefresh;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BizHomeUnitListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    public static final String EXTRA_CP_ID = "extra_data_cp_id";
    public static final int MAX_RECYCLED_TYPE_0 = 22;
    public static final int MAX_RECYCLED_TYPE_1 = 7;
    public static final int MAX_RECYCLED_TYPE_2 = 1;
    public static final int MAX_RECYCLED_TYPE_3 = 3;
    public static final int ITEM_VIEW_CACHE_SIZE = 30;
    private static final String LOG_TAG = "BizHome";
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private HomeAdapter adapter;
    private List<BizUnitListEntity.UnitEntity> units = new ArrayList<>();
    /**
     * Summary data from the last onSuccess; null until then. The adapter listener shifts its
     * scroll target by 1 only when this is non-null.
     */
    private BizUnitListEntity.Data unitData;
    /**
     * Set from outside through setRefreshPending; onResume reloads once and clears it.
     */
    private boolean refreshPending = false;
    /**
     * Static, so getCpId returns the id read by the most recently created instance, whichever
     * fragment asks.
     */
    private static int cpId;
    private int selectedIndex = -1;
    private String reportUrl;
    private String name;
    private BizHomeUnitListActivity activity;
    /**
     * Set true by handleUnits. From then on failures skip showError, and an empty unit list no
     * longer shows the empty view.
     */
    private boolean hasLoaded = false;
    /**
     * False from a request's onStart until its onFinish; the runnable posted by loadUnits reads it
     * to choose the spinner state.
     */
    private boolean loadFinished = false;

    /**
     * The id travels in the arguments Bundle, which Android restores when it recreates the
     * fragment, and onCreate reads it from there.
     */
    public static BizHomeUnitListFragment newInstance(int cpId) {
        BizHomeUnitListFragment fragment = new BizHomeUnitListFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CP_ID, cpId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // activity stays null when the host is any other Activity.
        if (activity instanceof BizHomeUnitListActivity) {
            this.activity = (BizHomeUnitListActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // getArguments returns null for a fragment created without arguments, so creating it
        // through newInstance is required here.
        cpId = getArguments().getInt(EXTRA_CP_ID);
    }

    public static int getCpId() {
        return cpId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(BizLearnCircleActivity.LearnCircleEvent event) {
        LogUtil.debug(LOG_TAG, "BizLearnCircleActivity.ResultOK");
        loadUnits(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug(LOG_TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_biz_home, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (helper.networkDownView != null) {
            helper.networkDownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.debug(LOG_TAG, "click network down view");
                    helper.hideNetworkDownView();
                    loadUnits(false);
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
                ExtraSpaceLayoutManager lm = (ExtraSpaceLayoutManager) recyclerView.getLayoutManager();
                TopBottomPullRefresh.updateTopRefreshState(recyclerView, lm.findFirstVisibleItemPosition(), refreshLayout);
            }
        });
        adapter = new HomeAdapter(getContext(), unitData, units);
        adapter.a(new com.b.a.a.a.a_2() {
            @Override
            public void a(int index) {
                // The selected index is passed back to adapter.a. With unitData set, index 2
                // scrolls adapter position 3 to the top, one past the index.
                adapter.a(index);
                ExtraSpaceLayoutManager lm = (ExtraSpaceLayoutManager) recyclerView.getLayoutManager();
                lm.scrollToPositionWithOffset(index + (unitData == null ? 0 : 1), 0);
                selectedIndex = index;
            }

            @Override
            public void b(int index) {
                selectedIndex = -1;
            }
        });

        recyclerView.setAdapter(adapter);
        ExtraSpaceLayoutManager layoutManager = new ExtraSpaceLayoutManager(getContext());
        // Extra layout space is three screen heights, e.g. 5760 px on a 1920 px tall screen.
        layoutManager.setExtraSpace(ScreenUtil2.getScreenHeight(getActivity()) * 3);
        recyclerView.setLayoutManager(layoutManager);
        // View types 2, 1 and 0 get pools of 1, 7 and 22 recycled views, plus a 30-view cache.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(2, MAX_RECYCLED_TYPE_2);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, MAX_RECYCLED_TYPE_1);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, MAX_RECYCLED_TYPE_0);
        recyclerView.setItemViewCacheSize(ITEM_VIEW_CACHE_SIZE);
        loadUnits(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume");
        // A refresh requested while the fragment was in the background runs once on the next
        // resume.
        if (refreshPending) {
            Log.d(LOG_TAG, "refresh");
            loadUnits(true);
            refreshPending = false;
        }
    }

    private void loadUnits(final boolean isManual) {
        // The runnable reads loadFinished when it runs, not when it is posted. It is false on the
        // first load, or once the new request's onStart has run, so the spinner shows. If it is
        // still true from the previous onFinish, the spinner is turned off.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (loadFinished) {
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshLayout.setRefreshing(true);
                }

            }
        });
        ApiClient.getInstance().loadBizUnits(getContext(), cpId, new AsyncHttpClientUtil.JsonResponseHandler() {
            @Override
            public void deliver(BaseEntity ret) {
                handleUnits((BizUnitListEntity) ret);
            }

            @Override
            public void onSuccess(BaseEntity responseEntity) {
                BizUnitListEntity entity = (BizUnitListEntity) responseEntity;
                applyUnits(entity);
            }

            @Override
            public void onStart() {
                super.onStart();
                loadFinished = false;
                helper.hideNetworkDownView();
                helper.hideEmptyView();
            }

            @Override
            public void onFinish() {
                loadFinished = true;
                refreshLayout.setRefreshing(false);
                super.onFinish();
            }

            // Calls the superclass deliver first, then sets hasLoaded and merges with merge true,
            // which keeps bindUnits from showing the empty view.
            public void handleUnits(BizUnitListEntity entity) {
                super.deliver(entity);
                hasLoaded = true;
                bindUnits(true, entity, isManual);
                refreshLayout.setRefreshing(false);
            }


            // Stores isPay and price under pay_state and price. unitData is replaced only when it
            // is null (adapter.setUnitData) or unequal (adapter.updateUnitData). Units are then
            // merged, and non-empty report_url and name are kept for getReportUrl and getName. A
            // null entity or data shows the empty view and skips all of this.
            public void applyUnits(BizUnitListEntity entity) {
                refreshLayout.setRefreshing(false);
                if (entity != null && entity.data != null) {
                    PreferenceUtils.putInt("pay_state", entity.data.isPay);
                    PreferenceUtils.putInt("price", entity.data.price);
                    if (unitData == null) {
                        unitData = entity.data;
                        adapter.setUnitData(unitData);
                    } else if (!unitData.equals(entity.data)) {
                        unitData = entity.data;
                        adapter.updateUnitData(unitData);
                    }
                    bindUnits(false, entity, isManual);
                    if (!TextUtils.isEmpty(entity.data.report_url))
                        setReportUrl(entity.data.report_url);
                    if (!TextUtils.isEmpty(entity.data.name))
                        setName(entity.data.name);
                    refreshLayout.setRefreshing(false);
                } else {
                    helper.showEmptyView();
                }
            }

            @Override
            public void onFailed(BaseEntity responseEntity) {
                // showError only runs before any deliver has arrived; later failures keep the
                // current list and just stop the spinner.
                if (!hasLoaded) {
                    showError(responseEntity);
                }
                refreshLayout.setRefreshing(false);

            }
        });
    }

    /**
     * Numbers incoming units from 1 and stamps each with curUnit before merging into units. An
     * empty units takes the whole list, equal sizes are updated in place, and any other size is
     * cleared and merged again. Because units is then empty, that second pass takes the whole
     * list.
     */
    private void bindUnits(boolean merge, BizUnitListEntity entity, boolean isManual) {
        int lastSize = units.size();
        if (entity.data.list != null && !entity.data.list.isEmpty()) {
            for (int i = 0; i < entity.data.list.size(); i++) {
                entity.data.list.get(i).position = i + 1;
                entity.data.list.get(i).currentUnitPosition = entity.data.curUnit;
            }
            if (lastSize == 0) {
                units.addAll(entity.data.list);
                adapter.c(0, units.size());
            } else {
                if (lastSize == entity.data.list.size()) {
                    for (int i = 0; i < entity.data.list.size(); i++) {
                        BizUnitListEntity.UnitEntity e1 = entity.data.list.get(i);
                        BizUnitListEntity.UnitEntity e2 = units.get(i);
                        // A changed unit copies values through setVaules and triggers
                        // adapter.h(i). Lessons are compared pairwise only when both lists are
                        // non-empty and the same length. Each differing lesson copies values
                        // through setValues and triggers adapter.i(i, j) and adapter.h(i); lesson
                        // lists of different lengths get no per-lesson calls.
                        if (!e2.equals(e1)) {
                            e2.setVaules(e1);
                            adapter.h(i);
                        }

                        if (e2.getLessonList() != null && !e2.getLessonList().isEmpty()) {
                            if (e1.getLessonList() != null && !e1.getLessonList().isEmpty() && e2.getLessonList().size() == e1.getLessonList().size()) {
                                for (int j = 0; j < e1.getLessonList().size(); j++) {
                                    BizLessonListEntity.Lesson l1 = e1.getLessonList().get(j);
                                    BizLessonListEntity.Lesson l2 = e2.getLessonList().get(j);
                                    if (!l2.equals(l1)) {
                                        Log.d(LOG_TAG, "11111111");
                                        l2.setValues(l1);
                                        adapter.i(i, j);
                                        adapter.h(i);
                                    }

                                }
                            }

                        }

                    }
                } else {
                    // E.g. 4 units shown and 6 received: adapter.d(0, 4) is called before
                    // clearing. The recursive call then sees lastSize 0, adds all 6 and calls
                    // adapter.c(0, 6).
                    adapter.d(0, units.size());
                    units.clear();
                    bindUnits(false, entity, isManual);
                }

            }
        } else {
            // 没有数据可显示
            if (!merge && !hasLoaded) {
                // Only the onSuccess path (merge false) can get here, and only before any deliver
                // has set hasLoaded; units already shown are kept.
                helper.showEmptyView();
            }
        }
    }

    private void showError(BaseEntity responseEntity) {
        // A toast is shown unless the code is -1234, the adapter exists with no items and
        // helper.showNetworkDownView() returns true. Short-circuiting means that view is only
        // requested for -1234 on an empty list.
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
        loadUnits(false);
    }

    /**
     * Read and cleared by onResume; setting it while the fragment is already resumed has no effect
     * until the next resume.
     */
    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    private void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    private void setName(String name) {
        this.name = name;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public String getName() {
        return name;
    }

    /**
     * LinearLayoutManager reporting a fixed extra layout space so off-screen rows are laid out
     * ahead of scrolling.
     */
    private static class ExtraSpaceLayoutManager extends LinearLayoutManager {

        private static final int DEFAULT_EXTRA_SPACE = 600;
        private Context context;
        /**
         * Values of 0 or below, including this initial -1, make getExtraLayoutSpace return
         * DEFAULT_EXTRA_SPACE.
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
