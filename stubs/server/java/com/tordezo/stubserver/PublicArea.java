package com.tordezo.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the stand-in for the app's HTTP API server: what is left of com.tordezo.http.ApiClient:
 * share texts by id (V1/Public/shareClass, seed "shareContents", each with a generated landing
 * page), the study ability report (V2/Students/studyAbility: a generated page of the student's
 * level and finished classes, and the FAQ page of seed "studyAbilityFaq"), and the A-coin gift
 * of the official messages (V1/Activities/receiveAcoin, seed "acoinGift": once per student,
 * added to its A-coin).
 */
class PublicArea implements Area {
    private final ApiServer server;
    private final Store store;

    PublicArea(ApiServer server) {
        this.server = server;
        this.store = server.store();
        server.route("GET", "V1/Public/shareClass", true, this);
        server.route("GET", "V2/Students/studyAbility", true, this);
        server.route("GET", "V1/Activities/receiveAcoin", true, this);
    }

    @Override
    public Object handle(Request req) throws ApiError {
        JsonObject me = store.students.get(req.userId);
        switch (req.path) {
            case "V1/Public/shareClass": {
                JsonObject s = Store.find(store.array("shareContents"), "id", req.need("id"));
                if (s == null) {
                    throw new ApiError(400, "nothing to share");
                }
                JsonObject d = s.deepCopy();
                d.addProperty("url", server.page("files/share/" + Store.str(s, "id") + ".html", Store.str(s, "title"),
                        "<h2>" + ApiServer.html(Store.str(s, "title")) + "</h2><p>" + ApiServer.html(Store.str(s, "content")) + "</p>"));
                return server.withUrls(d);
            }
            case "V2/Students/studyAbility": {
                StringBuilder faq = new StringBuilder("<h2>FAQ</h2>");
                for (JsonElement e : store.array("studyAbilityFaq")) {
                    faq.append("<p>").append(ApiServer.html(e.getAsString())).append("</p>");
                }
                String report = "<h2>" + ApiServer.html(Store.str(me, "nickname")) + "</h2><p>Level " + ApiServer.html(Store.str(me, "level"))
                        + "-" + ApiServer.html(Store.str(me, "sub_level")) + "</p><p>Finished classes: "
                        + store.classesOf(req.userId, null, true).size() + "</p><p>" + ApiServer.html(Store.str(me, "study_ability")) + "</p>";
                JsonObject data = new JsonObject();
                data.addProperty("studyAbilityUrl", server.page("files/web/study-ability-" + req.userId + ".html", "Study ability", report));
                data.addProperty("faqUrl", server.page("files/web/study-ability-faq.html", "FAQ", faq.toString()));
                return data;
            }
            case "V1/Activities/receiveAcoin": {
                JsonObject gift = store.object("acoinGift");
                JsonObject mine = store.mine(req.userId, "acoinGift");
                if (gift == null || mine.has("received")) {
                    throw new ApiError(400, gift == null ? "no A-coin to receive" : "you have received it already");
                }
                mine.addProperty("received", Store.now());
                ShopArea.acoin(store, req.userId, Store.num(gift, "acoin"), "Gift");
                JsonObject data = new JsonObject();
                data.addProperty("acoin", Store.str(gift, "acoin"));
                return data;
            }
            default:
                throw new ApiError(404, "no such endpoint: " + req.path);
        }
    }
}
