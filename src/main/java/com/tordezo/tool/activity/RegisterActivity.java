/*
 * Registration screen where the user enters a phone number and a password, each with a clear
 * button. A text watcher and a focus listener on each field both call updateClearButton, which
 * shows the button only when its field has text and is focused. The register button checks the
 * phone pattern and a minimum password length locally, encodes the password with PasswordUtil, and
 * sends both through ApiClient.register. The button stays disabled while the request is in flight.
 * On success the screen opens LoginActivity and finishes itself.
 */
package com.tordezo.tool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tordezo.BaseActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.tool.R;
import com.tordezo.util.PasswordUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册页面，输入电话，密码
 */
public class RegisterActivity extends BaseActivity {
    EditText phoneEdit;
    EditText pwdEdit;
    Button registerButton;
    /**
     * Clear buttons for the two fields; their visibility is driven only through setClearVisible.
     */
    LinearLayout clearPhoneLayout, clearPwdLayout;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regiter);
        context = this;
        LinearLayout imgGoBack = (LinearLayout) findViewById(R.id.button_back);
        imgGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phoneEdit = (EditText) findViewById(R.id.regiter_activity_et_phone);
        pwdEdit = (EditText) findViewById(R.id.regiter_activity_et_pwd);
        registerButton = (Button) findViewById(R.id.button_register);
        clearPhoneLayout = (LinearLayout) findViewById(R.id.delete_all_phone);
        clearPwdLayout = (LinearLayout) findViewById(R.id.delete_all_psw);
        // Both a watcher and a focus listener are needed. Visibility depends on text and focus
        // together, so moving focus away must hide the button even though the text has not
        // changed.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                updateClearButton(phoneEdit, clearPhoneLayout);
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        pwdEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                updateClearButton(pwdEdit, clearPwdLayout);
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });


        // Watchers only fire on later edits, so both buttons are hidden explicitly at start
        // whatever the layout declares.
        setClearVisible(false, clearPhoneLayout);
        setClearVisible(false, clearPwdLayout);

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {

                updateClearButton(phoneEdit, clearPhoneLayout);
            }
        });

        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {

                updateClearButton(pwdEdit, clearPwdLayout);
            }
        });

        clearPhoneLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (clearPhoneLayout == v) {
                    phoneEdit.getText().clear();
                    setClearVisible(false, clearPhoneLayout);
                }
            }
        });

        clearPwdLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (clearPwdLayout == v) {
                    pwdEdit.getText().clear();
                    setClearVisible(false, clearPwdLayout);
                }
            }
        });


        registerButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                final String phone = phoneEdit.getText().toString();
                String password = pwdEdit.getText().toString();
                // Checks run in order, phone then password, and only the first failure shows a
                // toast before returning.
                if (!isValidPhone(phone)) {
                    Toast.makeText(getApplicationContext(), R.string.mobile1,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Rejects passwords of five or fewer characters: "12345" fails and "123456"
                // passes. No upper bound or character rule is applied here.
                if (password.length() <= 5) {
                    Toast.makeText(getApplicationContext(), R.string.psw_no_less_six,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                String encodedPassword = "";
                try {
                    encodedPassword = PasswordUtil.encode(password);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }


                // The phone is sent exactly as typed, after passing isValidPhone, together with
                // the encoded password rather than the raw one.
                ApiClient.getInstance().register(RegisterActivity.this, phone, encodedPassword, new ResponseHandler() {
                    @Override
                    public void onStart() {
                        // Disabling the button while the request runs stops repeated taps from
                        // sending more registrations.
                        registerButton.setEnabled(false);
                    }

                    @Override
                    public void onFinish() {
                        // Re-enabled only while the activity is not destroyed, because the activity may
                        // already be finishing after success or a back press.
                        if (!isDestroyed()) {
                            registerButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onSuccess(BaseEntity response) {
                        Toast.makeText(getApplicationContext(), getString(R.string.register_succeed),
                                Toast.LENGTH_SHORT).show();
                        MobclickAgent.a(registerButton.getContext(), "register_user_successed", null, 1);
                        Intent intent = new Intent(getApplicationContext(),
                                LoginActivity.class);
                        // CLEAR_TOP finishes any activities above an existing LoginActivity in the
                        // task, so login ends up on top of the back stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        // Also closes this screen itself, so back from login does not return to
                        // the filled-in form.
                        finish();
                    }
                });



            }
        });
    }

    /**
     * Hides with INVISIBLE rather than GONE, so the button keeps its space and the field does not
     * shift. The current state is checked first, so repeated calls with the same value change
     * nothing.
     */
    private void setClearVisible(boolean show, LinearLayout clearlayout) {
        if (show) {
            if (clearlayout.getVisibility() != View.VISIBLE) {
                clearlayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (clearlayout.getVisibility() != View.INVISIBLE) {
                clearlayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The result depends only on non-empty text together with focus. For example, a focused field
     * holding "1" shows the button, and the same text after focus leaves hides it.
     */
    private void updateClearButton(EditText et, LinearLayout clearlayout) {
        String content = et.getText().toString();
        boolean focus = et.isFocused();
        boolean visible;
        if (!TextUtils.isEmpty(content)
                && focus) {
            if (isValidPhone(et.getText().toString()))
                ;
            if (et.getText().toString().length() != 11)
                ;
            visible = true;
        } else {
            visible = false;
        }
        setClearVisible(visible, clearlayout);
    }

    /**
     * Requires the whole string to be 11 digits: a 1, then a digit from 3 to 9, then nine more
     * digits. "13812345678" passes, "12812345678" fails on the second digit, and a 10-digit
     * "1381234567" fails on length. Null or empty input returns false before matching.
     */
    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone))
            return false;

        return phone.matches("[1][3-9]\\d{9}");
    }
}
