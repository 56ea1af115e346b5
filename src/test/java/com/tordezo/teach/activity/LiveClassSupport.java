package com.tordezo.teach.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.av.sdk.AVRoomMulti;
import com.tordezo.TestServer;
import com.tordezo.stubserver.ApiServer;
import com.tordezo.stubserver.Store;
import com.tordezo.teach.control.QavsdkControl;
import com.tordezo.tool.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * The live-class tests' shared part: a one-to-one class with the seed teacher Anna (tch_201)
 * starting now, the student entering it by the screen's own start method, and the teacher's side
 * of the IM bus: what the student sends (decoded JSON, with the peer it went to) and what the
 * teacher sends (deflated JSON in a custom element, as the protocol carries it).
 */
public class LiveClassSupport {
    public static final String TEACHER = "tch_201";
    public static final String STUDENT = "stu_10001";

    /** A message the student sent: the conversation's peer and the decoded JSON. */
    public static class Sent {
        public final String peer;
        public final JsonObject json;

        Sent(String peer, JsonObject json) {
            this.peer = peer;
            this.json = json;
        }

        public int type() {
            return json.get("type").getAsInt();
        }
    }

    public final ApiServer server;
    public final List<Sent> sent = new ArrayList<Sent>();
    private final List<JsonObject> added = new ArrayList<JsonObject>();
    public String classId;
    public ActivityController<TeachingActivityFT> controller;
    public TeachingActivityFT activity;

    public LiveClassSupport() throws Exception {
        // A class left without its end record in an earlier test leaves its heartbeat token.
        com.tordezo.UserSession.classId = null;
        server = TestServer.get();
        TestServer.logIn();
        // The device is on Wi-Fi: the course book downloads without asking.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        TIMManager.getInstance().setPeerListener(new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> msgs) {
                for (TIMMessage m : msgs) {
                    TIMCustomElem e = (TIMCustomElem) m.getElement(0);
                    sent.add(new Sent(m.getConversation().getPeer(),
                            JsonParser.parseString(inflate(e.getData())).getAsJsonObject()));
                }
                return true;
            }
        });
    }

    /** Books a one-to-one class with Anna on lesson 3111 that begins now; returns its id. */
    public String classNow() {
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(server.store().newId()));
        c.addProperty("kind", "one");
        c.addProperty("sid", "10001");
        c.addProperty("tid", "201");
        c.addProperty("mid", 3111);
        c.addProperty("use_tool", "1");
        c.addProperty("free_try", "1");
        c.addProperty("begin_time", Store.now());
        server.store().classes.add(c);
        added.add(c);
        classId = Store.str(c, "id");
        return classId;
    }

    /** Enters the class as the class list does (start, mode 0) and waits for the join. */
    public TeachingActivityFT enter() throws Exception {
        if (classId == null) {
            classNow();
        }
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        TeachingActivityFT.start(from, classId, 0);
        Intent intent = shadowOf(from).getNextStartedActivity();
        controller = Robolectric.buildActivity(TeachingActivityFT.class, intent).setup();
        activity = controller.get();
        TestServer.waitFor(() -> firstSent(101) != null && QavsdkControl.getInstance().getAVRoomMulti() != null);
        return activity;
    }

    /** Waits until the course book shows this many pages. */
    public android.support.v4.view.ViewPager book(final int pages) throws Exception {
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager);
        TestServer.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == pages);
        return pager;
    }

    /** The teacher sends the invite (102) that tells the student the class has begun. */
    public void teacherJoins(String groupId) {
        teacherSends(102, data("classid", classId, "groupid", groupId));
    }

    /** Ends the screen as the system would, so its presenter stops listening. */
    public void close() {
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        TIMManager.getInstance().setPeerListener(null);
        // The class message lists live for the process: the next test starts a new one.
        com.tordezo.teach.protocol.MessageControl.getInstance().release(TIMManager.getInstance());
        server.store().classes.removeAll(added);
    }

    public Sent firstSent(int type) {
        for (Sent s : sent) {
            if (s.type() == type) {
                return s;
            }
        }
        return null;
    }

    public int count(int type) {
        int n = 0;
        for (Sent s : sent) {
            n += s.type() == type ? 1 : 0;
        }
        return n;
    }

    /** The teacher sends a protocol message of this type with this data to the student (C2C). */
    public void teacherSends(int type, JsonObject data) {
        JsonObject head = new JsonObject();
        head.addProperty("version", 2);
        head.addProperty("sequence", 0);
        head.addProperty("type", type);
        head.addProperty("sender", TEACHER);
        head.addProperty("src", 5);
        head.addProperty("to", STUDENT);
        head.add("data", data);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setDesc("teacher");
        elem.setData(deflate(new Gson().toJson(head)));
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        TIMManager.getInstance().deliver(TIMConversationType.C2C, TEACHER, TEACHER, msg);
        idle();
    }

    /** A data object holding these key/value pairs. */
    public static JsonObject data(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) keyValues[i], (Number) v);
            } else {
                o.addProperty((String) keyValues[i], (String) v);
            }
        }
        return o;
    }

    /** The teacher comes into the AV room with camera and microphone on. */
    public AVRoomMulti teacherInRoom() {
        AVRoomMulti room = QavsdkControl.getInstance().getAVRoomMulti();
        room.updateEndpoint(TEACHER, true, true, false);
        idle();
        return room;
    }

    /** The rows of the chat list, laid out as on a tall screen. */
    public List<View> chatRows() {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.chat_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 8000);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The texts of the chat list's rows, as shown. */
    public List<String> chatTexts() {
        List<String> texts = new ArrayList<String>();
        for (View row : chatRows()) {
            collect(row, texts);
        }
        return texts;
    }

    /** The texts shown in a view and its children. */
    public static List<String> texts(View v) {
        List<String> texts = new ArrayList<String>();
        collect(v, texts);
        return texts;
    }

    static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    public static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static byte[] deflate(String json) {
        Deflater d = new Deflater();
        d.setInput(json.getBytes(StandardCharsets.UTF_8));
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!d.finished()) {
            out.write(buf, 0, d.deflate(buf));
        }
        d.end();
        return out.toByteArray();
    }

    static String inflate(byte[] data) {
        try {
            Inflater i = new Inflater();
            i.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while (!i.finished()) {
                int n = i.inflate(buf);
                if (n == 0 && i.needsInput()) {
                    break;
                }
                out.write(buf, 0, n);
            }
            i.end();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
