/*
 * Lists study-circle articles, each row showing a rounded image, a title and a date. A tap on the
 * row container opens WebViewActivity for the article URL with a share flag, plus a ShareEntity
 * built from the same item. The share payload therefore holds the title, content, image and URL of
 * exactly the row that was tapped.
 */
package com.tordezo.tool.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tordezo.http.entity.ShareEntity;
import com.tordezo.http.entity.StudyCircleContentEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.WebViewActivity;
import com.tordezo.util.DateUtil;
import com.tordezo.util.NumberParser;
import com.tordezo.util.ImageLoaderUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class StudyCircleAdapter extends BaseListAdapter<StudyCircleContentEntity.Data> {

    public StudyCircleAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.list_item_study_circle;
    }

    @Override
    protected BaseViewHolder createViewHolder(View view, int viewType) {
        StudyCircleViewHolder holder = new StudyCircleViewHolder();
        holder.container = view.findViewById(R.id.container);
        holder.imageView = (RoundedImageView) view.findViewById(R.id.image_content);
        holder.titleView = (TextView) view.findViewById(R.id.text_title);
        holder.dateView = (TextView) view.findViewById(R.id.text_date);
        return holder;
    }

    @Override
    protected void bindItem(int position, final StudyCircleContentEntity.Data data, BaseViewHolder viewHolder) {
        super.bindItem(position, data, viewHolder);
        StudyCircleViewHolder holder = (StudyCircleViewHolder) viewHolder;
        // The loading_study_circle drawable is shown while the image loads.
        ImageLoader.getInstance().displayImage(data.image, holder.imageView, ImageLoaderUtil.optionsForResId(R.drawable.loading_study_circle));
        holder.titleView.setText(data.title);
        // create_time is a string of seconds; formatDateWeek takes milliseconds.
        holder.dateView.setText(DateUtil.formatDateWeek(NumberParser.parseLongOrZero(data.create_time) * 1000L));

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The qualified call reaches the adapter's private onClick(Data) rather than
                // recursing into the listener's own onClick(View).
                StudyCircleAdapter.this.onClick(data);
            }
        });
    }

    private void onClick(StudyCircleContentEntity.Data data) {
        Intent intent = WebViewActivity.buildLaunchIntent(context, data.url, true, null);
        // The share extras travel with the launch Intent, so the web screen receives the item's
        // data without another lookup.
        intent.putExtra("share", true);
        intent.putExtra("share_data", toShareEntity(data));
        context.startActivity(intent);
    }

    private ShareEntity toShareEntity(StudyCircleContentEntity.Data data) {
        // A null item yields a null share extra rather than an exception.
        if (data == null) {
            return null;
        }

        ShareEntity shareEntity = new ShareEntity();
        shareEntity.title = data.title;
        // content is not shown in the row but is still carried into the share payload.
        shareEntity.content = data.content;
        shareEntity.image = data.image;
        shareEntity.url = data.url;
        return shareEntity;
    }

    class StudyCircleViewHolder extends BaseViewHolder {
        private View container;
        private RoundedImageView imageView;
        private TextView titleView;
        private TextView dateView;
    }
}
