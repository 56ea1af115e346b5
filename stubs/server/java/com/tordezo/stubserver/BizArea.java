package com.tordezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the stand-in for the app's HTTP API server: the business course (seed "bizCourse"),
 * as com.tordezo.http.ApiClient calls it: the home's units and lessons (MtsInfo, lessonsPerUnit),
 * the course packs, a lesson's steps (lessonsInfo) with the student's step statuses, which
 * lessonStatus / lessonStepStatus save, and each step's content (video, key words, dialogue, role
 * play, dub, exercises). Lessons marked "free" are open; the rest stay locked (status -1) unless
 * the student has paid for the course (seed student "biz_paid": 1). The one-to-one step (type 7)
 * and its parts take their state from the booked business classes (BizClassArea).
 */
class BizArea implements Area {
    static final int ONE_ON_ONE = 7;
    private static final String V3 = "V3/SmileBusinessApi/";
    private final ApiServer server;
    private final Store store;

    BizArea(ApiServer server) {
        this.server = server;
        this.store = server.store();
        for (String p : new String[]{"MtsInfo", "coursePack", "lessonsInfo", "videoInfo", "topicVideo", "reviewVideo",
                "keywordsInfo", "dialogueInfo", "roleplayInfo", "Dubinfo", "exercise"}) {
            server.route("GET", V3 + p, true, this);
        }
        server.route("GET", "V1/SmileBusinessApi/lessonsPerUnit", true, this);
        server.route("PUT", V3 + "lessonStatus", true, this);
        server.route("PUT", V3 + "lessonStepStatus", true, this);
    }

    @Override
    public Object handle(Request req) throws ApiError {
        String sid = req.userId;
        String name = req.path.substring(req.path.lastIndexOf('/') + 1);
        switch (name) {
            case "MtsInfo":
                return courseData(sid, req.need("cp_id"));
            case "coursePack":
                return packs(sid);
            case "lessonsPerUnit": {
                JsonObject unit = Store.find(course().getAsJsonArray("units"), "id", req.need("unit_id"));
                if (unit == null) {
                    throw new ApiError(400, "no such unit");
                }
                JsonObject data = new JsonObject();
                data.addProperty("is_learn", -1);
                data.addProperty("background", Store.str(unit, "image"));
                data.addProperty("description", Store.str(unit, "description"));
                data.addProperty("class_id", -1);
                data.add("list", lessons(sid, unit));
                return server.withUrls(data);
            }
            case "lessonsInfo":
                return lessonDetail(sid, openLesson(sid, req.need("lesson_id")));
            case "lessonStatus":
            case "lessonStepStatus": {
                JsonObject lesson = openLesson(sid, req.need("lesson_id"));
                boolean byId = name.equals("lessonStatus");
                String key = byId ? "lsn_step_id" : "step_type";
                JsonObject step = Store.find(lesson.getAsJsonArray("steps"), key, req.need(byId ? "lsn_step_id" : "type"));
                int status = req.intParam("status", 0);
                if (step == null || status < 1 || status > 3) {
                    throw new ApiError(400, "no such step or status");
                }
                JsonObject steps = store.mine(sid, "bizSteps");
                String id = Store.str(step, "lsn_step_id");
                // a step never goes back: done stays done
                if (Store.num(steps, id) < status) {
                    steps.addProperty(id, status);
                }
                return null;
            }
            default:
                return content(sid, name, openLesson(sid, req.need("lesson_id")));
        }
    }

    JsonObject course() {
        return store.object("bizCourse");
    }

    /** Whether the student has paid for the business course (a completed purchase). */
    static boolean paid(Store store, String sid) {
        return Store.num(store.students.get(sid), "biz_paid") == 1;
    }

    boolean locked(String sid, JsonObject lesson) {
        return Store.num(lesson, "free") != 1 && !paid(store, sid);
    }

    /** {unit, lesson} of a lesson id, or null. */
    JsonObject[] findLesson(String lessonId) {
        for (JsonElement u : course().getAsJsonArray("units")) {
            JsonObject lesson = Store.find(u.getAsJsonObject().getAsJsonArray("lessons"), "id", lessonId);
            if (lesson != null) {
                return new JsonObject[]{u.getAsJsonObject(), lesson};
            }
        }
        return null;
    }

    /** {unit, lesson, part} of a one-to-one part (by lsn_step_id or by mid), or null. */
    JsonObject[] findPart(String key, String value) {
        for (JsonElement u : course().getAsJsonArray("units")) {
            for (JsonElement l : u.getAsJsonObject().getAsJsonArray("lessons")) {
                JsonObject lesson = l.getAsJsonObject();
                JsonObject part = lesson.has("parts") ? Store.find(lesson.getAsJsonArray("parts"), key, value) : null;
                if (part != null) {
                    return new JsonObject[]{u.getAsJsonObject(), lesson, part};
                }
            }
        }
        return null;
    }

    private JsonObject openLesson(String sid, String lessonId) throws ApiError {
        JsonObject[] found = findLesson(lessonId);
        if (found == null) {
            throw new ApiError(400, "no such lesson");
        }
        if (locked(sid, found[1])) {
            throw new ApiError(403, "this lesson is locked: buy the course to unlock it");
        }
        return found[1];
    }

    /** The student's business class for a part, or null (cancelled ones are gone). */
    JsonObject partClass(String sid, JsonObject part) {
        for (JsonObject c : store.classes) {
            if ("biz".equals(Store.str(c, "kind")) && sid.equals(Store.str(c, "sid"))
                    && Store.str(part, "lsn_step_id").equals(Store.str(c, "lsn_step_id"))) {
                return c;
            }
        }
        return null;
    }

    /** lsn_status of a part: 1 open, 2 booked, 3 done, 4 absent. */
    int partStatus(String sid, JsonObject part) {
        JsonObject c = partClass(sid, part);
        if (c == null) {
            return 1;
        }
        return Store.finished(c) ? (Store.num(c, "attend") == 0 ? 4 : 3) : 2;
    }

    int stepStatus(String sid, JsonObject lesson, JsonObject step) {
        if (Store.num(step, "step_type") == ONE_ON_ONE) {
            int done = 0;
            int started = 0;
            JsonArray parts = lesson.getAsJsonArray("parts");
            for (JsonElement p : parts) {
                int s = partStatus(sid, p.getAsJsonObject());
                done += s >= 3 ? 1 : 0;
                started += s >= 2 ? 1 : 0;
            }
            return done == parts.size() ? 3 : started > 0 ? 2 : 1;
        }
        int saved = Store.num(store.mine(sid, "bizSteps"), Store.str(step, "lsn_step_id"));
        return saved == 0 ? 1 : saved;
    }

    private int doneSteps(String sid, JsonObject lesson) {
        int done = 0;
        for (JsonElement s : lesson.getAsJsonArray("steps")) {
            done += stepStatus(sid, lesson, s.getAsJsonObject()) == 3 ? 1 : 0;
        }
        return done;
    }

    private int lessonCount() {
        int n = 0;
        for (JsonElement u : course().getAsJsonArray("units")) {
            n += u.getAsJsonObject().getAsJsonArray("lessons").size();
        }
        return n;
    }

    private JsonObject courseData(String sid, String cpId) throws ApiError {
        JsonObject c = course();
        if (!cpId.equals(Store.str(c, "id"))) {
            throw new ApiError(400, "no such course pack");
        }
        JsonObject data = new JsonObject();
        for (String k : new String[]{"id", "name", "description", "background", "level", "price", "free_try", "report_url"}) {
            data.add(k, c.get(k));
        }
        boolean paid = paid(store, sid);
        data.addProperty("is_pay", paid ? 1 : 0);
        data.addProperty("std_cmb_id", Store.num(store.mine(sid, "shop"), "biz_cmb_id"));
        data.addProperty("is_time_match", 1);
        data.addProperty("is_level_match", 1);
        data.addProperty("comb_begin_time", 0);
        data.addProperty("unit_count", c.getAsJsonArray("units").size());
        data.addProperty("lesson_count", lessonCount());
        // only paid data has a current lesson
        data.addProperty("cur_unit", 0);
        data.addProperty("cur_lesson", 0);
        JsonArray units = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("units")) {
            JsonObject u = e.getAsJsonObject();
            JsonObject unit = new JsonObject();
            for (String k : new String[]{"id", "sort", "name", "title_en", "title_cn", "image", "description"}) {
                unit.add(k, u.get(k));
            }
            unit.addProperty("course_pack_id", Store.num(c, "id"));
            unit.addProperty("class_type", 1);
            unit.addProperty("status", 1);
            unit.addProperty("class_id", -1);
            unit.addProperty("count", u.getAsJsonArray("lessons").size());
            unit.add("list", lessons(sid, u));
            units.add(unit);
        }
        data.add("content", units);
        return (JsonObject) server.withUrls(data);
    }

    private JsonArray lessons(String sid, JsonObject unit) {
        JsonArray list = new JsonArray();
        for (JsonElement e : unit.getAsJsonArray("lessons")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject lesson = new JsonObject();
            for (String k : new String[]{"id", "sort", "name", "mid", "stype", "title_en", "title_cn", "image"}) {
                lesson.add(k, l.get(k));
            }
            lesson.addProperty("lesson", Store.str(l, "name"));
            lesson.addProperty("unit", Store.str(unit, "name"));
            lesson.addProperty("unit_sort", Store.num(unit, "sort"));
            lesson.addProperty("course_pack_id", Store.num(course(), "id"));
            lesson.addProperty("class_type", 1);
            lesson.addProperty("class_id", -1);
            boolean locked = locked(sid, l);
            lesson.addProperty("status", locked ? -1 : 1);
            int steps = l.getAsJsonArray("steps").size();
            int done = locked ? 0 : doneSteps(sid, l);
            lesson.addProperty("percent", done * 100 / steps);
            lesson.addProperty("is_learn", done == steps ? 1 : -1);
            list.add(lesson);
        }
        return list;
    }

    private JsonArray packs(String sid) {
        JsonObject c = course();
        boolean paid = paid(store, sid);
        JsonObject pack = new JsonObject();
        pack.add("id", c.get("id"));
        pack.add("name", c.get("name"));
        pack.add("description", c.get("description"));
        pack.add("background", c.get("background"));
        pack.add("level", c.get("level"));
        pack.addProperty("unit_count", String.valueOf(c.getAsJsonArray("units").size()));
        pack.addProperty("lesson_count", String.valueOf(lessonCount()));
        pack.addProperty("is_pay", paid ? 1 : 0);
        pack.addProperty("is_lsn_active", paid ? 1 : 0);
        pack.addProperty("is_level_match", 1);
        pack.addProperty("is_time_match", 1);
        pack.addProperty("comb_begin_time", 0);
        pack.addProperty("left_days", 0);
        pack.addProperty("tch_from", "1");
        JsonArray items = new JsonArray();
        int allSteps = 0;
        int allDone = 0;
        for (JsonElement u : c.getAsJsonArray("units")) {
            for (JsonElement e : u.getAsJsonObject().getAsJsonArray("lessons")) {
                JsonObject l = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                int steps = l.getAsJsonArray("steps").size();
                int done = locked(sid, l) ? 0 : doneSteps(sid, l);
                allSteps += steps;
                allDone += done;
                item.add("id", l.get("id"));
                item.add("course_pack_id", c.get("id"));
                item.add("title_cn", l.get("title_cn"));
                item.add("title_en", l.get("title_en"));
                item.addProperty("steps", steps);
                item.addProperty("steped", done);
                item.addProperty("steps_finished", done);
                items.add(item);
            }
        }
        pack.addProperty("percent", allDone * 100 / Math.max(1, allSteps));
        pack.add("content", items);
        JsonArray list = new JsonArray();
        list.add(pack);
        return (JsonArray) server.withUrls(list);
    }

    private JsonElement lessonDetail(String sid, JsonObject l) {
        JsonObject[] found = findLesson(Store.str(l, "id"));
        JsonObject data = new JsonObject();
        data.add("id", l.get("id"));
        data.add("name", l.get("name"));
        data.add("title_en", l.get("title_en"));
        data.add("title_cn", l.get("title_cn"));
        data.add("mid", l.get("mid"));
        data.add("stype", l.get("stype"));
        data.add("background", l.get("image"));
        data.add("lesson", l.get("sort"));
        data.add("unit", found[0].get("sort"));
        data.addProperty("class_type", 1);
        data.addProperty("std_cmb_id", Store.num(store.mine(sid, "shop"), "biz_cmb_id"));
        data.add("course_pack_id", course().get("id"));
        JsonArray steps = new JsonArray();
        for (JsonElement e : l.getAsJsonArray("steps")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject step = new JsonObject();
            step.add("step_type", s.get("step_type"));
            step.add("lsn_step_id", s.get("lsn_step_id"));
            step.add("ename", s.get("ename"));
            step.add("cname", s.get("cname"));
            step.addProperty("image", "");
            int status = stepStatus(sid, l, s);
            step.addProperty("step_status", status);
            step.addProperty("lsn_status", status);
            step.addProperty("class_id", 0);
            steps.add(step);
        }
        data.add("list", steps);
        JsonArray mts = new JsonArray();
        if (l.has("parts")) {
            for (JsonElement e : l.getAsJsonArray("parts")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject c = partClass(sid, p);
                JsonObject m = new JsonObject();
                m.add("mid", p.get("mid"));
                m.add("title", p.get("title"));
                m.add("stype", p.get("stype"));
                m.add("lsn_step_id", p.get("lsn_step_id"));
                m.addProperty("class_id", c == null ? 0 : Store.num(c, "id"));
                int status = partStatus(sid, p);
                m.addProperty("lsn_status", status);
                m.addProperty("status", status);
                mts.add(m);
            }
        }
        data.add("mts", mts);
        return server.withUrls(data);
    }

    /** A step's content: the lesson must have a step of the endpoint's type. */
    private JsonElement content(String sid, String name, JsonObject lesson) throws ApiError {
        int[] types;
        String key;
        switch (name) {
            case "videoInfo": types = new int[]{1}; key = "video"; break;
            case "topicVideo": types = new int[]{10}; key = "video"; break;
            case "reviewVideo": types = new int[]{5, 8}; key = "video"; break;
            case "keywordsInfo": types = new int[]{2}; key = "words"; break;
            case "dialogueInfo": types = new int[]{3}; key = "dialogue"; break;
            case "roleplayInfo": types = new int[]{4}; key = "roleplay"; break;
            case "Dubinfo": types = new int[]{6}; key = "dub"; break;
            default: types = new int[]{9}; key = "exercise"; break;
        }
        boolean has = false;
        for (JsonElement s : lesson.getAsJsonArray("steps")) {
            for (int t : types) {
                has |= Store.num(s.getAsJsonObject(), "step_type") == t;
            }
        }
        if (!has || !lesson.has(key)) {
            throw new ApiError(400, "this lesson has no such step");
        }
        JsonElement data = server.withUrls(lesson.get(key));
        if (data.isJsonObject()) {
            data.getAsJsonObject().add("id", lesson.get("id"));
        }
        return data;
    }
}
