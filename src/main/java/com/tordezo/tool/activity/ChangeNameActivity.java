/*
 * Lets the user edit a nickname and save it. onCreate prefills the input from the "textViewName"
 * extra and shows a clear icon only while the field has text. The save menu item runs saveName,
 * which checks the text in a fixed order and shows a toast at the first failure. A name that
 * passes goes to the server. On success the screen notifies NimKit, returns result code 5 with the
 * name, stores it in UserProfileManger, broadcasts RefreshActions.refreshName and finishes.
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
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.NickNameValidator;
import com.tordezo.util.RefreshActions;
import com.netease.nim.uikit.NimKit;

public class ChangeNameActivity extends BaseToolBarActivity {

    EditText nameInput;

    String originalName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout from getLayoutResId must be in place after this call, because nameInput is
        // looked up right away.
        super.onCreate(savedInstanceState);

        originalName = getIntent().getStringExtra("textViewName");

        nameInput = (EditText) findViewById(R.id.change_username);
        nameInput.setText(originalName);
        // The extra must be present, because its length sets the cursor at the end of the text.
        nameInput.setSelection(originalName.length());

        final View clear = findViewById(R.id.iv_delete_all);
        // This sets the icon for the prefilled text. Afterwards the watcher keeps it current,
        // including when the clear click empties the field.
        if (TextUtils.isEmpty(nameInput.getText())) {
            clear.setVisibility(View.GONE);
        } else {
            clear.setVisibility(View.VISIBLE);
        }
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (nameInput.getText().length() == 0) {

                    clear.setVisibility(View.GONE);
                } else {
                    clear.setVisibility(View.VISIBLE);
                }
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.setText("");

            }
        });

    }


    private void saveName() {

        final String name = nameInput.getText().toString();

        // The checks run in this order: empty, unchanged, contains a space, length outside 4 to
        // 12, then NickNameValidator. For example, "abc" (3 characters) fails on length, and "ab
        // cd" fails on the space rule first.
        if (TextUtils.isEmpty(name)) {

            Toast.makeText(getApplicationContext(), R.string.nickname_can_not_empty, Toast.LENGTH_SHORT).show();
        } else if (name.equals(originalName)) {

            Toast.makeText(getApplicationContext(), R.string.nickname_can_not_same, Toast.LENGTH_SHORT).show();
        } else if (name.contains(" ")) {

            Toast.makeText(getApplicationContext(), R.string.can_not_contains_space, Toast.LENGTH_SHORT).show();
        } else if (name.length() < 4 || name.length() > 12) {

            // The length rule and the validator show the same requirement text, as a long toast.
            Toast.makeText(getApplicationContext(), R.string.change_nickname_requirement, Toast.LENGTH_LONG).show();
        } else if (!NickNameValidator.isValid(name)) {

            Toast.makeText(getApplicationContext(), R.string.change_nickname_requirement, Toast.LENGTH_LONG).show();

        } else {
            // Only the name argument is non-null. Failures fall to the handler's default because
            // only onSuccess is overridden.
            ApiClient.getInstance().saveProfile(this, name, null, null, null, new LoadingResponseHandler<BaseEntity>(this, true) {
                @Override
                public void onSuccess(BaseEntity result) {
                    NimKit.getInstance().notifySelfInfoChanged();
                    Intent intent = new Intent();
                    intent.putExtra("name", name);
                    ChangeNameActivity.this.setResult(5, intent);
                    //更新个人资料
                    UserProfileManger.getInstance(getApplicationContext()).setNickName(name);
                    Intent intent1 = new Intent(RefreshActions.refreshName);
                    sendBroadcast(intent1);
                    // finish comes last so the result, the stored name and the broadcast are all
                    // done first.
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
            saveName();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.change_nickname;
    }


    @Override
    public int getLayoutResId() {
        return R.layout.activity_changename;
    }

}
