package com.tordezo.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordezo.TestServer;
import com.tordezo.business.activity.BizLearnCircleActivity;
import com.tordezo.business.widgets.CircleLayout;
import com.tordezo.tool.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared by the business course's screen tests: finding views by what they show, and the next
 * screen started.
 */
public final class BizSupport {

    /** The shown views under root whose text is text. */
    public static List<TextView> withText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    /** The one shown view under root with this text; fails if there is none. */
    public static TextView textView(View root, String text) {
        List<TextView> found = withText(root, text);
        if (found.isEmpty()) {
            throw new AssertionError("no view shows \"" + text + "\"");
        }
        return found.get(0);
    }

    /** The clickable view (text's own or an ancestor's) that a tap on the text reaches. */
    public static View clickable(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static void collect(View v, String text, List<TextView> found) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            found.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), text, found);
            }
        }
    }

    /** The ring of steps a learning circle shows once its lesson has loaded. */
    public static CircleLayout ring(Activity circle) throws Exception {
        final ViewGroup host = (ViewGroup) circle.findViewById(R.id.rl_circle_container);
        TestServer.waitFor(() -> host.getChildCount() > 0);
        return (CircleLayout) host.getChildAt(0);
    }

    /** Opens a lesson's learning circle, taps its step at index and returns the screen it starts. */
    public static Intent openStep(int unitId, int lessonId, int index) throws Exception {
        Activity circle = Robolectric.buildActivity(BizLearnCircleActivity.class, BizLearnCircleActivity.createIntent(
                RuntimeEnvironment.getApplication(), unitId, lessonId, 0)).setup().get();
        ring(circle).getChildAt(index).performClick();
        return nextStarted();
    }

    /**
     * Lets the main looper's clock run until done (at most 20 s of it), about as fast as real
     * time, so that the screens' timers, which tick in real time, see each moment of playback.
     */
    public static void runUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(40);
        }
        if (!done.call()) {
            throw new AssertionError("timed out");
        }
    }

    /** The seed student's id on the server. */
    public static String studentId() {
        return TestServer.get().student("13800000001").get("id").getAsString();
    }

    /** The next screen the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
