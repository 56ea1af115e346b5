/*
 * Each request is dispatched on req.path, and every change is made in place on objects held by the
 * Store that ApiServer supplies, so later requests see it: favourites go into the student's
 * "teachers" record and binds into the student object itself. Because binds() gives a new,
 * unattached array when a student has none, saveBind stores that array back on the student.
 * saveBind checks every requested time before it adds any, so a rejected request binds nothing. A
 * free slot counts as taken only while store.classes holds a class of kind "one" whose id equals
 * the slot's id.
 */
package com.tordezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Part of the stand-in for the app's HTTP API server: teachers (seed "teachers"), as
 * com.tordezo.http.ApiClient calls them: the lists with their filters (catalog, marks, gender,
 * a free time), search by name, a teacher's profile, free time slots (tchClass: a slot is taken
 * once a class is booked in it, see ClassArea), reviews (the seed's and those saved through
 * saveClassComment), the student's favourites, bound teachers and the exclusive tutor. Binding a
 * teacher to weekly times (seed teachers' "bind_times") needs a class package (seed student
 * "combo"), whose bind_num caps the times a student holds (seed student "binds"); a bound time is
 * taken for every other student; the profile lists the student's times bound to the teacher, and
 * a bound time is cancelled by its id; it holds while the package runs (its valid_days from the
 * day it was bought, days_ago). A package (its seed "tutor", "classes_ph"/"classes_eu")
 * gives the exclusive tutor and the classes left per teacher catalog.
 */
class TeacherArea implements Area {
    private final ApiServer server;
    private final Store store;

    TeacherArea(ApiServer server) {
        this.server = server;
        this.store = server.store();
        for (String p : new String[]{"V2/Teachers", "V2/Teachers/Teachers", "V2/Teachers/searchTch", "V2/Teachers/getBindTeachers",
                "V2/Teachers/myFavTeacher", "V2/Teachers/read", "V1/Teachers/tchClass", "V1/Teachers/tchComments",
                "V1/Teachers/badCmtReason", "V2/Teachers/myBindTeachers", "V1/Teachers/teacherBindDetail",
                "V1/Teachers/myStuTutor", "V1/Students/combos"}) {
            server.route("GET", p, true, this);
        }
        server.route("PUT", "V1/Teachers/saveMyFavTeacher", true, this);
        server.route("DELETE", "V1/Teachers/delMyFavTeacher", true, this);
        server.route("POST", "V1/Teachers/saveBind", true, this);
        server.route("DELETE", "V1/Teachers/cancelBind", true, this);
    }

    @Override
    public Object handle(Request req) throws ApiError {
        String sid = req.userId;
        JsonArray favs = favs(sid);
        JsonObject me = store.students.get(sid);
        switch (req.path) {
            case "V2/Teachers":
            case "V2/Teachers/Teachers":
            case "V2/Teachers/getBindTeachers":
            case "V2/Teachers/searchTch":
            case "V2/Teachers/myFavTeacher": {
                List<JsonElement> list = new ArrayList<JsonElement>();
                for (JsonElement e : store.array("teachers")) {
                    JsonObject t = e.getAsJsonObject();
                    if (matches(req, t, favs)) {
                        list.add(item(sid, t));
                    }
                }
                return Store.page(list, req.intParam("p", 1), 10);
            }
            case "V2/Teachers/read":
                return detail(sid, teacher(req.need("tid")));
            case "V1/Teachers/tchClass": {
                JsonObject t = teacher(req.need("tid"));
                JsonArray days = new JsonArray();
                for (int i = 0; i < 7; i++) {
                    JsonArray day = new JsonArray();
                    for (JsonElement e : t.getAsJsonArray("free_slots")) {
                        JsonObject s = e.getAsJsonObject();
                        long begin = Store.when(s);
                        if (begin >= Store.day(i) && begin < Store.day(i + 1) && begin > Store.now()) {
                            JsonObject slot = new JsonObject();
                            slot.add("id", s.get("id"));
                            slot.add("tid", t.get("id"));
                            slot.addProperty("begin_time", String.valueOf(begin));
                            slot.addProperty("status", taken(s) ? 1 : 0);
                            // "-1": the class starts within two hours
                            slot.addProperty("twoHour", begin - Store.now() < 7200 ? "-1" : "0");
                            day.add(slot);
                        }
                    }
                    days.add(day);
                }
                return days;
            }
            case "V1/Teachers/tchComments": {
                JsonObject t = teacher(req.need("tid"));
                List<JsonElement> list = new ArrayList<JsonElement>();
                for (JsonObject c : store.classes) {
                    JsonObject comment = c.getAsJsonObject("comment");
                    if (comment != null && Store.str(t, "id").equals(Store.str(c, "tid"))) {
                        JsonObject s = store.students.get(Store.str(c, "sid"));
                        JsonObject item = new JsonObject();
                        item.add("comment", comment.get("content"));
                        item.add("choice", comment.get("choice"));
                        item.add("nickname", s.get("nickname"));
                        item.add("Avatar", s.get("avatar"));
                        item.addProperty("begin_time", Store.str(c, "begin_time"));
                        list.add(0, item);
                    }
                }
                if (t.has("comments")) {
                    for (JsonElement e : t.getAsJsonArray("comments")) {
                        JsonObject item = e.getAsJsonObject().deepCopy();
                        item.addProperty("begin_time", String.valueOf(Store.when(item)));
                        list.add(item);
                    }
                }
                return server.withUrls(Store.page(list, req.intParam("p", 1), 10));
            }
            case "V1/Teachers/badCmtReason":
                return store.array("badCommentReasons");
            case "V1/Teachers/saveMyFavTeacher": {
                String tid = teacher(req.need("tid")).get("id").getAsString();
                if (!favs.contains(new JsonPrimitive(tid))) {
                    favs.add(tid);
                }
                return null;
            }
            case "V1/Teachers/delMyFavTeacher":
                for (String tid : req.list("tids")) {
                    favs.remove(new JsonPrimitive(tid));
                }
                return null;
            case "V2/Teachers/myBindTeachers": {
                JsonArray list = new JsonArray();
                // a bound time holds while the package runs: valid_days from the day it was bought
                JsonObject combo = me.getAsJsonObject("combo");
                long end = combo == null ? 0 : Store.day(-Store.num(combo, "days_ago")) + Store.num(combo, "valid_days") * 86400L;
                String leftDays = String.valueOf(Math.max(0, (end - Store.day(0)) / 86400));
                for (JsonElement e : binds(me)) {
                    JsonObject t = store.teacher(Store.str(e.getAsJsonObject(), "tid"));
                    JsonObject item = Store.find(list, "id", Store.str(t, "id"));
                    if (item == null) {
                        item = item(sid, t);
                        item.addProperty("left_days", leftDays);
                        list.add(item);
                    }
                    item.addProperty("cnt", String.valueOf(Store.num(item, "cnt") + 1));
                }
                return list;
            }
            case "V1/Teachers/teacherBindDetail": {
                JsonObject t = teacher(req.need("tid"));
                JsonObject data = new JsonObject();
                data.add("tid", t.get("id"));
                data.add("tname", t.get("nickname"));
                data.add("tpic", t.get("pic"));
                data.addProperty("catalog", Store.num(t, "catalog"));
                data.addProperty("fav", fans(Store.str(t, "id")));
                data.addProperty("good", Double.parseDouble(Store.str(t, "good_cmt_rate").replace("%", "")));
                data.addProperty("bind_num", bindsLeft(me));
                JsonArray lsn = new JsonArray();
                if (t.has("bind_times")) {
                    for (JsonElement e : t.getAsJsonArray("bind_times")) {
                        // the app's grid holds times of day ("19:00"); status -1: free to bind, 5: bound
                        String at = e.getAsString().substring(e.getAsString().indexOf(' ') + 1);
                        if (Store.find(lsn, "just_time", at) == null) {
                            JsonObject time = new JsonObject();
                            time.addProperty("status", boundBy(Store.str(t, "id"), at) == null ? -1 : 5);
                            time.addProperty("just_time", at);
                            lsn.add(time);
                        }
                    }
                }
                data.add("lsn", lsn);
                return server.withUrls(data);
            }
            case "V1/Teachers/saveBind": {
                JsonObject t = teacher(req.need("tid"));
                List<String> times = req.list("just_time");
                if (times.isEmpty()) {
                    throw new ApiError(400, "please choose a time");
                }
                if (!me.has("combo")) {
                    throw new ApiError(400, "binding a teacher needs a class package");
                }
                if (times.size() > bindsLeft(me)) {
                    throw new ApiError(400, "you can bind " + bindsLeft(me) + " more times");
                }
                for (String at : times) {
                    boolean offered = false;
                    for (JsonElement e : t.has("bind_times") ? t.getAsJsonArray("bind_times") : new JsonArray()) {
                        offered |= e.getAsString().endsWith(" " + at);
                    }
                    if (!offered || boundBy(Store.str(t, "id"), at) != null || times.indexOf(at) != times.lastIndexOf(at)) {
                        throw new ApiError(400, "this time can't be bound: " + at);
                    }
                }
                JsonArray mine = binds(me);
                for (String at : times) {
                    JsonObject bind = new JsonObject();
                    bind.addProperty("id", String.valueOf(store.newId()));
                    bind.add("tid", t.get("id"));
                    bind.addProperty("just_time", at);
                    mine.add(bind);
                }
                me.add("binds", mine);
                return null;
            }
            case "V1/Teachers/cancelBind": {
                JsonObject bind = Store.find(binds(me), "id", req.need("id"));
                if (bind == null) {
                    throw new ApiError(400, "no such binding");
                }
                binds(me).remove(bind);
                return null;
            }
            case "V1/Teachers/myStuTutor": {
                // the package's tutor: a log-in of "students" with its entry in "tutors"
                JsonObject tutor = me.has("combo") ? store.students.get(Store.str(me.getAsJsonObject("combo"), "tutor")) : null;
                if (tutor == null) {
                    throw new ApiError(400, "you have no exclusive tutor yet: one comes with a class package");
                }
                JsonObject data = new JsonObject();
                for (String k : new String[]{"id", "nickname", "avatar", "mobile"}) {
                    data.add(k, tutor.get(k));
                }
                JsonObject entry = Store.find(store.array("tutors"), "id", Store.str(tutor, "id"));
                data.addProperty("work_time", entry == null ? "" : Store.str(entry, "work_time"));
                return server.withUrls(data);
            }
            case "V1/Students/combos": {
                JsonObject t = teacher(req.need("tid"));
                JsonObject data = new JsonObject();
                data.addProperty("catalog", Store.num(t, "catalog"));
                data.addProperty("comboClass", me.has("combo") ? Store.num(me.getAsJsonObject("combo"), classesKey(t)) : 0);
                return data;
            }
            default:
                throw new ApiError(404, "no such endpoint: " + req.path);
        }
    }

    private JsonObject teacher(String tid) throws ApiError {
        JsonObject t = store.teacher(tid);
        if (t == null) {
            throw new ApiError(400, "no such teacher");
        }
        return t;
    }

    /** A student's bound weekly times, each {"id", "tid", "just_time"}. */
    private static JsonArray binds(JsonObject s) {
        return s.has("binds") ? s.getAsJsonArray("binds") : new JsonArray();
    }

    /** The package's key of classes left for a teacher's catalog: 1 (from the Philippines) classes_ph, else classes_eu. */
    static String classesKey(JsonObject teacher) {
        return Store.num(teacher, "catalog") == 1 ? "classes_ph" : "classes_eu";
    }

    /** How many more weekly times the student may bind: the package's bind_num less those bound. */
    private static int bindsLeft(JsonObject me) {
        return me.has("combo") ? Math.max(0, Store.num(me.getAsJsonObject("combo"), "bind_num") - binds(me).size()) : 0;
    }

    /** The student who holds a teacher's weekly time, or null. */
    private JsonObject boundBy(String tid, String at) {
        for (JsonObject s : store.students.values()) {
            for (JsonElement e : binds(s)) {
                if (tid.equals(Store.str(e.getAsJsonObject(), "tid")) && at.equals(Store.str(e.getAsJsonObject(), "just_time"))) {
                    return s;
                }
            }
        }
        return null;
    }

    private JsonArray favs(String sid) {
        JsonObject mine = store.mine(sid, "teachers");
        if (!mine.has("fav")) {
            mine.add("fav", new JsonArray());
        }
        return mine.getAsJsonArray("fav");
    }

    private int fans(String tid) {
        int n = 0;
        for (String sid : store.students.keySet()) {
            n += favs(sid).contains(new JsonPrimitive(tid)) ? 1 : 0;
        }
        return n;
    }

    boolean taken(JsonObject slot) {
        for (JsonObject c : store.classes) {
            if ("one".equals(Store.str(c, "kind")) && Store.str(c, "id").equals(Store.str(slot, "id"))) {
                return true;
            }
        }
        return false;
    }

    private List<JsonObject> freeSlots(JsonObject t) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : t.getAsJsonArray("free_slots")) {
            JsonObject s = e.getAsJsonObject();
            if (!taken(s) && Store.when(s) > Store.now()) {
                list.add(s);
            }
        }
        return list;
    }

    private static String format(String pattern, long seconds) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(Store.ZONE);
        return f.format(new Date(seconds * 1000));
    }

    /** Whether a teacher belongs in the list the request asks for. */
    private boolean matches(Request req, JsonObject t, JsonArray favs) {
        String tid = Store.str(t, "id");
        if (req.path.endsWith("myFavTeacher")) {
            return favs.contains(new JsonPrimitive(tid));
        }
        if (req.path.endsWith("searchTch")) {
            return Store.str(t, "nickname").toLowerCase().contains(req.param("searchString", "").toLowerCase());
        }
        if (req.path.endsWith("getBindTeachers") && !t.has("bind_times")) {
            return false;
        }
        int catalog = req.intParam("catalog", 0);
        if (catalog > 0 && catalog != Store.num(t, "catalog")) {
            return false;
        }
        int gender = req.intParam("gender", 0);
        if (gender > 0 && gender != Store.num(t, "gender")) {
            return false;
        }
        List<String> marks = req.list("marks");
        if (marks.size() == 1 && marks.get(0).contains(",")) {
            marks = java.util.Arrays.asList(marks.get(0).split(","));
        }
        for (String m : marks) {
            if (!m.isEmpty() && !t.getAsJsonArray("marks").contains(new JsonPrimitive(m))) {
                return false;
            }
        }
        String date = req.param("date", "");
        if (!date.isEmpty()) {
            // a free slot on that day (the app sends yyyyMMdd), at timeHH:timeMM when given
            String hh = req.param("timeHH", "");
            String at = hh.isEmpty() ? "" : String.format("%02d:%02d", Integer.parseInt(hh), req.intParam("timeMM", 0));
            for (JsonObject s : freeSlots(t)) {
                String when = format("yyyyMMdd HH:mm", Store.when(s));
                if (when.startsWith(date.replace("-", "")) && (at.isEmpty() || when.endsWith(at))) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private JsonObject item(String sid, JsonObject t) {
        JsonObject item = new JsonObject();
        for (String k : new String[]{"id", "nickname", "pic", "marks", "good_cmt_rate", "catalog"}) {
            item.add(k, t.get(k));
        }
        String tid = Store.str(t, "id");
        item.addProperty("isMyFave", favs(sid).contains(new JsonPrimitive(tid)) ? 1 : 0);
        item.addProperty("studentFaves", String.valueOf(fans(tid)));
        int taught = 0;
        for (JsonObject c : store.classes) {
            taught += tid.equals(Store.str(c, "tid")) && Store.finished(c) ? 1 : 0;
        }
        item.addProperty("ok_class", String.valueOf(taught));
        item.addProperty("classNum", taught);
        JsonArray open = new JsonArray();
        // the list row has five day cells
        for (int i = 0; i < 5; i++) {
            int total = 0;
            for (JsonObject s : freeSlots(t)) {
                total += Store.when(s) >= Store.day(i) && Store.when(s) < Store.day(i + 1) ? 1 : 0;
            }
            JsonObject d = new JsonObject();
            d.addProperty("date", format("yyyy-MM-dd", Store.day(i)));
            d.addProperty("total", total);
            open.add(d);
        }
        item.add("openClass", open);
        List<JsonObject> free = freeSlots(t);
        item.addProperty("sortTchTime", free.isEmpty() ? "" : format("HH:mm", Store.when(free.get(0))));
        return (JsonObject) server.withUrls(item);
    }

    private JsonElement detail(String sid, JsonObject t) {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"id", "nickname", "pic", "marks", "intro", "voice", "chinese", "tch_course"}) {
            d.add(k, t.get(k));
        }
        // the profile names the teacher's kind (catalog 1: from the Philippines, 2: Europe and America)
        d.addProperty("catalog", Store.num(t, "catalog") == 1 ? "菲律宾外教" : "欧美外教");
        String tid = Store.str(t, "id");
        d.addProperty("goodCmtRate", Store.str(t, "good_cmt_rate"));
        d.addProperty("fav", String.valueOf(fans(tid)));
        d.addProperty("myfav", favs(sid).contains(new JsonPrimitive(tid)));
        // the student's times bound to this teacher, which the profile lists to cancel
        JsonArray lsn = new JsonArray();
        for (JsonElement e : binds(store.students.get(sid))) {
            if (tid.equals(Store.str(e.getAsJsonObject(), "tid"))) {
                lsn.add(e.deepCopy());
            }
        }
        d.addProperty("is_bind", lsn.size() > 0 ? 1 : 0);
        JsonObject bindInfo = new JsonObject();
        bindInfo.add("lsn", lsn);
        d.add("bind_info", bindInfo);
        d.addProperty("is_tester", "0");
        d.add("courses", new JsonArray());
        JsonArray open = new JsonArray();
        for (JsonObject s : freeSlots(t)) {
            open.add(format("MM-dd HH:mm", Store.when(s)));
        }
        d.add("open_class", open);
        return server.withUrls(d);
    }
}
