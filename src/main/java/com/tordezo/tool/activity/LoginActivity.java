/*
 * Drives the sign-in screen: a username/password form, a WeChat authorization button, and a hidden
 * route to the factory settings screen. Password login validates the fields, encrypts the password
 * and calls ApiClient.login. WeChat login runs the share SDK's OAuth flow and hands the returned
 * tokens to ApiClient.thirdPartyLogin. Both requests share one progress dialog and end in
 * handleLoginResult, which stores the login and replaces this screen with the home unit list. On
 * the WeChat path, a server code of 201 instead opens LoginBindAccountActivity with the tokens,
 * and the tapCount field, reset in onResume, gates the factory entry.
 */
package com.tordezo.tool.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordezo.BaseActivity;
import com.tordezo.business.activity.BizHomeUnitListActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.LoginEntity;
import com.tordezo.manager.LoginManager;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NumberParser;
import com.tordezo.util.PasswordEncryptor;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = "login";

    /**
     * Built once in onCreate and reused by every request: each response handler shows it in
     * onStart and dismisses it in onFinish.
     */
    private Dialog progressDialog;
    private UMShareAPI shareApi;
    private ImageView wechatLoginView;
    /**
     * Remaining taps on the avatar or logo before the factory credentials are checked; it is set
     * to 10 in onResume and decremented per tap, so only the tenth tap since the screen last
     * resumed can open factory settings.
     */
    int tapCount;

    private CardView avatarCardView;
    private ImageView avatarView;
    private ImageView logoView;
    private TextView remindText;

    EditText usernameInput;
    EditText passwordInput;
    private LinearLayout clearUsernameLayout;
    private LinearLayout clearPasswordLayout;

    private UserProfileManger userProfileManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        shareApi = UMShareAPI.get(this);
        wechatLoginView = (ImageView) findViewById(R.id.iv_wechat_login);
        wechatLoginView.setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.login_avatar);
        avatarCardView = (CardView) findViewById(R.id.login_avatar_cardView);
        logoView = (ImageView) findViewById(R.id.login_logo);
        remindText = (TextView) findViewById(R.id.remind_text);

        usernameInput = (EditText) findViewById(R.id.editUsername);
        passwordInput = (EditText) findViewById(R.id.editPassword);
        clearUsernameLayout = (LinearLayout) findViewById(R.id.deleteall);
        clearPasswordLayout = (LinearLayout) findViewById(R.id.deleteall2);

        // The watchers and the focus listeners below both call the update methods, so a clear
        // button shows only while its field has both text and focus.
        usernameInput.addTextChangedListener(usernameWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
        // Both clear buttons start hidden, and the watchers reveal them once text is typed into a
        // focused field.
        setClearUsernameVisible(false);
        setClearPasswordVisible(false);

        progressDialog = DialogUtil.showLoadingDialogWithMessage(this, getString(R.string.progress_logining));

        // Hidden entry to the factory settings: tap avatar/logo with the magic credentials entered
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counting down from 10, taps one through nine leave 9 down to 1 and the tenth
                // reaches 0 and triggers the check; later taps go negative, so nothing more
                // happens until onResume resets the count.
                tapCount--;
                if (tapCount == 0) {
                    // The credentials are compared exactly and untrimmed, and a mismatch on the
                    // tenth tap uses up the chance until the next resume.
                    if ("YOUR_FACTORY_USERNAME".equals(usernameInput.getText().toString())
                            && "YOUR_FACTORY_PASSWORD".equals(passwordInput.getText().toString())) {
                        startActivity(new Intent(v.getContext(), FactorySettingActivity.class));
                    }
                }
            }
        };
        avatarView.setOnClickListener(onClickListener);
        logoView.setOnClickListener(onClickListener);

        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Re-evaluated on focus change so the clear button hides when the field loses
                // focus, even though its text has not changed.
                updateUsernameClearVisibility();
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updatePasswordClearVisibility();
            }
        });

        this.clearPasswordLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clearPasswordLayout == v) {
                    // Clearing the text already fires the watcher, which hides the button because
                    // the field is now empty; the explicit call hides it either way.
                    passwordInput.getText().clear();
                    setClearPasswordVisible(false);
                }

            }
        });

        this.clearUsernameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clearUsernameLayout == v) {
                    usernameInput.getText().clear();
                    setClearUsernameVisible(false);
                }

            }
        });

        userProfileManager = UserProfileManger.getInstance(getApplicationContext());
        // Prefills the username with the stored mobile number; TextUtils.isEmpty treats null and
        // "" alike, so either leaves the field blank.
        String mobile = userProfileManager.getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            usernameInput.setText(mobile);
        }

        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false result means both fields passed; on true, validateInputs has already
                // written the reason into remindText and no request is sent.
                if (!validateInputs()) {
                    performLogin();
                }
            }
        });

        findViewById(R.id.button_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the register link on the bind screen, this intent carries no extras.
                Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.linRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the root background hides the soft keyboard, using the tapped view's
                // window token.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the count resets here, all ten factory taps must happen within one stay in the
        // foreground, and leaving and returning starts the count over.
        tapCount = 10;
    }

    private void navigateToHome() {
        Intent intent = new Intent(getApplicationContext(), BizHomeUnitListActivity.class);
        // CLEAR_TOP removes any activities above an existing home instance, and finish() drops
        // this screen so Back from home does not return to login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void performLogin() {
        LogUtil.debug(LOG_TAG, "login");
        // The username is sent exactly as typed, while validateInputs checked only a trimmed copy.
        String username = usernameInput.getText().toString();
        String password = null;
        try {
            // If encryption throws, the trace is printed and the request still goes out with
            // password left null.
            password = PasswordEncryptor.encrypt(passwordInput.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().login(this, username, password, new AsyncHttpClientUtil.ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                handleLogin((LoginEntity) entity);
            }

            @Override
            public void onStart() {
                progressDialog.show();
            }

            public void handleLogin(LoginEntity entity) {
                handleLoginResult(entity);
            }

            @Override
            public void onFailed(BaseEntity entity) {
                LogUtil.error(LOG_TAG, "login failed");
                // LoginManager is told of the failure before the message is chosen: codes 400 and
                // 401 show the fixed login1 text, and any other code shows the server's error
                // message.
                LoginManager.getInstance().onLoginFailed(entity);
                if (entity.getErrorCode() == 400 || entity.getErrorCode() == 401) {
                    remindText.setText(R.string.login1);
                } else {
                    remindText.setText(entity.getErrorMsg());
                }
            }

            @Override
            public void onFinish() {
                progressDialog.dismiss();
            }
        });
    }

    private void handleLoginResult(LoginEntity entity) {
        // A success response can still carry code 404, which shows user_not_exist and keeps the
        // user on this screen; any other code counts as signed in.
        if (entity.getErrorCode() == 404) {
            remindText.setText(R.string.user_not_exist);
        } else {
            LogUtil.info(LOG_TAG, "login ok");
            Context appContext = getApplicationContext();
            // The entity is saved with the application context before navigateToHome finishes this
            // activity.
            LoginManager.saveLoginInfo(appContext, entity);
            navigateToHome();
        }
    }

    @Override
    public void onBackPressed() {
        // After the default Back handling finishes this screen, the launcher home screen is
        // brought up, so Back leaves the app.
        super.onBackPressed();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Only the WeChat image registers this activity as its click listener; any other id is
        // ignored.
        switch (view.getId()) {
            case R.id.iv_wechat_login:
                // The outcome arrives asynchronously in authListener; onActivityResult hands
                // activity results to UMShareAPI for this flow.
                shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            default:
                break;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space so the field layout does not shift, and
     * visibility is set only when it differs from the target.
     */
    private void setClearUsernameVisible(boolean show) {
        if (show) {
            if (clearUsernameLayout.getVisibility() != View.VISIBLE) {
                clearUsernameLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (clearUsernameLayout.getVisibility() != View.INVISIBLE) {
                clearUsernameLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the username clear button only when the field is both non-empty and focused; if either
     * condition fails, the button is hidden.
     */
    final void updateUsernameClearVisibility() {
        String value = usernameInput.getText().toString();
        boolean focused = usernameInput.isFocused();
        if (!TextUtils.isEmpty(value) && focused) {
            setClearUsernameVisible(true);
        } else {
            setClearUsernameVisible(false);
        }
    }

    private void setClearPasswordVisible(boolean show) {
        if (show) {
            if (clearPasswordLayout.getVisibility() != View.VISIBLE) {
                clearPasswordLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (clearPasswordLayout.getVisibility() != View.INVISIBLE) {
                clearPasswordLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    final void updatePasswordClearVisibility() {
        String value = passwordInput.getText().toString();
        boolean focused = passwordInput.isFocused();
        if (!TextUtils.isEmpty(value) && focused) {
            setClearPasswordVisible(true);
        } else {
            setClearPasswordVisible(false);
        }
    }

    /**
     * Returns true when the input is rejected, after writing the reason into remindText. Both
     * fields are trimmed first, so whitespace-only counts as empty (login3). A username containing
     * '@' passes at any length; otherwise it must be exactly 11 characters, so '12345678901'
     * passes and '12345' shows login4.
     */
    private boolean validateInputs() {
        boolean error = true;
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            remindText.setText(R.string.login3);
        } else if (!username.contains("@") && username.length() != 11) {
            remindText.setText(R.string.login4);
        } else {
            error = false;
        }
        return error;
    }

    /**
     * Empty TextWatcher base, so the two watchers below override only afterTextChanged.
     */
    abstract class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Field initializers run during construction, before onCreate, so both watchers exist when
     * onCreate registers them.
     */
    private TextWatcher usernameWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateUsernameClearVisibility();
        }
    };
    private TextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updatePasswordClearVisibility();
        }
    };

    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // WeChat's token map is read under the access_token and openid keys, and 3 is passed
            // through as the login type.
            loginWithOauth(data, 3, "access_token", "openid");
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Only an error whose message contains 2008 on the WEIXIN platform is reported, with
            // the not_install_wechat text; every other error, and any cancel, is silent.
            if (t != null && !TextUtils.isEmpty(t.getMessage())) {
                if (t.getMessage().contains("2008") && "WEIXIN".equals(platform.toString())) {
                    showMessage(getString(R.string.not_install_wechat));
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };

    private void loginWithOauth(final Map<String, String> data, final int loginType,
                                final String accessTokenKey,
                                final String openIdKey) {
        // expires_in goes through NumberParser.parseLongOrZero here, while the bind screen later
        // receives the same value as the raw string.
        ApiClient.getInstance().thirdPartyLogin(this,
                data.get(accessTokenKey),
                NumberParser.parseLongOrZero(data.get("expires_in")),
                data.get("refresh_token"),
                data.get(openIdKey),
                loginType,
                new AsyncHttpClientUtil.ResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity entity) {
                        handleLogin((LoginEntity) entity);
                    }

                    @Override
                    public void onStart() {
                        progressDialog.show();
                    }

                    @Override
                    public void onFinish() {
                        progressDialog.dismiss();
                    }

                    public void handleLogin(LoginEntity entity) {
                        handleLoginResult(entity);
                    }

                    // Only code 201 is acted on; any other failure returns without a message or
                    // state change.
                    @Override
                    public void onFailed(BaseEntity entity) {

                        // 第三方登录时, 接口返回code=201,得跳转到绑定账号界面
                        if (201 == entity.errorCode) {
                            showMessage("授权成功,请绑定新账号或者已有账号");

                            // The four extras use the literal keys that LoginBindAccountActivity
                            // reads back, and expires_in is forwarded as the original string, not
                            // the parsed long.
                            Intent intent = new Intent(LoginActivity.this, LoginBindAccountActivity.class);
                            intent.putExtra("openid", data.get(openIdKey));
                            intent.putExtra("access_token", data.get(accessTokenKey));
                            intent.putExtra("expires_in", data.get("expires_in"));
                            intent.putExtra("refresh_token", data.get("refresh_token"));

                            startActivity(intent);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to UMShareAPI so the authorization started from onClick
        // can report back to authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
