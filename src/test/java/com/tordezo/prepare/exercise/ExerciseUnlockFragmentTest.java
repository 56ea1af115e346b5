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
import org.robolectric.util.ReflectionHelpers;

/**
 * E5: draw the pattern through the letters of the word ("b", "y", "e" down the middle column).
 * A wrong pattern goes to the wrong-answer set and the lock resets; the right one moves on, and
 * scores when no wrong one came before it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseUnlockFragmentTest {

    /** The page's lock as the screen shows it: the screen is drawn, as a phone does before a touch. */
    private static View lockView(PrepareActivity a, ExerciseBaseFragment page) {
        View screen = a.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return page.getView().findViewById(R.id.lock_view);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Draws down the middle column, through "b", "y" and "e". */
    private static void drawWord(View lock) {
        int x = lock.getWidth() / 2;
        touch(lock, MotionEvent.ACTION_DOWN, x, 1);
        for (int y = 1; y < lock.getHeight(); y += 2) {
            touch(lock, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(lock, MotionEvent.ACTION_UP, x, lock.getHeight() - 1);
    }

    @Test
    public void wrongPatternIsRecordedAndResetRightOneMovesOn() throws Exception {
        PrepareActivity a = PrepareSupport.open(PrepareSupport.only(PrepareSupport.lesson(1, 2, 1103), 4), 2);
        View lock = lockView(a, PrepareSupport.page(a));
        touch(lock, MotionEvent.ACTION_DOWN, lock.getWidth() / 2, lock.getHeight() / 2);
        touch(lock, MotionEvent.ACTION_UP, lock.getWidth() / 2, lock.getHeight() / 2);
        TestServer.waitFor(() -> PrepareSupport.wrongSet().contains("11032"));
        assertEquals(50, a.score);

        // the lock takes a pattern again; right now, it moves on but earns nothing
        View wrong = lock;
        TestServer.waitFor(() -> ReflectionHelpers.<Boolean>getField(wrong, "enabled"));
        drawWord(lock);
        PrepareSupport.idleFor(2500);
        assertEquals(1, PrepareSupport.pageIndex(a));
        assertEquals(50, a.score);

        lock = lockView(a, PrepareSupport.redo(a, 0));
        drawWord(lock);
        PrepareSupport.idleFor(2500);
        assertEquals(60, a.score);
        assertEquals(1, PrepareSupport.pageIndex(a));
    }
}
