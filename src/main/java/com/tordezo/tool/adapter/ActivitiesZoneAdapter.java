/*
 * Binds activity-zone entries into list rows through the BaseListAdapter template.
 * createViewHolder caches the root, image and text views of each inflated row once, and bindItem
 * fills them for the item at that position. The image loads asynchronously through the shared
 * ImageLoader, and a tap on the root forwards the item bound at that moment to onClick.
 */
package com.tordezo.tool.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tordezo.http.entity.ActivitiesZoneContentEntity;
import com.tordezo.tool.R;
import com.tordezo.util.ImageLoaderUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ActivitiesZoneAdapter extends BaseListAdapter<ActivitiesZoneContentEntity.Data> {

    public ActivitiesZoneAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId(int position) {
        // One layout for every position, so any recycled row view can serve any item.
        return R.layout.item_lv_activities_zone;
    }

    @Override
    protected BaseViewHolder createViewHolder(View convertView, int position) {
        ActivitiesZoneViewHolder holder = new ActivitiesZoneViewHolder();

        holder.root = convertView.findViewById(R.id.root);
        holder.image = (RoundedImageView) convertView.findViewById(R.id.image_content);
        holder.priceText = (TextView)convertView.findViewById(R.id.tv_price_introduction);

        return holder;
    }

    @Override
    protected void bindItem(int position, final ActivitiesZoneContentEntity.Data item, BaseViewHolder viewHolder) {
        // Runs the base binding before this subclass fills its own views.
        super.bindItem(position, item, viewHolder);
        ActivitiesZoneViewHolder holder = (ActivitiesZoneViewHolder)viewHolder;

        // loading_study_circle is shown as the placeholder while the image address is fetched.
        ImageLoader.getInstance().displayImage(item.image, holder.image,
                ImageLoaderUtil.optionsForResId(R.drawable.loading_study_circle));

        holder.priceText.setText(item.title);

        // A new listener on each bind means a recycled root never keeps the previous row's item.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivitiesZoneAdapter.this.onClick(item);
            }
        });
    }

    private void onClick(final ActivitiesZoneContentEntity.Data item) {

    }

    class ActivitiesZoneViewHolder extends BaseViewHolder{
        private View root;
        private RoundedImageView image;
        private TextView priceText;
    }
}
