/*
 * Shows one ViewPager page per entry of the zone content's data list. Each page is inflated from
 * the given layout, and the entry's image URL is loaded into its banner ImageView through
 * Universal Image Loader, with a loading drawable shown until the image arrives. instantiateItem
 * adds each page to the container and returns the page itself as its key, which is what
 * isViewFromObject compares against and what destroyItem removes.
 */
package com.tordezo.tool.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tordezo.http.entity.ActivitiesZoneContentEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DiscoveryBannerAdapter extends PagerAdapter {

    private String TAG = "DiscoveryBannerAdapter";
    private ActivitiesZoneContentEntity zoneContent;
    private LayoutInflater inflater;
    private int layoutId;
    private Context context;
    private UserProfileManger profileManager;

    public DiscoveryBannerAdapter(Context context, int layoutId, ActivitiesZoneContentEntity zoneContent) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        profileManager = UserProfileManger.getInstance(context);
        this.layoutId = layoutId;
        this.zoneContent = zoneContent;
    }

    @Override
    public int getCount() {
        // A null content object or a null data list both give zero pages, so the pager shows
        // nothing instead of failing on the list access.
        return zoneContent != null && zoneContent.data != null ? zoneContent.data.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page View itself as the key, so an identity comparison is
        // enough to match a view to its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = null;
        // When there are no entries, the call is handed to the PagerAdapter base implementation.
        if (getCount() > 0){
            final ActivitiesZoneContentEntity.Data data = zoneContent.data.get(position);
            // Passing the container supplies layout params, while false keeps the view detached
            // until the explicit addView below.
            View view = inflater.inflate(layoutId, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_banner_item);
            ImageLoader.getInstance().displayImage(data.image, imageView,
                    ImageLoaderUtil.optionsForResId(R.drawable.loading_study_circle));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // banner clicks are not handled
                }
            });
            // The adapter must attach the page itself; destroyItem removes the same view when the
            // pager drops this position.
            container.addView(view);
            object = view;
        }else{
            object = super.instantiateItem(container, position);
        }
        return object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the View returned by instantiateItem, so this cast holds for every page.
        container.removeView((View)object);
    }
}
