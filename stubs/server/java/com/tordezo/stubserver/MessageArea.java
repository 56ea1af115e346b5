package com.tordezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the app's HTTP API server: messages, activities and feedback, as
 * com.tordezo.http.ApiClient calls them: the message centre (seed "messages", each student's
 * read flags: flag and display 1 are read), a message, the important one, marking one or all read; the
 * activities zone, banner and pop-up ads (seed "activities", "ads"); feedback sent with its
 * picture, and the student's feedback list.
 */
class MessageArea implements Area {
    private final ApiServer server;
    private final Store store;

    MessageArea(ApiServer server) {
        this.server = server;
        this.store = server.store();
        for (String p : new String[]{"V2/Message/list", "V1/Message/detail", "V1/Message/importanceMsg", "V3/Activities",
                "V1/Activities/imgPlay", "V1/Activities/read", "V3/Students/feedBacks"}) {
            server.route("GET", p, true, this);
        }
        server.route("PUT", "V2/Message/setMessStatus", true, this);
        server.route("PUT", "V1/Message/setMessStuAll", true, this);
        server.route("POST", "V3/Students/saveFeedback", true, this);
    }

    @Override
    public Object handle(Request req) throws ApiError {
        String sid = req.userId;
        JsonObject read = store.mine(sid, "readMessages");
        switch (req.path) {
            case "V2/Message/list": {
                int type = req.intParam("msg_type", 0);
                List<JsonElement> list = new ArrayList<JsonElement>();
                for (JsonElement e : store.array("messages")) {
                    if (type == 0 || type == Store.num(e.getAsJsonObject(), "msg_type")) {
                        list.add(message(read, e.getAsJsonObject()));
                    }
                }
                return server.withUrls(Store.page(list, req.intParam("p", 1), 10));
            }
            case "V1/Message/detail":
            case "V2/Message/setMessStatus": {
                JsonObject m = Store.find(store.array("messages"), "id", req.need("id"));
                if (m == null) {
                    throw new ApiError(400, "no such message");
                }
                read.addProperty(Store.str(m, "id"), 1);
                return req.path.endsWith("detail") ? server.withUrls(message(read, m)) : null;
            }
            case "V1/Message/importanceMsg":
                for (JsonElement e : store.array("messages")) {
                    JsonObject m = e.getAsJsonObject();
                    if (Store.num(m, "display") == 1 && !read.has(Store.str(m, "id"))) {
                        return server.withUrls(message(read, m));
                    }
                }
                throw new ApiError(400, "no important message");
            case "V1/Message/setMessStuAll": {
                int type = req.intParam("msg_type", 0);
                for (JsonElement e : store.array("messages")) {
                    if (type == 0 || type == Store.num(e.getAsJsonObject(), "msg_type")) {
                        read.addProperty(Store.str(e.getAsJsonObject(), "id"), 1);
                    }
                }
                return null;
            }
            case "V3/Activities":
            case "V1/Activities/imgPlay": {
                List<JsonElement> list = new ArrayList<JsonElement>();
                for (JsonElement e : store.array("activities")) {
                    JsonObject a = e.getAsJsonObject().deepCopy();
                    a.addProperty("create_time", Store.when(a));
                    a.remove("days_ago");
                    if (req.path.startsWith("V3") || a.has("image") && !Store.str(a, "image").isEmpty()) {
                        list.add(a);
                    }
                }
                return server.withUrls(Store.page(list, req.intParam("p", 1), 10));
            }
            case "V1/Activities/read": {
                List<String> types = req.list("type");
                JsonArray list = new JsonArray();
                for (JsonElement e : store.array("ads")) {
                    if (types.isEmpty() || types.contains(Store.str(e.getAsJsonObject(), "show_type"))) {
                        list.add(e);
                    }
                }
                return server.withUrls(list);
            }
            case "V3/Students/saveFeedback": {
                String content = req.need("content");
                JsonObject f = new JsonObject();
                f.addProperty("type", req.param("type", "0"));
                f.addProperty("content", content);
                Request.Upload pic = req.file("pic");
                String path = "";
                if (pic != null) {
                    path = "files/feedback/" + sid + "-" + store.newId();
                    store.uploads.put(path, pic);
                }
                f.addProperty("pic", path);
                f.addProperty("create_time", Store.now());
                f.addProperty("reply_time", 0);
                f.addProperty("reply", "");
                JsonObject mine = store.mine(sid, "feedback");
                if (!mine.has("list")) {
                    mine.add("list", new JsonArray());
                }
                mine.getAsJsonArray("list").add(f);
                store.log("saveFeedback", f);
                return null;
            }
            case "V3/Students/feedBacks": {
                List<JsonElement> list = new ArrayList<JsonElement>();
                JsonObject mine = store.mine(sid, "feedback");
                for (JsonElement e : mine.has("list") ? mine.getAsJsonArray("list") : new JsonArray()) {
                    list.add(0, e);
                }
                return server.withUrls(Store.page(list, req.intParam("p", 1), 10));
            }
            default:
                throw new ApiError(404, "no such endpoint: " + req.path);
        }
    }

    private static JsonObject message(JsonObject read, JsonObject m) {
        JsonObject out = m.deepCopy();
        out.addProperty("create_time", String.valueOf(Store.when(m)));
        out.remove("days_ago");
        out.addProperty("flag", read.has(Store.str(m, "id")) ? 1 : 0);
        // The app reads display 1 as read (MessagesEntity.Data.MESSAGE_IS_READ); the seed's
        // display only picks the important message.
        out.addProperty("display", read.has(Store.str(m, "id")) ? 1 : 0);
        return out;
    }
}
