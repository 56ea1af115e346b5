package com.tordezo.tool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tordezo.BaseListRefreshActivity;
import com.tordezo.UserSession;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.CommunityEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.adapter.CommunityAdapter;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.CryptoUtil;
import com.tordezo.util.NumberParser;

import java.util.Date;

/**
 * The study circle: the community's posts, page by page, under the title the feed item carried.
 * A post opens in CommunityWebViewActivity. The list request is signed like the community's like
 * request: md5(md5(salt + timestamp + token)) with the timestamp in seconds.
 */
public class CommunityActivity extends BaseListRefreshActivity<CommunityEntity.Data> {

    private static final String EXTRA_TITLE = "extra_title";
    /** The forum action that lists posts. */
    private static final String ACTION_POST_LIST = "getPostList";
    /** The forum id of the study circle. */
    private static final int FORUM_ID = 0;

    private CommunityAdapter adapter;

    public static Intent newIntent(Context context, String title) {
        Intent intent = new Intent(context, CommunityActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setToolbarTitle(title);
        }
        adapter = new CommunityAdapter(this);
        refreshHelper.init(CommunityCallback.create(this), adapter);
        refreshHelper.showStatus(getString(R.string.no_content));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message_center;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.community_h5_title;
    }

    /**
     * Requests the page the refresh helper is on; each page found goes to the helper.
     */
    final void loadPostList() {
        int timestamp = (int) (new Date().getTime() / 1000L);
        String token = UserProfileManger.getInstance(getApplicationContext()).getToken();
        String sign = CryptoUtil.md5(CryptoUtil.md5("YOUR_SIGN_SALT" + timestamp + token));
        ApiClient.getInstance().loadCommunityPosts(this, ACTION_POST_LIST, timestamp,
                NumberParser.parseInt(UserSession.getId(), 0), UserSession.currentUser.nickname,
                UserSession.currentUser.avatar, refreshHelper.getPage(), sign, FORUM_ID,
                new AsyncHttpClientUtil.ResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity response) {
                        refreshHelper.handleData(((CommunityEntity) response).data);
                    }

                    @Override
                    public void onFailed(BaseEntity response) {
                        refreshHelper.handleFailed(response);
                    }

                    @Override
                    public void onFinish() {
                        refreshHelper.handleFinish();
                    }
                });
    }
}
