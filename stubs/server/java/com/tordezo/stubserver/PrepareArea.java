package com.tordezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the app's HTTP API server: the preparation course
 * (V1/SmiledailyApi/..., seed "prepareLessons": lessons by level and unit, each with its tip
 * video, tips and exercises, and the textbook lesson (mid) it prepares for). The lesson list of a
 * unit, or with appraisal the lessons marked for the level test; a lesson's detail by lesson id or
 * by mid, its fields at the top level of the reply as the app reads them; and each student's
 * wrong-answer set of tips: saveTipResult adds a tip, newGetTipResult pages it (errorCode 0, and 2
 * when a page is empty), delTipResult drops the tips the student has learned.
 */
class PrepareArea implements Area {
    private static final String BASE = "V1/SmiledailyApi/";
    private final ApiServer server;
    private final Store store;

    PrepareArea(ApiServer server) {
        this.server = server;
        this.store = server.store();
        for (String p : new String[]{"getLessonList", "getLessonDetail", "saveTipResult", "newGetTipResult", "delTipResult"}) {
            server.route("POST", BASE + p, true, this);
        }
    }

    @Override
    public Object handle(Request req) throws ApiError {
        JsonObject mine = store.mine(req.userId, "prepare");
        if (!mine.has("wrong")) {
            mine.add("wrong", new JsonArray());
        }
        JsonArray wrong = mine.getAsJsonArray("wrong");
        switch (req.path.substring(BASE.length())) {
            case "getLessonList": {
                String appraisal = req.param("appraisal");
                JsonArray list = new JsonArray();
                for (JsonElement e : store.array("prepareLessons")) {
                    JsonObject l = e.getAsJsonObject();
                    boolean in = appraisal != null ? Store.num(l, "appraisal") == 1
                            : Store.str(l, "level").equals(req.need("levelId")) && Store.str(l, "unit").equals(req.need("unitId"));
                    if (in) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", Store.num(l, "id"));
                        for (String k : new String[]{"name", "info", "pic"}) {
                            item.addProperty(k, Store.str(l, k));
                        }
                        list.add(item);
                    }
                }
                return server.withUrls(list);
            }
            case "getLessonDetail": {
                String mid = req.param("mid");
                JsonObject l = Store.find(store.array("prepareLessons"), mid != null ? "mid" : "id", mid != null ? mid : req.need("lessonId"));
                if (l == null) {
                    throw new ApiError(400, "no such lesson");
                }
                JsonObject d = new JsonObject();
                for (String k : new String[]{"id", "name", "info", "score", "mid"}) {
                    d.addProperty(k, Store.str(l, k));
                }
                d.addProperty("levelId", Store.str(l, "level"));
                d.addProperty("unitId", Store.str(l, "unit"));
                d.addProperty("knowledgeNum", String.valueOf(l.getAsJsonArray("tips").size()));
                d.add("video", l.get("video"));
                d.add("tips", l.get("tips"));
                d.add("exercises", l.get("exercises"));
                return ApiServer.Reply.flat((JsonObject) server.withUrls(d));
            }
            case "saveTipResult": {
                String id = req.need("tipId");
                if (tip(id) == null) {
                    throw new ApiError(400, "no such tip");
                }
                wrong.remove(new JsonPrimitive(id));
                wrong.add(id);
                return null;
            }
            case "newGetTipResult": {
                List<JsonElement> list = new ArrayList<JsonElement>();
                for (JsonElement id : wrong) {
                    JsonObject t = tip(id.getAsString());
                    JsonObject set = new JsonObject();
                    for (String k : new String[]{"id", "content", "audio", "pic", "info"}) {
                        set.addProperty(k, Store.str(t, k));
                    }
                    list.add(0, server.withUrls(set));
                }
                JsonArray page = Store.page(list, req.intParam("p", 1), 10);
                if (page.size() == 0) {
                    throw new ApiError(2, "no more data");
                }
                return ApiServer.Reply.of(0, "success", page);
            }
            case "delTipResult": {
                List<String> ids = req.list("tipId");
                for (String id : ids) {
                    wrong.remove(new JsonPrimitive(id));
                }
                return null;
            }
            default:
                throw new ApiError(404, "no such endpoint: " + req.path);
        }
    }

    /** A tip of any lesson by id, or null. */
    private JsonObject tip(String id) {
        for (JsonElement e : store.array("prepareLessons")) {
            JsonObject t = Store.find(e.getAsJsonObject().getAsJsonArray("tips"), "id", id);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
