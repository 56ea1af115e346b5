/*
 * Lets the user edit an e-mail address and save it to the profile. onCreate fills the input from
 * the "textViewMail" extra and shows a clear icon only while the field has text. The save menu
 * item runs saveMail, which rejects empty, unchanged or badly formed input with a toast. Otherwise
 * it sends the address to the server, and on success it notifies NimKit, returns result code 6
 * with the address under "mail", and closes.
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

public class ChangeMailActivity extends BaseToolBarActivity {

    /**
     * saveMail compares the input against this starting value to refuse an unchanged address.
     */
    String originalMail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The views below are looked up right after this call, so the layout from getLayoutResId
        // must already be set by then.
        super.onCreate(savedInstanceState);

        originalMail = getIntent().getStringExtra("textViewMail");


        mailInput = (EditText) findViewById(R.id.change_mail);
        mailInput.setText(originalMail);
        // The extra must be present, because its length places the cursor after the last
        // character.
        mailInput.setSelection(originalMail.length());


        // This sets the icon for the prefilled text, and the watcher below keeps it current after
        // later edits.
        final View deleteAllView = findViewById(R.id.iv_delete_all);
        if (TextUtils.isEmpty(mailInput.getText())) {
            deleteAllView.setVisibility(View.GONE);
        } else {
            deleteAllView.setVisibility(View.VISIBLE);
        }
        mailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mailInput.getText().length() == 0) {

                    deleteAllView.setVisibility(View.GONE);
                } else {

                    deleteAllView.setVisibility(View.VISIBLE);
                }
            }
        });

        deleteAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field fires afterTextChanged, which then hides this icon.
                mailInput.setText("");
            }
        });

    }

    private EditText mailInput;

    private void saveMail() {

        // The checks stop at the first failure, so an empty field reports emptiness rather than a
        // format error.
        final String mail = mailInput.getText().toString();

        if (TextUtils.isEmpty(mail)) {

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.email_can_not_empty), Toast.LENGTH_SHORT).show();
        } else if (mail.equals(originalMail)) {

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.email_can_not_same), Toast.LENGTH_SHORT).show();
        } else if (!isValidMail(mail)) {

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.email_format_wrong), Toast.LENGTH_SHORT).show();
        } else {


            // Only the mail argument is non-null, and only onSuccess is overridden, so failures
            // fall to the handler's default.
            ApiClient.getInstance().saveProfile(this, null, mail, null, null, new LoadingResponseHandler<BaseEntity>(this, true) {
                @Override
                public void onSuccess(BaseEntity result) {
                    NimKit.getInstance().notifySelfInfoChanged();
                      Intent intent = new Intent();
                    intent.putExtra("mail",mail);
                    // This is set before finish so the caller receives code 6 and the "mail"
                    // extra.
                    ChangeMailActivity.this.setResult(6,intent);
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
            saveMail();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.change_email;
    }


    @Override
    public int getLayoutResId() {
        return R.layout.activity_changemail;
    }

    // Checks that the text has the form of an e-mail address.
    public boolean isValidMail(String mail) {
        Pattern p;
        Matcher m;
        String reg = "^([a-zA-Z0-9_\\-\\.\\+]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
        p = Pattern.compile(reg);
        m = p.matcher(mail);
        return m.matches();

    }
}
