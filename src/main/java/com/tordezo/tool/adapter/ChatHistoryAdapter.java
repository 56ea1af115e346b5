/*
 * Shows a chat history as a list of left and right bubbles. getItemViewType turns each message's
 * user_type into one of three view types, and getView adds one to compare that value with the
 * TYPE_ constants. getView then inflates chat_right or chat_left and caches the found views in a
 * tag holder for reuse. Each message appears as text, or, for msg_type "2", as an image. A tap on
 * the image goes through one of two listener classes back into this adapter, which opens
 * ImageViewerActivity on the message content.
 */
package com.tordezo.tool.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordezo.http.entity.ChatHistoryEntity.ChatEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.ImageViewerActivity;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.NumberParser;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ChatHistoryAdapter extends BaseAdapter {

    private Context context;

    public ChatHistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * These are compared against getItemViewType plus one, so they run from 1 to 3 rather than
     * from 0 to 2.
     */
    private static final int TYPE_LEFT = 1;
    private static final int TYPE_RIGHT = 2;
    private static final int TYPE_LEFT_TAGGED = 3;

    /**
     * For msg_type "1" the content goes into the text view; for "2" the content is treated as an
     * image address.
     */
    private static final String VALUE_TEXT = "1";
    private static final String VALUE_IMAGE = "2";

    //左边显示的内容
    private static class ChatLeftViewHolder {
        RoundedImageView avatar;
        RoundedImageView pic;
        TextView content;
        TextView name;
        TextView tutorTag;//是否展示讲师标签
    }

    //右边显示的内容
    private static class ChatRightViewHolder {
        RoundedImageView avatar;
        RoundedImageView pic;
        TextView content;
    }

    private List<ChatEntity> items = new ArrayList<>();
    /**
     * Keeps the caller's list by reference and does not notify observers, so the caller refreshes
     * the list after setting it.
     */
    public void setItems(List<ChatEntity> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Maps user_type 1, 2 and 3 to view types 0, 1 and 2, and any other value to 2 (left row without
     * the tutor tag); all must stay below getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        return 1 == NumberParser.parseIntOrMinusOne(items.get(position).user_type) ? 0
                : 2 == NumberParser.parseIntOrMinusOne(items.get(position).user_type) ? 1
                : 3 == NumberParser.parseIntOrMinusOne(items.get(position).user_type) ? 2
                : 2;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChatRightViewHolder chatRightViewHolder = null;
        ChatLeftViewHolder chatLeftViewHolder = null;

        // Shifted by one to match the TYPE_ constants. user_type "2" gives view type 1, which
        // becomes 2, TYPE_RIGHT; user_type "7" gives 2, which becomes 3, TYPE_LEFT_TAGGED.
        int itemViewType = getItemViewType(position) + 1;

        if (convertView == null) {
            // A recycled convertView always has this row's view type, because getViewTypeCount and
            // getItemViewType make the list keep a separate pool per type. That is why the tag
            // casts in the else branch match the inflated layout.
            if (TYPE_RIGHT == itemViewType) {
                chatRightViewHolder = new ChatRightViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.chat_right, null);

                /* add exist elements and findViewById */

                //用户头像
                chatRightViewHolder.avatar = (RoundedImageView) convertView.findViewById(R.id.right_avatar);
                //消息内容中图片
                chatRightViewHolder.pic = (RoundedImageView) convertView.findViewById(R.id.right_pic);
                //消息内容中文字
                chatRightViewHolder.content = (TextView) convertView.findViewById(R.id.right_content);

                convertView.setTag(chatRightViewHolder);

            } else if (TYPE_LEFT == itemViewType || TYPE_LEFT_TAGGED == itemViewType) {
                chatLeftViewHolder = new ChatLeftViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.chat_left, null);

                /* add exist elements and findViewById */

                //用户头像
                chatLeftViewHolder.avatar = (RoundedImageView) convertView.findViewById(R.id.left_avatar);
                //消息内容中图片
                chatLeftViewHolder.pic = (RoundedImageView) convertView.findViewById(R.id.left_pic);
                chatLeftViewHolder.content = (TextView) convertView.findViewById(R.id.left_content);
                //用户讲师身份标签
                chatLeftViewHolder.tutorTag = (TextView) convertView.findViewById(R.id.tv_tutor_tag);
                //用户姓名
                chatLeftViewHolder.name = (TextView) convertView.findViewById(R.id.name);

                convertView.setTag(chatLeftViewHolder);
            }

        } else {
            if (TYPE_RIGHT == itemViewType) {
                chatRightViewHolder = (ChatRightViewHolder) convertView.getTag();
            } else if (TYPE_LEFT == itemViewType || TYPE_LEFT_TAGGED == itemViewType) {
                chatLeftViewHolder = (ChatLeftViewHolder) convertView.getTag();
            }
        }

        final ChatEntity item = items.get(position);

        if (TYPE_RIGHT == itemViewType) {

            /* show content according to data */

            ImageLoaderUtil.loadAndFillImage(item.avatar, chatRightViewHolder.avatar, ImageLoaderUtil.defaultOptions());

            // Text and picture share the bubble, so showing one and hiding the other resets
            // whatever a recycled row displayed before.
            if(VALUE_TEXT.equals(item.msg_type)) {
                chatRightViewHolder.content.setText(item.content);
                chatRightViewHolder.content.setVisibility(View.VISIBLE);
                chatRightViewHolder.pic.setVisibility(View.GONE);
            }else if(VALUE_IMAGE.equals(item.msg_type)) {
                chatRightViewHolder.content.setVisibility(View.GONE);
                chatRightViewHolder.pic.setVisibility(View.VISIBLE);

                ImageLoaderUtil.displayImage(chatRightViewHolder.pic, item.content, ImageLoaderUtil.optionsForResId(R.drawable.loading_default));
                // Right rows preview through ImageClickListener and left rows through
                // ImagePreviewClickListener; both end in openImageViewer.
                chatRightViewHolder.pic.setOnClickListener(ImageClickListener.create(this, item));
            }

        } else if (TYPE_LEFT == itemViewType || TYPE_LEFT_TAGGED == itemViewType) {

            /* show content according to data */

            ImageLoaderUtil.loadAndFillImage(item.avatar, chatLeftViewHolder.avatar, ImageLoaderUtil.defaultOptions());
            chatLeftViewHolder.name.setText(item.name);

            if(VALUE_TEXT.equals(item.msg_type)) {
                chatLeftViewHolder.content.setText(item.content);
                chatLeftViewHolder.content.setVisibility(View.VISIBLE);
                chatLeftViewHolder.pic.setVisibility(View.GONE);
            }else if(VALUE_IMAGE.equals(item.msg_type)) {
                chatLeftViewHolder.content.setVisibility(View.GONE);
                chatLeftViewHolder.pic.setVisibility(View.VISIBLE);

                ImageLoaderUtil.displayImage(chatLeftViewHolder.pic, item.content, ImageLoaderUtil.optionsForResId(R.drawable.loading_default));
                chatLeftViewHolder.pic.setOnClickListener(ImagePreviewClickListener.create(this, item));
            }

            // TYPE_LEFT, which comes from user_type "1", shows the tutor tag. TYPE_LEFT_TAGGED,
            // which comes from user_type "3" or any unrecognised value, hides it.
            if(TYPE_LEFT == itemViewType) {
                chatLeftViewHolder.tutorTag.setVisibility(View.VISIBLE);
            }else if(TYPE_LEFT_TAGGED == itemViewType) {
                chatLeftViewHolder.tutorTag.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    /**
     * Both preview methods ignore the view and pass the message content to the viewer; for image
     * messages that content is the picture address.
     */
    final void previewEntityPic(final ChatEntity chatEntity, final View v) {
        openImageViewer(chatEntity.content);
    }

    final void previewEntityPicFromRow(final ChatEntity chatEntity, final View v) {
        openImageViewer(chatEntity.content);
    }

    /**
     * ImageViewerActivity receives the path in the "image_file_path" extra.
     */
    private void openImageViewer(final String filePath) {
        final Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra("image_file_path", filePath);
        context.startActivity(intent);
    }
}
