/*
 * Shows one comment as a non-clickable list header with its replies below, and lets the user like
 * it, play its voice clip, open its picture and post replies. Replies live in one list shared with
 * the adapter. loadPage fills it, clearing it first for page 1, while scrolling to the end asks
 * for the next page as long as the last page was not empty and no request is running. Pull to
 * refresh, the first load and every sent reply reload from page 1. Each request carries a
 * timestamp and a sign that CommunityCommentListActivity makes from that same timestamp.
 */
package com.tordezo.tool.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tordezo.BaseToolBarActivity;
import com.tordezo.UserSession;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.CommentReplyEntity;
import com.tordezo.http.entity.CommunityEntity;
import com.tordezo.http.entity.biz.NewCommunityCommentData;
import com.tordezo.tool.R;
import com.tordezo.tool.adapter.CommentReplyAdapter;
import com.tordezo.tool.widgets.BarLoadingDrawable;
import com.tordezo.ui.ViewHost;
import com.tordezo.util.DateUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.NumberParser;
import com.tordezo.util.VoicePlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * One community comment with its replies. The comment sits at the top of the list (text, first
 * voice clip, first picture, likes); its replies follow page by page. Tapping a reply answers that
 * person, otherwise the text in the bar answers the comment.
 */
public class CommunityCommentDetailActivity extends BaseToolBarActivity {

    private static final String EXTRA_COMMENT = "extra_comment";
    private static final String ACTION_REPLY_LIST = "getCommentReply";
    private static final String ACTION_SAVE_REPLY = "saveReply";
    private static final String ACTION_PRAISE = "saveUserPraise";
    /**
     * is_praise holds this value once the user has liked the comment; the like handler sets it
     * locally after success.
     */
    private static final String PRAISED_VALUE = "1";

    /**
     * May be null; a reply then goes with forum id 0.
     */
    private CommunityEntity.Data post;
    private NewCommunityCommentData.NewData comment;
    private SwipeRefreshLayout swipeRefresh;
    private CommentReplyAdapter adapter;
    /**
     * The adapter reads this same instance, so it is only changed in place, followed by
     * notifyDataSetChanged.
     */
    private final List<CommentReplyEntity.ReplyDetail> replies = new ArrayList<>();
    /**
     * Created only when the comment has a voice clip; otherwise it stays null.
     */
    private BarLoadingDrawable audioDrawable;
    private EditText replyInput;
    /**
     * Null means a reply answers the comment's author; reset after each sent reply.
     */
    private CommentReplyEntity.ReplyDetail replyTarget;
    /**
     * The last page that came back successfully; the next scroll load asks for page + 1.
     */
    private int page = 1;
    /**
     * True from the start of a request until its onFinish, so scrolling does not stack page
     * requests.
     */
    private boolean loading;
    /**
     * Turns false when a page comes back empty, which stops scroll loading until a page-1 load
     * finds replies again.
     */
    private boolean hasMore = true;

    /**
     * The post goes under the comment list screen's extra key, which onCreate reads back with the
     * same constant.
     */
    public static void start(Context context, CommunityEntity.Data post, NewCommunityCommentData.NewData comment) {
        Intent intent = new Intent(context, CommunityCommentDetailActivity.class);
        intent.putExtra(CommunityCommentListActivity.EXTRA_POST, post);
        intent.putExtra(EXTRA_COMMENT, comment);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_community_comment_detail;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.tool4a_comment_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        post = (CommunityEntity.Data) getIntent().getSerializableExtra(CommunityCommentListActivity.EXTRA_POST);
        comment = (NewCommunityCommentData.NewData) getIntent().getSerializableExtra(EXTRA_COMMENT);
        // Without a comment there is nothing to show, so the screen closes before any view is
        // bound.
        if (comment == null) {
            finish();
            return;
        }

        ListView listView = (ListView) findViewById(R.id.list_comment_reply);
        // Inflated against the list without attaching, so it gets list layout params; it is added
        // as a non-selectable header, before setAdapter.
        View header = LayoutInflater.from(this).inflate(R.layout.community_comment_list_item, listView, false);
        bindComment(header);
        listView.addHeaderView(header, null, false);
        adapter = new CommentReplyAdapter(this);
        adapter.setReplies(replies);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(CommunityCommentDetailItemClickListener.create(this));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row reaches the end. E.g. one header plus 10 replies
                // gives 11 items; with the first at 5 and 6 visible the sum is 11, so page + 1 is
                // requested. The empty check keeps this from paging before the first page has
                // arrived.
                if (!replies.isEmpty() && firstVisibleItem + visibleItemCount >= totalItemCount
                        && hasMore && !loading) {
                    loadPage(page + 1);
                }
            }
        });

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_comment_reply);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(CommunityCommentDetailRefreshListener.create(this));

        replyInput = (EditText) findViewById(R.id.et_comment_reply);
        findViewById(R.id.tv_comment_reply_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });

        // View.post runs the runnable once the swipe layout is attached and laid out.
        swipeRefresh.post(CommunityCommentDetailRunnable.create(this));
    }

    private void bindComment(View header) {
        ImageLoaderUtil.loadAndFillImage(comment.avatar, (ImageView) header.findViewById(R.id.community_comment_avatar),
                ImageLoaderUtil.defaultOptions());
        ((TextView) header.findViewById(R.id.community_comment_name)).setText(comment.nickname);
        ((TextView) header.findViewById(R.id.community_comment_date)).setText(DateUtil.formatDateFromSeconds(comment.dateline));
        // The list row's reply count is hidden in this header.
        header.findViewById(R.id.comment_count).setVisibility(View.GONE);

        TextView content = (TextView) header.findViewById(R.id.community_comment_content);
        // A comment with only voice or a picture hides the empty text.
        if (TextUtils.isEmpty(comment.message)) {
            content.setVisibility(View.GONE);
        } else {
            content.setText(comment.message);
        }

        TextView likeCount = (TextView) header.findViewById(R.id.like_count);
        ImageView likeIcon = (ImageView) header.findViewById(R.id.like_icon);
        showLike(likeCount, likeIcon);
        header.findViewById(R.id.comment_like_ll).setOnClickListener(
                CommunityCommentDetailViewClickListener.create(this, likeCount, likeIcon));

        View audioLayout = header.findViewById(R.id.rl_community_comment_play_record);
        // Only the first clip is used, and its duration gets two apostrophes appended. The play
        // listener is set only here, so a comment without audio has no play action.
        if (comment.audio != null && comment.audio.size() > 0) {
            audioLayout.setVisibility(View.VISIBLE);
            audioDrawable = new BarLoadingDrawable();
            header.findViewById(R.id.iv_audio_playing).setBackgroundDrawable(audioDrawable);
            ((TextView) header.findViewById(R.id.tv_record_time_length)).setText(comment.audio.get(0).duration + "''");
            audioLayout.setOnClickListener(CommunityCommentDetailActionListener.create(this));
        } else {
            audioLayout.setVisibility(View.GONE);
        }

        ImageView photo = (ImageView) header.findViewById(R.id.comment_list_photo);
        if (comment.pic != null && comment.pic.size() > 0) {
            // Only the first picture is shown; the loading listener adds the tap handler once the
            // image has loaded.
            String path = comment.pic.get(0).name;
            photo.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(path, photo, ImageLoaderUtil.optionsForResId(R.drawable.loading_default),
                    new ImageClickListener(photo, path));
        } else {
            photo.setVisibility(View.GONE);
        }
    }

    private void showLike(TextView likeCount, ImageView likeIcon) {
        // praise is the count as text, shown as is.
        likeCount.setText(comment.praise);
        // A liked comment gets the highlighted icon and colour; otherwise the default icon and the
        // ThirdText colour.
        if (PRAISED_VALUE.equals(comment.is_praise)) {
            likeIcon.setImageResource(R.drawable.community_comment_list_like);
            likeCount.setTextColor(getResources().getColor(R.color.community_comment_list_like));
        } else {
            likeIcon.setImageResource(R.drawable.community_comment_list_like_default);
            likeCount.setTextColor(getResources().getColor(R.color.ThirdText));
        }
    }

    /**
     * The comment's voice clip: the bars move while it plays.
     */
    void onPlayRecordClicked(View view) {
        // Kept in a local so the callbacks use the drawable made for this header; it exists only
        // when the comment has a clip.
        final BarLoadingDrawable drawable = audioDrawable;
        VoicePlayer.getInstance(this).play(comment.audio.get(0).name, new ViewHost(this) {
            @Override
            public void onStart() {
            }

            @Override
            public void onPrepared() {
                // The bars animate from when playback is prepared until it completes.
                drawable.start();
            }

            @Override
            public void onComplete(int mode) {
                drawable.stop();
            }
        });
    }

    /**
     * Likes the comment once; a second tap only says it is liked already.
     */
    void onLikeClicked(final TextView likeCount, final ImageView likeIcon, View view) {
        // Checked locally, so an already liked comment sends no request.
        if (PRAISED_VALUE.equals(comment.is_praise)) {
            showMessage(R.string.community_comment_have_liked);
            return;
        }
        int timestamp = CommunityCommentListActivity.timestamp();
        ApiClient.getInstance().submitPostAction(this, ACTION_PRAISE, comment.id, timestamp,
                CommunityCommentListActivity.sign(this, timestamp), new AsyncHttpClientUtil.ResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity response) {
                        comment.is_praise = PRAISED_VALUE;
                        // The count grows locally rather than by reloading: "12" becomes "13", and
                        // text that does not parse counts as 0, giving "1".
                        comment.praise = String.valueOf(NumberParser.parseInt(comment.praise, 0) + 1);
                        showLike(likeCount, likeIcon);
                    }
                });
    }

    /**
     * A tapped reply becomes the one answered; the bar's hint names its writer.
     */
    void onReplyItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // List positions include the header. With one header, position 1 is replies[0], and the
        // header itself gives -1, which the range check drops.
        int index = position - ((ListView) parent).getHeaderViewsCount();
        if (index >= 0 && index < replies.size()) {
            replyTarget = replies.get(index);
            // The hint shows the reply label followed by the writer's nickname.
            replyInput.setHint(getString(R.string.reply) + replyTarget.nickname);
            replyInput.requestFocus();
        }
    }

    /**
     * Pull to refresh: reloads the replies from the first page.
     */
    void reloadReplies() {
        // No setRefreshing here, as the pull gesture already shows the spinner.
        loadPage(1);
    }

    /**
     * The first load, with the spinner on.
     */
    void refreshReplies() {
        // The spinner is turned on by hand because no gesture started it.
        swipeRefresh.setRefreshing(true);
        loadPage(1);
    }

    private void loadPage(final int pageNo) {
        // Set before the request so a scroll during it does not start another.
        loading = true;
        int timestamp = CommunityCommentListActivity.timestamp();
        ApiClient.getInstance().loadCommentReplies(this, comment.id, comment.tid, pageNo, ACTION_REPLY_LIST, timestamp,
                CommunityCommentListActivity.sign(this, timestamp), new AsyncHttpClientUtil.ResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity response) {
                        CommentReplyEntity.Data data = ((CommentReplyEntity) response).data;
                        // The old list is cleared only once page 1 has arrived, so a failed
                        // refresh keeps what was shown.
                        if (pageNo == 1) {
                            replies.clear();
                        }
                        // An empty or missing list ends paging, yet page still moves to pageNo: if
                        // page 3 is empty, hasMore is false and page is 3.
                        hasMore = data != null && data.list != null && !data.list.isEmpty();
                        if (hasMore) {
                            replies.addAll(data.list);
                        }
                        page = pageNo;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish() {
                        // The guard and the spinner are cleared when the request finishes, not in
                        // onSuccess.
                        loading = false;
                        swipeRefresh.setRefreshing(false);
                    }
                });
    }

    /**
     * Sends the text in the bar as a reply to the comment, or to the reply picked before.
     */
    private void sendReply() {
        // Trimmed, so text of only spaces counts as empty.
        String message = replyInput.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            showMessage(R.string.tool4a_comment_empty);
            return;
        }
        int timestamp = CommunityCommentListActivity.timestamp();
        // Ids that do not parse are sent as 0.
        int tid = NumberParser.parseInt(comment.tid, 0);
        int fid = post == null ? 0 : NumberParser.parseInt(post.fid, 0);
        // The person answered is the picked reply's writer, or else the comment's author.
        int replyPersonId = replyTarget == null ? NumberParser.parseInt(comment.uid, 0)
                : NumberParser.parseInt(replyTarget.uid, 0);
        ApiClient.getInstance().publishCommunityPost(this, tid, fid, NumberParser.parseInt(UserSession.getId(), 0),
                UserSession.currentUser.nickname, message, timestamp, CommunityCommentListActivity.sign(this, timestamp),
                ACTION_SAVE_REPLY, null, null, NumberParser.parseInt(comment.id, 0), 0, replyPersonId,
                new AsyncHttpClientUtil.ResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity response) {
                        // The bar goes back to answering the comment, and page 1 is reloaded with
                        // the spinner so the new reply shows.
                        replyInput.setText("");
                        replyInput.setHint(R.string.tool4a_reply_hint);
                        replyTarget = null;
                        showMessage(R.string.tool4a_comment_sent);
                        refreshReplies();
                    }
                });
    }

    /**
     * Load callback for the comment's picture: once it is shown, a tap opens it full screen.
     */
    class ImageClickListener implements ImageLoadingListener {
        private final ImageView photo;
        private final String path;

        ImageClickListener(ImageView photo, String path) {
            this.photo = photo;
            this.path = path;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The view is resized to the bitmap's shape before it becomes tappable.
            ImageLoaderUtil.fitImageViewToBitmap(CommunityCommentDetailActivity.this, photo, loadedImage);
            // Tapping is wired only after a successful load; a failed or cancelled load leaves the
            // picture without a tap action.
            photo.setOnClickListener(CommunityCommentDetailReplyClickListener.create(this, path));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        void onImageClicked(String imagePath, View view) {
            // Opens the full-screen viewer with the path under the image_file_path extra.
            Intent intent = new Intent(CommunityCommentDetailActivity.this, ImageViewerActivity.class);
            intent.putExtra("image_file_path", imagePath);
            startActivity(intent);
        }
    }
}
