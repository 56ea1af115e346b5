package com.tordezo.prepare;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.nineoldandroids.animation.ValueAnimator;
import com.google.gson.JsonElement;
import com.tordezo.MyApplication;
import com.tordezo.TestServer;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.prepare.exercise.ExerciseBaseFragment;
import com.tordezo.prepare.fragment.PrepareFragment;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.UserProfileManger;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Shared steps of the preparation-course tests. */
public final class PrepareSupport {

    /** Logs the student in, empties the wrong-answer set and loads a lesson as the guide does. */
    public static LessonDetailEntity lesson(int level, int unit, int lessonId) throws Exception {
        TestServer.logIn();
        String sid = "" + UserProfileManger.getInstance(MyApplication.getInstance()).getId();
        TestServer.get().store().mine(sid, "prepare").remove("wrong");
        TestServer.Result r = new TestServer.Result();
        ApiClient.getInstance().loadLessonDetail(MyApplication.getInstance(), sid, "" + level, "" + unit,
                "" + lessonId, "0", r);
        TestServer.waitFor(r::done);
        LessonDetailEntity d = (LessonDetailEntity) r.success;
        d.levelId = "" + level;
        d.unitId = "" + unit;
        return d;
    }

    /** The lesson with only its exercises of this type. */
    public static LessonDetailEntity only(LessonDetailEntity d, int type) {
        for (Iterator<LessonDetailEntity.Exercise> it = d.exercises.iterator(); it.hasNext(); ) {
            if (it.next().type != type) {
                it.remove();
            }
        }
        return d;
    }

    /** Opens a step of the lesson the way the lesson guide does. */
    public static PrepareActivity open(LessonDetailEntity d, int step) {
        // nineoldandroids keeps its running animations in per-thread lists and schedules frames
        // only while they are empty at start; Robolectric drops the looper's queue after each
        // test, so an animation an earlier test left running would stall every later one.
        ValueAnimator.clearAllAnimations();
        Intent intent = new Intent(MyApplication.getInstance(), PrepareActivity.class);
        intent.putExtra("LessonDetail", d);
        intent.putExtra("step", step);
        intent.putExtra("lessonName", d.name);
        PrepareActivity a = Robolectric.buildActivity(PrepareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    public static PrepareFragment host(PrepareActivity a) {
        return (PrepareFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The exercise page the pager shows. */
    public static ExerciseBaseFragment page(PrepareActivity a) {
        PrepareFragment host = host(a);
        ViewPager pager = (ViewPager) host.getView().findViewById(R.id.ex_pager);
        return (ExerciseBaseFragment) host.adapter.getItem(pager.getCurrentItem());
    }

    public static int pageIndex(PrepareActivity a) {
        return ((ViewPager) host(a).getView().findViewById(R.id.ex_pager)).getCurrentItem();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The student's wrong-answer set (tip ids) on the server. */
    public static List<String> wrongSet() {
        final String sid = "" + UserProfileManger.getInstance(MyApplication.getInstance()).getId();
        final List<String> ids = new ArrayList<>();
        JsonArray wrong = TestServer.get().store().mine(sid, "prepare").getAsJsonArray("wrong");
        if (wrong != null) {
            for (JsonElement e : wrong) {
                ids.add(e.getAsString());
            }
        }
        return ids;
    }

    /** Taps the letter tile of a typing exercise. */
    public static void tile(View page, String letter) {
        ViewGroup grid = (ViewGroup) page.findViewById(R.id.options_layout);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView t = (TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
            if (t != null && letter.contentEquals(t.getText())) {
                t.performClick();
                idleFor(100);
                return;
            }
        }
        throw new AssertionError("no tile " + letter);
    }

    public static String string(int id) {
        return MyApplication.getInstance().getString(id);
    }

    /** Swipes back to the answered page and taps "reset" to answer it again. */
    public static ExerciseBaseFragment redo(PrepareActivity a, int index) {
        ((ViewPager) host(a).getView().findViewById(R.id.ex_pager)).setCurrentItem(index);
        idleFor(100);
        host(a).resetButton.performClick();
        idleFor(100);
        return page(a);
    }
}
