/*
 * Shows one image inside a gesture-enabled frame from the gestures library, loading it from the
 * path in the EXTRA_IMAGE_FILE_PATH intent extra through ImageLoaderUtil.displayImageWithDefault.
 * A confirmed single tap closes the screen, and the other gesture callbacks are empty or return
 * false.
 */
package com.tordezo.tool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.tool.R;
import com.tordezo.util.ImageLoaderUtil;
import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.views.GestureFrameLayout;

public class ImageViewerActivity extends BaseToolBarActivity {

    private static final String TAG = "ImageViewerActivity";

    /**
     * Callers put the image path under this key, and a missing extra passes null to the loader.
     */
    public static final String EXTRA_IMAGE_FILE_PATH = "image_file_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GestureFrameLayout frameLayout = (GestureFrameLayout) $(R.id.zoomFrameLayout);
        frameLayout.getController().setOnGesturesListener(new GestureController.OnGestureListener() {
            @Override
            public void onDown(@NonNull MotionEvent event) {

            }

            @Override
            public void onUpOrCancel(@NonNull MotionEvent event) {

            }

            @Override
            public boolean onSingleTapUp(@NonNull MotionEvent event) {
                return false;
            }

            // A confirmed tap fires only once a double tap has been ruled out, so a double tap
            // does not close the viewer.
            @Override
            public boolean onSingleTapConfirmed(@NonNull MotionEvent event) {
                finish();
                return true;
            }

            @Override
            public void onLongPress(@NonNull MotionEvent event) {

            }

            @Override
            public boolean onDoubleTap(@NonNull MotionEvent event) {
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

    /**
     * The layout returned here must contain zoomFrameLayout and image_content for the lookups in
     * onCreate.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_image_viewer;
    }
}
