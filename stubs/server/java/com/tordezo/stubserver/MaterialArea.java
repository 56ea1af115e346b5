package com.tordezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the stand-in for the app's HTTP API server: textbooks for one-to-one classes (seed
 * "textbooks", grouped by their category cId), as com.tordezo.http.ApiClient calls them: the
 * recommended, recently used (from the student's classes), favourite and other books, a book's
 * units and lessons (nextPage; lessons of a free book are open to try), the books a teacher
 * teaches, the book names, and the student's main book and default teaching tool.
 */
class MaterialArea implements Area {
    private final ApiServer server;
    private final Store store;

    MaterialArea(ApiServer server) {
        this.server = server;
        this.store = server.store();
        for (String p : new String[]{"V1/Materials/recommendMaterials", "V1/Materials/recentUsedMt", "V2/Materials/nextPage",
                "V1/Materials/collectionMaterials", "V1/Materials/otherMaterials", "V1/Materials/classMaterial",
                "V1/Materials/ma_serial", "V1/Students/mainMt"}) {
            server.route("GET", p, true, this);
        }
        server.route("POST", "V1/Materials/saveCollectMaterial", true, this);
        server.route("PUT", "V1/Students/setMainMt", true, this);
        server.route("PUT", "V1/Students/choice", true, this);
    }

    @Override
    public Object handle(Request req) throws ApiError {
        String sid = req.userId;
        JsonObject me = store.students.get(sid);
        JsonObject mine = store.mine(sid, "materials");
        if (!mine.has("fav")) {
            mine.add("fav", new JsonArray());
        }
        JsonArray favs = mine.getAsJsonArray("fav");
        switch (req.path) {
            case "V1/Materials/recommendMaterials":
            case "V1/Materials/recentUsedMt": {
                boolean recent = req.path.endsWith("recentUsedMt");
                JsonObject data = new JsonObject();
                JsonArray books = new JsonArray();
                for (JsonElement e : store.array("textbooks")) {
                    JsonObject b = e.getAsJsonObject();
                    if (recent ? used(sid, b) : books.size() == 0) {
                        data.add("cId", b.get("cId"));
                        data.add("cName", b.get("cName"));
                        data.add("type", b.get("type"));
                        // the user's textbook stype: books up to this tId open (the app compares the numbers)
                        data.add("stype", b.get("tId"));
                        books.add(book(b, favs));
                    }
                }
                data.add("data", books);
                return server.withUrls(data);
            }
            case "V1/Materials/collectionMaterials":
            case "V1/Materials/otherMaterials":
            case "V1/Materials/classMaterial": {
                JsonObject t = req.path.endsWith("classMaterial") ? store.teacher(req.need("tid")) : null;
                JsonArray groups = new JsonArray();
                for (JsonElement e : store.array("textbooks")) {
                    JsonObject b = e.getAsJsonObject();
                    if (req.path.endsWith("collectionMaterials") && !favs.contains(b.get("tId"))) {
                        continue;
                    }
                    if (t != null && t.has("books") && !t.getAsJsonArray("books").contains(b.get("tId"))) {
                        continue;
                    }
                    JsonObject group = Store.find(groups, "cId", Store.str(b, "cId"));
                    if (group == null) {
                        group = new JsonObject();
                        group.add("cId", b.get("cId"));
                        group.add("cName", b.get("cName"));
                        group.add("type", b.get("type"));
                        group.addProperty("isRcmd", "-1");
                        group.add("data", new JsonArray());
                        groups.add(group);
                    }
                    JsonObject item = book(b, favs);
                    if (t != null) {
                        item.add("tid", item.remove("tId"));
                        item.add("tname", item.remove("tName"));
                    }
                    group.getAsJsonArray("data").add(item);
                }
                return server.withUrls(groups);
            }
            case "V2/Materials/nextPage": {
                JsonObject b = Store.find(store.array("textbooks"), "tId", req.need("stype"));
                if (b == null) {
                    throw new ApiError(400, "no such textbook");
                }
                JsonObject data = new JsonObject();
                data.add("tName", b.get("tName"));
                data.add("tPic", b.get("img_url"));
                data.addProperty("tLevel", Store.str(b, "cName"));
                data.add("stype", b.get("tId"));
                data.addProperty("isRcmd", req.param("isRcmd", "-1"));
                data.addProperty("isMyFave", favs.contains(b.get("tId")) ? "1" : "-1");
                data.addProperty("userSort", "-1");
                data.addProperty("p", "1");
                int lessons = 0;
                JsonArray units = new JsonArray();
                for (JsonElement u : b.getAsJsonArray("units")) {
                    JsonObject unit = new JsonObject();
                    unit.add("unit", u.getAsJsonObject().get("name"));
                    unit.addProperty("totaltitle", Store.str(b, "tName"));
                    JsonArray list = new JsonArray();
                    int n = 0;
                    for (JsonElement l : u.getAsJsonObject().getAsJsonArray("lessons")) {
                        JsonObject lesson = l.getAsJsonObject();
                        JsonObject m = new JsonObject();
                        m.addProperty("id", Store.str(lesson, "id"));
                        m.add("name", lesson.get("name"));
                        m.add("title", lesson.get("info"));
                        m.addProperty("lesson", String.valueOf(++n));
                        m.add("unit", u.getAsJsonObject().get("name"));
                        m.addProperty("part", "1");
                        // 1 not bought, 2 bought, 3 to try: the seed's books are free to try
                        m.addProperty("status", "3");
                        m.addProperty("stype", "2");
                        m.addProperty("sort", String.valueOf(++lessons));
                        m.add("img_url", lesson.get("pic"));
                        list.add(m);
                    }
                    unit.add("data", list);
                    units.add(unit);
                }
                data.addProperty("unit_count", units.size());
                data.addProperty("lesson_count", lessons);
                data.add("data", units);
                return server.withUrls(data);
            }
            case "V1/Materials/saveCollectMaterial": {
                JsonObject b = Store.find(store.array("textbooks"), "tId", req.need("mid"));
                if (b == null) {
                    throw new ApiError(400, "no such textbook");
                }
                favs.remove(b.get("tId"));
                if ("1".equals(req.param("flag"))) {
                    favs.add(b.get("tId"));
                }
                return null;
            }
            case "V1/Materials/ma_serial": {
                JsonArray names = new JsonArray();
                for (JsonElement e : store.array("textbooks")) {
                    JsonObject b = e.getAsJsonObject();
                    if (Store.find(names, "cId", Store.str(b, "cId")) == null) {
                        JsonObject n = new JsonObject();
                        n.addProperty("cId", Store.str(b, "cId"));
                        n.add("cName", b.get("cName"));
                        n.add("type", b.get("type"));
                        names.add(n);
                    }
                }
                return names;
            }
            case "V1/Students/mainMt": {
                JsonArray list = new JsonArray();
                for (JsonElement e : store.array("textbooks")) {
                    JsonObject m = new JsonObject();
                    m.add("id", e.getAsJsonObject().get("tId"));
                    m.add("name", e.getAsJsonObject().get("tName"));
                    list.add(m);
                }
                return list;
            }
            case "V1/Students/setMainMt": {
                JsonObject b = Store.find(store.array("textbooks"), "tId", req.need("chiefMaterial"));
                if (b == null) {
                    throw new ApiError(400, "no such textbook");
                }
                me.add("mainMt_id", b.get("tId"));
                me.add("mainMt", b.get("tName"));
                return null;
            }
            case "V1/Students/choice": {
                String tool = req.need("useTool");
                if (Store.find(store.array("tools"), "id", tool) == null) {
                    throw new ApiError(400, "no such tool");
                }
                me.addProperty("use_tool", tool);
                return null;
            }
            default:
                throw new ApiError(404, "no such endpoint: " + req.path);
        }
    }

    private boolean used(String sid, JsonObject book) {
        for (JsonObject c : store.classes) {
            if (sid.equals(Store.str(c, "sid")) && "one".equals(Store.str(c, "kind"))) {
                for (JsonElement u : book.getAsJsonArray("units")) {
                    if (Store.find(u.getAsJsonObject().getAsJsonArray("lessons"), "id", Store.str(c, "mid")) != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private JsonObject book(JsonObject b, JsonArray favs) {
        int used = 0;
        for (JsonObject c : store.classes) {
            for (JsonElement u : b.getAsJsonArray("units")) {
                used += Store.find(u.getAsJsonObject().getAsJsonArray("lessons"), "id", Store.str(c, "mid")) != null ? 1 : 0;
            }
        }
        JsonObject item = new JsonObject();
        item.add("tId", b.get("tId"));
        item.add("tName", b.get("tName"));
        item.add("img_url", b.get("img_url"));
        item.addProperty("isRcmd", "1");
        item.addProperty("isMyFave", favs.contains(b.get("tId")) ? "1" : "0");
        item.addProperty("count", used);
        item.addProperty("totCount", used);
        item.addProperty("parent", Store.str(b, "cName"));
        return item;
    }
}
