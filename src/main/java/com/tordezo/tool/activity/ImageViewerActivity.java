package com.tordezo.tool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.tool.R;
import com.tordezo.util.ImageLoaderUtil;
import com.alexvasilkov.gestures.a_2;
import com.alexvasilkov.gestures.views.GestureFrameLayout;

public class ImageViewerActivity extends BaseToolBarActivity {

    private static final String TAG = "ImageViewerActivity";

    public static final String EXTRA_IMAGE_FILE_PATH = "image_file_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GestureFrameLayout frameLayout = (GestureFrameLayout) $(R.id.zoomFrameLayout);
        frameLayout.getController().a(new a_2.c() {
            @Override
            public void c(@NonNull MotionEvent event) {

            }

            @Override
            public void d(@NonNull MotionEvent event) {

            }

            @Override
            public boolean a(@NonNull MotionEvent event) {
                return false;
            }

            @Override
            public boolean e(@NonNull MotionEvent event) {
                finish();
                return true;
            }

            @Override
            public void f(@NonNull MotionEvent event) {

            }

            @Override
            public boolean b(@NonNull MotionEvent event) {
                return false;
            }
        });

        final ImageView imageView = (ImageView) $(R.id.image_content);
        Intent intent = getIntent();
        if (intent != null) {
            String imageFilePath = intent.getStringExtra(EXTRA_IMAGE_FILE_PATH);
            ImageLoaderUtil.displayImageWithDefault(imageView, imageFilePath);
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_image_viewer;
    }
}
