/*
 * Renders a list of feedback entries, each showing "#type#content" with the type highlighted, an
 * optional picture, the creation time and an optional reply block. createViewHolder caches the
 * row's views in a FeedbackViewHolder, and bindItem fills them for each entry. The picture starts
 * hidden and appears only after the loader's completion callback has sized it to fit a 200dp
 * square, keeping its aspect ratio, and has attached a tap that opens ImageViewerActivity. Times
 * arrive in seconds and are turned into milliseconds before formatting.
 */
package com.tordezo.tool.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordezo.http.entity.FeedbackListEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.ImageViewerActivity;
import com.tordezo.util.DensityUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.UIUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

public class FeedbackListAdapter extends BaseListAdapter<FeedbackListEntity.Data> {

    private static final String TAG = "FeedbackListAdapter";
    /**
     * Held for the type highlight colour, the dp-to-pixel conversion and for launching the image
     * viewer from a picture tap.
     */
    private Context hostContext;

    public FeedbackListAdapter(Context context) {
        super(context);
        hostContext = context;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_feedback_list;
    }

    @Override
    protected BaseViewHolder createViewHolder(View view, int viewType) {
        FeedbackViewHolder holder = new FeedbackViewHolder();
        holder.contentText = (TextView) view.findViewById(R.id.text_feedback);
        holder.pictureView = (ImageView) view.findViewById(R.id.image_feedback);
        holder.timeText = (TextView) view.findViewById(R.id.text_feedback_time);
        holder.replyContainer = view.findViewById(R.id.container_reply);
        holder.replyText = (TextView) view.findViewById(R.id.text_reply);
        holder.replyTimeText = (TextView) view.findViewById(R.id.text_reply_time);
        return holder;
    }

    @Override
    protected void bindItem(int position, FeedbackListEntity.Data data, BaseViewHolder viewHolder) {
        super.bindItem(position, data, viewHolder);
        FeedbackViewHolder holder = (FeedbackViewHolder) viewHolder;
        setTypeAndContent(holder.contentText, data);
        loadPicture(holder.pictureView, data);
        setTimeText(holder.timeText, data.create_time);

        // The reply block is shown only for non-empty reply text; when it is hidden, the reply
        // text and time views are left unbound.
        boolean replyVisible = !TextUtils.isEmpty(data.reply);
        UIUtil.setViewVisible(holder.replyContainer, replyVisible);
        if (replyVisible) {
            UIUtil.setTextOrHide(holder.replyText, data.reply);
            setTimeText(holder.replyTimeText, data.reply_time);
        }
    }

    private void setTimeText(TextView textView, long create_time) {
        // Seconds are multiplied by 1000 for TimeUtil, so 1500000000 becomes 1500000000000 ms. A
        // zero or negative time passes an empty string to setTextOrHide instead of a formatted
        // time.
        String time = create_time > 0 ? (TimeUtil.getTimeShowString(create_time * 1000, false)) : "";
        UIUtil.setTextOrHide(textView, time);
    }

    private void loadPicture(final ImageView imageView, final FeedbackListEntity.Data data) {
        LogUtil.log(TAG, "data.pic:" + data.pic);
        // Rows are recycled, so the view may still show or be loading the previous entry's
        // picture. Hiding it and cancelling that load keeps a late callback from resizing and
        // revealing an image for the wrong entry.
        imageView.setVisibility(View.GONE);
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        // With no picture URL, the view simply stays hidden.
        if (!TextUtils.isEmpty(data.pic)) {
            ImageLoader.getInstance().displayImage(data.pic, imageView,
                    ImageLoaderUtil.buildCacheOptions(), new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            LogUtil.log(TAG, "onLoadingFailed");
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
                            LogUtil.log(TAG, "onLoadingComplete");
                            if (hostContext != null && bitmap != null && imageView != null) {
                                float maxLen = 200; // set the maximum size of image to 200dp;
                                maxLen = DensityUtil.dpToPx(hostContext, maxLen);

                                // The longer side becomes maxLen and the shorter side is scaled in
                                // proportion. For example, an 800x400 bitmap with maxLen 600px
                                // gives 600x300. A square bitmap takes the else branch and gets
                                // maxLen on both sides.
                                float newWidth = maxLen;
                                float newHeight = maxLen;
                                float width = bitmap.getWidth();
                                float height = bitmap.getHeight();
                                if (width > height) {
                                    newHeight = (height / width) * newWidth;
                                } else {
                                    newWidth = (width / height) * newHeight;
                                }
                                LogUtil.log(TAG, "maxLen:" + maxLen + ", width:" + width + ", height:" + height
                                        + ", newWidth:" + newWidth + ", newHeight:" + newHeight);
                                // This cast requires the ImageView's parent to be a LinearLayout;
                                // if the params are null, the event is only logged and the picture
                                // stays hidden.
                                LinearLayout.LayoutParams layoutParams =
                                        ((LinearLayout.LayoutParams) imageView.getLayoutParams());
                                if (layoutParams == null) {
                                    LogUtil.error(TAG, "empty layoutParams");
                                } else {
                                    layoutParams.width = (int) newWidth;
                                    layoutParams.height = (int) newHeight;
                                    imageView.setLayoutParams(layoutParams);
                                    // This is the only place the picture becomes visible, so a
                                    // failed load or missing layout params leaves it hidden.
                                    imageView.setVisibility(View.VISIBLE);
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (hostContext != null) {
                                                Intent intent = new Intent(hostContext, ImageViewerActivity.class);
                                                // The remote picture URL is what gets passed under
                                                // the image_file_path key.
                                                intent.putExtra("image_file_path", data.pic);
                                                hostContext.startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            } else {
                                LogUtil.log(TAG, "null param");
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        }
    }

    private void setTypeAndContent(TextView textView, FeedbackListEntity.Data data) {
        // For example, type "Bug" with content "crash" gives "#Bug#crash". The type string is
        // handed to highlightText as the part to colour with feedback_type_color.
        String text = String.format("#%s#%s", data.type, data.content);
        textView.setText(UIUtil.highlightText(hostContext, text, data.type, R.color.feedback_type_color));
    }

    class FeedbackViewHolder extends BaseViewHolder {
        public TextView contentText;
        public ImageView pictureView;
        public TextView timeText;
        public View replyContainer;
        public TextView replyText;
        public TextView replyTimeText;
    }
}
