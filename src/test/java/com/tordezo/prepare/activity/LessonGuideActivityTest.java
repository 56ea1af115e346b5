/*
 * Walks the lesson guide through its three steps against the test server. open starts the guide
 * for level 1, unit 1, lesson 1101 at step 0 and waits for its cover to go. step taps a card and
 * returns the intent it started, and finishPages runs that step screen to its last page. After
 * each finished step the guide is paused and resumed before the cards' enabled state is checked. A
 * second test removes the lesson from the server's data and checks that the guide still clears its
 * cover and progress bar.
 */
package com.tordezo.prepare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonArray;
import com.tordezo.TestServer;
import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.prepare.PrepareSupport;
import com.tordezo.stubserver.Store;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * P3: the study path video, tips, exercises. Tips and exercises stay locked until the step
 * before them is done, and each card opens its step with the lesson.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonGuideActivityTest {

    private ActivityController<LessonGuideActivity> open() throws Exception {
        TestServer.logIn();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LessonGuideActivity.class);
        i.putExtra("level", 1);
        i.putExtra("unit", 1);
        i.putExtra("lesson", 1101);
        i.putExtra("step", 0);
        i.putExtra("lessonName", "Lesson 1");
        final ActivityController<LessonGuideActivity> c = Robolectric.buildActivity(LessonGuideActivity.class, i).setup();
        // The cover going away marks the end of loading, whether the lesson arrived or failed to
        // load.
        TestServer.waitFor(() -> c.get().findViewById(R.id.v_cover).getVisibility() == View.GONE);
        return c;
    }

    private static Intent step(LessonGuideActivity a, int card) throws Exception {
        a.findViewById(card).performClick();
        // A one-element array lets the lambda keep the intent it saw, since a lambda cannot assign
        // a local variable.
        final Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs a step screen from the intent the guide sent and swipes to its last page. */
    private static PrepareActivity finishPages(Intent intent, int pagerInStep) {
        PrepareActivity p = Robolectric.buildActivity(PrepareActivity.class, intent).setup().get();
        // The 600 ms idle lets the step screen's posted work and page change run on the main
        // looper.
        PrepareSupport.idleFor(600);
        ViewPager pager = (ViewPager) p.findViewById(pagerInStep);
        // Jumps to the last page, at index count minus one (for example, 4 of 5 pages); the later
        // card checks count on this page being reached.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        PrepareSupport.idleFor(600);
        return p;
    }

    @Test
    public void stepsUnlockInOrder() throws Exception {
        ActivityController<LessonGuideActivity> c = open();
        LessonGuideActivity a = c.get();
        assertFalse(a.findViewById(R.id.cardview_world).isEnabled());
        assertFalse(a.findViewById(R.id.cardview_exe).isEnabled());

        Intent video = step(a, R.id.cardview_video);
        assertEquals(PrepareActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(0, video.getIntExtra("step", -1));
        assertEquals("1101", ((LessonDetailEntity) video.getSerializableExtra("LessonDetail")).id);
        finishPages(video, R.id.view_pager);
        // The cards are checked after a pause and resume, the point at which the guide is expected
        // to show the finished step.
        c.pause().resume();
        assertTrue(a.findViewById(R.id.cardview_world).isEnabled());
        assertFalse(a.findViewById(R.id.cardview_exe).isEnabled());

        Intent tips = step(a, R.id.cardview_world);
        assertEquals(1, tips.getIntExtra("step", -1));
        finishPages(tips, R.id.view_pager);
        c.pause().resume();
        assertTrue(a.findViewById(R.id.cardview_exe).isEnabled());

        Intent exercises = step(a, R.id.cardview_exe);
        assertEquals(2, exercises.getIntExtra("step", -1));
        LessonDetailEntity d = (LessonDetailEntity) exercises.getSerializableExtra("LessonDetail");
        // The exercises step receives the lesson with a local audio set on its second exercise.
        assertTrue(d.exercises.get(1).localAudio != null);
    }

    @Test
    public void aLessonThatFailsToLoadLeavesNoCover() throws Exception {
        TestServer.logIn();
        // the server answers "no such lesson"
        JsonArray lessons = TestServer.get().store().array("prepareLessons");
        // Store.find returns the element with id "1101"; removing it leaves prepareLessons with no
        // such lesson.
        lessons.remove(Store.find(lessons, "id", "1101"));
        // open() waits for the cover to go
        LessonGuideActivity a = open().get();
        assertEquals(View.GONE, a.findViewById(R.id.progress_bar).getVisibility());
    }
}
