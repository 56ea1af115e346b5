/*
 * Shows the comments on one community post as a sectioned list and lets the user add a comment.
 * onCreate wires the list, scroll, refresh and send controls, then posts a first load. loadPage
 * fetches one page with a fresh timestamp and sign, and showComments turns the answer into the
 * shared sections list that the adapter reads: page 1 rebuilds the sections, later pages only
 * append to the new-comments section. Every request shares the loading flag and the loadGeneration
 * counter, so only the newest request's answer is shown and scrolling starts no second load while
 * one is running.
 */
package com.tordezo.tool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.UserSession;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.CommunityCommentListEntity;
import com.tordezo.http.entity.CommunityEntity;
import com.tordezo.http.entity.biz.NewCommunityCommentData;
import com.tordezo.tool.R;
import com.tordezo.tool.adapter.CommunityCommentAdapter;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.tool.widgets.PinnedHeader.PinnedHeaderListView;
import com.tordezo.util.CryptoUtil;
import com.tordezo.util.NumberParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The comments on one community post, in two pinned sections: the good comments, then the newest
 * ones page by page (scrolling to the end loads the next page). A tap on a comment opens it with
 * its replies; the bar at the bottom sends a text comment on the post.
 * The forum requests are signed like the like request: md5(md5(salt + timestamp + token)), the
 * timestamp in seconds.
 */
public class CommunityCommentListActivity extends BaseToolBarActivity {

    /**
     * onCreate reads the post back from this key with getSerializableExtra.
     */
    static final String EXTRA_POST = "extra_post";
    /**
     * Action names passed to the API client with the list request and with the comment save
     * request.
     */
    private static final String ACTION_COMMENT_LIST = "getCommentList";
    private static final String ACTION_SAVE_COMMENT = "saveComment";

    /**
     * Never null once onCreate has got past its check, because the screen finishes without a post,
     * so the other methods use it unchecked.
     */
    private CommunityEntity.Data post;
    private SwipeRefreshLayout swipeRefresh;
    private CommunityCommentAdapter adapter;
    /**
     * Sections in display order: the good section, only when page 1 had good replies, then the new
     * section. The adapter gets this same list at construction and again through setComments.
     */
    private final List<NewCommunityCommentData> sections = new ArrayList<>();
    /**
     * Null until a page 1 answer has been shown; later pages append their comments here.
     */
    private NewCommunityCommentData newSection;
    private EditText commentInput;
    /**
     * The last page shown; the scroll listener asks for page + 1.
     */
    private int page = 1;
    /**
     * True from loadPage until the newest request finishes, which keeps the scroll listener from
     * firing a load on every scroll event.
     */
    private boolean loading;
    /**
     * Set from each shown page: a page with no new comments stops paging until a later answer
     * brings comments again.
     */
    private boolean hasMore = true;
    /**
     * Each loadPage bumps this and its callbacks compare their captured value. Example: scrolling
     * starts load 3 for page 2, then a pull starts load 4 for page 1; when page 2 answers, 3 != 4,
     * so it is dropped and loading stays true until load 4 finishes.
     */
    private int loadGeneration;

    public static void start(Context context, CommunityEntity.Data post) {
        Intent intent = new Intent(context, CommunityCommentListActivity.class);
        intent.putExtra(EXTRA_POST, post);
        context.startActivity(intent);
    }

    /**
     * Seconds since the epoch, sent with a forum request and mixed into its sign.
     */
    static int timestamp() {
        // Milliseconds divided by 1000 and narrowed to int, e.g. 5,999 ms gives 5.
        return (int) (new Date().getTime() / 1000L);
    }

    /**
     * Hashes salt, timestamp in decimal and stored token, then hashes that result again. The
     * server gets the timestamp as well, so each caller computes it once and passes the same value
     * to both places.
     */
    static String sign(Context context, int timestamp) {
        String token = UserProfileManger.getInstance(context.getApplicationContext()).getToken();
        return CryptoUtil.md5(CryptoUtil.md5("YOUR_SIGN_SALT" + timestamp + token));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_community_comment_list;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.tool4a_comments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing and returning here keeps every later method from seeing a null post.
        post = (CommunityEntity.Data) getIntent().getSerializableExtra(EXTRA_POST);
        if (post == null) {
            finish();
            return;
        }

        String token = UserProfileManger.getInstance(getApplicationContext()).getToken();
        adapter = new CommunityCommentAdapter(this, sections, token);
        final PinnedHeaderListView listView = (PinnedHeaderListView) findViewById(R.id.list_community_comment);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns the flat list position into a section index and an index inside it; a
                // negative value means the row is no comment in sections, so the tap does nothing.
                int section = adapter.getSectionForPosition(position);
                int inSection = adapter.getPositionInSectionForPosition(position);
                if (section >= 0 && inSection >= 0) {
                    CommunityCommentDetailActivity.start(CommunityCommentListActivity.this, post,
                            sections.get(section).data.get(inSection));
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible, e.g. first 5 + 6 visible >= 11 total loads
                // the next page. totalItemCount > 0 keeps an empty list from asking for page 2
                // before page 1.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && hasMore && !loading) {
                    loadPage(page + 1);
                }
            }
        });

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_community_comment);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(CommunityCommentListRefreshListener.create(this));
        if (defaultViewUtil.networkDownView != null) {
            defaultViewUtil.networkDownView.setOnClickListener(CommunityCommentListClickListener.create(this));
        }

        commentInput = (EditText) findViewById(R.id.et_community_comment);
        findViewById(R.id.tv_community_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });

        // Posted so the spinner shows once the layout has run.
        swipeRefresh.post(CommunityCommentListRunnable.create(this));
    }

    /**
     * Pull to refresh: reloads from the first page.
     */
    void reloadComments() {
        // Leaves the spinner alone, as a pull already shows it.
        loadPage(1);
    }

    /**
     * The network-down view was tapped: hides it and reloads.
     */
    void onRetryClick(View view) {
        defaultViewUtil.hideNetworkDown();
        refreshComments();
    }

    /**
     * Drops what is shown and loads the first page with the spinner on.
     */
    void refreshComments() {
        // The spinner goes off in onFinish of the newest load.
        swipeRefresh.setRefreshing(true);
        loadPage(1);
    }

    private void loadPage(final int pageNo) {
        // Set before the request so scroll events during it start nothing.
        loading = true;
        final int generation = ++loadGeneration;
        // One timestamp serves both the request parameter and the sign, so the two match.
        int timestamp = timestamp();
        ApiClient.getInstance().loadCommunityComments(this, post.id, post.tid, pageNo, ACTION_COMMENT_LIST,
                timestamp, sign(this, timestamp), new AsyncHttpClientUtil.ResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity response) {
                        // An answer to a superseded request is ignored.
                        if (generation != loadGeneration) {
                            return;
                        }
                        defaultViewUtil.hideNetworkDown();
                        showComments(pageNo, ((CommunityCommentListEntity) response).data);
                    }

                    @Override
                    public void onFailed(BaseEntity response) {
                        // The network-down view replaces the screen only for error code -1234 with
                        // no section shown; otherwise the base handler's onFailed runs. This path
                        // does not check the generation.
                        if (response.getErrorCode() == -1234 && sections.isEmpty()) {
                            defaultViewUtil.showNetworkDown();
                        } else {
                            super.onFailed(response);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A stale request's finish leaves loading and the spinner alone, since the
                        // newer request is still running.
                        if (generation != loadGeneration) {
                            return;
                        }
                        loading = false;
                        swipeRefresh.setRefreshing(false);
                    }
                });
    }

    /**
     * Converts the answer into sections. Page 1 clears everything and builds an optional good
     * section and a new section; any page then appends its new comments, records the page number
     * and toggles the no-data view.
     */
    private void showComments(int pageNo, CommunityCommentListEntity.Data data) {
        List<NewCommunityCommentData.NewData> newComments = new ArrayList<>();
        if (data != null && data.newReply != null) {
            for (CommunityCommentListEntity.NewComment comment : data.newReply) {
                newComments.add(toNewData(comment.id, comment.tid, comment.uid, comment.message, comment.avatar,
                        comment.dateline, comment.nickname, comment.timemsg, comment.comments, comment.praise,
                        comment.is_praise, comment.audio, comment.pic));
            }
        }
        // Only new comments count here; good replies never keep paging alive.
        hasMore = !newComments.isEmpty();
        if (pageNo == 1) {
            sections.clear();
            newSection = null;
            if (data != null && data.goodReply != null && !data.goodReply.isEmpty()) {
                NewCommunityCommentData good = new NewCommunityCommentData();
                good.type = getString(R.string.tool4a_good_comments);
                // The good count is the size of this response's list; the new count takes
                // data.replies, or "0" when missing or empty.
                good.count = String.valueOf(data.goodReply.size());
                for (CommunityCommentListEntity.GoodComment comment : data.goodReply) {
                    good.data.add(toNewData(comment.id, comment.tid, comment.uid, comment.message, comment.avatar,
                            comment.dateline, comment.nickname, comment.timemsg, comment.comments, comment.praise,
                            comment.is_praise, comment.audio, comment.pic));
                }
                sections.add(good);
            }
            newSection = new NewCommunityCommentData();
            newSection.type = getString(R.string.tool4a_new_comments);
            newSection.count = data != null && !TextUtils.isEmpty(data.replies) ? data.replies : "0";
            sections.add(newSection);
        }
        // A later page that arrives before any page 1 answer was shown is not added anywhere.
        if (newSection != null) {
            newSection.data.addAll(newComments);
        }
        // Set only on success, so after a failed load the next scroll asks for the same page
        // again.
        page = pageNo;
        // No data means the only section is an empty new section: no good replies and no new
        // comments.
        if (sections.size() == 1 && newSection != null && newSection.data.isEmpty()) {
            defaultViewUtil.showNoData();
        } else {
            defaultViewUtil.hideNoData();
        }
        adapter.setComments(sections);
        adapter.notifyDataSetChanged();
    }

    /**
     * The good and new comment classes carry the same fields but are different types, so each
     * caller passes the fields one by one. The audio and picture lists are assigned, not copied.
     */
    private static NewCommunityCommentData.NewData toNewData(String id, String tid, String uid, String message,
            String avatar, String dateline, String nickname, String timemsg, int comments, String praise,
            String isPraise, List<CommunityCommentListEntity.AudioData> audio,
            List<CommunityCommentListEntity.PicData> pic) {
        NewCommunityCommentData.NewData data = new NewCommunityCommentData.NewData();
        data.id = id;
        data.tid = tid;
        data.uid = uid;
        data.message = message;
        data.avatar = avatar;
        data.dateline = dateline;
        data.nickname = nickname;
        data.timemsg = timemsg;
        data.comments = comments;
        data.praise = praise;
        data.is_praise = isPraise;
        data.audio = audio;
        data.pic = pic;
        return data;
    }

    /**
     * Sends the text in the bar as a comment on the post, then reloads the first page.
     */
    private void sendComment() {
        // Trimmed, so text made only of whitespace counts as empty.
        final String message = commentInput.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            showMessage(R.string.tool4a_comment_empty);
            return;
        }
        int timestamp = timestamp();
        // Ids that are not numbers go as 0. The sign uses the same timestamp that is sent, and the
        // comment is attached to post.id.
        ApiClient.getInstance().publishCommunityPost(this, NumberParser.parseInt(post.tid, 0),
                NumberParser.parseInt(post.fid, 0), NumberParser.parseInt(UserSession.getId(), 0),
                UserSession.currentUser.nickname, message, timestamp, sign(this, timestamp),
                ACTION_SAVE_COMMENT, null, null, NumberParser.parseInt(post.id, 0), 1, 0,
                new AsyncHttpClientUtil.ResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity response) {
                        // No failure override here, so after a failed send the base handler deals
                        // with it and the typed text stays in the bar.
                        commentInput.setText("");
                        showMessage(R.string.tool4a_comment_sent);
                        refreshComments();
                    }
                });
    }
}
