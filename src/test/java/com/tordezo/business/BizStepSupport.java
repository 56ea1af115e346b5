package com.tordezo.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordezo.MyApplication;
import com.tordezo.TestServer;
import com.tordezo.business.activity.BizBookClassActivity;
import com.tordezo.business.activity.BizLearnCircleActivity;
import com.tordezo.business.widgets.CircleItemView;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.biz.BizBookClass;
import com.tordezo.stubserver.Store;
import com.tordezo.tool.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Iterator;

/**
 * Shared by the tests of the business lesson steps and classes: reaching a step from the lesson's
 * learning circle, finding views, booking a class part on the server and removing what a test booked.
 */
public final class BizStepSupport {
    public static final int UNIT = 411;
    public static final int LESSON = 4111;

    /** Lets the host's media player play any sound, as a second long clip. */
    public static void allowMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The lesson as the server's store holds it. */
    public static JsonObject lesson() {
        JsonObject unit = Store.find(TestServer.get().store().object("bizCourse").getAsJsonArray("units"), "id", "" + UNIT);
        return Store.find(unit.getAsJsonArray("lessons"), "id", "" + LESSON);
    }

    /** Opens the lesson's learning circle, taps the step of this type and returns what it starts. */
    public static Intent tapStep(int stepType) throws Exception {
        TestServer.logIn();
        int index = -1;
        JsonObject lesson = lesson();
        int i = 0;
        for (JsonElement s : lesson.getAsJsonArray("steps")) {
            if (Store.num(s.getAsJsonObject(), "step_type") == stepType) {
                index = i;
            }
            i++;
        }
        final View root = start(BizLearnCircleActivity.class, BizLearnCircleActivity.createIntent(
                RuntimeEnvironment.getApplication(), UNIT, LESSON, 0)).getWindow().getDecorView();
        final Integer tag = index;
        TestServer.waitFor(() -> root.findViewWithTag(tag) instanceof CircleItemView);
        root.findViewWithTag(tag).performClick();
        return next();
    }

    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** On the booking screen: shows tomorrow's page and taps the time there. */
    public static void chooseTomorrow(BizBookClassActivity booking, String time) throws Exception {
        final ViewPager pager = (ViewPager) booking.findViewById(R.id.view_pager);
        TestServer.waitFor(() -> pager.getAdapter().getCount() == 7);
        pager.setCurrentItem(1);
        TestServer.waitFor(() -> true);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
        for (int i = 0; text(page, time) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            TestServer.waitFor(() -> true);
        }
        text(page, time).performClick();
    }

    /** The first shown text view under root whose text is text, or null. */
    public static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Books a part of the lesson (lsn_step_id, mid) on the server at begin (epoch s); returns the class. */
    public static BizBookClass.BookClass book(int lsnStepId, int mid, long begin) throws Exception {
        TestServer.logIn();
        TestServer.Result result = new TestServer.Result();
        ApiClient.getInstance().bookBizClass(MyApplication.getInstance(), 1, mid, 1, begin, 0, lsnStepId, result);
        TestServer.waitFor(result::done);
        return ((BizBookClass) result.success).getData().getBookClass();
    }

    /** Tomorrow (GMT+8) at hh:00, in epoch seconds: a time the schedule offers. */
    public static long tomorrowAt(int hour) {
        return Store.day(1) + hour * 3600L;
    }

    /** Removes the business classes that tests booked (the seed's finished class stays). */
    public static void dropBookedClasses() {
        Store store = TestServer.get().store();
        synchronized (store) {
            Iterator<JsonObject> it = store.classes.iterator();
            while (it.hasNext()) {
                JsonObject c = it.next();
                if ("biz".equals(Store.str(c, "kind")) && !Store.finished(c)) {
                    it.remove();
                }
            }
        }
    }

    /** The student's business class of a part on the server, or null. */
    public static JsonObject classOfPart(int lsnStepId) {
        Store store = TestServer.get().store();
        synchronized (store) {
            for (JsonObject c : store.classes) {
                if ("biz".equals(Store.str(c, "kind")) && Store.num(c, "lsn_step_id") == lsnStepId) {
                    return c.deepCopy();
                }
            }
        }
        return null;
    }
}
