/*
 * Collects a feedback message and sends it through ApiClient.saveFeedback with the current user's
 * id, the feedback type and an optional image file. The commit button's colour follows whether the
 * trimmed text is empty, and submitting an empty message only shows an error. On success it thanks
 * the user, opens FeedbackListActivity and closes itself. The list can also be opened directly
 * from the my-feedback link.
 */
package com.tordezo.tool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.handler.LoadingResponseHandler;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.TakeImageUtil;

import java.io.File;

public class FeedbackActivity extends BaseToolBarActivity {
    private static final String TAG = "FeedbackActivity";

    private static final int   FEEDBACK_TYPE_1 = 1;
    private static final int   FEEDBACK_TYPE_2 = 2;
    private static final int   FEEDBACK_TYPE_3 = 3;
    private static final int   FEEDBACK_TYPE_4 = 4;
    /**
     * Starts at type 3 and is sent with every submission; no code in this class assigns it another
     * value.
     */
    private              int   feedbackType    = FEEDBACK_TYPE_3;
    private              TextView commitButton;
    private              EditText contentEditText;
    private              com.f.a.a.a imagePicker;

    /**
     * When non-empty, submitFeedback attaches the file at this path; when null or empty, no image
     * is sent.
     */
    private String imagePath;
    private String contactInfo;
    private TakeImageUtil takeImageUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        takeImageUtil = new TakeImageUtil(this);

        $(R.id.text_my_feedback_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeedbackList();
            }
        });
        // initViews assigns contentEditText, which both the text watcher and submitFeedback read.
        initViews();
        $(R.id.container_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_feedback_flexlayout;
    }

    private void submitFeedback() {
        String content = getContentText();
        // Content is trimmed first, so input made only of whitespace counts as empty and is
        // rejected before any request is made.
        if (TextUtils.isEmpty(content)) {
            showMessage(getString(R.string.feedback_error_cnt));
            return;
        }
        // The user id comes from the shared profile manager at submit time, not when the screen
        // opens.
        String userId = UserProfileManger.getInstance(this).getId();
        File image = null;
        if (!TextUtils.isEmpty(imagePath)) {
            image = new File(imagePath);
        }
        ApiClient.getInstance().saveFeedback(this, userId, content, feedbackType, image,
                new LoadingResponseHandler(this, true) {
                    @Override
                    public void onSuccess(BaseEntity response) {
                        showMessage(getString(R.string.feedback_thanks));
                        // The list is started before finish, so the user lands on it instead of
                        // going back to the previous screen.
                        openFeedbackList();
                        finish();
                    }

                    @Override
                    public void onFailed(BaseEntity response) {
                        super.onFailed(response);
                    }

                });

    }

    private void initViews() {
        commitButton = (TextView) $(R.id.text_commit);
        contentEditText = (EditText) $(R.id.edittext_content);

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Rechecks the whole trimmed text on each change instead of using the change
                // arguments, so typing, pasting and clearing all update the colour the same way.
                if (TextUtils.isEmpty(getContentText())) {
                    commitButton.setTextColor(getResources().getColor(R.color.ThirdText));
                } else {
                    commitButton.setTextColor(getResources().getColor(R.color.feedback_commit_btn_highlight_color));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private String getContentText() {
        String content = contentEditText.getText().toString();
        // Trimming keeps leading and trailing whitespace out of both the emptiness check and the
        // content that is sent.
        return !TextUtils.isEmpty(content) ? content.trim() : content;
    }

    private void openFeedbackList() {

        Intent intent = new Intent(this.getApplicationContext(), FeedbackListActivity.class);
        startActivity(intent);
    }
}
