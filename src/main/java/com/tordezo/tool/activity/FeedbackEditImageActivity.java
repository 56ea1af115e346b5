/*
 * Displays the image file named by the image_file_path extra and offers a delete action. Delete
 * posts an Edge event on the default EventBus and closes the screen. The status bar is tinted on
 * Lollipop and later.
 */
package com.tordezo.tool.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.model.Edge;
import com.tordezo.tool.R;
import com.tordezo.util.ImageLoaderUtil;

import de.greenrobot.event.EventBus;

public class FeedbackEditImageActivity extends BaseToolBarActivity {

    private static final String TAG           = "FeedbackEditImageActivity";
    public static final  String EXTRA_IMAGE_FILE_PATH = "image_file_path";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView contentImage = (ImageView) $(R.id.image_content);


        Intent intent = getIntent();
        if (intent != null) {
            String path = intent.getStringExtra(EXTRA_IMAGE_FILE_PATH);
            ImageLoaderUtil.displayImageWithDefault(contentImage, "file://" + path);
        }
        $(R.id.text_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete only announces the event and closes; subscribers to Edge decide what to
                // remove.
                EventBus.getDefault().post(new Edge());
                finish();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_feedback_edit_image;
    }

    @Override
    protected void setStatusBar() {
        // setStatusBarColor exists only from API 21, hence the version check; on older devices
        // this override leaves the status bar untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.feedback_edit_image_main_color));
        }
    }


}
