/*
 * Shows recommended textbooks in a sectioned list with pull-to-refresh from the top. Each load
 * chains two requests: recently used materials first, then recommended materials. Because of that
 * chain, recommendBooks fills in that order and a non-empty recent section comes first. The
 * spinner starts through a post and stops when the second request ends. The fragment registers on
 * EventBus in onCreateView and unregisters in onDestroy, and a Kernel event triggers a reload.
 */
package com.tordezo.tool.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tordezo.BaseFragment;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.CommonUseTextbookEntity;
import com.tordezo.http.entity.TextBookDataEntity;
import com.tordezo.http.entity.TextbookClassEntity;
import com.tordezo.model.Kernel;
import com.tordezo.tool.R;
import com.tordezo.tool.widgets.PinnedHeader.PinnedHeaderListView;
import com.tordezo.tool.widgets.PinnedHeader.SectionedTextbookAdapter;
import com.tordezo.tool.widgets.SwipyRefresh.SwipyRefreshLayout;
import com.tordezo.tool.widgets.SwipyRefresh.SwipyRefreshLayoutDirection;
import com.tordezo.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class RecommendFragment extends BaseFragment {
    private String TAG = "RecommendFragment";
    private View rootView;
    /**
     * Snapshot handed to the adapter, while recommendBooks accumulates sections during one load.
     */
    private ArrayList<TextBookDataEntity> textbooks = new ArrayList<>();
    private ArrayList<TextBookDataEntity> recommendBooks = new ArrayList<>();
    private SectionedTextbookAdapter listAdapter;
    private PinnedHeaderListView pinnedListView;
    private SwipyRefreshLayout refreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_book_recommend, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.SwipyRefresh_Recommend);
        rootView = view.findViewById(R.id.rl_root);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a pull from the top reloads.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    loadRecommendBooks();
                }
            }
        });

        pinnedListView = (PinnedHeaderListView) view.findViewById(R.id.list_recommend);
        listAdapter = new SectionedTextbookAdapter(getActivity());
        pinnedListView.setAdapter(listAdapter);
        pinnedListView.setPinHeaders(false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits until views are bound in onViewCreated, since loading touches
        // pinnedListView and refreshLayout.
        loadRecommendBooks();
    }

    private void loadRecommendBooks() {
        // Cleared first so a reload does not repeat the previous sections.
        recommendBooks.clear();


        // Starting the spinner is queued on the list view rather than set directly.
        pinnedListView.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        ApiClient.getInstance().loadRecentUsedMaterials(getContext(), new AsyncHttpClientUtil.ResponseHandler() {

            @Override
            public void onSuccess(BaseEntity entity) {
                handleRecommendBooks((CommonUseTextbookEntity) entity);
            }

            // Adds the recent section only when it holds at least one book. Success and failure
            // both continue to the recommended request, so that request always runs.
            public void handleRecommendBooks(CommonUseTextbookEntity entity) {
                if (entity != null && entity.data != null) {
                    ArrayList<TextBookDataEntity.TextBookEntity> books = entity.data.data;
                    if (books != null && !books.isEmpty()) {
                        //将课程插入到最前方
                        recommendBooks.add(entity.data);
                    }
                }
                loadTextbookClasses();
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                loadTextbookClasses();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
            }
        });
    }

    private void loadTextbookClasses() {
        ApiClient.getInstance().loadRecommendMaterials(getContext(), new AsyncHttpClientUtil.ResponseHandler() {

            @Override
            public void onSuccess(BaseEntity entity) {
                handleTextbookClasses((TextbookClassEntity) entity);
            }

            // Does nothing while detached except stop the spinner. Missing data shows a
            // load-failure toast and stops the spinner.
            public void handleTextbookClasses(TextbookClassEntity entity) {
                if (getActivity() != null) {
                    if (entity == null || entity.data == null) {
                        Toast.makeText(getActivity(), getString(R.string.load_fail), Toast.LENGTH_SHORT).show();
                        refreshLayout.setRefreshing(false);
                        return;
                    }
                    // With a non-empty recent section this yields two sections: recent at index 0
                    // and recommended at index 1.
                    recommendBooks.add(entity.data);
                    textbooks.clear();
                    textbooks.addAll(recommendBooks);
                    if (textbooks.size() == 0) {
                        Toast.makeText(getActivity(), R.string.no_data, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    listAdapter.setSections(textbooks);
                    listAdapter.notifyDataSetChanged();
                }
                // Also reached when detached, so the spinner stops either way.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                if (getActivity() != null) {
                    refreshLayout.setRefreshing(false);
                }
                super.onFailed(baseEntity);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any posted Kernel event reloads both lists from scratch.
     */
    public void onEvent(Kernel event) {
        LogUtil.info(TAG, "recv MainMaterialModifiedEvent");
        loadRecommendBooks();
    }
}
