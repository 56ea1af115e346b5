/*
 * Lets the user edit a QQ number and save it. onCreate prefills the input from the "textViewQQ"
 * extra and shows a clear icon only while the field has text. The save menu item runs saveQq,
 * which rejects empty, unchanged or malformed input with a toast. Otherwise the number goes to
 * saveProfile, and on success NimKit is notified, result code 8 is returned with the number under
 * "qq", and the screen closes.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangeQqActivity extends BaseToolBarActivity {

    String originalQq;
    EditText qqInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout from getLayoutResId must be in place after this call, because qqInput is
        // looked up next.
        super.onCreate(savedInstanceState);

        originalQq = getIntent().getStringExtra("textViewQQ");
        qqInput = (EditText) findViewById(R.id.change_qq);
        qqInput.setText(originalQq);
        // The extra must be present, because its length puts the cursor at the end.
        qqInput.setSelection(originalQq.length());


        // This sets the icon for the prefilled text, and the watcher handles later edits.
        final View clear = findViewById(R.id.iv_delete_all);
        if (TextUtils.isEmpty(qqInput.getText())) {
            clear.setVisibility(View.GONE);
        } else {
            clear.setVisibility(View.VISIBLE);
        }
        qqInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (qqInput.getText().length() == 0) {

                    clear.setVisibility(View.GONE);
                } else {
                    clear.setVisibility(View.VISIBLE);
                }

            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field fires the watcher, which hides this icon.
                qqInput.setText("");
            }
        });

    }


    private void saveQq() {

        final String qq = qqInput.getText().toString();

        // The checks stop at the first failure. For example, "01234" passes the empty and
        // unchanged checks but fails the format.
        if (TextUtils.isEmpty(qq)) {

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.qq_can_not_empty), Toast.LENGTH_SHORT).show();
        } else if (qq.equals(originalQq)) {

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.qq_can_not_same), Toast.LENGTH_SHORT).show();
        } else if (!isValidQq(qq)) {

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.qq_format_wrong), Toast.LENGTH_SHORT).show();
        } else {

            // Only the fifth argument, the QQ number, is non-null. Failures fall to the handler's
            // default because only onSuccess is overridden.
            ApiClient.getInstance().saveProfile(ChangeQqActivity.this, null, null, null, qq, new LoadingResponseHandler<BaseEntity>(ChangeQqActivity.this, true) {
                @Override
                public void onSuccess(BaseEntity result) {
                    NimKit.getInstance().notifySelfInfoChanged();
                    Intent intent = new Intent();
                    intent.putExtra("qq", qqInput.getText().toString());
                    // This is set before finish so the caller receives code 8 and the "qq" extra.
                    ChangeQqActivity.this.setResult(8, intent);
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
            saveQq();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.change_qq;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_changeqq;
    }


    // A QQ number has 5 to 15 digits and does not start with 0.
    public static boolean isValidQq(String qq) {
        // matches() needs the whole string to fit. For example, "10000" (5 digits) passes, "1234"
        // is too short, a 16-digit number is too long, and "01234" fails on its first digit.
        String reg = "[1-9][0-9]{4,14}";

        Pattern p;
        Matcher m;

        p = Pattern.compile(reg);
        m = p.matcher(qq);
        return m.matches();
    }
}
