/*
 * Lists the comments left for one teacher, whose id comes from the "tid" intent extra, loading
 * them from the server page by page. loadComments fetches the current pageIndex. Page one replaces
 * the list, later pages append, and an empty reply with code 404 marks the end. A top pull resets
 * paging and reloads page one. Stopping a scroll at the last row requests the next page, unless a
 * load is pending or the end was reached. Each row shows the avatar, nickname, comment text, class
 * date and the rating found in ChoiceTable.
 */
package com.tordezo.tool.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.CommentListEntity;
import com.tordezo.image.ImageLoaderHelper;
import com.tordezo.tool.R;
import com.tordezo.tool.widgets.LoadingView;
import com.tordezo.tool.widgets.SwipyRefresh.SwipyRefreshLayout;
import com.tordezo.tool.widgets.SwipyRefresh.SwipyRefreshLayoutDirection;
import com.tordezo.util.DateUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommentListActivity extends BaseToolBarActivity implements View.OnTouchListener, AbsListView.OnScrollListener {
    com.joanzapata.android.QuickAdapter<CommentListEntity.CommentData> commentAdapter;
    ListView listView;
    View emptyView;
    private SwipyRefreshLayout refreshLayout;
    /**
     * Set once an empty reply comes with code 404. It stops scroll paging until a top refresh
     * clears it.
     */
    private boolean noMoreData;
    private LoadingView footerView;
    private String teacherId;
    /**
     * Holds only the first page's list, since later pages go straight into the adapter. Its size
     * tells whether a first page with data was ever loaded.
     */
    private ArrayList<CommentListEntity.CommentData> comments = new ArrayList<>();
    /**
     * True while a scroll-triggered page request is pending.
     */
    private boolean loadingMore = false;
    private int pageIndex = 1;
    /**
     * Rating codes as they arrive in a comment's choice field. They are the keys of ChoiceTable.
     */
    public static final String CHOICE_VERY_DISSATISFIED = "-2";
    public static final String CHOICE_DISSATISFIED = "-1";
    public static final String CHOICE_NORMAL = "0";
    public static final String CHOICE_SATISFIED = "1";
    public static final String CHOICE_STRONGLY_RECOMMEND = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = (ListView) findViewById(R.id.lv_comment);
        emptyView = findViewById(R.id.ll_empty_remind);
        listView.setOnScrollListener(this);
        listView.setOnTouchListener(this);
        teacherId = getIntent().getStringExtra("tid");
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a pull from the top reacts, and a bottom pull is ignored here.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    // Paging restarts at 1, and later pages can load again.
                    pageIndex = 1;
                    loadingMore = false;
                    noMoreData = false;
                    loadComments();
                }
            }
        });
        // Fills one row. An empty avatar URL shows the default avatar drawable; otherwise
        // ImageLoader loads the URL with display options built from that drawable. A row without
        // comment text gets a fallback text, and the rating icon and label appear only for a known
        // choice code.
        commentAdapter = new com.joanzapata.android.QuickAdapter<CommentListEntity.CommentData>(this, R.layout.list_item_comment_to_teacher) {
            @Override
            protected void convert(com.joanzapata.android.BaseAdapterHelper holder, CommentListEntity.CommentData itemData) {
                final TextView nameView = (TextView) holder.getView(R.id.text_name);
                final TextView commentView = (TextView) holder.getView(R.id.text_comment);
                final RoundedImageView portraitView = (RoundedImageView) holder.getView(R.id.image_portrait);
                final TextView dateView = (TextView) holder.getView(R.id.text_date);
                final ImageView starsView = (ImageView) holder.getView(R.id.image_stars);
                final TextView resultView = (TextView) holder.getView(R.id.text_result);
                if (TextUtils.isEmpty(itemData.Avatar)) {
                    portraitView.setImageResource(R.drawable.avatar);
                } else {
                    DisplayImageOptions options = ImageLoaderHelper.createDisplayOptions(R.drawable.avatar, R.drawable.avatar);
                    ImageLoader.getInstance().displayImage(itemData.Avatar, portraitView, options);
                }
                String beginTime = DateUtil.formatDateFromSeconds(itemData.begin_time);
                nameView.setText(itemData.nickname);
                if (!TextUtils.isEmpty(itemData.comment)) {
                    commentView.setText(itemData.comment);
                } else {
                    commentView.setText(getString(R.string.have_no_comment));
                }
                dateView.setText(beginTime);
                ChoiceTable.Choice choice = choiceTable.getChoice(itemData.choice);
                if (choice != null) {
                    starsView.setVisibility(View.VISIBLE);
                    resultView.setVisibility(View.VISIBLE);
                    starsView.setImageResource(choice.iconRes);
                    resultView.setText(choice.label);
                } else {
                    // INVISIBLE rather than GONE keeps the row's layout the same whether or not a
                    // rating is set.
                    starsView.setVisibility(View.INVISIBLE);
                    resultView.setVisibility(View.INVISIBLE);
                }
            }
        };
        // The footer spinner is a list row, so the bottom check in onScrollStateChanged counts it.
        footerView = new LoadingView(this);
        listView.addFooterView(footerView);
        listView.setAdapter(commentAdapter);
        loadComments();
    }

    /**
     * Requests page pageIndex of the teacher's comments. Only page one shows the top spinner,
     * posted to the list's queue.
     */
    private void loadComments() {
        if (pageIndex == 1) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
        // Captured so late replies can be recognised. If page 3 was requested and a top refresh
        // then reset pageIndex to 1, the page-3 reply sees 3 > 1 and is dropped in both onSuccess
        // and onFailed.
        final int requestedPage = pageIndex;
        ApiClient.getInstance().loadTeacherComments(this, teacherId, pageIndex,
                new ResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity entity) {
                        if (requestedPage > pageIndex) {
                            return;
                        }
                        onLoaded((CommentListEntity) entity);
                    }

                    public void onLoaded(CommentListEntity result) {
                        refreshLayout.setRefreshing(false);
                        footerView.setLoading(View.GONE);
                        loadingMore = false;
                        if (result != null) {
                            if (result.data != null && result.data.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                // Page one clears the adapter first so a refresh does not
                                // duplicate rows.
                                if (pageIndex == 1) {
                                    commentAdapter.clear();
                                    comments = result.data;
                                    commentAdapter.addAll(comments);
                                } else {
                                    commentAdapter.addAll(result.data);
                                    footerView.setLoading(View.GONE);
                                    loadingMore = false;
                                }
                            } else {
                                // An empty reply with error code 404 is the end of the list:
                                // paging stops and a toast reports that there are no more
                                // comments. Any other empty reply only switches the empty view.
                                if (result.getErrorCode() == 404) {
                                    footerView.setLoading(View.GONE);
                                    noMoreData = true;
                                    loadingMore = false;
                                    Toast.makeText(CommentListActivity.this, R.string.have_no_more_comment, Toast.LENGTH_SHORT).show();
                                } else if (comments.size() < 1) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(BaseEntity entity) {
                        if (requestedPage > pageIndex) {
                            return;
                        }
                        // A failed later page steps pageIndex back and clears loadingMore, so the
                        // next scroll retries the same page. A failed first page just stops the
                        // spinner.
                        if (pageIndex <= 1) {
                            refreshLayout.setRefreshing(false);
                        } else {
                            pageIndex--;
                            footerView.setLoading(View.GONE);
                            loadingMore = false;
                        }
                        if (comments.size() < 1) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        super.onFailed(entity);
                    }
                });
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.comment_detail;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_comment_list;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                break;
            }
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
                break;
            }
            // When scrolling stops with the last row visible, no load pending and the end not
            // reached, pageIndex is raised and the next page requested. Scrolling that stops
            // elsewhere hides the footer spinner.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    if (!loadingMore && !noMoreData) {
                        footerView.setLoading(View.VISIBLE);
                        loadingMore = true;
                        pageIndex++;
                        loadComments();
                    }
                } else {
                    footerView.setLoading(View.GONE);
                }
                break;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch to the list.
        return false;
    }

    /**
     * Maps each rating code to a label and two drawables, a normal icon and a grey icon. The row
     * adapter reads the label and the normal icon.
     */
    public static class ChoiceTable {
        public static class Choice {
            public String label;
            public int iconRes;
            public int greyIconRes;

            public Choice(String label, int iconRes, int greyIconRes) {
                this.label = label;
                this.iconRes = iconRes;
                this.greyIconRes = greyIconRes;
            }
        }

        public Map<String, Choice> choices = new HashMap<>();

        public ChoiceTable() {
            choices.put(CHOICE_VERY_DISSATISFIED, new Choice("非常不满意", R.drawable.very_bumanyi, R.drawable.very_bumanyi_grey));
            choices.put(CHOICE_DISSATISFIED, new Choice("不满意", R.drawable.bumanyi, R.drawable.bumanyi_grey));
            choices.put(CHOICE_NORMAL, new Choice("一般", R.drawable.normal, R.drawable.normal_grey));
            choices.put(CHOICE_SATISFIED, new Choice("满意", R.drawable.manyi, R.drawable.manyi_grey));
            choices.put(CHOICE_STRONGLY_RECOMMEND, new Choice("强烈推荐", R.drawable.strong_recommend, R.drawable.strong_recommend_grey));

        }

        public Choice getChoice(String code) {
            // Returns null for an empty or unknown code, and the adapter then hides the row's
            // rating.
            return (!TextUtils.isEmpty(code) && choices.containsKey(code)) ? choices.get(code) : null;
        }
    }

    /**
     * Field initialisers run when the activity is constructed, before onCreate, so the table
     * exists by the time rows are first bound.
     */
    private ChoiceTable choiceTable = new ChoiceTable();
}
