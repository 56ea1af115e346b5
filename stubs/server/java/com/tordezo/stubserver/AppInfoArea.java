package com.tordezo.stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in for the app's HTTP API server: app information and reports, as
 * com.tordezo.http.ApiClient calls them: the splash ad (seed "splash", none when absent), the
 * newest app version (seed "appUpdate"), the skin (seed "skin", none when absent), and the two
 * report endpoints, whose records ApiServer.records("appLogUpload" / "clientEnvLog") returns.
 */
class AppInfoArea implements Area {
    private final ApiServer server;
    private final Store store;

    AppInfoArea(ApiServer server) {
        this.server = server;
        this.store = server.store();
        server.route("GET", "V1/AppInfo/splash", false, this);
        server.route("GET", "V1/AppInfo/newAppUpdate", true, this);
        server.route("GET", "V1/Public/appDerma", true, this);
        server.route("POST", "V1/Public/appLogUpload", true, this);
        server.route("POST", "V1/Public/clientEnvLog", true, this);
    }

    @Override
    public Object handle(Request req) throws ApiError {
        switch (req.path) {
            case "V1/AppInfo/splash":
                return server.withUrls(store.object("splash"));
            case "V1/AppInfo/newAppUpdate":
                return server.withUrls(store.object("appUpdate"));
            case "V1/Public/appDerma":
                return server.withUrls(store.object("skin"));
            case "V1/Public/appLogUpload": {
                Request.Upload log = req.file("appLog");
                if (log == null) {
                    throw new ApiError(400, "missing parameter: appLog");
                }
                JsonObject record = new JsonObject();
                record.addProperty("sid", req.userId);
                record.addProperty("time", req.param("time", ""));
                record.addProperty("filename", log.filename);
                record.addProperty("size", log.bytes.length);
                record.addProperty("content", new String(log.bytes, StandardCharsets.UTF_8));
                store.log("appLogUpload", record);
                return null;
            }
            case "V1/Public/clientEnvLog": {
                JsonObject record = new JsonObject();
                record.addProperty("sid", req.userId);
                record.addProperty("cid", req.param("cid", ""));
                record.addProperty("code", req.need("code"));
                record.addProperty("msg", req.param("msg", ""));
                store.log("clientEnvLog", record);
                return null;
            }
            default:
                throw new ApiError(404, "no such endpoint: " + req.path);
        }
    }
}
