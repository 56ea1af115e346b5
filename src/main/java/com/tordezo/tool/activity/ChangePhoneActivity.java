/*
 * Changes the account phone number using an SMS code. The user enters a number and taps the
 * get-code button, which requests a changePhoneCode SMS; then the user types the code. The save
 * menu item runs savePhone, which sends the number and code to saveMobile. SendCodeTimer keeps the
 * button gray and unclickable for a 60-second countdown, then restores it, and a failed code
 * request ends the countdown at once. On success the screen shows a reminder, posts a Joint event
 * on EventBus and finishes.
 */
package com.tordezo.tool.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.model.Joint;
import com.tordezo.tool.R;
import com.tordezo.tool.handler.LoadingResponseHandler;
import com.tordezo.tool.entity.SmsCodeType;

import de.greenrobot.event.EventBus;

public class ChangePhoneActivity extends BaseToolBarActivity {

    private EditText phoneInput;
    private EditText codeInput;
    /**
     * The get-code click, the request's failure callback and onDestroy all share this timer.
     */
    private SendCodeTimer codeTimer;
    /**
     * This value is only compared against and is never put into the input. If the extra is
     * missing, equals(null) is false and that check passes.
     */
    String originalPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        phoneInput = (EditText) findViewById(R.id.et_old_phone);
        codeInput = (EditText) findViewById(R.id.et_change_phone_code);
        Button getCodeButton = (Button) findViewById(R.id.btn_change_phone_get_code);
        // The countdown runs 60000 ms in total and ticks every 1000 ms.
        codeTimer = new SendCodeTimer(60000, 1000, getCodeButton);
        originalPhone = getIntent().getStringExtra("textViewPhone");


        // Each clear icon shows only while its field has text. Clicking it empties the field,
        // which fires the watcher and hides the icon.
        final View clearPhone = findViewById(R.id.iv_delete_phone);
        if (TextUtils.isEmpty(phoneInput.getText())) {
            clearPhone.setVisibility(View.GONE);
        } else {
            clearPhone.setVisibility(View.VISIBLE);
        }
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (phoneInput.getText().length() == 0) {

                    clearPhone.setVisibility(View.GONE);
                } else {

                    clearPhone.setVisibility(View.VISIBLE);
                }
            }
        });

        clearPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
            }
        });

        final View clearCode = findViewById(R.id.iv_delete_code);
        if (TextUtils.isEmpty(codeInput.getText())) {
            clearCode.setVisibility(View.GONE);
        } else {
            clearCode.setVisibility(View.VISIBLE);
        }
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (codeInput.getText().length() == 0) {

                    clearCode.setVisibility(View.GONE);
                } else {
                    clearCode.setVisibility(View.VISIBLE);
                }
            }
        });
        clearCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInput.setText("");

            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The number is checked before any request, so the countdown never starts for a
                // number isValidPhone rejects.
                if (!isValidPhone(phoneInput.getText().toString())) {
                    Toast.makeText(getApplicationContext(), R.string.mobile1, Toast.LENGTH_SHORT).show();
                } else {

                    // The timer starts before the request, so the button is locked while the
                    // request is in flight.
                    codeTimer.start();
                    ApiClient.getInstance().requestSmsCode(ChangePhoneActivity.this, phoneInput.getText().toString(), SmsCodeType.changePhoneCode, new ResponseHandler() {
                        @Override
                        public void onSuccess(BaseEntity result) {

                        }

                        @Override
                        public void onFailed(BaseEntity result) {
                            // Let the user request a new code right away
                            codeTimer.cancel();
                            // cancel() does not call onFinish, so it is called here by hand to
                            // restore the button's text, clickability and background.
                            codeTimer.onFinish();
                            // After that, the handler's default failure handling runs.
                            super.onFailed(result);
                        }
                    });
                }
            }
        });


    }

    /**
     * This is an inner class so it can reach the enclosing activity's getResources.
     */
    class SendCodeTimer extends CountDownTimer {
        private Button button;

        public SendCodeTimer(long millisInFuture, long countDownInterval, Button button) {
            super(millisInFuture, countDownInterval);
            this.button = button;
        }

        @Override
        public void onFinish() {
            button.setText(R.string.send_again);
            button.setClickable(true);
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_get_code_selector));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick grays the button and blocks taps until onFinish re-enables it.
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray));
            button.setClickable(false);
            // The seconds shown are truncated: 59400 ms shows 59, followed by the suffix
            // character.
            button.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    private void savePhone() {

        // The checks stop at the first failure: unchanged number, then format, then a code length
        // of exactly 6. The code's content is not checked here.
        if (phoneInput.getText().toString().equals(originalPhone)) {

            Toast.makeText(getApplicationContext(), R.string.phone_can_not_same, Toast.LENGTH_SHORT).show();
        } else if (!isValidPhone(phoneInput.getText().toString())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.mobile1), Toast.LENGTH_SHORT).show();
        } else if (codeInput.getText().toString().length() != 6) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.mobile2), Toast.LENGTH_SHORT).show();

        } else {

            ApiClient.getInstance().saveMobile(this, phoneInput.getText().toString(), codeInput.getText().toString(), new LoadingResponseHandler<BaseEntity>(this, true) {
                @Override
                public void onSuccess(BaseEntity result) {
                    // No result code is set here. Instead, the change is posted as a Joint event
                    // on the default EventBus.
                    ChangePhoneActivity.this.showMessage(R.string.phone_num_reset_remind);
                    EventBus.getDefault().post(new Joint());
                  finish();
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            savePhone();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.change_phone;
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks, so they cannot update the button after the screen is
        // destroyed.
        codeTimer.cancel();
        super.onDestroy();
    }


    @Override
    public int getLayoutResId() {
        return R.layout.activity_changephone;
    }

    public static boolean isValidPhone(String mobiles) {

        // Empty or null input returns false before matching. Otherwise the whole string must be
        // "1", a digit from 3 to 9, then nine digits, 11 in all. For example, "13812345678"
        // passes, while "12812345678" and "1381234567" fail.
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches("[1][3-9]\\d{9}");

    }


}
