/*
 * A Robolectric test of the full-screen image viewer. It passes a test-server image URL as the
 * file-path extra, waits for the image to load, then sends a tap to the zoom frame and checks that
 * the viewer finishes.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tordezo.TestServer;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The full-screen image shows the picture; a single tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {

    @Test
    public void showsTheImageAndClosesOnATap() throws Exception {
        // The image is served by the test server under files/.
        String url = TestServer.get().getBaseUrl() + "files/circle-1.png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class);
        intent.putExtra(ImageViewerActivity.EXTRA_IMAGE_FILE_PATH, url);
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        ImageView image = (ImageView) viewer.findViewById(R.id.image_content);
        // The image loads asynchronously, so the test polls until the drawable is set.
        TestServer.waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());

        View frame = viewer.findViewById(R.id.zoomFrameLayout);
        // Event times are based on uptimeMillis, the same clock that idleFor advances, so the tap
        // can later be recognised by timeout.
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point form one tap.
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // a single tap is known once the double-tap time has passed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(viewer.isFinishing());
    }
}
