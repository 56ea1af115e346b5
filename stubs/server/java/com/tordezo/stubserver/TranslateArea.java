package com.tordezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Stands in for the outside translation service that com.tordezo.util.TranslateUtil calls (a paid
 * API with a placeholder key), which TranslateUtil reaches under fanyi/ on the API root when that
 * is set. The reply has the shape TranslateEntity reads: a success errorCode and "translation",
 * a list holding the seed "translations" entry for the query (matched without case, spaces or
 * closing punctuation), or the query itself where no entry fits. The key is not checked.
 */
class TranslateArea implements Area {
    private final Store store;

    TranslateArea(ApiServer server) {
        this.store = server.store();
        server.outsideRoute("GET", "fanyi/paidapi/fanyiapi", this);
    }

    @Override
    public Object handle(Request req) throws ApiError {
        String q = req.need("q");
        JsonObject words = store.object("translations");
        JsonElement found = words == null ? null : words.get(q.trim().replaceAll("[.?!]+$", "").toLowerCase(Locale.ROOT));
        JsonArray translation = new JsonArray();
        translation.add(found == null ? q : found.getAsString());
        JsonObject fields = new JsonObject();
        fields.add("translation", translation);
        return ApiServer.Reply.flat(fields);
    }
}
