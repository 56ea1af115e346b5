/*
 * Checks the lesson list screen against lessons served by the test server. Each test logs in,
 * starts the list with a level and unit (or, for the assessment list, with the intent the
 * preparation entry starts), and waits for loading to end. It then lays the list out so rows
 * exist, taps a row, and reads the intent the list started. Row counts subtract footer views so
 * that only lesson rows are compared.
 */
package com.tordezo.prepare.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tordezo.TestServer;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * P2: a unit's lessons come from the server and a tap opens the lesson's guide; the assessment
 * ("green area") list shows the lessons marked for the level test.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonListActivityTest {

    /**
     * The returned activity has finished loading, because the wait holds until the loading view is
     * GONE. The row counts asserted by the callers depend on this.
     */
    private LessonListActivity open(Intent intent) throws Exception {
        TestServer.logIn();
        final LessonListActivity a = Robolectric.buildActivity(LessonListActivity.class, intent).setup().get();
        TestServer.waitFor(() -> a.findViewById(R.id.v_loading).getVisibility() == View.GONE);
        return a;
    }

    /**
     * Measuring and laying out at a fixed 1080 by 4000 pixels makes the list build its row views,
     * so getChildAt(n) returns a real row. The 4000 pixel height leaves room for every row these
     * tests expect.
     */
    private static ListView list(LessonListActivity a) {
        ListView list = (ListView) a.findViewById(R.id.lv_lesson);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * The list reads the unit from the two int extras "level" and "unit"; unit(1, 1) asks for
     * level 1, unit 1.
     */
    private static Intent unit(int level, int unit) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LessonListActivity.class);
        i.putExtra("level", level);
        i.putExtra("unit", unit);
        return i;
    }

    @Test
    public void unitLessonsShowAndTapOpensGuide() throws Exception {
        LessonListActivity a = open(unit(1, 1));
        ListView list = list(a);
        // The adapter count includes footer views, so subtracting them leaves the two lesson rows
        // of unit 1.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("Lesson 2", ((TextView) list.getChildAt(1).findViewById(R.id.tv_lesson_name)).getText().toString());

        // Position 1 and id 1 pick the second row. The guide intent must carry lesson 1102, unit 1
        // and the same "Lesson 2" name the row shows.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(LessonGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(1102, guide.getIntExtra("lesson", 0));
        assertEquals(1, guide.getIntExtra("unit", 0));
        assertEquals("Lesson 2", guide.getStringExtra("lessonName"));
    }

    @Test
    public void reopeningShowsEachLessonOnce() throws Exception {
        open(unit(1, 1));
        LessonListActivity again = open(unit(1, 1));
        ListView list = list(again);
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void assessmentAreaListsTestLessons() throws Exception {
        // Level 2's entry intent makes PrepareActivity start the assessment list. That started
        // intent is then opened, and the guide receives level 2 and lesson 1101 rather than a
        // unit.
        Intent entry = PrepareActivity.createUserLevelIntent(RuntimeEnvironment.getApplication(), 2);
        PrepareActivity p = Robolectric.buildActivity(PrepareActivity.class, entry).setup().get();
        LessonListActivity a = open(shadowOf(p).getNextStartedActivity());
        ListView list = list(a);
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(1101, guide.getIntExtra("lesson", 0));
        assertEquals(2, guide.getIntExtra("level", 0));
        assertEquals("Lesson 1", guide.getStringExtra("lessonName"));
    }
}
