package com.tordezo.business.activity;

import static com.tordezo.business.BizSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.business.BizSupport;
import com.tordezo.business.progress.ReportToServerManager;
import com.tordezo.business.widgets.CircleLayout;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * B4: a lesson's learning circle shows its steps; a tap on a step opens that step's screen; a
 * finished step raises the progress arc when the student comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class BizLearnCircleActivityTest {

    @Test
    public void stepTapOpensItsScreen() throws Exception {
        TestServer.logIn();
        BizLearnCircleActivity circle = Robolectric.buildActivity(BizLearnCircleActivity.class,
                BizLearnCircleActivity.createIntent(RuntimeEnvironment.getApplication(), 411, 4111, 0)).setup().get();
        CircleLayout ring = BizSupport.ring(circle);
        // seven steps: seven items and seven number badges
        assertEquals(14, ring.getChildCount());

        ring.getChildAt(1).performClick();
        Intent next = nextStarted();
        assertEquals(BizSpeakWordActivity.class.getName(), next.getComponent().getClassName());

        ring.getChildAt(0).performClick();
        next = nextStarted();
        assertEquals(BizVideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(41111, next.getIntExtra(BizVideoPlayActivity.EXTRA_STEP_ID, 0));
        // the film opens once, not twice
        assertNull(nextStarted());
    }

    @Test
    public void finishedStepRaisesProgressOnReturn() throws Exception {
        TestServer.logIn();
        ActivityController<BizLearnCircleActivity> controller = Robolectric.buildActivity(BizLearnCircleActivity.class,
                BizLearnCircleActivity.createIntent(RuntimeEnvironment.getApplication(), 412, 4112, 0)).setup();
        float before = ReflectionHelpers.getField(BizSupport.ring(controller.get()), "sweepTarget");

        // the step screen reports its step done, then the student goes back to the circle
        // (a step no other test has finished on this shared server)
        int stepId = 0;
        JsonObject done = TestServer.get().store().mine(BizSupport.studentId(), "bizSteps");
        for (int id = 41124; id >= 41121; id--) {
            stepId = !done.has(String.valueOf(id)) || done.get(String.valueOf(id)).getAsInt() < 3 ? id : stepId;
        }
        controller.pause().stop();
        ReportToServerManager.getInstance().reportStepDetail(0, 4112, stepId, 3);
        // the server holds the report before the circle asks again
        final String step = String.valueOf(stepId);
        TestServer.waitFor(() -> {
            synchronized (TestServer.get().store()) {
                return done.has(step) && done.get(step).getAsInt() == 3;
            }
        });
        controller.restart().resume();
        TestServer.waitFor(() -> (float) ReflectionHelpers.getField(BizSupport.ring(controller.get()), "sweepTarget") > before);

        assertEquals(3, TestServer.get().store().mine(BizSupport.studentId(), "bizSteps")
                .get(String.valueOf(stepId)).getAsInt());
    }

    @Test
    public void lockedLessonShowsNoSteps() throws Exception {
        TestServer.logIn();
        BizLearnCircleActivity circle = Robolectric.buildActivity(BizLearnCircleActivity.class,
                BizLearnCircleActivity.createIntent(RuntimeEnvironment.getApplication(), 412, 4121, 0)).setup().get();
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast().contains("locked"));
        assertEquals(0, ((RelativeLayout) circle.findViewById(R.id.rl_circle_container)).getChildCount());
    }
}
