package com.tordezo.tool.activity;

import android.content.Context;
import android.content.Intent;

import com.tordezo.http.entity.CommunityEntity;
import com.tordezo.http.entity.ShareEntity;

/**
 * One community post, shown as its web page. It is the web view screen with the share button
 * on: the post's subject, first picture and url are what gets shared.
 */
public class CommunityWebViewActivity extends WebViewActivity {

    public static void start(Context context, WebLaunchConfig config, CommunityEntity.Data post) {
        Intent intent = new Intent(context, CommunityWebViewActivity.class);
        intent.putExtra(CONFIG_KEY, config);
        intent.putExtra(WEB_URL, config.getUrl());
        intent.putExtra(WEB_NAME, config.getName());
        intent.putExtra(WEB_USER_AGENT, config.getUserAgent());
        intent.putExtra(NET_TITLE_ENABLE, config.getNetTitleEnabled());
        if (post != null) {
            ShareEntity share = new ShareEntity();
            share.title = post.subject;
            share.content = post.subject;
            share.image = post.pic;
            share.url = post.url;
            intent.putExtra(SHARE, true);
            intent.putExtra(SHARE_DATA, share);
        }
        context.startActivity(intent);
    }
}
