package com.tordezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Part of the stand-in for the app's HTTP API server: one-to-one classes, as
 * com.tordezo.http.ApiClient calls them. Booking (bookClass) takes teachers' free slots (seed
 * "teachers".free_slots; the class keeps the slot's id, so the slot is taken until the class is
 * cancelled) for a textbook lesson (mid); each class is paid with one of the classes left in the
 * student's package for the teacher's catalog (seed student "combo": classes_ph for catalog 1,
 * classes_eu for catalog 2; the class keeps which, as combo_class), else with one of the free trial
 * classes (seed "free_trial_classes", less those already used), else with the teacher's price in
 * A-coin; cancelling gives back what paid. Also: the upcoming list (business classes too, as
 * course 2), a class's detail, live-class info, the time check before changes, the teaching
 * tool, the finished list, memo, chat, comment and like, and the class material change. A class's
 * teacher voice and sound files are its lesson's (seed textbook lessons' "voice", "sounds"), its
 * students the student and the seed class's "classmates".
 */
class ClassArea implements Area {
    private final ApiServer server;
    private final Store store;

    ClassArea(ApiServer server) {
        this.server = server;
        this.store = server.store();
        for (String p : new String[]{"V2/ClassRecords/bookedClass", "V2/ClassRecords/classDetail", "V1/ClassRecords/classInfo",
                "V1/ClassRecords/checkClassTime", "V3/ClassRecords/finishedClass", "V3/Students/reviewMemo",
                "V1/ClassRecords/chatContent", "V1/AppInfo/getTools", "V1/AppInfo/classTool", "V1/Public/serverTime"}) {
            server.route("GET", p, true, this);
        }
        server.route("PUT", "V1/ClassRecords/bookClass", true, this);
        server.route("DELETE", "V1/ClassRecords/cancelClass", true, this);
        server.route("PUT", "V1/ClassRecords/saveUseTool", true, this);
        server.route("PUT", "V1/SmiledailyApi/prepareStatus", true, this);
        server.route("POST", "V1/Materials/saveTextbook", true, this);
        server.route("POST", "V3/ClassRecords/saveClassComment", true, this);
        server.route("POST", "V1/ClassRecords/clickLike", true, this);
        server.route("POST", "V3/ClassRecords/classRecordLog", true, this);
    }

    @Override
    public Object handle(Request req) throws ApiError {
        String sid = req.userId;
        JsonObject me = store.students.get(sid);
        switch (req.path) {
            case "V2/ClassRecords/bookedClass": {
                List<JsonElement> list = new ArrayList<JsonElement>();
                for (JsonObject c : store.classesOf(sid, null, false)) {
                    list.add(booked(c));
                }
                return server.withUrls(Store.page(list, req.intParam("p", 1), 10));
            }
            case "V1/ClassRecords/bookClass": {
                List<String> cids = req.list("cid");
                // from a teacher's profile no lesson is sent: the class's material is chosen later
                String mid = req.param("mid");
                JsonObject lesson = mid == null ? null : lesson(mid);
                if (cids.isEmpty() || (mid != null && lesson == null)) {
                    throw new ApiError(400, "please choose a lesson and a time");
                }
                List<JsonObject[]> picked = new ArrayList<JsonObject[]>();
                // what pays each picked class: the package's classes of the teacher's catalog, a free trial or A-coin
                List<String> paid = new ArrayList<String>();
                JsonObject combo = me.getAsJsonObject("combo");
                int acoin = 0;
                int trials = trialsLeft(sid);
                for (String cid : cids) {
                    JsonObject[] slot = slot(cid);
                    if (slot == null || Store.when(slot[1]) <= Store.now() || taken(cid) || cids.indexOf(cid) != cids.lastIndexOf(cid)) {
                        throw new ApiError(400, "this time is no longer free, please choose another");
                    }
                    String classes = TeacherArea.classesKey(slot[0]);
                    if (combo != null && Store.num(combo, classes) > Collections.frequency(paid, classes)) {
                        paid.add(classes);
                    } else if (trials > Collections.frequency(paid, "free_try")) {
                        paid.add("free_try");
                    } else {
                        paid.add("acoin");
                        acoin += Store.num(slot[0], "acoin");
                    }
                    picked.add(slot);
                }
                if (acoin > Store.num(me, "acoin")) {
                    throw new ApiError(400, "not enough A-coin: " + acoin + " needed");
                }
                for (int i = 0; i < picked.size(); i++) {
                    JsonObject[] slot = picked.get(i);
                    String by = paid.get(i);
                    JsonObject c = new JsonObject();
                    c.add("id", slot[1].get("id"));
                    c.addProperty("kind", "one");
                    c.addProperty("sid", sid);
                    c.add("tid", slot[0].get("id"));
                    if (lesson != null) {
                        c.add("mid", lesson.get("id"));
                    }
                    c.addProperty("use_tool", req.param("use_tool", "1"));
                    c.addProperty("begin_time", Store.when(slot[1]));
                    c.addProperty("free_try", "free_try".equals(by) ? "1" : "0");
                    c.addProperty("acoin", "acoin".equals(by) ? Store.num(slot[0], "acoin") : 0);
                    if (by.startsWith("classes_")) {
                        c.addProperty("combo_class", by);
                        combo.addProperty(by, Store.num(combo, by) - 1);
                    }
                    store.classes.add(c);
                }
                ShopArea.acoin(store, sid, -acoin, "Class booked");
                return null;
            }
            case "V1/ClassRecords/cancelClass": {
                JsonObject c = mine(sid, req.need("cid"));
                if (Store.lng(c, "begin_time") <= Store.now()) {
                    throw new ApiError(400, "this class has started and can't be cancelled");
                }
                store.classes.remove(c);
                String by = Store.str(c, "combo_class");
                if (!by.isEmpty() && me.has("combo")) {
                    me.getAsJsonObject("combo").addProperty(by, Store.num(me.getAsJsonObject("combo"), by) + 1);
                }
                ShopArea.acoin(store, sid, Store.num(c, "acoin"), "Class cancelled");
                return null;
            }
            case "V2/ClassRecords/classDetail":
                return detail(mine(sid, req.need("cid")));
            case "V1/ClassRecords/classInfo":
                return classInfo(mine(sid, req.need("cid")));
            case "V1/ClassRecords/checkClassTime": {
                JsonObject c = mine(sid, req.need("cid"));
                if (Store.lng(c, "begin_time") - Store.now() < 7200) {
                    throw new ApiError(410, "the class starts within two hours and can no longer be changed");
                }
                return null;
            }
            case "V1/ClassRecords/saveUseTool":
                mine(sid, req.need("cid")).addProperty("use_tool", req.need("use_tool"));
                return null;
            case "V1/SmiledailyApi/prepareStatus":
                mine(sid, req.need("cid")).addProperty("preview_status", req.need("preview_status"));
                return null;
            case "V1/Materials/saveTextbook": {
                JsonObject c = mine(sid, req.need("id"));
                if (lesson(req.need("mid")) == null) {
                    throw new ApiError(400, "no such lesson");
                }
                if (Store.lng(c, "begin_time") - Store.now() < 7200) {
                    throw new ApiError(400, "the class starts within two hours and can no longer be changed");
                }
                c.addProperty("mid", req.need("mid"));
                return null;
            }
            case "V1/AppInfo/getTools":
            case "V1/AppInfo/classTool": {
                JsonObject t = null;
                if (req.param("tid") != null && !req.param("tid").isEmpty()) {
                    t = store.teacher(req.param("tid"));
                } else if (req.param("cid") != null && !req.param("cid").isEmpty()) {
                    t = store.teacher(Store.str(mine(sid, req.param("cid")), "tid"));
                }
                JsonArray tools = new JsonArray();
                for (JsonElement e : store.array("tools")) {
                    if (t == null || t.getAsJsonArray("use_tool").contains(e.getAsJsonObject().get("id"))) {
                        tools.add(e);
                    }
                }
                return tools;
            }
            case "V1/Public/serverTime": {
                JsonObject data = new JsonObject();
                data.addProperty("time", String.valueOf(Store.now()));
                return data;
            }
            case "V3/ClassRecords/finishedClass": {
                String date = req.param("date", "");
                List<JsonElement> list = new ArrayList<JsonElement>();
                for (JsonObject c : store.classesOf(sid, null, true)) {
                    if (date.isEmpty() || format(date.contains("-") ? "yyyy-MM-dd" : "yyyyMMdd", Store.lng(c, "begin_time")).equals(date)) {
                        list.add(finished(c));
                    }
                }
                return server.withUrls(Store.page(list, req.intParam("p", 1), 10));
            }
            case "V3/Students/reviewMemo":
                return memo(done(sid, req.need("cid")));
            case "V1/ClassRecords/chatContent": {
                JsonObject c = done(sid, req.need("class_id"));
                List<JsonElement> list = new ArrayList<JsonElement>();
                int i = 0;
                for (JsonElement e : c.has("chat") ? c.getAsJsonArray("chat") : new JsonArray()) {
                    String from = Store.str(e.getAsJsonObject(), "from");
                    JsonObject who = from.equals(sid) ? me : store.teacher(from);
                    JsonObject m = new JsonObject();
                    m.addProperty("id", String.valueOf(++i));
                    m.add("class_id", c.get("id"));
                    m.addProperty("msg_type", "1");
                    m.addProperty("user_id", from);
                    m.addProperty("user_type", from.equals(sid) ? "2" : "1");
                    m.add("name", who.get("nickname"));
                    m.add("avatar", who.has("pic") ? who.get("pic") : who.get("avatar"));
                    m.add("content", e.getAsJsonObject().get("content"));
                    m.addProperty("create_time", String.valueOf(Store.lng(c, "begin_time") + 60 * i));
                    list.add(m);
                }
                return server.withUrls(Store.page(list, req.intParam("p", 1), 20));
            }
            case "V3/ClassRecords/saveClassComment": {
                JsonObject c = done(sid, req.need("cid"));
                if (c.has("comment")) {
                    throw new ApiError(400, "this class has been rated already");
                }
                JsonObject comment = new JsonObject();
                comment.addProperty("choice", req.intParam("comment", 0));
                comment.addProperty("content", req.param("memo", ""));
                JsonArray tags = new JsonArray();
                for (String tag : req.list("detail_v2")) {
                    tags.add(tag);
                }
                comment.add("tags", tags);
                JsonArray pics = new JsonArray();
                for (int i = 0; i < 9; i++) {
                    Request.Upload file = req.file("file" + i);
                    if (file != null) {
                        String path = "files/comment/" + Store.str(c, "id") + "-" + i;
                        store.uploads.put(path, file);
                        pics.add(path);
                    }
                }
                comment.add("pics", pics);
                c.add("comment", comment);
                return null;
            }
            case "V1/ClassRecords/clickLike": {
                JsonObject c = store.classOf(sid, req.need("class_id"));
                if (c == null) {
                    throw new ApiError(400, "no such class");
                }
                c.addProperty("likes", Store.num(c, "likes") + 1);
                return null;
            }
            case "V3/ClassRecords/classRecordLog": {
                JsonObject record = new JsonObject();
                record.addProperty("sid", sid);
                for (String k : new String[]{"cid", "platform", "type", "timestamp"}) {
                    record.addProperty(k, req.param(k, ""));
                }
                store.log("classRecordLog", record);
                return null;
            }
            default:
                throw new ApiError(404, "no such endpoint: " + req.path);
        }
    }

    private int trialsLeft(String sid) {
        int used = 0;
        for (JsonObject c : store.classes) {
            used += sid.equals(Store.str(c, "sid")) && "1".equals(Store.str(c, "free_try")) ? 1 : 0;
        }
        return Math.max(0, Store.num(store.seed, "free_trial_classes") - used);
    }

    private boolean taken(String slotId) {
        for (JsonObject c : store.classes) {
            if ("one".equals(Store.str(c, "kind")) && Store.str(c, "id").equals(slotId)) {
                return true;
            }
        }
        return false;
    }

    /** {teacher, slot} of a slot id, or null. */
    private JsonObject[] slot(String id) {
        for (JsonElement t : store.array("teachers")) {
            JsonObject s = Store.find(t.getAsJsonObject().getAsJsonArray("free_slots"), "id", id);
            if (s != null) {
                return new JsonObject[]{t.getAsJsonObject(), s};
            }
        }
        return null;
    }

    /** A textbook lesson by id, with "book" and "unit" added, or null. */
    JsonObject lesson(String mid) {
        for (JsonElement b : store.array("textbooks")) {
            for (JsonElement u : b.getAsJsonObject().getAsJsonArray("units")) {
                JsonObject l = Store.find(u.getAsJsonObject().getAsJsonArray("lessons"), "id", mid);
                if (l != null) {
                    JsonObject copy = l.deepCopy();
                    copy.add("book", b);
                    copy.add("unit", u);
                    return copy;
                }
            }
        }
        return null;
    }

    private JsonObject mine(String sid, String cid) throws ApiError {
        JsonObject c = store.classOf(sid, cid);
        if (c == null || !"one".equals(Store.str(c, "kind"))) {
            throw new ApiError(400, "no such class");
        }
        return c;
    }

    /** A finished class of the student (either kind). */
    private JsonObject done(String sid, String cid) throws ApiError {
        JsonObject c = store.classOf(sid, cid);
        if (c == null || !Store.finished(c)) {
            throw new ApiError(400, c == null ? "no such class" : "this class is not over yet");
        }
        return c;
    }

    private static String format(String pattern, long seconds) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(Store.ZONE);
        return f.format(new Date(seconds * 1000));
    }

    /** {textbook name, lesson name, pdf, mid} of any class. */
    private String[] material(JsonObject c) {
        if ("biz".equals(Store.str(c, "kind"))) {
            JsonObject course = store.object("bizCourse");
            for (JsonElement u : course.getAsJsonArray("units")) {
                JsonObject l = Store.find(u.getAsJsonObject().getAsJsonArray("lessons"), "id", Store.str(c, "lesson_id"));
                if (l != null) {
                    return new String[]{Store.str(course, "name"), Store.str(l, "title_en"), Store.str(l, "pdf"), Store.str(l, "mid")};
                }
            }
        }
        JsonObject l = lesson(Store.str(c, "mid"));
        if (l == null) {
            return new String[]{"", "", "", Store.str(c, "mid")};
        }
        return new String[]{Store.str(l.getAsJsonObject("book"), "tName"), Store.str(l, "name"), Store.str(l, "pdf"), Store.str(l, "id")};
    }

    private JsonObject teacherOf(JsonObject c) {
        JsonObject t = store.teacher(Store.str(c, "tid"));
        JsonObject teacher = new JsonObject();
        teacher.add("tid", t.get("id"));
        teacher.add("nickname", t.get("nickname"));
        teacher.add("pic", t.get("pic"));
        teacher.add("qq", t.get("qq"));
        teacher.add("skype", t.get("skype"));
        teacher.addProperty("zoom", "");
        teacher.add("tx_identifier", t.get("txid"));
        return teacher;
    }

    private JsonObject booked(JsonObject c) {
        boolean biz = "biz".equals(Store.str(c, "kind"));
        String[] m = material(c);
        JsonObject b = new JsonObject();
        b.add("id", c.get("id"));
        b.addProperty("begin_time", Store.str(c, "begin_time"));
        b.addProperty("use_tool", biz ? "1" : Store.str(c, "use_tool"));
        b.addProperty("course", biz ? 2 : 1);
        b.addProperty("cname", m[0]);
        b.addProperty("mname", m[1]);
        b.addProperty("pdf", m[2]);
        b.addProperty("mid", m[3]);
        b.addProperty("tname", Store.str(store.teacher(Store.str(c, "tid")), "nickname"));
        b.addProperty("levelId", "-1");
        b.addProperty("acoin", Store.str(c, "acoin"));
        b.addProperty("acoin_free", "0");
        b.addProperty("free_try", biz ? "0" : Store.str(c, "free_try"));
        b.addProperty("class_type", biz ? Store.str(c, "class_type") : "1");
        b.addProperty("preview_status", Store.str(c, "preview_status"));
        b.addProperty("stype", "1");
        b.addProperty("less_id", biz ? Store.num(c, "lesson_id") : Store.num(c, "mid"));
        b.addProperty("is_unit_test", 0);
        b.add("voice_url", voice(c));
        b.add("soundFiles", sounds(c));
        b.add("teacher", teacherOf(c));
        return b;
    }

    private JsonElement detail(JsonObject c) {
        String[] m = material(c);
        JsonObject t = teacherOf(c);
        JsonObject d = new JsonObject();
        d.add("id", c.get("id"));
        d.add("cid", c.get("id"));
        d.add("tid", t.get("tid"));
        d.add("nickname", t.get("nickname"));
        d.add("pic", t.get("pic"));
        d.add("qq", t.get("qq"));
        d.add("skype", t.get("skype"));
        d.addProperty("begin_time", Store.str(c, "begin_time"));
        d.addProperty("cname", m[0]);
        d.addProperty("tname", m[0]);
        d.addProperty("mname", m[1]);
        d.addProperty("pdf", m[2]);
        d.addProperty("mid", m[3]);
        d.addProperty("hasTextbook", !m[2].isEmpty());
        d.addProperty("free_try", Store.str(c, "free_try"));
        d.addProperty("use_free", Store.str(c, "free_try"));
        d.addProperty("pay", Store.str(c, "acoin"));
        d.addProperty("use_tool", Store.str(c, "use_tool"));
        d.addProperty("preview_status", Store.str(c, "preview_status"));
        d.addProperty("comment", c.has("comment") ? "1" : "0");
        d.addProperty("isPhone", "0");
        d.addProperty("videoName", "");
        d.addProperty("stype_img", "");
        d.addProperty("levelId", "-1");
        d.add("voice_url", voice(c));
        d.addProperty("is_unit_test", 0);
        d.addProperty("choice", c.has("comment") ? Store.num(c.getAsJsonObject("comment"), "choice") : -1);
        d.add("soundFiles", sounds(c));
        d.add("studentsInfo", members(c));
        return server.withUrls(d);
    }

    /** The class's students: its student, then the classmates. */
    private JsonArray members(JsonObject c) {
        JsonArray list = new JsonArray();
        list.add(member(store.students.get(Store.str(c, "sid"))));
        for (JsonElement e : c.has("classmates") ? c.getAsJsonArray("classmates") : new JsonArray()) {
            list.add(member(store.students.get(e.getAsString())));
        }
        return list;
    }

    /** A one-to-one class's textbook lesson, or null. */
    private JsonObject oneLesson(JsonObject c) {
        return "one".equals(Store.str(c, "kind")) ? lesson(Store.str(c, "mid")) : null;
    }

    /** The teacher's voice of a one-to-one class's lesson, as a URL, or "". */
    private JsonElement voice(JsonObject c) {
        JsonObject l = oneLesson(c);
        return l != null && l.has("voice") ? server.withUrls(l.get("voice")) : new JsonPrimitive("");
    }

    /** The sound files of a one-to-one class's lesson, as the live class fetches them ahead. */
    private JsonArray sounds(JsonObject c) {
        JsonObject l = oneLesson(c);
        JsonArray list = new JsonArray();
        for (JsonElement e : l != null && l.has("sounds") ? l.getAsJsonArray("sounds") : new JsonArray()) {
            String path = e.getAsString();
            JsonObject f = new JsonObject();
            f.addProperty("strClassid", Store.str(c, "id"));
            f.addProperty("SoundName", path.substring(path.lastIndexOf('/') + 1));
            f.addProperty("SoundMd5", ApiServer.md5(path));
            f.addProperty("SoundID", String.valueOf(list.size() + 1));
            f.addProperty("url", server.url(path));
            list.add(f);
        }
        return list;
    }

    private static JsonObject member(JsonObject s) {
        JsonObject m = new JsonObject();
        m.add("id", s.get("id"));
        m.add("nickname", s.get("nickname"));
        m.add("avatar", s.get("avatar"));
        m.addProperty("identify", Store.str(s.getAsJsonObject("tencentinfo"), "identifier"));
        m.addProperty("like_num", 0);
        return m;
    }

    private JsonElement classInfo(JsonObject c) {
        String[] m = material(c);
        JsonObject t = store.teacher(Store.str(c, "tid"));
        JsonObject d = new JsonObject();
        d.addProperty("classtype", 1);
        d.add("classid", c.get("id"));
        d.addProperty("roomid", Store.str(c, "id"));
        d.addProperty("discussionid", "");
        d.addProperty("begintime", Store.str(c, "begin_time"));
        d.addProperty("is_unit_test", "0");
        d.addProperty("class_tool", Store.str(c, "use_tool"));
        d.addProperty("heartbeat_duration", 30);
        JsonObject material = new JsonObject();
        material.addProperty("mid", m[3]);
        material.addProperty("md5", ApiServer.md5(m[2]));
        material.addProperty("titile", m[1]);
        material.addProperty("mainurl", m[2]);
        material.addProperty("backurl", m[2]);
        d.add("material", material);
        JsonObject teacher = new JsonObject();
        teacher.add("tid", t.get("id"));
        teacher.add("nickname", t.get("nickname"));
        teacher.add("txid", t.get("txid"));
        teacher.add("avatar", t.get("pic"));
        teacher.add("user_tool", t.get("use_tool"));
        d.add("teacher", teacher);
        d.add("students", members(c));
        d.add("soundFiles", sounds(c));
        return server.withUrls(d);
    }

    private JsonObject finished(JsonObject c) {
        String[] m = material(c);
        JsonObject f = new JsonObject();
        f.add("id", c.get("id"));
        f.addProperty("begin_time", Store.str(c, "begin_time"));
        f.addProperty("tname", m[0]);
        f.addProperty("cname", m[0]);
        f.addProperty("mname", m[1]);
        f.addProperty("textbook", m[2]);
        f.addProperty("course", "biz".equals(Store.str(c, "kind")) ? 2 : 1);
        f.addProperty("comment", c.has("comment") ? 1 : 0);
        f.addProperty("canCom", !c.has("comment"));
        f.addProperty("pay", Store.str(c, "acoin"));
        f.addProperty("isAttend", Store.num(c, "attend"));
        f.add("voice_url", voice(c));
        f.addProperty("is_unit_test", 0);
        JsonObject t = teacherOf(c);
        t.remove("qq");
        t.remove("skype");
        t.remove("zoom");
        t.remove("tx_identifier");
        f.add("teacher", t);
        return f;
    }

    private JsonElement memo(JsonObject c) {
        String[] m = material(c);
        JsonObject t = store.teacher(Store.str(c, "tid"));
        JsonObject d = new JsonObject();
        d.add("id", c.get("id"));
        d.addProperty("isAttend", Store.num(c, "attend"));
        d.addProperty("choice", c.has("comment") ? Store.num(c.getAsJsonObject("comment"), "choice") : -1);
        d.addProperty("canCom", !c.has("comment"));
        for (String k : new String[]{"memo", "memo_words", "memo_phrases", "memo_advice", "memo_voice", "free_try"}) {
            d.addProperty(k, Store.str(c, k));
        }
        d.addProperty("begin_time", Store.str(c, "begin_time"));
        d.addProperty("cid", m[0]);
        d.addProperty("cname", m[0]);
        d.addProperty("mname", m[1]);
        d.addProperty("pdf", m[2]);
        d.addProperty("mid", m[3]);
        d.addProperty("pic", "");
        d.addProperty("stype", "1");
        d.addProperty("status", "3");
        d.add("tname", t.get("nickname"));
        JsonObject teacher = new JsonObject();
        teacher.add("tid", t.get("id"));
        teacher.add("nickname", t.get("nickname"));
        teacher.add("tpic", t.get("pic"));
        d.add("teacher", teacher);
        return server.withUrls(d);
    }
}
