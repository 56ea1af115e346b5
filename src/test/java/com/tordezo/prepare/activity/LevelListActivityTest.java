/*
 * Drives the level list from the preparation entry. Each test stores a level progress string in
 * preferences and builds PrepareActivity, which must start LevelListActivity. It then builds that
 * activity from the started intent and inspects level cards by list position. With progress "2",
 * the card at position 1 holds level 2 and is open, while position 2 is locked.
 */
package com.tordezo.prepare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.tordezo.prepare.support.PrefsHelper;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * P1: the preparation entry opens the level cards; a unit of a reached level opens its lessons,
 * levels beyond the student's progress are locked, and the button reopens the last unit.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelListActivityTest {

    /**
     * The progress is stored before any activity is built so it is in place when the cards are
     * made. Idling the main looper runs posted work so the cards are filled before they are read.
     */
    private LevelListActivity open(String progress) {
        new PrefsHelper(RuntimeEnvironment.getApplication()).putString("LevelProgress", progress);
        PrepareActivity entry = Robolectric.buildActivity(PrepareActivity.class,
                PrepareActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(LevelListActivity.class.getName(), next.getComponent().getClassName());
        LevelListActivity a = Robolectric.buildActivity(LevelListActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * A 20000 pixel tall layout makes the list build every card. Position n holds level n + 1, so
     * position 1 is level 2 in the assertions below.
     */
    private View card(LevelListActivity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.listLevel);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getChildAt(position);
    }

    @Test
    public void unitOfReachedLevelOpensItsLessonsAndIsRemembered() {
        LevelListActivity a = open("2");
        // Clicking tv_u3 on card 1 asks for unit 3 of level 2, which the started intent must
        // carry.
        card(a, 1).findViewById(R.id.tv_u3).performClick();

        Intent lessons = shadowOf(a).getNextStartedActivity();
        assertEquals(LessonListActivity.class.getName(), lessons.getComponent().getClassName());
        assertEquals(2, lessons.getIntExtra("level", 0));
        assertEquals(3, lessons.getIntExtra("unit", 0));

        // The button reopens the unit clicked above, so the second intent repeats level 2 and unit
        // 3.
        a.findViewById(R.id.level_fab).performClick();
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(2, again.getIntExtra("level", 0));
        assertEquals(3, again.getIntExtra("unit", 0));
    }

    @Test
    public void levelsBeyondProgressAreLocked() {
        LevelListActivity a = open("2");
        // With progress "2", the first unit of level 2 is enabled and the first unit of level 3 is
        // not.
        assertTrue(card(a, 1).findViewById(R.id.tv_u1).isEnabled());
        assertFalse(card(a, 2).findViewById(R.id.tv_u1).isEnabled());
    }
}
