package com.tordezo.business.activity;

import static com.tordezo.business.BizStepSupport.start;
import static com.tordezo.business.BizStepSupport.tapStep;
import static com.tordezo.business.BizStepSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tordezo.TestServer;
import com.tordezo.business.BizStepSupport;
import com.tordezo.http.entity.biz.BizDubEntity;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * B10: the dub step shows the clip's introduction and opens dubbing, which lists the lines to
 * dub; a line is recorded and the preview of the dub opens. The preview button sits in the list's
 * footer, which the screen adds once the last line has been laid out: the tests swipe the list as
 * a user does to reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class BizDubActivityTest {

    @Test
    public void overviewOpensDubbingWithTheLines() throws Exception {
        openDubbing();
    }

    @Test
    public void aClipThePlayerCannotOpenLeavesTheOverviewPaused() throws Exception {
        // no media info is given, so the player refuses the clip
        BizDubOverviewActivity overview = start(BizDubOverviewActivity.class, tapStep(6));
        View root = overview.getWindow().getDecorView();
        TestServer.waitFor(() -> text(root, "Dub Anna's opening lines") != null);

        overview.findViewById(R.id.media_start_icon).performClick();
        assertEquals(View.VISIBLE, overview.findViewById(R.id.media_start_icon).getVisibility());
        assertTrue(overview.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        assertEquals(0, ((ImageView) overview.findViewById(R.id.iv_play)).getDrawable().getLevel());
    }

    @Test
    public void recordingALineLetsThePreviewOpen() throws Exception {
        BizDubActivity dub = openDubbing();
        RecyclerView list = (RecyclerView) dub.findViewById(R.id.recycler_view_dub);
        View recorder = list.getChildAt(0).findViewById(R.id.view_recorder);

        // The first tap plays the start tip (a second long), then records; the second tap stops.
        recorder.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // The screen times a take by the wall clock.
        Thread.sleep(10);
        recorder.performClick();
        swipeUp(list);
        swipeUp(list);
        dub.findViewById(R.id.btn_dub_preview).performClick();

        Intent preview = BizStepSupport.next();
        assertEquals(BizDubPreviewActivity.class.getName(), preview.getComponent().getClassName());
        BizDubEntity.Data data = (BizDubEntity.Data) preview.getSerializableExtra(BizDubPreviewActivity.EXTRA_DUB_DATA);
        assertTrue(data.list.get(0).recordingDurationMilliSecs > 0);
        assertEquals(0, data.list.get(1).recordingDurationMilliSecs);
        // The preview plays the downloaded clip under the recorded lines.
        assertTrue(new File(data.videoLocalPath).isFile());
        start(BizDubPreviewActivity.class, preview);
    }

    private static BizDubActivity openDubbing() throws Exception {
        BizStepSupport.allowMedia();
        BizDubOverviewActivity overview = start(BizDubOverviewActivity.class, tapStep(6));
        View root = overview.getWindow().getDecorView();
        TestServer.waitFor(() -> text(root, "Dub Anna's opening lines") != null);

        overview.findViewById(R.id.btn_i_want_dub).performClick();
        Intent dubbing = BizStepSupport.next();
        assertEquals(BizDubActivity.class.getName(), dubbing.getComponent().getClassName());
        BizDubActivity dub = start(BizDubActivity.class, dubbing);
        View dubRoot = dub.getWindow().getDecorView();
        TestServer.waitFor(() -> text(dubRoot, "Let's get started.") != null);
        // the clip and the music are in once the download's progress dialog has closed
        TestServer.waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        return dub;
    }

    /** A finger drags the list up by its height and lets go; the list settles on a line. */
    private static void swipeUp(View list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 1;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * y / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }
}
