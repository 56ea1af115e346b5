/*
 * Links a third-party authorization to an account. LoginActivity starts this screen with openid,
 * access_token, expires_in and refresh_token extras, and the user types a username and password to
 * bind them to. initViews wires the same clear-button and validation behaviour as the login form
 * and copies the extras into fields. A valid bind click encrypts the password and sends everything
 * to ApiClient.bindThirdPartyMobile; a success response other than code 404 saves the login and
 * opens the home unit list. The register link instead opens RegisterActivity, flagged as a
 * third-party sign-up and carrying the openid.
 */
package com.tordezo.tool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.business.activity.BizHomeUnitListActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.LoginEntity;
import com.tordezo.manager.LoginManager;
import com.tordezo.tool.R;
import com.tordezo.util.AppInfoUtils;
import com.tordezo.util.PasswordEncryptor;
import com.tordezo.util.ScreenUtil2;

public class LoginBindAccountActivity extends BaseToolBarActivity {

    /**
     * Extra keys put on the RegisterActivity intent by onRegisterClicked.
     */
    private static String THIRD_LOGIN_KEY = "third_login";
    private static String OPENID_KEY = "openid";
    private EditText usernameInput;
    private EditText passwordInput;
    private TextView remindText;
    private LinearLayout clearUsernameLayout;
    private LinearLayout clearPasswordLayout;
    /**
     * Copied from the launching intent in initViews; getStringExtra gives null for any absent
     * extra, and these values go to the bind request unchanged.
     */
    private String openId;
    private String accessToken;
    /**
     * Held as the string LoginActivity forwarded, not parsed to a number.
     */
    private String expiresIn;
    private String refreshToken;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login_bind_account;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.activity_login_bind_account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {

        usernameInput = (EditText) findViewById(R.id.editUsername);
        passwordInput = (EditText) findViewById(R.id.editPassword);
        remindText = (TextView) findViewById(R.id.remind_text);
        clearUsernameLayout = (LinearLayout) findViewById(R.id.deleteall);
        clearPasswordLayout = (LinearLayout) findViewById(R.id.deleteall2);

        usernameInput.addTextChangedListener(this.usernameWatcher);
        passwordInput.addTextChangedListener(this.passwordWatcher);
        setClearUsernameVisible(false);
        setClearPasswordVisible(false);

        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateUsernameClearVisibility();
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updatePasswordClearVisibility();
            }
        });

        clearPasswordLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clearPasswordLayout == v) {
                    passwordInput.getText().clear();
                    setClearPasswordVisible(false);
                }

            }
        });

        clearUsernameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clearUsernameLayout == v) {
                    usernameInput.getText().clear();
                    setClearUsernameVisible(false);
                }

            }
        });

        findViewById(R.id.tv_register).setOnClickListener(this::onRegisterClicked);
        findViewById(R.id.button_bind).setOnClickListener(this::onBindClicked);

        // The extras are read after the listeners are attached, but click events are dispatched
        // only after onCreate returns, so the handlers always see these values.
        openId = getIntent().getStringExtra("openid");
        accessToken = getIntent().getStringExtra("access_token");
        expiresIn = getIntent().getStringExtra("expires_in");
        refreshToken = getIntent().getStringExtra("refresh_token");

    }

    void onRegisterClicked(View view) {
        Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
        // Unlike the register button on the login screen, this passes true under third_login and
        // the current openid, which is null if that extra was missing.
        intent.putExtra(THIRD_LOGIN_KEY, true);
        intent.putExtra(OPENID_KEY, openId);
        startActivity(intent);
    }

    void onBindClicked(View view) {
        // validateInputs returns true when the input is rejected, so binding runs only when it returns
        // false.
        if (!validateInputs()) {
            bindAccount();
        }
    }

    private void bindAccount() {
        String password = null;
        try {
            // If encryption throws, the trace is printed and the bind request goes ahead with a
            // null password.
            password = PasswordEncryptor.encrypt(passwordInput.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only success and failure are handled here; no progress dialog is shown during this
        // request.
        AsyncHttpClientUtil.ResponseHandler responseHandler =
                new AsyncHttpClientUtil.ResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity entity) {
                        handleLogin((LoginEntity) entity);
                    }

                    public void handleLogin(LoginEntity entity) {
                        handleLoginResult(entity);
                    }

                    @Override
                    public void onFailed(BaseEntity entity) {
                        // Every failure shows the server's message directly, with none of the
                        // code-specific handling used on the login screen.
                        remindText.setText(entity.getErrorMsg());
                    }
                };

        // The username is sent untrimmed, though validateInputs checked a trimmed copy.
        ApiClient.getInstance().bindThirdPartyMobile(this, openId, accessToken, expiresIn, refreshToken,
                usernameInput.getText().toString(),
                password, responseHandler);
    }

    private void handleLoginResult(LoginEntity entity) {
        // Code 404 in a success response shows user_not_exist and stays here; any other code is
        // saved with this activity as the context and leads home.
        if (entity.getErrorCode() == 404) {
            remindText.setText(R.string.user_not_exist);
        } else {
            LoginManager.saveLoginInfo(this, entity);
            navigateToHome();
        }
    }

    /**
     * Joins device details and the given value with " -- " separators.
     */
    private String buildDeviceInfo(String value) {
        // The order is model, manufacturer, system version, resolution, app version name, CPU
        // name, the given value, then device id: eight fields joined by seven separators.
        StringBuilder sb = new StringBuilder();
        sb.append(ScreenUtil2.getModel())
                .append(" -- ")
                .append(ScreenUtil2.getManufacturer())
                .append(" -- ")
                .append(ScreenUtil2.getSystemVersion())
                .append(" -- ")
                .append(ScreenUtil2.getResolution())
                .append(" -- ")
                .append(AppInfoUtils.getVersionName())
                .append(" -- ")
                .append(ScreenUtil2.getCpuName())
                .append(" -- ")
                .append(value)
                .append(" -- ")
                .append(ScreenUtil2.getDeviceId());

        return sb.toString();
    }

    private void navigateToHome() {
        Intent intent = new Intent(getApplicationContext(), BizHomeUnitListActivity.class);
        // CLEAR_TOP removes anything above an existing home instance, and finish() removes this
        // screen so Back from home does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Hides with INVISIBLE so the button's space stays reserved, and setVisibility is called only
     * on an actual change.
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
     * Visible only while the username field has text and focus; both the watcher and the focus
     * listener call this.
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
     * True means rejected, with the reason in remindText. Empty after trimming gives login3. A
     * username without '@' whose length is not 11 gives login4, so 'name@host' or '12345678901'
     * passes while '1234' fails.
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
     * Lets the watchers below override only afterTextChanged.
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
     * Created by field initialization during construction, so both watchers exist when initViews
     * registers them.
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
}
