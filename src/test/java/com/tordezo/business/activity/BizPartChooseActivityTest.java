/*
 * Tests the part chooser of the lesson's one-to-one step. tapStep opens the lesson circle and taps
 * that step, returning the intent it started. start builds the chooser from that intent, and
 * BizStepSupport.next returns each screen the chooser opens. Part 1 is already finished in the
 * server's data and part 2 is open. The second test books part 2 first, so its tap leads to the
 * class instead of the booking screen.
 */
package com.tordezo.business.activity;

import static com.tordezo.business.BizStepSupport.book;
import static com.tordezo.business.BizStepSupport.start;
import static com.tordezo.business.BizStepSupport.tapStep;
import static com.tordezo.business.BizStepSupport.tomorrowAt;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tordezo.business.BizStepSupport;
import com.tordezo.http.entity.biz.BizLessonDetailEntity;
import com.tordezo.tool.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * B13: the lesson's one-to-one step lists its two parts; a finished part opens its class record,
 * an open part the booking screen, a booked part its class.
 */
@RunWith(RobolectricTestRunner.class)
public class BizPartChooseActivityTest {

    /**
     * A class booked by one test would make part 2 open its class info in the other, so bookings
     * are dropped after every test.
     */
    @After
    public void dropClasses() {
        BizStepSupport.dropBookedClasses();
    }

    @Test
    public void finishedPartOpensItsRecordAndOpenPartTheBooking() throws Exception {
        Intent intent = tapStep(BizLearnCircleActivity.ONE_ON_ONE_CLASS);
        assertEquals(BizPartChooseActivity.class.getName(), intent.getComponent().getClassName());
        BizPartChooseActivity parts = start(BizPartChooseActivity.class, intent);

        assertEquals("Part 1", ((TextView) parts.findViewById(R.id.tv_part1_title)).getText().toString());
        assertEquals("Part 2", ((TextView) parts.findViewById(R.id.tv_part2_title)).getText().toString());
        // The check marks show part 1 as finished and part 2 as not.
        assertEquals(View.VISIBLE, parts.findViewById(R.id.iv_prat1_check).getVisibility());
        assertEquals(View.GONE, parts.findViewById(R.id.iv_prat2_check).getVisibility());

        parts.findViewById(R.id.layout_part1).performClick();
        Intent record = BizStepSupport.next();
        assertEquals(BizClassRecordActivity.class.getName(), record.getComponent().getClassName());
        // 8001 is the class that finished part 1, whose record the tap opens.
        assertEquals(8001L, record.getLongExtra(BizClassRecordActivity.EXTRA_CLASS_ID, 0));

        parts.findViewById(R.id.layout_part2).performClick();
        Intent booking = BizStepSupport.next();
        assertEquals(BizBookClassActivity.class.getName(), booking.getComponent().getClassName());
        // The booking screen gets the part as a serialized LessonMts; step 41119 with mid 51112
        // identifies part 2.
        BizLessonDetailEntity.LessonMts mts = (BizLessonDetailEntity.LessonMts)
                booking.getSerializableExtra(BizBookClassActivity.EXTRA_LESSON_MTS);
        assertEquals(41119, mts.lsnStepId);
        assertEquals(51112, mts.mid);
    }

    @Test
    public void bookedPartOpensItsClass() throws Exception {
        // The booking is made before the chooser is built, so the chooser already sees part 2 as
        // booked when it loads. The class is set for tomorrow at 10.
        long classId = book(41119, 51112, tomorrowAt(10)).getClassId();
        BizPartChooseActivity parts = start(BizPartChooseActivity.class, tapStep(BizLearnCircleActivity.ONE_ON_ONE_CLASS));

        parts.findViewById(R.id.layout_part2).performClick();

        Intent next = BizStepSupport.next();
        assertEquals(BizBookClassInfoActivity.class.getName(), next.getComponent().getClassName());
        // The extra defaults to 0, so the booked class's own id must be passed on.
        assertEquals(classId, next.getLongExtra(BizBookClassInfoActivity.EXTRA_CLASS_ID, 0));
    }
}
