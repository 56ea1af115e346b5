/*
 * Shows the app version and opens the introduction and official social pages in the in-app web
 * view. Logo taps count down from ten, reset on every resume; each tap may turn on offline mode,
 * and the tap that reaches zero opens MembersActivity.
 */
package com.tordezo.tool.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.config.StatusCodes;
import com.tordezo.http.HttpOfflineModeUtil;
import com.tordezo.tool.R;
import com.tordezo.util.AppInfoUtils;
import com.tordezo.util.UIUtil;

public class AboutActivity extends BaseToolBarActivity{
    private int clickCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((ImageView)$(R.id.image_logo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on every tap, so while the status qualifies each tap turns offline mode on
                // again and repeats the message.
                enableOfflineMode();
                clickCount--;

                // Exact match, not <=: after ten taps the count goes negative and further taps
                // open nothing until onResume resets it, for example on returning from
                // MembersActivity.
                if (clickCount == 0) {
                    Intent intent = new Intent();
                    intent.setClass(AboutActivity.this, MembersActivity.class);
                    startActivity(intent);
                }

            }
        });

        UIUtil.setTextOrHide((TextView)$(R.id.version), getVersionName() + " for Android");


        $(R.id.container_introduction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl("http://about.example/web/index/aboutApp", R.string.ab360_introduction);
            }
        });

        $(R.id.container_official_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openUrl("http://social.example/official", R.string.official_weibo);
            }
        });


        $(R.id.container_official_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl("http://articles.example/s?id=official", R.string.official_wechat);
            }
        });

    }

    private void openUrl(String url, int titleResId) {
        // titleResId is a string resource used as the page title.
        WebViewActivity.startWebViewWithConfig(this, new WebViewActivity.WebLaunchConfig(url, getString(titleResId)));
    }

    private void enableOfflineMode(){
        // Offline mode is offered only when the default status equals 3; otherwise the tap changes
        // nothing here.
        if (StatusCodes.getDefaultStatus() == 3){
            HttpOfflineModeUtil.getInstance().setUseOfflineMode(true);
            showMessage("离线模式开启");
        }
    }


    @Override
    public int getLayoutResId() {
        String channel = AppInfoUtils.getChannel();
        // Channel kuaxvepai gets its own layout; any other channel, or none, uses the standard
        // one.
        return !TextUtils.isEmpty(channel) && "kuaxvepai".equals(channel) ? R.layout.activity_about_kuaxvepai : R.layout.activity_about;
    }

    @Override
    public void onResume(){
        super.onResume();
        clickCount = 10;
    }

    private String getVersionName() {
        // Returned unchanged when the package lookup fails, so the version label still receives a
        // value.
        String version = "<>";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }
}
