/*
 * Lets a user reset a forgotten password by phone. The phone field is prefilled from the launching
 * intent's "id" extra and must pass isValidPhone before an SMS code is requested. The submit
 * button checks the phone, the code, the new password and its confirmation, then sends the phone,
 * the code and an MD5 hex of the password to ApiClient.resetPassword. Three TextWatchers and focus
 * listeners call the refresh methods, which show a clear button beside a field only while it holds
 * text and has focus. CodeCountdownTimer controls the get-code button for 60 seconds after each
 * request, disabling it and showing the seconds left, and a failed request ends the countdown
 * early.
 */
package com.tordezo.tool.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.tordezo.tool.entity.SmsCodeType;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ForgetActivity extends BaseActivity {
    LinearLayout phoneClearLayout;
    EditText phoneInput;
    LinearLayout codeClearLayout;
    EditText codeInput;
    LinearLayout passwordClearLayout;
    EditText newPasswordInput;
    EditText confirmPasswordInput;
    Button getCodeButton;
    Button submitButton;
    /**
     * Holds the "id" intent extra, which is used only to prefill the phone field.
     */
    String userId;
    /**
     * Created in onCreate with a 60000 ms span and a 1000 ms step, and cancelled in onDestroy so
     * it stops changing the button after the screen closes.
     */
    private CodeCountdownTimer codeCountdownTimer;
    /**
     * Each watcher acts only in afterTextChanged, so the refresh runs once per edit and sees the
     * final text.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshPhoneState();
        }
    };
    /**
     * Attached to newPasswordInput in onCreate, so refreshCodeState follows that field rather than
     * codeInput.
     */
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshCodeState();
        }
    };
    /**
     * Attached to confirmPasswordInput, where it drives the third clear button.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshPasswordState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        ((LinearLayout) findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phoneInput = (EditText) findViewById(R.id.forget_activity_et_phone);//请输入注册手机号
        codeInput = (EditText) findViewById(R.id.forget_activity_et_code);//请输入验证码
        newPasswordInput = (EditText) findViewById(R.id.forget_activity_et_npsw0);//请输入新密码
        confirmPasswordInput = (EditText) findViewById(R.id.forget_activity_et_npsw1);//请再次输入密码
        getCodeButton = (Button) findViewById(R.id.forget_activity_bt_getcode);
        // The gray background only marks the state: the button stays clickable, and its listener
        // checks the phone again on each press.
        getCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray));
        // Runs 60000 ms in 1000 ms steps, so the button counts down for a minute before it reads
        // send-again.
        codeCountdownTimer = new CodeCountdownTimer(60000, 1000, getCodeButton);
        submitButton = (Button) findViewById(R.id.forget_activity_bt_sent);
        phoneClearLayout = (LinearLayout) findViewById(R.id.deleteall);
        codeClearLayout = (LinearLayout) findViewById(R.id.deleteall1);
        passwordClearLayout = (LinearLayout) findViewById(R.id.deleteall2);
        phoneInput.addTextChangedListener(phoneWatcher);
        // Each clear button starts hidden and is shown later by its refresh method once the field
        // has text and focus.
        setPhoneClearVisible(false);
        newPasswordInput.addTextChangedListener(codeWatcher);
        setCodeClearVisible(false);
        confirmPasswordInput.addTextChangedListener(passwordWatcher);
        setPasswordClearVisible(false);
        // Refreshing on focus changes as well as on edits hides the clear button when the user
        // moves to another field and shows it again when they return.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                refreshPhoneState();
            }
        });
        // Emptying the field makes refreshPhoneState only hide the clear button, so the gray
        // background is reset here explicitly.
        phoneClearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneClearLayout == v) {
                    getCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray));
                    phoneInput.getText().clear();
                    setPhoneClearVisible(false);
                }
            }
        });
        newPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                refreshCodeState();
            }
        });
        codeClearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeClearLayout == v) {
                    newPasswordInput.getText().clear();
                    setCodeClearVisible(false);
                }
            }
        });
        confirmPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                refreshPasswordState();
            }
        });
        passwordClearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordClearLayout == v) {
                    confirmPasswordInput.getText().clear();
                    setPasswordClearVisible(false);
                }
            }
        });
        // Prefills the phone from the launching intent's "id" extra, and this setText also runs
        // phoneWatcher.
        userId = getIntent().getStringExtra("id");
        phoneInput.setText(userId);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isValidPhone(phoneInput.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.mobile1, Toast.LENGTH_SHORT).show();
                } else {
                    // The countdown starts before the request returns, which blocks repeat taps
                    // while the request is in flight.
                    codeCountdownTimer.start();
                    ApiClient.getInstance().requestSmsCode(ForgetActivity.this,
                            phoneInput.getText().toString(), SmsCodeType.findPasswordCode,
                            new ResponseHandler() {
                                @Override
                                public void onSuccess(BaseEntity response) {

                                }

                                @Override
                                public void onFailed(BaseEntity response) {
                                    // CountDownTimer.cancel does not call onFinish, so onFinish is
                                    // called by hand to restore the send-again text, clickability
                                    // and active background before the base failure handling runs.
                                    codeCountdownTimer.cancel();
                                    codeCountdownTimer.onFinish();
                                    super.onFailed(response);
                                }
                            });
                }

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = phoneInput.getText().toString();
                final String code = codeInput.getText().toString();
                final String password = newPasswordInput.getText().toString();
                final String confirmPassword = confirmPasswordInput.getText().toString();
                // Checks run in order and stop at the first failure, each with its own toast: the
                // phone pattern, a code of exactly 6 characters, a password of 6 to 20 ASCII
                // letters or digits, then an exact match with the confirmation. For example, the
                // code "12345" fails the second check before the password is looked at.
                if (!isValidPhone(phoneInput.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.mobile1, Toast.LENGTH_SHORT).show();
                } else if (code.length() != 6) {
                    Toast.makeText(getApplicationContext(), R.string.mobile3, Toast.LENGTH_SHORT).show();
                } else if (!isValidPassword(newPasswordInput.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.pass1, Toast.LENGTH_SHORT).show();
                } else if (!password.equals(confirmPassword)) {
                    Toast.makeText(getApplicationContext(), R.string.pass3, Toast.LENGTH_SHORT).show();
                } else {
                    // Only the MD5 hex of the password is sent. On success a message is shown and
                    // the screen closes, while failures go to ResponseHandler's own onFailed.
                    ApiClient.getInstance().resetPassword(ForgetActivity.this,
                            phone, code, md5(password),
                            new ResponseHandler() {
                                @Override
                                public void onSuccess(BaseEntity response) {
                                    showMessage(getString(R.string.change_succeed));
                                    finish();
                                }
                            });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        codeCountdownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Changes visibility only when the state differs, and hides with INVISIBLE so the button keeps
     * its space and the row does not shift.
     */
    private void setPhoneClearVisible(boolean visible) {
        if (visible) {
            if (phoneClearLayout.getVisibility() != View.VISIBLE)
                phoneClearLayout.setVisibility(View.VISIBLE);
        } else {
            if (phoneClearLayout.getVisibility() != View.INVISIBLE)
                phoneClearLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With text and focus, the clear button shows and the background turns active for a number
     * passing isValidPhone, or gray for any length other than 11. An 11-digit number that fails
     * the pattern, such as 12345678901, matches neither branch and keeps its previous background.
     * Without focus or text, only the clear button is hidden and the background is left alone.
     */
    private void refreshPhoneState() {
        String phone = phoneInput.getText().toString();
        boolean focused = phoneInput.isFocused();
        if (!TextUtils.isEmpty(phone) && focused) {
            if (isValidPhone(phoneInput.getText().toString())) {
                getCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_get_code_selector));
            }
            if (phoneInput.getText().toString().length() != 11) {
                getCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray));
            }
            setPhoneClearVisible(true);
        } else {
            setPhoneClearVisible(false);
        }
    }

    private void setCodeClearVisible(boolean visible) {
        if (visible) {
            if (codeClearLayout.getVisibility() != View.VISIBLE)
                codeClearLayout.setVisibility(View.VISIBLE);
        } else {
            if (codeClearLayout.getVisibility() != View.INVISIBLE)
                codeClearLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads newPasswordInput, not codeInput, and shows its clear button only while that field has
     * text and focus.
     */
    private void refreshCodeState() {
        String code = newPasswordInput.getText().toString();
        boolean focused = newPasswordInput.isFocused();
        if (!TextUtils.isEmpty(code) && focused) {
            setCodeClearVisible(true);
        } else {
            setCodeClearVisible(false);
        }
    }

    private void setPasswordClearVisible(boolean visible) {
        if (visible) {
            if (passwordClearLayout.getVisibility() != View.VISIBLE)
                passwordClearLayout.setVisibility(View.VISIBLE);
        } else {
            if (passwordClearLayout.getVisibility() != View.INVISIBLE)
                passwordClearLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshPasswordState() {
        String password = confirmPasswordInput.getText().toString();
        boolean focused = confirmPasswordInput.isFocused();
        if (!TextUtils.isEmpty(password) && focused) {
            setPasswordClearVisible(true);
        } else {
            setPasswordClearVisible(false);
        }
    }

    /**
     * String.matches requires the whole string to fit the pattern: 11 digits, the first a 1 and
     * the second from 3 to 9. So 13812345678 passes, 12812345678 fails on its second digit, and
     * 138123456789 fails on length.
     */
    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone))
            return false;
        else return phone.matches("[1][3-9]\\d{9}");
    }

    /**
     * Accepts 6 to 20 characters, each an ASCII letter or digit: "abc12" is too short and
     * "abc_123" fails on the underscore.
     */
    public static boolean isValidPassword(String password) {
        if (TextUtils.isEmpty(password))
            return false;
        else return password.matches("^[0-9a-zA-Z]{6,20}$");
    }


    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes of s, always 32 characters long. Both
     * checked exceptions are rethrown unchecked, since every Java platform must provide MD5 and
     * UTF-8.
     */
    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(messageDigest.length * 2);
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF maps a negative byte into 0 to 255, so -1 becomes 255 and
                // prints as ff. Values under 16 get a leading zero, so 10 prints as 0a rather than
                // a.
                int h = aMessageDigest & 0xFF;
                if (h < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(h));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }

    /**
     * An inner class, so it can reach getResources, and it changes only the button passed to it.
     */
    class CodeCountdownTimer extends CountDownTimer {
        private Button button;

        public CodeCountdownTimer(long millisInFuture, long countDownInterval, Button button) {
            super(millisInFuture, countDownInterval);
            this.button = button;
        }

        @Override
        public void onFinish() {
            // 倒计时结束
            button.setText(R.string.send_again);
            // Runs both when the countdown expires naturally and when called directly from the
            // failed-request handler.
            button.setClickable(true);
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_get_code_selector));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray));
            button.setClickable(false);
            // Integer division floors the remaining time, so 42500 ms shows 42 followed by the
            // seconds suffix.
            button.setText(millisUntilFinished / 1000 + "秒");
        }
    }

}
