/*
 * Shows a paged list of finished classes and opens a class's record when a row is tapped. The
 * first page loads in onCreate, and later pages load when scrolling nears the end. Each successful
 * response goes through showData, which appends rows and advances the shared page counter. The
 * isLoading and hasMore flags keep a second request from starting while one is in flight or after
 * an empty page. A CommentSuccEntity posted on EventBus updates the matching row in place, so the
 * activity registers in onCreate and unregisters in onDestroy.
 */
package com.tordezo.business.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordezo.business.adapter.ClassHistoryAdapter;
import com.tordezo.business.entity.LoadingEntityCallback;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.CommentSuccEntity;
import com.tordezo.http.entity.biz.BizBookClass;
import com.tordezo.http.entity.biz.BizClassHistoryEntity;
import com.tordezo.tool.R;
import com.tordezo.util.NumberParser;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class BizClassHistoryActivity extends BizBaseLessonActivity {

    private ListView listView;
    private ClassHistoryAdapter adapter;

    /**
     * Backing list shared with the adapter by reference, so rows change by editing this list in
     * place and then calling notifyDataSetChanged.
     */
    private ArrayList<BizBookClass.BookClassInfo> classInfos = new ArrayList<>();

    /**
     * Next page to request; it starts at 1 and showData increments it after every successful
     * response.
     */
    private int page = 1;
    private TextView loadingFooter;
    private boolean isLoading;
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initViews();
        setListeners();
        // The field page is still 1 here, so this request fills the first page.
        if (!isLoading) loadPage(page);
    }

    private void setListeners()
    {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // The position is used directly as an index into classInfos, so the footer row
                // must not be tappable into this lookup.
                BizBookClass.BookClassInfo classInfo = classInfos.get(position);
                BizBookClass.BookClass bookClass = classInfo.getBookClass();
                boolean isSpecialType = bookClass.getClassType() == 3;
                startActivity(BizClassRecordActivity.createIntent(BizClassHistoryActivity.this,
                        bookClass.getClassId(), isSpecialType));
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            //设置状态改变监听
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }
            //设置滑动的时候监听
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount)
            {
                // The gap counts rows after the visible range, and the footer is one of them.
                // Loading triggers only when the gap is exactly 1, for example 21 total, first 10
                // and 10 visible. With a gap of 0, as when every row fits on screen, the footer
                // hides and nothing loads.
                if (totalItemCount - firstVisibleItem - visibleItemCount <= 1
                        && (totalItemCount - firstVisibleItem - visibleItemCount) > 0)
                {
                    loadingFooter.setVisibility(View.VISIBLE);
                    loadingFooter.setText("加载中……");
                    if (!isLoading && hasMore)
                    {
                        loadPage(page);
                    }
                }else
                {
                    loadingFooter.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * The parameter only chooses the page sent to the server, while showData reads and advances
     * the field of the same name.
     */
    private void loadPage(int page)
    {
        // Set before the request and cleared in onFinish, so scroll callbacks that arrive in
        // between cannot start a duplicate request.
        isLoading = true;
        ApiClient.getInstance().loadBizFinishedClasses(this, page,new LoadingEntityCallback(this,
                this::reload)
        {
            @Override
            public void onSuccess(BaseEntity response)
            {
                showData((BizClassHistoryEntity) response);
            }

            @Override
            public void onStart()
            {
                super.onStart();
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                isLoading = false;
                findViewById(R.id.root_view).setBackgroundResource(R.color.biz_light_background);

            }

            public void showData(BizClassHistoryEntity classHistoryEntity)
            {
                // Only the first page replaces the list, and every later page appends to it.
                if (BizClassHistoryActivity.this.page == 1)
                {
                    BizClassHistoryActivity.this.classInfos.clear();
                }
                BizClassHistoryActivity.this.page++;
                // An empty or null page ends paging, so the scroll listener stops asking for more.
                BizClassHistoryActivity.this.hasMore = classHistoryEntity.getData() != null && !classHistoryEntity.getData().isEmpty();
                $(R.id.layout_main).setVisibility(View.VISIBLE);
                if (null != classHistoryEntity.getData())
                {
                    BizClassHistoryActivity.this.classInfos.addAll(classHistoryEntity.getData());
                }
                // The no-data view is checked against the whole accumulated list, not the latest
                // page, so an empty later page keeps the rows already shown.
                if(BizClassHistoryActivity.this.classInfos.isEmpty()){
                    defaultViewUtil.showNoData();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(BaseEntity entity)
            {
                super.onFailed(entity);
            }
        });
    }

    /**
     * Passed to LoadingEntityCallback as the retry handler.
     */
    void reload(View view)
    {
        loadPage(1);
    }

    private void initViews()
    {
        listView = (ListView) findViewById(R.id.listView);
        adapter = new ClassHistoryAdapter<>(this, classInfos);
        loadingFooter = new TextView(this);
        loadingFooter.setText(R.string.biz_loading_data);
        listView.addFooterView(loadingFooter);
        loadingFooter.setVisibility(View.GONE);
        listView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_class_history;
    }

    @Override
    protected int getToolbarTitle()
    {
        return R.string.tab_text_course_record;
    }

    /**
     * Runs for each comment posted on EventBus. It updates only the first row whose class id
     * matches numerically, then refreshes the adapter.
     */
    public void onEvent(CommentSuccEntity comment){
        for (BizBookClass.BookClassInfo info : classInfos) {
            if(NumberParser.parseLongOrZero(comment.classId) == info.getBookClass().getClassId()){
                info.getBookClass().setCanCom(-1);//评论成功后，canCom值变为-1即不能再评论。
                info.getBookClass().setChoice(comment.comment);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
