/*
 * Lets the user edit a student's remark and hands the saved text back to the caller. start opens
 * the page for a result with the student id and current remark; onCreate reads those extras, fills
 * the editor and wires the submit button. On submit, unchanged text just closes the page;
 * otherwise the text is sent to the server, and only a successful save sets RESULT_OK with the new
 * remark under EXTRA_NEW_REMARK.
 */
package com.tordezo.tool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.BaseActivity2;
import com.tordezo.http.ApiClient;
import com.tordezo.http.ApiService;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.handler.LoadingResponseHandler;

/**
 * Description:学生备注编辑页面
 */
public class StudentRemarkActivity extends BaseActivity2 {
    private static final String EXTRA_STUDENT_ID = "studentID";
    private static final String EXTRA_CONTENT = "content";
    /**
     * Result key the caller reads in onActivityResult.
     */
    public static final String EXTRA_NEW_REMARK = "newRemark";
    private Context context;
    private TextView submitButton;
    private EditText remarkEditText;
    private String studentId = "";
    private String originalContent = "";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_student_remark;
    }

    public static void start(Activity activity, int requestCode, String studentID, String content) {
        // A negative request code shows an error toast and opens nothing, since Android delivers
        // no result for a negative code.
        if (requestCode < 0) {
            Toast.makeText(activity, R.string.error_requestcode, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(activity, StudentRemarkActivity.class);
            intent.putExtra(EXTRA_STUDENT_ID, studentID);
            intent.putExtra(EXTRA_CONTENT, content);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initViews();
        setListeners();
    }

    private void readIntentExtras() {
        // Kept for the API call in submitRemark.
        context = this;
        Intent intent = getIntent();
        studentId = intent.getStringExtra(EXTRA_STUDENT_ID);
        // If the extra is missing, originalContent becomes null, the unchanged check in
        // submitRemark never matches, and submit always sends a save.
        originalContent = intent.getStringExtra(EXTRA_CONTENT);
    }

    private void initViews() {
        submitButton = $(R.id.studentremark_tv_submit);
        remarkEditText = $(R.id.studentremark_et_remarkcontent);

        remarkEditText.setText(originalContent);
    }

    private void setListeners() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.studentremark_tv_submit:
                        submitRemark();
                        break;
                    default:
                        break;
                }
            }
        };

        submitButton.setOnClickListener(onClickListener);
    }

    private void submitRemark() {
        final String content = remarkEditText.getText().toString();
        // The comparison is exact, so even an added trailing space counts as a change and is
        // saved.
        if (content.equals(originalContent)) {
            finish();
        } else {
            ApiService instance = ApiClient.getInstance();
            // Nothing in this class handles a failed save, so the page is not finished and no
            // result is set on that path.
            instance.saveStudentRemark(context, studentId, content, new LoadingResponseHandler<BaseEntity>(this, true) {
                @Override
                public void onSuccess(BaseEntity entity) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_NEW_REMARK, content);
                    StudentRemarkActivity.this.setResult(Activity.RESULT_OK, intent);
                    StudentRemarkActivity.this.finish();
                }
            });
        }
    }
}
