/*
 * Second registration step, reached with the phone number and verification code in the launching
 * intent, where the user types a password and a confirmation. Each field has its own clear button,
 * shown through a text watcher and a focus listener only when that field has text and is focused.
 * Each button has a dedicated set/update pair of methods instead of a shared helper. The static
 * isValidPassword holds the password format rule.
 */
package com.tordezo.tool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tordezo.BaseActivity;
import com.tordezo.tool.R;

/**
 * 用户输入验证码之后，用于显示并设置密码信息的页面
 */
public class RegisterActivityTwoActivity extends BaseActivity {
    EditText passwordEdit, confirmPasswordEdit;
    Button nextButton;
    /**
     * Taken from the "mobile" and "code" intent extras in onCreate; each is null when the caller
     * did not supply it.
     */
    String mobile, code;
    private LinearLayout clearPasswordLayout, clearConfirmLayout;
    /**
     * Reacts only after an edit completes and hands off to updatePasswordClear; the other two
     * callbacks are intentionally empty.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updatePasswordClear();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    /**
     * Same pattern as passwordWatcher, but for the confirmation field and its own clear button.
     */
    private TextWatcher confirmWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateConfirmClear();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    private static String thirdLoginKey = "third_login";
    private static String openIdKey = "openid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_two);

        LinearLayout imgGoBack = (LinearLayout) findViewById(R.id.button_back);
        imgGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        passwordEdit = (EditText) findViewById(R.id.regiter_activity_et_npsw0);
        confirmPasswordEdit = (EditText) findViewById(R.id.regiter_activity_et_npsw1);
        nextButton = (Button) findViewById(R.id.regiter_activity_bt_next2);

        Intent intent = getIntent();
        // Read once at creation; nothing in this screen changes them afterwards.
        mobile = intent.getStringExtra("mobile");
        code = intent.getStringExtra("code");
        clearPasswordLayout = (LinearLayout) findViewById(R.id.deleteall);
        clearConfirmLayout = (LinearLayout) findViewById(R.id.deleteall2);
        passwordEdit.addTextChangedListener(passwordWatcher);
        confirmPasswordEdit.addTextChangedListener(confirmWatcher);
        // Watchers fire only on later edits, so both buttons start hidden explicitly.
        setClearPasswordVisible(false);
        setClearConfirmVisible(false);

        // Needed because leaving a field must hide its clear button even though its text did not
        // change.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updatePasswordClear();
            }
        });

        confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateConfirmClear();
            }
        });

        clearPasswordLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (clearPasswordLayout == v) {
                    // Clearing the text also fires passwordWatcher; the explicit call below keeps
                    // the button hidden either way.
                    passwordEdit.getText().clear();
                    setClearPasswordVisible(false);
                }
            }
        });

        clearConfirmLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (clearConfirmLayout == v) {
                    confirmPasswordEdit.getText().clear();
                    setClearConfirmVisible(false);
                }
            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
    }

    /**
     * Accepts 6 to 20 ASCII letters or digits and nothing else. "abc123" passes, "abc12" is too
     * short, and "abc_123" fails on the underscore. Null or empty returns false before the regex
     * runs.
     */
    public static boolean isValidPassword(String password) {
        if (TextUtils.isEmpty(password))
            return false;

        return password.matches("^[0-9a-zA-Z]{6,20}$");

    }

    /**
     * Uses INVISIBLE so the hidden button keeps its space in the row. The visibility is only
     * changed when it differs from the requested state.
     */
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

    /**
     * For example, "a" in a focused field shows the button; the same text after focus moves away
     * hides it.
     */
    private void updatePasswordClear() {
        String content = passwordEdit.getText().toString();
        boolean focus = passwordEdit.isFocused();
        if (!TextUtils.isEmpty(content)
                && focus) {
            setClearPasswordVisible(true);
        } else {
            setClearPasswordVisible(false);
        }
    }

    private void setClearConfirmVisible(boolean show) {
        if (show) {
            if (clearConfirmLayout.getVisibility() != View.VISIBLE) {
                clearConfirmLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (clearConfirmLayout.getVisibility() != View.INVISIBLE) {
                clearConfirmLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same rule as updatePasswordClear, applied to the confirmation field and clearConfirmLayout.
     */
    private void updateConfirmClear() {
        String content = confirmPasswordEdit.getText().toString();
        boolean focus = confirmPasswordEdit.isFocused();
        if (!TextUtils.isEmpty(content)
                && focus) {
            setClearConfirmVisible(true);
        } else {
            setClearConfirmVisible(false);
        }
    }
}
