/*
 * End-to-end tests of the student's live class screen, TeachingActivityFT. Each test builds a
 * LiveClassSupport, enters the class, and plays the teacher's side through it: joining, sending
 * typed messages, or changing the AV room's endpoints. The test then checks what the student side
 * did. It looks at chat texts, at the messages it sent (read by type and peer through firstSent),
 * at the services it started, and at the records the stub API server stored. The After method
 * closes the support after each test, so no room or listener carries into the next one.
 */
package com.tordezo.teach.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.TIMManager;
import com.tordezo.stubserver.Store;
import com.tordezo.teach.control.QavsdkControl;
import com.tordezo.tool.R;
import com.tordezo.tool.widgets.CircleMenuLayout;
import com.tordezo.util.VoicePlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * T1-T12, the live class (TeachingActivityFT with TeachingPresenter): the teacher's side is
 * played through the IM stand-in (deliver / setPeerListener) and the AV stand-in's room.
 */
@RunWith(RobolectricTestRunner.class)
public class TeachingActivityFTTest {

    /**
     * Set by each test and closed in leave(); it stays null if a test fails before creating it.
     */
    private LiveClassSupport live;

    /**
     * Runs after every test, even a failing one; the null check covers tests that never created
     * the support.
     */
    @org.junit.After
    public void leave() {
        if (live != null) {
            live.close();
        }
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static CircleMenuLayout menu(TeachingActivityFT activity) {
        return (CircleMenuLayout) activity.findViewById(R.id.teaching_circle_menu);
    }

    @Test
    public void t1JoinsTheClassRoomAndTheTeacherInvites() throws Exception {
        live = new LiveClassSupport();
        live.enter();

        // The first message of type 101 that the student sent must go to the teacher and carry
        // this class's id.
        LiveClassSupport.Sent apply = live.firstSent(101);
        assertEquals(LiveClassSupport.TEACHER, apply.peer);
        assertEquals(live.classId, apply.json.getAsJsonObject("data").get("classid").getAsString());
        // The AV room id is the class id parsed as an integer, so a non-numeric class id would
        // throw here.
        assertEquals(Integer.parseInt(live.classId), QavsdkControl.getInstance().getAVRoomMulti().getRoomId());

        // An empty group id means the teacher joins with no group channel; t7 passes a real one.
        live.teacherJoins("");
        assertTrue(live.chatTexts().contains(string(R.string.teach_message_teacher_Join)));
        LiveClassSupport.Sent enter = live.firstSent(103);
        assertEquals(LiveClassSupport.TEACHER, enter.peer);
    }

    @Test
    public void t1ATeacherWhoDoesNotComeIsShownAsAbsent() throws Exception {
        live = new LiveClassSupport();
        live.enter();
        // Advances the main looper's clock by three seconds with no teacher joining, which is
        // enough for the screen to post the teacher-absent line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(live.chatTexts().contains(string(R.string.teach_message_teacher_not_exist)));
    }

    @Test
    public void t2SeesTheTeacherWhenTheTeachersCameraComesOn() throws Exception {
        live = new LiveClassSupport();
        live.enter();
        live.teacherInRoom();

        List<String> video = LiveClassSupport.texts(live.activity.findViewById(R.id.av_video_layer_ui));
        assertTrue(video.toString(), video.contains("Anna"));
        assertTrue(live.chatTexts().contains(string(R.string.teach_message_teacher_Join)));

        // Takes the teacher's endpoint out of the room; the name label must leave the video layer
        // and an exit line must appear in the chat.
        QavsdkControl.getInstance().getAVRoomMulti().removeEndpoint(LiveClassSupport.TEACHER);
        LiveClassSupport.idle();
        assertFalse(LiveClassSupport.texts(live.activity.findViewById(R.id.av_video_layer_ui)).contains("Anna"));
        assertTrue(live.chatTexts().contains(string(R.string.teach_message_teacher_exit)));
    }

    @Test
    public void t3TheBookTurnsToTheTeachersPageAndTheArrowsOnlyTurnItHere() throws Exception {
        live = new LiveClassSupport();
        live.enter();
        // book(3) gives the pager of a three-page book.
        ViewPager pager = live.book(3);

        // The messages use one-based pages and the pager uses zero-based items, so toPage 3 shows
        // item 2.
        live.teacherSends(301, LiveClassSupport.data("classid", live.classId, "prePage", 1, "toPage", 3, "mtlid", ""));
        assertEquals(2, pager.getCurrentItem());

        // Counts the messages sent so far, to prove that turning the page locally sends nothing.
        int sent = live.sent.size();
        live.activity.findViewById(R.id.teaching_line_arrow_left).performClick();
        LiveClassSupport.idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(sent, live.sent.size());
    }

    @Test
    public void t4DrawsOnThePageAndErasesWithTheTeacher() throws Exception {
        live = new LiveClassSupport();
        live.enter();
        ViewPager pager = live.book(3);
        live.teacherJoins("");

        JsonObject element = new JsonObject();
        element.addProperty("page", 2);
        element.addProperty("type", 1);
        // Passed through unchanged as the stroke's colour value; the test only needs a drawing
        // that the screen accepts.
        element.addProperty("color", 4278190335L);
        JsonArray points = new JsonArray();
        // Each point packs two values into one int, the first in the low 16 bits and the second
        // shifted into the high bits: 100 | (100 << 16) = 6553700.
        points.add(100 | (100 << 16));
        points.add(5000 | (5000 << 16));
        element.add("ptArray", points);
        element.addProperty("size", 3);
        JsonObject detail = new JsonObject();
        detail.addProperty("version", 2);
        detail.add("element", element);
        live.teacherSends(300, LiveClassSupport.data("classid", live.classId, "atPage", 2, "objecttype", 1,
                "mtlib", "", "objectdetail", detail.toString()));
        // An element on atPage 2 turns the pager to item 1, the same one-based to zero-based shift
        // as in t3.
        assertEquals(1, pager.getCurrentItem());

        // Menu item 4 switches the board to drawing, so the touches below draw a line instead of
        // doing nothing.
        menu(live.activity).getItem(4).performClick();
        View board = currentBoard(pager);
        touch(board, android.view.MotionEvent.ACTION_DOWN, 10, 10);
        touch(board, android.view.MotionEvent.ACTION_MOVE, 40, 40);
        touch(board, android.view.MotionEvent.ACTION_UP, 60, 60);
        // Runs posted work so that the stroke is sent before the sent list is read.
        LiveClassSupport.idle();
        LiveClassSupport.Sent line = live.firstSent(300);
        assertNotNull(line);
        JsonObject sentDetail = com.google.gson.JsonParser.parseString(
                line.json.getAsJsonObject("data").get("objectdetail").getAsString()).getAsJsonObject();
        // The sent stroke names page 2, the one shown, and has at least two points from the touch
        // path.
        assertEquals(2, sentDetail.getAsJsonObject("element").get("page").getAsInt());
        assertTrue(sentDetail.getAsJsonObject("element").getAsJsonArray("ptArray").size() >= 2);

        // Menu item 3 erases, and the message type 303 it sends names the current page as toPage.
        menu(live.activity).getItem(3).performClick();
        LiveClassSupport.idle();
        LiveClassSupport.Sent erase = live.firstSent(303);
        assertEquals(2, erase.json.getAsJsonObject("data").get("toPage").getAsInt());
    }

    private static List<View> children(ViewPager pager) {
        List<View> list = new java.util.ArrayList<View>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            list.add(pager.getChildAt(i));
        }
        return list;
    }

    /**
     * A ViewPager keeps neighbouring pages as children; the one in view is the child whose left
     * edge equals the pager's scroll offset. Fails the test if no child is in that place.
     */
    private static View currentBoard(ViewPager pager) {
        for (View child : children(pager)) {
            if (child.getLeft() - pager.getScrollX() == 0) {
                return child.findViewById(R.id.pagefragment_drawlineview);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0, which the board accepts; recycle() returns the
        // event to the pool after it has been dispatched.
        android.view.MotionEvent e = android.view.MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void t5ChatsWithTheTeacherAndCopiesAndTranslatesALine() throws Exception {
        live = new LiveClassSupport();
        live.enter();
        live.teacherJoins("");

        // Type 1 is the chat type in both directions; it is checked again below for the student's
        // own line.
        live.teacherSends(1, LiveClassSupport.data("classid", live.classId, "nickname", "Anna", "content", "Open your book"));
        assertTrue(live.chatTexts().contains("Open your book"));

        // Menu item 0 opens the keyboard row; pressing Enter in its field sends the text.
        menu(live.activity).getItem(0).performClick();
        EditText field = (EditText) live.activity.findViewById(R.id.teaching_et_keyboard_focus);
        field.setText("Page two?");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        LiveClassSupport.idle();
        LiveClassSupport.Sent text = live.firstSent(1);
        assertEquals(LiveClassSupport.TEACHER, text.peer);
        assertEquals("Page two?", text.json.getAsJsonObject("data").get("content").getAsString());
        assertTrue(live.chatTexts().contains("Page two?"));

        longPress("Open your book");
        // Item 0 of the long-press dialog copies the line to the clipboard, which the next
        // assertion reads.
        latestDialog().getListView().performItemClick(null, 0, 0);
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Open your book", cm.getPrimaryClip().getItemAt(0).getText().toString());

        longPress("Open your book");
        // Item 1 translates the line. The result appears in a window the screen adds, so the check
        // looks at the newest view the window manager holds.
        latestDialog().getListView().performItemClick(null, 1, 1);
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(
                live.activity.getSystemService(Context.WINDOW_SERVICE));
        com.tordezo.TestServer.waitFor(() -> LiveClassSupport.texts(windows.getViews().get(windows.getViews().size() - 1)).contains("打开你的书"));
    }

    /**
     * Long-presses every chat row that shows the text, so a duplicated line would open more than
     * one dialog.
     */
    private void longPress(String text) {
        for (View row : live.chatRows()) {
            if (LiveClassSupport.texts(row).contains(text)) {
                row.performLongClick();
            }
        }
    }

    @Test
    public void t6ThePraiseShowsAndIsCounted() throws Exception {
        live = new LiveClassSupport();
        live.enter();
        live.teacherJoins("");

        // The praise message uses the key strClassid, not classid, and is addressed to the seed
        // student.
        live.teacherSends(107, LiveClassSupport.data("strClassid", live.classId, "to", LiveClassSupport.STUDENT));
        // The count is kept by the server after the screen makes a request, so the test waits
        // rather than asserting at once.
        com.tordezo.TestServer.waitFor(() -> Store.num(live.server.store().classOf("10001", live.classId), "likes") == 1);
        assertTrue(live.chatTexts().contains(string(R.string.get_a_praise)));
    }

    @Test
    public void t7PresenceMessagesAndTheGroupChannel() throws Exception {
        live = new LiveClassSupport();
        live.enter();

        // When the teacher sends type 101, the student answers with type 103 to the teacher and
        // shows the teacher's nickname before the join text.
        live.teacherSends(101, LiveClassSupport.data("classid", live.classId));
        assertEquals(LiveClassSupport.TEACHER, live.firstSent(103).peer);
        assertTrue(live.chatTexts().contains("Anna" + string(R.string.teach_message_join)));

        live.teacherJoins("group-1");
        // Clears what was sent earlier, so firstSent(1) below can only find the new chat line.
        live.sent.clear();
        menu(live.activity).getItem(0).performClick();
        EditText field = (EditText) live.activity.findViewById(R.id.teaching_et_keyboard_focus);
        field.setText("hello all");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        LiveClassSupport.idle();
        // Once the teacher has joined with a group id, chat goes to that group id instead of to
        // the teacher.
        assertEquals("group-1", live.firstSent(1).peer);

        live.teacherSends(104, LiveClassSupport.data("classid", live.classId, "groupid", "group-1"));
        assertTrue(live.chatTexts().contains(string(R.string.teach_message_teacher_exit)));
    }

    @Test
    public void t8PlaysAndPausesTheTeachersClip() throws Exception {
        live = new LiveClassSupport();
        live.enter();
        String url = live.server.url("files/prepare/name.wav");
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        live.teacherSends(108, LiveClassSupport.data("strClassid", live.classId, "SoundName", "name",
                "SoundMd5", "0123456789abcdef", "SoundID", "7", "url", url));
        // Services are taken in the order they started; the play request carries the clip's URL
        // unchanged as its data source.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VoicePlayService.class.getName(), play.getComponent().getClassName());
        assertEquals(VoicePlayService.FLAG_PLAY, play.getIntExtra(VoicePlayService.EXTRA_FLAG, 0));
        assertEquals(url, play.getStringExtra(VoicePlayService.EXTRA_DATA_SOURCE));

        live.teacherSends(109, LiveClassSupport.data("strClassid", live.classId, "SoundMd5", "0123456789abcdef",
                "url", url, "StopTime", ""));
        Intent pause = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VoicePlayService.FLAG_PAUSE, pause.getIntExtra(VoicePlayService.EXTRA_FLAG, 0));
    }

    @Test
    public void t9SwitchesToTheTeachersNextClass() throws Exception {
        live = new LiveClassSupport();
        // next keeps the id from the first classNow call, and the id from the second call is not
        // kept; that first class is the one the teacher switches to.
        String next = live.classNow();
        live.classNow();
        live.enter();
        live.book(3);
        // Counts classInfo requests before the switch, because the switch must make exactly one
        // more.
        int infos = live.server.hits("V1/ClassRecords/classInfo");

        live.teacherSends(105, LiveClassSupport.data("MaterialID", "3112", "PdfMainUrl", live.server.url("files/books/3112.pdf"),
                "PdfBackUrl", "", "curclassID", live.classId, "switchclassID", next, "MID", "3112"));
        LiveClassSupport.Sent reply = live.firstSent(106);
        // The type 106 reply names the teacher in OtherId and echoes the class switched to.
        assertEquals(LiveClassSupport.TEACHER, reply.json.getAsJsonObject("data").get("OtherId").getAsString());
        assertEquals(next, reply.json.getAsJsonObject("data").get("switchclassID").getAsString());
        assertTrue(live.chatTexts().contains(string(R.string.start_new_lesson)));
        live.book(1);
        com.tordezo.TestServer.waitFor(() -> live.server.hits("V1/ClassRecords/classInfo") == infos + 1);
        // A type "1" record for the new class shows that its record log started.
        com.tordezo.TestServer.waitFor(() -> types(live, next).contains("1"));

        live.teacherSends(107, LiveClassSupport.data("strClassid", next, "to", LiveClassSupport.STUDENT));
        com.tordezo.TestServer.waitFor(() -> Store.num(live.server.store().classOf("10001", next), "likes") == 1);
        // After the switch, praise is counted on the new class and the old class keeps 0 likes.
        assertEquals(0, Store.num(live.server.store().classOf("10001", live.classId), "likes"));
    }

    @Test
    public void t10SendsHeartbeatsWhileTheTeacherIsIn() throws Exception {
        live = new LiveClassSupport();
        live.enter();
        live.teacherJoins("");
        // The class-start record and the first heartbeat, in either order.
        com.tordezo.TestServer.waitFor(() -> types(live).size() == 2);
        assertTrue(types(live).contains("1"));
        // Advancing 30 seconds must add exactly one more record while the teacher is in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        com.tordezo.TestServer.waitFor(() -> types(live).size() == 3);

        live.teacherSends(104, LiveClassSupport.data("classid", live.classId, "groupid", ""));
        com.tordezo.TestServer.waitFor(() -> types(live).size() == 4);
        // The third and fourth records must be of types 4 and then 2, in that order.
        assertEquals("[4, 2]", types(live).subList(2, 4).toString());
        // Sixty more seconds add no record, so nothing more is posted once the teacher has gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(4, types(live).size());
    }

    private static List<String> types(LiveClassSupport live) {
        return types(live, live.classId);
    }

    /**
     * Collects the record types of one class in the order the server stored them, and asserts that
     * each record has platform "1".
     */
    private static List<String> types(LiveClassSupport live, String cid) {
        List<String> types = new java.util.ArrayList<String>();
        for (JsonObject r : live.server.records("classRecordLog")) {
            if (cid.equals(Store.str(r, "cid"))) {
                assertEquals("1", Store.str(r, "platform"));
                types.add(Store.str(r, "type"));
            }
        }
        return types;
    }

    @Test
    public void t11AnUnpluggedHeadsetIsRemindedAndALostLinkShown() throws Exception {
        live = new LiveClassSupport();
        live.enter();
        // State 0 in a headset-plug broadcast means the headset was pulled out, which makes the
        // screen add the headset reminder to the chat.
        Intent unplug = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0);
        RuntimeEnvironment.getApplication().sendBroadcast(unplug);
        LiveClassSupport.idle();
        assertTrue(live.chatTexts().contains(string(R.string.please_in_headset)));

        // Dropping the IM connection shows the lost-link view, and restoring it hides the view
        // again; the code 6002 is passed as given.
        TIMManager.getInstance().setConnected(false, 6002);
        LiveClassSupport.idle();
        assertEquals(View.VISIBLE, live.activity.findViewById(R.id.view_net_wrong).getVisibility());
        TIMManager.getInstance().setConnected(true, 0);
        LiveClassSupport.idle();
        assertEquals(View.GONE, live.activity.findViewById(R.id.view_net_wrong).getVisibility());
    }

    @Test
    public void t11ForcedOffLineEndsTheClass() throws Exception {
        live = new LiveClassSupport();
        live.enter();
        TIMManager.getInstance().forceOffline();
        LiveClassSupport.idle();
        MaterialDialog dialog = latestDialog();
        assertEquals(string(R.string.force_offline_teach_remind), dialog.getContentView().getText().toString());
        // Confirming the forced-offline dialog is what finishes the activity, so the looper must
        // run after the click.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        LiveClassSupport.idle();
        assertTrue(live.activity.isFinishing());
    }

    @Test
    public void t12LeavesTheClassAfterConfirming() throws Exception {
        live = new LiveClassSupport();
        live.enter();
        live.teacherJoins("");
        live.activity.findViewById(R.id.teaching_line_back).performClick();
        MaterialDialog dialog = latestDialog();
        assertEquals(string(R.string.is_confirm_exit), dialog.getContentView().getText().toString());
        // Confirming the exit makes the screen send type 104 to the teacher, close the AV room and
        // have the server store a type "3" record.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        LiveClassSupport.idle();

        assertTrue(live.activity.isFinishing());
        assertEquals(LiveClassSupport.TEACHER, live.firstSent(104).peer);
        assertNull(QavsdkControl.getInstance().getAVRoomMulti());
        com.tordezo.TestServer.waitFor(() -> types(live).contains("3"));
    }
}
