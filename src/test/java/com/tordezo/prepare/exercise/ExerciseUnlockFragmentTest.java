package com.tordezo.prepare.exercise;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tordezo.TestServer;
import com.tordezo.prepare.PrepareSupport;
import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * E5: draw the pattern through the letters of the word ("b", "y", "e" down the middle column).
 * The right pattern scores and moves on; a wrong one goes to the wrong-answer set.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseUnlockFragmentTest {

    private static final int SIZE = 900;

    private static View lockView(View page) {
        View lock = page.findViewById(R.id.lock_view);
        lock.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
        lock.layout(0, 0, SIZE, SIZE);
        lock.draw(new Canvas(Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888)));
        return lock;
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void rightPatternScoresAndMovesOnWrongIsRecorded() throws Exception {
        PrepareActivity a = PrepareSupport.open(PrepareSupport.only(PrepareSupport.lesson(1, 2, 1103), 4), 2);
        View lock = lockView(PrepareSupport.page(a).getView());
        touch(lock, MotionEvent.ACTION_DOWN, SIZE / 2, 1);
        for (int y = 1; y < SIZE; y += 4) {
            touch(lock, MotionEvent.ACTION_MOVE, SIZE / 2, y);
        }
        touch(lock, MotionEvent.ACTION_UP, SIZE / 2, SIZE - 1);
        PrepareSupport.idleFor(2500);
        assertEquals(60, a.position);
        assertEquals(1, PrepareSupport.pageIndex(a));

        lock = lockView(PrepareSupport.redo(a, 0).getView());
        touch(lock, MotionEvent.ACTION_DOWN, SIZE / 2, SIZE / 2);
        touch(lock, MotionEvent.ACTION_UP, SIZE / 2, SIZE / 2);
        TestServer.waitFor(() -> PrepareSupport.wrongSet().contains("11032"));
        assertEquals(50, a.position);
    }
}
