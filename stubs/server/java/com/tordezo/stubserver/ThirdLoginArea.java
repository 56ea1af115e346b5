package com.tordezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the app's HTTP API server: third-party log-in and bindings
 * (V1/ThirdLogin/...). A binding ties a vendor (0 QQ, 2 Weibo, 3 WeChat) and its openid to a
 * student; the seed's "thirdPartyBindings" start the list. Log-in with a bound openid logs that
 * student in; an unbound one gets 201 (the app then asks to bind an account). Binding with a
 * mobile and password (thirdPartyBind) checks them and logs in; appFastBind binds the openid to
 * the student of the session. The binding state (is_bind: the student has a binding; vendors:
 * which) and unbinding work on the session's student.
 */
class ThirdLoginArea implements Area {
    private static final String BASE = "V1/ThirdLogin/";
    private final Store store;
    /** Each {sid, vendor, openid}. */
    private final List<JsonObject> bindings = new ArrayList<JsonObject>();

    ThirdLoginArea(ApiServer server) {
        this.store = server.store();
        for (JsonElement e : store.array("thirdPartyBindings")) {
            bindings.add(e.getAsJsonObject().deepCopy());
        }
        server.route("POST", BASE + "stuThirdPartyLogin", false, this);
        server.route("POST", BASE + "thirdPartyBind", false, this);
        server.route("POST", BASE + "appFastBind", false, this);
        server.route("GET", BASE + "getBindThirdParty", true, this);
        server.route("DELETE", BASE + "thirdPartyUnbind", true, this);
    }

    @Override
    public Object handle(Request req) throws ApiError {
        String vendor = req.param("vendor", "");
        switch (req.path.substring(BASE.length())) {
            case "stuThirdPartyLogin": {
                JsonObject b = find("openid", req.need("openid"), vendor);
                if (b == null) {
                    throw new ApiError(201, "authorised, please bind a new or existing account");
                }
                JsonObject s = store.students.get(Store.str(b, "sid"));
                store.newToken(Store.str(s, "id"));
                return AccountArea.logIn(store, req, s);
            }
            case "thirdPartyBind": {
                JsonObject s = store.findStudent(req.need("mobile"));
                if (s == null) {
                    throw new ApiError(404, "user does not exist");
                }
                if (!req.need("password").equals(Store.str(s, "password"))) {
                    throw new ApiError(400, "wrong account or password");
                }
                bind(Store.str(s, "id"), req.need("openid"), vendor);
                store.newToken(Store.str(s, "id"));
                return AccountArea.logIn(store, req, s);
            }
            case "appFastBind":
                if (req.userId == null) {
                    throw new ApiError(401, "login expired");
                }
                bind(req.userId, req.need("openid"), vendor);
                return ApiServer.Reply.of(200, "bound", null);
            case "getBindThirdParty": {
                JsonArray vendors = new JsonArray();
                for (JsonObject b : bindings) {
                    if (Store.str(b, "sid").equals(req.userId)) {
                        vendors.add(Store.num(b, "vendor"));
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("is_bind", vendors.size() > 0);
                data.add("vendors", vendors);
                return data;
            }
            case "thirdPartyUnbind": {
                JsonObject b = find("sid", req.userId, req.need("vendor"));
                if (b == null) {
                    throw new ApiError(400, "not bound");
                }
                bindings.remove(b);
                return ApiServer.Reply.of(200, "unbound", null);
            }
            default:
                throw new ApiError(404, "no such endpoint: " + req.path);
        }
    }

    private void bind(String sid, String openid, String vendor) throws ApiError {
        if (vendor.isEmpty()) {
            throw new ApiError(400, "missing parameter: vendor");
        }
        JsonObject other = find("openid", openid, vendor);
        if (other != null && !Store.str(other, "sid").equals(sid)) {
            throw new ApiError(400, "this account is bound to another user");
        }
        if (other == null && find("sid", sid, vendor) != null) {
            throw new ApiError(400, "you have bound another account of this kind");
        }
        if (other == null) {
            JsonObject b = new JsonObject();
            b.addProperty("sid", sid);
            b.addProperty("vendor", vendor);
            b.addProperty("openid", openid);
            bindings.add(b);
        }
    }

    /** The binding of this vendor whose key (sid or openid) has this value, or null. */
    private JsonObject find(String key, String value, String vendor) {
        for (JsonObject b : bindings) {
            if (Store.str(b, key).equals(value) && Store.str(b, "vendor").equals(vendor)) {
                return b;
            }
        }
        return null;
    }
}
