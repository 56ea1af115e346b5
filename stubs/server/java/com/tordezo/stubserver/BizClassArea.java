package com.tordezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Part of the stand-in for the app's HTTP API server: business classes, as
 * com.tordezo.http.ApiClient calls them: the class schedule (setStuSchedule: seven days from
 * today, the course's "schedule_times" in GMT+8, a time closed when it is less than an hour away
 * or clashes with one of the student's classes), booking a one-to-one part of an open lesson,
 * changing its time, cancelling it (which opens the part and the time again), a class's detail
 * and classroom info (entry open from 10 minutes before the start to its end), the booked and
 * finished lists and a finished class's record. Classes live in Store.classes ("kind": "biz").
 */
class BizClassArea implements Area {
    private static final String V3 = "V3/SmileBusinessApi/";
    private final ApiServer server;
    private final Store store;
    private final BizArea biz;

    BizClassArea(ApiServer server, BizArea biz) {
        this.server = server;
        this.store = server.store();
        this.biz = biz;
        server.route("GET", V3 + "setStuSchedule", true, this);
        server.route("POST", V3 + "bookClass", true, this);
        server.route("PUT", V3 + "modifyClass", true, this);
        server.route("DELETE", V3 + "cancelClass", true, this);
        server.route("GET", V3 + "classDetail", true, this);
        server.route("GET", V3 + "classroomInfo", true, this);
        server.route("GET", V3 + "bizReviewMemo", true, this);
        server.route("GET", "V1/SmileBusinessApi/finishedClass", true, this);
        server.route("GET", "V1/SmileBusinessApi/bookedClass", true, this);
    }

    @Override
    public Object handle(Request req) throws ApiError {
        String sid = req.userId;
        switch (req.path) {
            case V3 + "setStuSchedule": {
                JsonObject[] found = target(req.need("mid"));
                JsonObject data = new JsonObject();
                data.add("mid", found[2].get("mid"));
                data.add("stype", found[2].get("stype"));
                data.add("title_en", found[1].get("title_en"));
                data.add("title_cn", found[1].get("title_cn"));
                data.add("lesson_name", found[1].get("name"));
                data.add("unit_name", found[0].get("name"));
                data.add("pic", found[1].get("image"));
                data.add("pdf", found[1].get("pdf"));
                JsonArray days = new JsonArray();
                for (int i = 0; i < 7; i++) {
                    JsonObject day = new JsonObject();
                    day.addProperty("date", Store.day(i));
                    JsonArray times = new JsonArray();
                    for (JsonElement t : biz.course().getAsJsonArray("schedule_times")) {
                        JsonObject item = new JsonObject();
                        item.addProperty("time", t.getAsString());
                        item.addProperty("open_type", open(sid, slot(i, t.getAsString()), null) ? "0" : "-1");
                        times.add(item);
                    }
                    day.add("list", times);
                    days.add(day);
                }
                data.add("times", days);
                return server.withUrls(data);
            }
            case V3 + "bookClass": {
                if (req.intParam("class_type", 1) != 1) {
                    throw new ApiError(400, "this course has no group or test classes");
                }
                JsonObject[] found = biz.findPart("lsn_step_id", req.need("lsn_step_id"));
                if (found == null) {
                    throw new ApiError(400, "no such class part");
                }
                if (biz.locked(sid, found[1])) {
                    throw new ApiError(403, "this lesson is locked: buy the course to unlock it");
                }
                if (biz.partClass(sid, found[2]) != null) {
                    throw new ApiError(400, "this part is already booked");
                }
                long begin = Long.parseLong(req.need("begin_time"));
                checkTime(sid, begin, null);
                JsonObject c = new JsonObject();
                c.addProperty("id", String.valueOf(store.newId()));
                c.addProperty("kind", "biz");
                c.addProperty("sid", sid);
                c.addProperty("tid", Store.str(biz.course(), "teacher"));
                c.add("lesson_id", found[1].get("id"));
                c.add("lsn_step_id", found[2].get("lsn_step_id"));
                c.addProperty("class_type", 1);
                c.addProperty("begin_time", begin);
                store.classes.add(c);
                return info(sid, c);
            }
            case V3 + "modifyClass": {
                JsonObject c = mine(sid, req.need("class_id"));
                if (Store.lng(c, "begin_time") <= Store.now()) {
                    throw new ApiError(400, "this class has started and can't be changed");
                }
                long begin = Long.parseLong(req.need("begin_time"));
                checkTime(sid, begin, c);
                c.addProperty("begin_time", begin);
                return info(sid, c);
            }
            case V3 + "cancelClass": {
                JsonObject c = mine(sid, req.need("class_id"));
                if (Store.lng(c, "begin_time") <= Store.now()) {
                    throw new ApiError(400, "this class has started and can't be cancelled");
                }
                store.classes.remove(c);
                return null;
            }
            case V3 + "classDetail":
                return info(sid, mine(sid, req.need("class_id")));
            case V3 + "classroomInfo": {
                JsonObject c = mine(sid, req.need("class_id"));
                JsonObject info = info(sid, c);
                long begin = Store.lng(c, "begin_time");
                boolean open = Store.now() >= begin - 600 && !Store.finished(c);
                info.addProperty("allow_getin", open ? 1 : 0);
                info.addProperty("message", open ? "" : Store.finished(c) ? "this class is over" : "the classroom opens 10 minutes before the class");
                return info;
            }
            case V3 + "bizReviewMemo":
                return memo(sid, mine(sid, req.need("cid")));
            case "V1/SmileBusinessApi/finishedClass":
            case "V1/SmileBusinessApi/bookedClass": {
                List<JsonObject> list = store.classesOf(sid, "biz", req.path.endsWith("finishedClass"));
                JsonArray out = new JsonArray();
                for (JsonElement c : Store.page(list, req.intParam("p", 1), 10)) {
                    out.add(info(sid, c.getAsJsonObject()));
                }
                return out;
            }
            default:
                throw new ApiError(404, "no such endpoint: " + req.path);
        }
    }

    /** {unit, lesson, part} of a schedule's mid: a one-to-one part's, or a lesson's own. */
    private JsonObject[] target(String mid) throws ApiError {
        JsonObject[] found = biz.findPart("mid", mid);
        if (found == null) {
            for (JsonElement u : biz.course().getAsJsonArray("units")) {
                JsonObject lesson = Store.find(u.getAsJsonObject().getAsJsonArray("lessons"), "mid", mid);
                if (lesson != null) {
                    return new JsonObject[]{u.getAsJsonObject(), lesson, lesson};
                }
            }
            throw new ApiError(400, "no such material");
        }
        return found;
    }

    private static long slot(int day, String time) {
        String[] hm = time.split(":");
        return Store.day(day) + Integer.parseInt(hm[0]) * 3600L + Integer.parseInt(hm[1]) * 60L;
    }

    /** A time is open when it is an hour away or more and the student has no class near it. */
    private boolean open(String sid, long begin, JsonObject except) {
        if (begin < Store.now() + 3600) {
            return false;
        }
        for (JsonObject c : store.classes) {
            if (c != except && sid.equals(Store.str(c, "sid"))
                    && Math.abs(Store.lng(c, "begin_time") - begin) < Store.CLASS_SECONDS) {
                return false;
            }
        }
        return true;
    }

    private void checkTime(String sid, long begin, JsonObject except) throws ApiError {
        boolean listed = false;
        for (int i = 0; i < 7; i++) {
            for (JsonElement t : biz.course().getAsJsonArray("schedule_times")) {
                listed |= slot(i, t.getAsString()) == begin;
            }
        }
        if (!listed || !open(sid, begin, except)) {
            throw new ApiError(400, "this time can't be booked, please choose another");
        }
    }

    private JsonObject mine(String sid, String id) throws ApiError {
        JsonObject c = store.classOf(sid, id);
        if (c == null || !"biz".equals(Store.str(c, "kind"))) {
            throw new ApiError(400, "no such class");
        }
        return c;
    }

    /** BizBookClass.BookClassInfo of a class. */
    JsonObject info(String sid, JsonObject c) {
        JsonObject[] found = biz.findPart("lsn_step_id", Store.str(c, "lsn_step_id"));
        JsonObject t = store.teacher(Store.str(c, "tid"));
        JsonObject me = store.students.get(sid);
        JsonObject info = new JsonObject();
        info.addProperty("allow_getin", 0);
        info.addProperty("message", "");
        info.add("soundFiles", new JsonArray());
        JsonObject teacher = new JsonObject();
        teacher.addProperty("id", Store.num(t, "id"));
        teacher.add("identify", t.get("txid"));
        teacher.add("name", t.get("nickname"));
        teacher.add("avatar", t.get("pic"));
        teacher.addProperty("like_num", Store.num(c, "likes"));
        info.add("teacher", teacher);
        JsonObject student = new JsonObject();
        student.addProperty("id", Store.num(me, "id"));
        student.addProperty("identify", Store.str(me.getAsJsonObject("tencentinfo"), "identifier"));
        student.add("name", me.get("nickname"));
        student.add("avatar", me.get("avatar"));
        student.addProperty("like_num", 0);
        student.addProperty("std_cmb_id", Store.num(store.mine(sid, "shop"), "biz_cmb_id"));
        JsonArray students = new JsonArray();
        students.add(student);
        info.add("students", students);
        JsonObject k = new JsonObject();
        k.addProperty("class_id", Store.lng(c, "id"));
        k.add("lesson_id", found[1].get("id"));
        k.add("unit_id", found[0].get("id"));
        k.addProperty("lesson_name", Store.str(found[1], "name") + " " + Store.str(found[2], "title"));
        k.add("unit_name", found[0].get("name"));
        k.add("title_en", found[1].get("title_en"));
        k.add("title_cn", found[1].get("title_cn"));
        k.add("class_type", c.get("class_type"));
        k.add("begin_time", c.get("begin_time"));
        k.addProperty("class_time", Store.CLASS_SECONDS / 60);
        k.add("course_pack_id", biz.course().get("id"));
        k.add("lsn_step_id", c.get("lsn_step_id"));
        k.add("mid", found[2].get("mid"));
        k.add("stype", found[2].get("stype"));
        k.addProperty("class_status", Store.finished(c) ? 3 : 1);
        k.addProperty("meetroom_id", Store.str(c, "id"));
        k.addProperty("heartbeat_duration", 30);
        k.add("pic", found[1].get("image"));
        k.add("pdf", found[1].get("pdf"));
        k.addProperty("memo", Store.finished(c) ? Store.str(c, "memo") : "");
        k.addProperty("knowledge_point", Store.finished(c) ? Store.str(c, "knowledge_point") : "");
        JsonObject comment = c.getAsJsonObject("comment");
        k.addProperty("canCom", !Store.finished(c) ? 0 : comment == null ? 1 : -1);
        k.addProperty("choice", comment == null ? -1 : Store.num(comment, "choice"));
        info.add("class", k);
        return (JsonObject) server.withUrls(info);
    }

    private JsonObject memo(String sid, JsonObject c) throws ApiError {
        if (!Store.finished(c)) {
            throw new ApiError(400, "this class is not over yet");
        }
        JsonObject k = info(sid, c).getAsJsonObject("class");
        JsonObject t = store.teacher(Store.str(c, "tid"));
        JsonObject data = new JsonObject();
        for (String key : new String[]{"class_id", "course_pack_id", "mid", "stype", "unit_name", "lesson_name", "title_en",
                "title_cn", "class_status", "class_type", "memo", "pic", "pdf", "meetroom_id", "knowledge_point", "lsn_step_id", "choice"}) {
            data.add(key, k.get(key));
        }
        data.addProperty("begin_time", Store.str(c, "begin_time"));
        data.addProperty("std_cmb_id", Store.num(store.mine(sid, "shop"), "biz_cmb_id"));
        data.addProperty("isAttend", Store.num(c, "attend"));
        data.addProperty("makeup_cards", Store.num(store.mine(sid, "shop"), "makeup_cards"));
        data.addProperty("canMakeup", Store.num(c, "attend") == 0 ? 1 : 0);
        data.addProperty("canCom", !c.has("comment"));
        JsonObject teacher = new JsonObject();
        teacher.add("id", t.get("id"));
        teacher.add("identify", t.get("txid"));
        teacher.add("name", t.get("nickname"));
        teacher.add("avatar", t.get("pic"));
        data.add("teacher", teacher);
        return (JsonObject) server.withUrls(data);
    }
}
