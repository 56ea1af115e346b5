/*
 * Shows the user's phone and whether third-party logins are bound, and binds or unbinds QQ, Sina
 * and WeChat. Status is loaded from the server on create, and each row's tag holds the bound flag.
 * Tapping an unbound row starts Umeng OAuth, whose listener sends the returned token to the server
 * and then reloads status; tapping a bound row asks for confirmation and unbinds, updating only
 * that row.
 */
package com.tordezo.tool.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.entity.ThirdLoginBindEntity;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.NumberParser;
import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class AccountAndPasswordActivity extends BaseToolBarActivity implements View.OnClickListener{



    private TextView phoneText;
    /**
     * Type codes sent to the server; startOauth switches on their literal values, so its case
     * labels 0, 2 and 3 must stay equal to these.
     */
    private static int TYPE_QQ = 0;
    private static int TYPE_SINA = 2;
    private static int TYPE_WEIXIN = 3;

    private UserProfileManger userProfile;
    private UMShareAPI shareApi;
    /**
     * Receives Umeng OAuth results; the platform is matched by its enum name string.
     */
    private UMAuthListener authListener = new UMAuthListener() {

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data ) {
            // Each platform names its token and user id keys differently: Sina uses access_key
            // when present, else access_token, with uid, while QQ and WeChat use access_token with
            // openid.
            if ("SINA".equals(platform.toString())){
                if (data.get("access_key") != null){
                    bindThirdParty(data, TYPE_SINA, "access_key", "uid");
                }else {
                    bindThirdParty(data, TYPE_SINA, "access_token", "uid");
                }

            }else if ("QQ".equals(platform.toString())){
                bindThirdParty(data, TYPE_QQ, "access_token", "openid");
            }else if ("WEIXIN".equals(platform.toString())){
                bindThirdParty(data, TYPE_WEIXIN, "access_token", "openid");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Only errors whose message contains 2008 are reported, and only for QQ and WeChat;
            // Sina and every other error stay silent.
            if (t!=null && !TextUtils.isEmpty(t.getMessage()) && t.getMessage().contains("2008")) {
                if("QQ".equals(platform.toString())){
                    showMessage(getString(R.string.not_install_QQ));
                }else if ("WEIXIN".equals(platform.toString())){
                    showMessage(getString(R.string.not_install_wechat));
                }
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_account_and_password;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.activity_account_and_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // initViews must run first: it sets shareApi and userProfile, which the row taps and
        // activity results use.
        loadBindStatus();
    }

    private void initViews() {

        shareApi = UMShareAPI.get(this);

        userProfile = UserProfileManger.getInstance(getApplicationContext());

        phoneText = (TextView) findViewById(R.id.tv_user_phone);
        phoneText.setText(userProfile.getMobile());
        findViewById(R.id.layout_bind_qq).setOnClickListener(this);
        findViewById(R.id.layout_bind_sina).setOnClickListener(this);
        findViewById(R.id.layout_bind_weixin).setOnClickListener(this);

    }


    private void loadBindStatus(){
        // The dialog is created here but shown in onStart and dismissed in onFinish, so it covers
        // exactly the request.
        final Dialog dialog = DialogUtil.showLoadingDialogWithMessage(this, getString(R.string.loading));
        ApiClient.getInstance().loadThirdPartyBindings(this, new ResponseHandler<BaseEntity>() {
            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(BaseEntity entity) {
                // The entity is cast to ThirdLoginBindEntity; a null entity or null data leaves
                // the rows and their tags untouched.
                handleBindStatus((ThirdLoginBindEntity) entity);
            }

            public void handleBindStatus(ThirdLoginBindEntity entity) {
                if (entity != null && entity.data != null)
                    onBindStatusLoaded(entity);
            }
            @Override
            public void onFailed(BaseEntity entity) {
            }
        });
    }
    private void onBindStatusLoaded(ThirdLoginBindEntity entity) {
        // The status holds one is_bind, for the account: every row shows it and keeps it in its
        // tag, which toggleBinding reads.
        for (int id : new int[]{R.id.tv_bind_qq, R.id.tv_bind_sina, R.id.tv_bind_weixin}) {
            TextView textView = (TextView) findViewById(id);
            textView.setText(getText(entity.data.is_bind ? R.string.toolact_bound : R.string.not_bind));
            textView.setTextColor(getResources().getColor(entity.data.is_bind ? R.color.FirstText : R.color.ThirdText));
            textView.setTag(entity.data.is_bind);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded before the null check so the Umeng SDK sees every result, including ones that
        // return no Intent.
        UMShareAPI.get(this).onActivityResult(requestCode , resultCode, data);

        if (data == null){
            return;
        }

        switch (requestCode) {
            // Request 9 carries the new phone under the phone extra; it updates the label,
            // confirms, and saves the number to the profile.
            case 9:
                String phone = data.getStringExtra("phone");
                phoneText.setText(phone);
                showMessage(R.string.saved);
                userProfile.setMobille(phone);

                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_bind_qq:
                // Each row passes its own status label so an unbind can update it without a
                // reload.
                toggleBinding((TextView) findViewById(R.id.tv_bind_qq), TYPE_QQ);
                break;
            case R.id.layout_bind_sina:
                toggleBinding((TextView) findViewById(R.id.tv_bind_sina), TYPE_SINA);
                break;
            case R.id.layout_bind_weixin:
                toggleBinding((TextView) findViewById(R.id.tv_bind_weixin), TYPE_WEIXIN);
                break;
            default:
                break;
        }
    }

    private void toggleBinding(final TextView textView, final int type) {
        // A null tag, as before status has loaded, counts as unbound and starts OAuth rather than
        // the unbind prompt.
        if (Boolean.TRUE.equals(textView.getTag())) {

            DialogUtil.showWarnDialogWithPositive(this, "是否解除绑定?",
                    getString(R.string.dialog_confirm), getString(R.string.dialog_cancel), new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            unbindThirdParty(textView, type);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.dismiss();
                        }
                    }).show();
        }
        else {
            startOauth(type);
        }
    }

    private void startOauth(int type) {



        switch (type) {
            case 0:
                shareApi.doOauthVerify(this, SHARE_MEDIA.QQ, authListener);
                break;
            case 2:
                shareApi.doOauthVerify(this, SHARE_MEDIA.SINA, authListener);
                break;
            case 3:
                shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            // Any type other than the three codes starts no authorization.
            default:

                break;
        }

    }

    /**
     * key1 and key2 name the token and user id entries in the OAuth map; expires_in goes through
     * NumberParser.parseLongOrZero and refresh_token is read as is, null when absent.
     */
    private void bindThirdParty(Map<String, String> data, final int type, String key1, String key2) {
        final Dialog dialog = DialogUtil.showLoadingDialogWithMessage(this, getString(R.string.binding));
        ApiClient.getInstance().bindThirdParty(this, data.get(key1),
                NumberParser.parseLongOrZero(data.get("expires_in")), data.get("refresh_token"), data.get(key2), type, new
                ResponseHandler<BaseEntity>() {
            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(BaseEntity entity) {
                showMessage(entity.errorMsg);
                // Success reloads the whole status instead of one row, since this call gets no
                // label to update.
                loadBindStatus();
            }

            @Override
            public void onFailed(BaseEntity entity) {
                showMessage(entity.errorMsg);
            }
        });
    }

    /**
     * Unlike bind, success updates only the given row locally and sets its tag false, so its next
     * tap starts OAuth; the other rows keep their state.
     */
    private void unbindThirdParty(final TextView textView, int type) {
        final Dialog dialog = DialogUtil.showLoadingDialogWithMessage(this, getString(R.string.wait_teacher_tools));
        ApiClient.getInstance().unbindThirdParty(this, type, new
                ResponseHandler<BaseEntity>() {
            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(BaseEntity entity) {
                showMessage(entity.errorMsg);
                textView.setText(getText(R.string.not_bind));
                textView.setTextColor(getResources().getColor(R.color.ThirdText));
                textView.setTag(false);
            }

            @Override
            public void onFailed(BaseEntity entity) {
                showMessage(entity.errorMsg);
            }
        });
    }


}
