/*
 * Feeds a pinned-header list of community comments. Each NewCommunityCommentData becomes a section
 * whose header shows its type and count and whose rows are the entries of its data list.
 * getItemView recycles a holder of row views and binds the avatar, author, date, like state and
 * reply count, plus the optional voice clip, message and first picture. A tap on a row calls back
 * into the adapter. Liking posts a signed request and updates the item and its views on success.
 * The voice clip plays through VoicePlayer, with a progress dialog kept in one field. The picture
 * opens in ImageViewerActivity.
 */
package com.tordezo.tool.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.biz.NewCommunityCommentData;
import com.tordezo.http.entity.biz.NewCommunityCommentData.NewData;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.ImageViewerActivity;
import com.tordezo.tool.widgets.BarLoadingDrawable;
import com.tordezo.tool.widgets.PinnedHeader.SectionedAdapter;
import com.tordezo.ui.ViewHost;
import com.tordezo.util.CryptoUtil;
import com.tordezo.util.DateUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.NumberParser;
import com.tordezo.util.VoicePlayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommunityCommentAdapter extends SectionedAdapter {

    Context context;
    /**
     * Session token mixed into the signature of every like request.
     */
    private String token;

    /**
     * Holds the section list by reference and creates the inflater that all header and row views
     * use.
     */
    public CommunityCommentAdapter(Context context, List<NewCommunityCommentData> newCommunityCommentData, String token) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.comments = newCommunityCommentData;
        this.token = token;
    }

    /**
     * Action name sent with a like request.
     */
    private static final String SAVE_USER_PRAISE = "saveUserPraise";

    /**
     * is_praise value meaning the current user has already liked the comment.
     */
    private static final String PRAISED_VALUE = "1";

    // 头部标签
    private class CommunityHeadViewHolder {
        public TextView titleText;
    }

    // 数据
    class CommunityItemViewHolder {
        public ImageView avatar;
        public ImageView likeIcon;
        public TextView nameText;
        public TextView dateText;
        public TextView likeCountText;
        public TextView contentText;
        public LinearLayout likeLayout;
        public ImageView photoView;
        public ImageView audioIcon;
        public RelativeLayout audioLayout;
        public TextView commentCountText;
        public TextView durationText;

        private CommunityItemViewHolder() {}
    }

    private LayoutInflater inflater;
    private List<NewCommunityCommentData> comments = new ArrayList<>();

    /**
     * Replaces the section list by reference without notifying observers, so the caller triggers
     * the refresh.
     */
    public void setComments(List<NewCommunityCommentData> items) {
        this.comments = items;
    }

    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return comments.size();
    }

    @Override
    public int getCountForSection(int section) {
        // The data list of every section must be non-null, since its size is read directly.
        return comments.get(section).data.size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        final CommunityItemViewHolder itemViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.community_comment_list_item, parent, false);
            itemViewHolder = new CommunityItemViewHolder();
            itemViewHolder.avatar = (ImageView) convertView.findViewById(R.id.community_comment_avatar);
            itemViewHolder.likeIcon = (ImageView) convertView.findViewById(R.id.like_icon);
            itemViewHolder.nameText = (TextView) convertView.findViewById(R.id.community_comment_name);
            itemViewHolder.dateText = (TextView) convertView.findViewById(R.id.community_comment_date);
            itemViewHolder.likeCountText = (TextView) convertView.findViewById(R.id.like_count);
            itemViewHolder.contentText = (TextView) convertView.findViewById(R.id.community_comment_content);
            itemViewHolder.likeLayout = (LinearLayout) convertView.findViewById(R.id.comment_like_ll);
            itemViewHolder.photoView = (ImageView) convertView.findViewById(R.id.comment_list_photo);
            itemViewHolder.audioIcon = (ImageView)convertView.findViewById(R.id.iv_audio_playing);
            itemViewHolder.audioLayout = (RelativeLayout) convertView.findViewById(R.id.rl_community_comment_play_record);
            itemViewHolder.durationText = (TextView)convertView.findViewById(R.id.tv_record_time_length);
            itemViewHolder.commentCountText = (TextView) convertView.findViewById(R.id.comment_count);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (CommunityItemViewHolder) convertView.getTag();
        }
        // section indexes the outer list, and position indexes the entry inside that section's
        // data list.
        final NewData item = comments.get(section).data.get(position);
        ImageLoaderUtil.loadAndFillImage(item.avatar,
                itemViewHolder.avatar,
                ImageLoaderUtil.defaultOptions());
        itemViewHolder.nameText.setText(item.nickname);
        itemViewHolder.dateText.setText(DateUtil.formatDateFromSeconds(item.dateline));
        itemViewHolder.likeCountText.setText(item.praise);
        // Liked comments get the highlighted icon and colour, other comments the default ones.
        // Both branches set both, so a recycled row never keeps the previous row's look.
        if (PRAISED_VALUE.equals(item.is_praise)) {
            itemViewHolder.likeCountText.setText(item.praise + "");
            itemViewHolder.likeIcon.setImageResource(R.drawable.community_comment_list_like);
            itemViewHolder.likeCountText.setTextColor(context.getResources().getColor(R.color.community_comment_list_like));
        } else {
            itemViewHolder.likeCountText.setText(item.praise);
            itemViewHolder.likeIcon.setImageResource(R.drawable.community_comment_list_like_default);
            itemViewHolder.likeCountText.setTextColor(context.getResources().getColor(R.color.ThirdText));
        }

        // The listener captures this bind's item and holder, and praiseComment updates both on
        // success.
        itemViewHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClick(item, itemViewHolder, v);
            }
        });

        // Zero replies shows a fixed label. Otherwise the number comes first, so 5 replies gives
        // "5" followed by the reply_2 string.
        if (item.comments == 0) {
            itemViewHolder.commentCountText.setText(R.string.str_community_comment_reply_1);
        } else {
            String temp = item.comments + context.getString(R.string.str_community_comment_reply_2);
            itemViewHolder.commentCountText.setText(temp);
        }

        // Only the first audio entry is used, both for the duration shown and for playback.
        if(item.audio != null && item.audio.size() > 0) {
            itemViewHolder.audioLayout.setVisibility(View.VISIBLE);

            // Each bind creates a fresh BarLoadingDrawable as the icon background. The click
            // listener captures that same instance, so playback animates this row's icon.
            final BarLoadingDrawable drawable = new BarLoadingDrawable();
            // setBackground exists from API 16; older releases use the deprecated
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                itemViewHolder.audioIcon.setBackground(drawable);
            } else {
                itemViewHolder.audioIcon.setBackgroundDrawable(drawable);
            }

            // The duration gets two apostrophes appended, so 12 becomes 12''.
            final String durationText = item.audio.get(0).duration + "''";
            itemViewHolder.durationText.setText(durationText);

            itemViewHolder.audioLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAudioClick(item, drawable, v);
                }
            });
        }else {
            itemViewHolder.audioLayout.setVisibility(View.GONE);
        }

        /* 留言内容可能为空 */
        if(TextUtils.isEmpty(item.message)) {
            itemViewHolder.contentText.setVisibility(View.GONE);
        }else {
            itemViewHolder.contentText.setVisibility(View.VISIBLE);
            itemViewHolder.contentText.setText(item.message);
        }

        // Only the first picture is displayed.
        if (item.pic != null && item.pic.size() > 0) {
            final String imgPath = item.pic.get(0).name;
            itemViewHolder.photoView.setVisibility(View.VISIBLE);
            // The old listener is removed before loading so a recycled view cannot open the
            // previous row's picture. The tap is enabled again only once this image has loaded.
            itemViewHolder.photoView.setOnClickListener(null);
            ImageLoader.getInstance().displayImage(imgPath,
                    itemViewHolder.photoView,
                    ImageLoaderUtil.optionsForResId(R.drawable.loading_default),
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            // Resizes the view to the loaded bitmap before making it clickable.
                            ImageLoaderUtil.fitImageViewToBitmap(context, itemViewHolder.photoView, loadedImage);
                            itemViewHolder.photoView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openImage(imgPath, v);
                                }
                            });
                        }

                        final void openImage(final String filePath, final View view) {
                            CommunityCommentAdapter.this.openImageViewer(filePath);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        } else {
            // Cancelling the pending load keeps an earlier request from filling this hidden,
            // recycled view.
            ImageLoader.getInstance().cancelDisplayTask(itemViewHolder.photoView);
            itemViewHolder.photoView.setVisibility(View.GONE);
        }

        return convertView;
    }

    //点赞
    void onLikeClick(final NewData item, final CommunityItemViewHolder itemViewHolder, View v) {
        // A repeated like only shows a toast and sends nothing; only comments not yet liked go to
        // the server.
        if (PRAISED_VALUE.equals(item.is_praise)) {
            Toast.makeText(context, R.string.community_comment_have_liked, Toast.LENGTH_SHORT).show();
        } else {
            praiseComment(itemViewHolder, item);
        }
    }

    //播放音频
    void onAudioClick(final NewData item, final BarLoadingDrawable drawable, View v) {
        // Plays the first audio entry, the same clip whose duration the row shows.
        playAudio(item.audio.get(0).name, drawable);
    }

    /**
     * VoicePlayer drives the row's drawable through these callbacks. onStart shows the progress
     * dialog, onPrepared dismisses it and starts the bar animation, and onComplete dismisses it
     * and stops the animation.
     */
    private void playAudio(final String audioPath, final BarLoadingDrawable drawable) {
        VoicePlayer.getInstance(context).play(audioPath, new ViewHost(context) {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onPrepared() {
                dismissProgress();
                drawable.start();
            }

            @Override
            public void onComplete(int code) {
                dismissProgress();
                drawable.stop();
            }
        });
    }

    private void openImageViewer(final String filePath) {
        final Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra("image_file_path", filePath);
        context.startActivity(intent);
    }

    private void praiseComment(final CommunityItemViewHolder itemViewHolder, final NewData item) {
        // Seconds since the epoch, cast to int; for example, 1,234,567 ms gives 1234. The same
        // value goes into both the request and the signature.
        int current = (int) (new Date().getTime() / 1000L);
        // The signature is the MD5 of the MD5 of a fixed prefix, the timestamp and the token,
        // concatenated in that order.
        String sign = CryptoUtil.md5(CryptoUtil.md5("YOUR_SIGN_SALT" + current + token));

        ApiClient.getInstance().submitPostAction(context, SAVE_USER_PRAISE, item.id, current, sign,
                new AsyncHttpClientUtil.ResponseHandler<BaseEntity>() {
                    @Override
                    public void onSuccess(BaseEntity entity) {
                        Toast.makeText(context, entity.errorMsg, Toast.LENGTH_SHORT).show();
                        // On success the item is marked liked and its count goes up by one.
                        // parseIntOrMinusOne turns "12" into 12, giving "13"; an unparsable count
                        // gives -1, which yields "0".
                        item.is_praise = "1";
                        String praise = (NumberParser.parseIntOrMinusOne(item.praise) + 1) + "";
                        itemViewHolder.likeCountText.setText(praise);
                        itemViewHolder.likeIcon.setImageResource(R.drawable.community_comment_list_like);
                        itemViewHolder.likeCountText.setTextColor(context.getResources().getColor(R.color.community_comment_list_like));
                        // Writing the new count back to the item keeps later binds in step with
                        // what the views now show.
                        item.praise = praise;
                    }

                    @Override
                    public void onFailed(BaseEntity entity) {
                        super.onFailed(entity);
                    }
                });
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

        CommunityHeadViewHolder communityHeadViewHolder;

        if (convertView == null) {
            communityHeadViewHolder = new CommunityHeadViewHolder();
            convertView = inflater.inflate(R.layout.community_comment_head, parent, false);
            communityHeadViewHolder.titleText = (TextView) convertView.findViewById(R.id.community_head_title);
            convertView.setTag(communityHeadViewHolder);
        } else {
            communityHeadViewHolder = (CommunityHeadViewHolder) convertView.getTag();
        }

        NewCommunityCommentData entity = comments.get(section);

        // The header is the type followed by the count in parentheses; for example, type "Hot"
        // with count 3 gives "Hot(3)".
        String cmtTile = entity.type + "(" + entity.count + ")";
        communityHeadViewHolder.titleText.setText(cmtTile);

        return convertView;
    }

    private ProgressDialog progressDialog;

    private void showProgress() {
        // Closing any open dialog first keeps at most one dialog in the field, so a second clip
        // started before the first is prepared leaves no dialog behind.
        dismissProgress();
        progressDialog = new ProgressDialog(context);
        // Cancelable, so the user can close it with back while the clip prepares.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Clearing the field makes repeated calls harmless, since both onPrepared and onComplete call this.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
