/*
 * Lets the user edit their Skype value. onCreate prefills an input from the "textViewSkype" extra
 * and keeps a clear button visible only while the input holds text. The save menu item calls
 * saveSkype, which shows a toast and stops when the input is empty or unchanged. Otherwise it
 * sends the value through ApiClient.saveProfile and, on success, tells NimKit the user's own info
 * changed, then finishes with result code 7 and the new value under "skype".
 */
package com.tordezo.tool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.handler.LoadingResponseHandler;
import com.netease.nim.uikit.NimKit;

/**
 * Activity to modify the Skype
 */
public class ChangeSkypeActivity extends BaseToolBarActivity {

    /**
     * Value passed in by the caller, kept so saveSkype can refuse a submission that changes
     * nothing.
     */
    String originalSkype;
    private EditText skypeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        originalSkype = intent.getStringExtra("textViewSkype");
        skypeInput = (EditText) findViewById(R.id.change_skype);
        skypeInput.setText(originalSkype);
        // Puts the cursor after the prefilled text so the user can keep typing at the end.
        skypeInput.setSelection(originalSkype.length());

        final View clearButton = findViewById(R.id.iv_delete_all);
        // Sets the clear button's first visibility here, because the watcher below reacts only to
        // later edits.
        if (TextUtils.isEmpty(skypeInput.getText())) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
        skypeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including the programmatic clear below, so the button
                // hides as soon as the input becomes empty.
                if (skypeInput.getText().length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which then hides this button.
                skypeInput.setText("");
            }
        });
    }

    /**
     * Checks emptiness first, then equality with originalSkype, and only reaches the network call
     * when both checks pass. For example, an unchanged "abc" gives the "can not same" toast and
     * sends no request.
     */
    private void saveSkype() {
        final String skype = skypeInput.getText().toString();
        if (TextUtils.isEmpty(skype)) {
            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.skype_can_not_empty),
                    Toast.LENGTH_SHORT).show();
        } else if (skype.equals(originalSkype)) {
            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.skype_can_not_same),
                    Toast.LENGTH_SHORT).show();
        } else {
            // Only the Skype argument is filled; the other profile arguments are passed as null.
            ApiClient.getInstance().saveProfile(this, null, null,
                    skype, null, new LoadingResponseHandler<BaseEntity>(this, true) {
                        @Override
                        public void onSuccess(BaseEntity bean) {
                            NimKit.getInstance().notifySelfInfoChanged();
                            Intent intent = new Intent();
                            intent.putExtra("skype", skype);
                            // The caller reads the saved value from the "skype" extra when this
                            // result code comes back.
                            ChangeSkypeActivity.this.setResult(7, intent);
                            ChangeSkypeActivity.this.finish();
                        }
                    });
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_changeskype;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.change_skype;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other menu item goes to the base class, including toolbar navigation.
        if (item.getItemId() == R.id.action_save) {
            saveSkype();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
