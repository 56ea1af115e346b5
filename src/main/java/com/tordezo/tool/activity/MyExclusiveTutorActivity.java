/*
 * Shows the user's dedicated tutor: avatar, name, phone number and working hours. One request is
 * made in onCreate behind a progress dialog that cannot be cancelled and that both the success and
 * failure handlers close. Tapping the underlined phone number opens the dialer with the shown text
 * filled in. Each field uses the first non-empty value from a fixed order of fallbacks.
 */
package com.tordezo.tool.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tordezo.BaseActivity;
import com.tordezo.image.ImageLoaderHelper;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.MyExclusiveTutorDetailEntity;
import com.tordezo.tool.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyExclusiveTutorActivity extends BaseActivity {
    private static final String TAG = MyExclusiveTutorActivity.class.getName();

    private RoundedImageView avatarView;
    private TextView nicknameView;
    private TextView phoneView;
    private TextView workDayView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclusive_tutor);
        avatarView = (RoundedImageView) findViewById(R.id.tutor_iv_avatar);
        nicknameView = (TextView) findViewById(R.id.tutor_tv_nickname);
        phoneView = (TextView) findViewById(R.id.tv_tutor_phone_num);
        // Adds underlining while keeping the paint flags the view already has.
        phoneView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | phoneView.getPaintFlags());
        workDayView = (TextView) findViewById(R.id.tv_tutor_work_day);
        View backImage = findViewById(R.id.iv_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyExclusiveTutorActivity.this.finish();
            }
        });

        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with whatever text is shown; NEW_TASK is added
                // on top of that.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneView.getText()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        loadTutorDetail();
    }

    private void loadTutorDetail() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed with back, so it stays until applyDetail or onFailed
        // cancels it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(this.getResources().getString(R.string.progress_waitting));
        progressDialog.show();

        ApiClient.getInstance().loadMyExclusiveTutor(this, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity response) {
                applyDetail((MyExclusiveTutorDetailEntity) response);
            }

            public void applyDetail(MyExclusiveTutorDetailEntity response){
                // The dialog is closed before the data check, so a response without data still
                // removes it.
                progressDialog.cancel();
                if (response.data != null) {
                    MyExclusiveTutorDetailEntity.TutorDetail items = response.data;
                    bindDetail(items);
                }
            }

            @Override
            public void onFailed(BaseEntity response) {
                progressDialog.cancel();
                super.onFailed(response);
            }
        });
    }

    /**
     * An empty value leaves the view's existing text in place instead of blanking it.
     */
    private void setTextIfNotEmpty(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    private void bindDetail(MyExclusiveTutorDetailEntity.TutorDetail detail) {

        // Avatar is tried first, then face, with the default drawable passed for both option
        // slots; when both are empty the default is set directly.
        if (!TextUtils.isEmpty(detail.avatar)) {
            DisplayImageOptions options = ImageLoaderHelper.createDisplayOptions(
                    R.drawable.user_default_avatar, R.drawable.user_default_avatar);
            ImageLoader.getInstance().displayImage(detail.avatar, avatarView, options);
        } else if (!TextUtils.isEmpty(detail.face)) {
            DisplayImageOptions options = ImageLoaderHelper.createDisplayOptions(
                    R.drawable.user_default_avatar, R.drawable.user_default_avatar);
            ImageLoader.getInstance().displayImage(detail.face, avatarView, options);
        } else {
            avatarView.setImageResource(R.drawable.user_default_avatar);
        }
        // app_nickname wins over nickname; if both are empty the layout's text stays.
        if (!TextUtils.isEmpty(detail.app_nickname)){
            setTextIfNotEmpty(nicknameView, detail.app_nickname);
        }else {
            setTextIfNotEmpty(nicknameView, detail.nickname);

        }
        // seat_num is preferred over mobile, and when both are empty the number is cleared, so a
        // tap would dial "tel:" alone.
        if (!TextUtils.isEmpty(detail.seat_num)){
            setTextIfNotEmpty(phoneView, detail.seat_num);
        }else if (!TextUtils.isEmpty(detail.mobile)){
            setTextIfNotEmpty(phoneView, detail.mobile);
        }else {
            phoneView.setText("");
        }
        setTextIfNotEmpty(workDayView, detail.work_time);

    }

}
