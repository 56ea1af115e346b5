package com.tordezo.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.stubserver.Store;
import com.tordezo.tool.widgets.MenuItem2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared by the one-to-one class tests: booked classes put straight into the API
 * server's store, the next screen a screen starts, and what a screen shows.
 */
public final class OneToOneSupport {

    private OneToOneSupport() {
    }

    /** The store of the running API server. */
    public static Store store() {
        return TestServer.get().store();
    }

    /** A class of the seed student in a teacher's free slot, as the server books one; its id. */
    public static String book(String tid, String slotId, String mid) {
        Store store = store();
        synchronized (store) {
            JsonObject teacher = store.teacher(tid);
            JsonObject slot = Store.find(teacher.getAsJsonArray("free_slots"), "id", slotId);
            JsonObject c = new JsonObject();
            c.addProperty("id", slotId);
            c.addProperty("kind", "one");
            c.addProperty("sid", "10001");
            c.addProperty("tid", tid);
            c.addProperty("mid", mid);
            c.addProperty("use_tool", "1");
            c.addProperty("begin_time", Store.when(slot));
            c.addProperty("free_try", "1");
            c.addProperty("acoin", 0);
            store.classes.add(c);
            return slotId;
        }
    }

    /** The seed student's class with this id, or null. */
    public static JsonObject classOf(String id) {
        Store store = store();
        synchronized (store) {
            JsonObject c = store.classOf("10001", id);
            return c == null ? null : c.deepCopy();
        }
    }

    /**
     * The student has read the important notice (the seed's message 71), so that the home screen
     * shows no notice dialog late, over the dialogs a test taps.
     */
    public static void noticeRead(String sid) {
        Store store = store();
        synchronized (store) {
            store.mine(sid, "readMessages").addProperty("71", 1);
        }
    }

    /** Removes the seed student's one-to-one classes that are not over (tests' bookings). */
    public static void clearUpcoming() {
        Store store = store();
        synchronized (store) {
            for (JsonObject c : new ArrayList<JsonObject>(store.classes)) {
                if ("one".equals(Store.str(c, "kind")) && !Store.finished(c)) {
                    store.classes.remove(c);
                }
            }
        }
    }

    /** Runs the main looper a little (animations, posted work), without waiting for the network. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The next activity started anywhere in the app, once one is (10 s at most); asserts its class. */
    public static Intent nextStarted(Class<? extends Activity> expected) throws Exception {
        try {
            TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        } catch (AssertionError e) {
            // reported below
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started, expected " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Starts the next started screen, which must be of this class. */
    public static <T extends Activity> T open(Class<T> expected) throws Exception {
        return Robolectric.buildActivity(expected, nextStarted(expected)).setup().get();
    }

    /** Runs the looper until the screen shows this text (10 s at most). */
    public static void waitForText(final Activity activity, final String text) throws Exception {
        try {
            TestServer.waitFor(() -> find(activity.getWindow().getDecorView(), text) != null);
        } catch (AssertionError e) {
            throw new AssertionError(activity.getClass().getSimpleName() + " does not show " + text + "; it shows:\n" + texts(activity));
        }
    }

    /** The shown view whose text contains this text, or null. */
    public static TextView find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every shown text of the screen, one a line (for failure messages). */
    public static String texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return String.join("\n", out);
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Taps the item showing this text in the innermost list or grid holding it, once the screen
     * (laid out) shows it: a list fills when its reply comes (10 s at most).
     */
    public static void clickRow(final View root, final String text) throws Exception {
        try {
            TestServer.waitFor(() -> {
                layout(root);
                return clickIn(root, text);
            });
        } catch (AssertionError e) {
            throw new AssertionError("no row shows " + text);
        }
    }

    private static boolean clickIn(View view, String text) {
        if (!(view instanceof ViewGroup) || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (clickIn(group.getChildAt(i), text)) {
                return true;
            }
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (find(row, text) != null) {
                    int position = list.getFirstVisiblePosition() + i;
                    if (row.hasOnClickListeners()) {
                        row.performClick();
                    } else {
                        list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /** The row of a list or grid that shows this text, once it (laid out) shows it (10 s at most). */
    public static View rowShowing(final AdapterView<?> list, final String text) throws Exception {
        try {
            TestServer.waitFor(() -> {
                layout(list);
                return find(list, text) != null;
            });
        } catch (AssertionError e) {
            // reported below
        }
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Long-presses the row of a list view that shows this text, once it shows (10 s at most). */
    public static void longClickRow(final ListView list, final String text) throws Exception {
        View row = rowShowing(list, text);
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
    }

    /** Taps a button of the latest (material) dialog. */
    public static void clickDialog(DialogAction which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shows", dialog);
        ((MaterialDialog) dialog).getActionButton(which).performClick();
    }

    /** The cell (a day's box, e.g. R.id.tv_two for tomorrow) of a time grid's row at this time. */
    public static View timeCell(ListView times, String time, int boxId) {
        layout(times);
        for (int i = 0; i < times.getCount(); i++) {
            Object item = times.getItemAtPosition(i);
            if (item instanceof MenuItem2 && time.equals(((MenuItem2) item).time)) {
                times.setSelection(i);
            }
        }
        layout(times);
        for (int i = 0; i < times.getChildCount(); i++) {
            if (find(times.getChildAt(i), time) != null) {
                return times.getChildAt(i).findViewById(boxId);
            }
        }
        throw new AssertionError("no row at " + time);
    }

    /**
     * On the booking form, ticks the box at this time once it can be ticked and books; answers yes
     * where the screen asks about the student's own tool.
     */
    public static void bookSlot(Activity form, final String time, final int boxId) throws Exception {
        final ListView times = (ListView) form.findViewById(R.id.list_menu);
        TestServer.waitFor(() -> timeCell(times, time, boxId).isEnabled());
        timeCell(times, time, boxId).performClick();
        form.findViewById(R.id.tvReservation).performClick();
        if (ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()) {
            clickDialog(DialogAction.POSITIVE);
        }
    }

    /** Measures and lays a view out at a phone's size so that its rows exist. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
