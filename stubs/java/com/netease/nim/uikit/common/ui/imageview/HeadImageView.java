// Stand-in for the NetEase NIM UIKit's HeadImageView: an ImageView that shows an IM account's
// avatar (the profile's avatar URL through Universal Image Loader, else the default icon).
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Takes the profile from the kit's UserInfoProvider when one is set, else from UserService, and
 * loads the avatar only once Universal Image Loader is initialised; otherwise it shows the
 * provider's default icon, or clears the image.
 */
public class HeadImageView extends ImageView {

    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadBuddyAvatar(String account) {
        UserInfoProvider provider = NimUIKit.getUserInfoProvider();
        UserInfoProvider.UserInfo user = provider != null
                ? provider.getUserInfo(account)
                : NIMClient.getService(UserService.class).getUserInfo(account);
        int defaultIcon = provider != null ? provider.getDefaultIconResId() : 0;
        String avatar = user == null ? null : user.getAvatar();
        if (!TextUtils.isEmpty(avatar) && ImageLoader.getInstance().isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultIcon)
                    .showImageOnFail(defaultIcon)
                    .showImageForEmptyUri(defaultIcon)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader.getInstance().displayImage(avatar, this, options);
        } else if (defaultIcon != 0) {
            setImageResource(defaultIcon);
        } else {
            setImageDrawable(null);
        }
    }
}
