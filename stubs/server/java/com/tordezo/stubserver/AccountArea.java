package com.tordezo.stubserver;

import com.google.gson.JsonObject;

/**
 * Part of the stand-in for the app's HTTP API server: accounts and sessions (V1/Students/...),
 * as com.tordezo.http.ApiClient calls them: log-in with the password the app sends (it sends a
 * hash; the server keeps and compares exactly what it gets), token log-in (autoLogin),
 * registration, SMS codes (kept, not sent: ApiServer.lastSmsCode reads them), password reset,
 * and the profile's changes. Log-in replies carry the app's UserBean fields plus the token.
 */
class AccountArea implements Area {
    /** SmsCodeType: 1 find password, 2 change phone, 3 register. */
    private static final String FIND_PASSWORD = "1";
    private static final String CHANGE_PHONE = "2";

    private final ApiServer server;
    private final Store store;

    AccountArea(ApiServer server) {
        this.server = server;
        this.store = server.store();
        server.route("POST", "V1/Students/login", false, this);
        server.route("POST", "V1/Students/autoLogin", false, this);
        server.route("POST", "V1/Students/register", false, this);
        server.route("GET", "V1/Students/smsCode", false, this);
        server.route("GET", "V1/Students/verifyCode", false, this);
        server.route("PUT", "V1/Students/resetPassword", false, this);
        server.route("PUT", "V1/Students/setProfile", true, this);
        server.route("PUT", "V1/Students/saveMobile", true, this);
        server.route("PUT", "V1/Students/chgPwd", true, this);
        server.route("PUT", "V1/Students/updateGtid", true, this);
        server.route("POST", "V1/Students/saveAvatar", true, this);
        server.route("GET", "V1/Students/userAcoin", true, this);
    }

    @Override
    public Object handle(Request req) throws ApiError {
        JsonObject me = req.userId == null ? null : store.students.get(req.userId);
        switch (req.path) {
            case "V1/Students/login": {
                JsonObject s = store.findStudent(req.need("username"));
                if (s == null) {
                    // LoginActivity reads 404 (a success code for the client) as "no such user"
                    throw new ApiError(404, "user does not exist");
                }
                if (!req.need("password").equals(Store.str(s, "password"))) {
                    throw new ApiError(400, "wrong account or password");
                }
                store.newToken(Store.str(s, "id"));
                return logIn(store, req, s);
            }
            case "V1/Students/autoLogin": {
                String id = store.tokenUser(req.param("token"));
                if (id == null || !store.students.containsKey(id)) {
                    throw new ApiError(401, "login expired, please log in again");
                }
                return logIn(store, req, store.students.get(id));
            }
            case "V1/Students/register": {
                String mobile = req.need("mobile");
                String password = req.need("password");
                if (store.findStudent(mobile) != null) {
                    throw new ApiError(400, "this mobile is already registered");
                }
                if (req.param("code") != null) {
                    checkCode(mobile, "3", req.param("code"), true);
                }
                store.addStudent(mobile, password);
                return null;
            }
            case "V1/Students/smsCode": {
                String mobile = req.need("mobile");
                String option = req.need("option");
                boolean known = store.findStudent(mobile) != null;
                if (FIND_PASSWORD.equals(option)) {
                    if (!known) {
                        throw new ApiError(400, "this mobile is not registered");
                    }
                } else if (CHANGE_PHONE.equals(option) || "3".equals(option)) {
                    if (known) {
                        throw new ApiError(400, "this mobile is already registered");
                    }
                } else {
                    throw new ApiError(400, "unknown option: " + option);
                }
                store.smsCodes.put(mobile, new String[]{option, store.randomDigits(6)});
                return null;
            }
            case "V1/Students/verifyCode":
                checkCode(req.need("mobile"), req.need("option"), req.need("yzm"), false);
                return null;
            case "V1/Students/resetPassword": {
                String mobile = req.need("mobile");
                JsonObject s = store.findStudent(mobile);
                if (s == null) {
                    throw new ApiError(400, "this mobile is not registered");
                }
                String password = req.need("newpassword");
                checkCode(mobile, FIND_PASSWORD, req.need("code"), true);
                s.addProperty("password", password);
                return null;
            }
            case "V1/Students/setProfile":
                for (String key : new String[]{"nickname", "email", "skype", "qq"}) {
                    if (req.param(key) != null) {
                        me.addProperty(key, req.param(key));
                    }
                }
                // the push setting comes as gtalert and is kept as the log-in reply's gt_alert
                if (req.param("gtalert") != null) {
                    me.addProperty("gt_alert", req.param("gtalert"));
                }
                return null;
            case "V1/Students/saveMobile": {
                String mobile = req.need("mobile");
                JsonObject owner = store.findStudent(mobile);
                if (owner != null && owner != me) {
                    throw new ApiError(400, "this mobile is already registered");
                }
                checkCode(mobile, CHANGE_PHONE, req.need("code"), true);
                me.addProperty("mobile", mobile);
                return null;
            }
            case "V1/Students/chgPwd": {
                if (!req.need("oldpassword").equals(Store.str(me, "password"))) {
                    throw new ApiError(400, "wrong old password");
                }
                me.addProperty("password", req.need("newpassword"));
                return null;
            }
            case "V1/Students/updateGtid":
                me.addProperty("gtid", req.need("gtid"));
                return null;
            case "V1/Students/saveAvatar": {
                Request.Upload file = req.file("file");
                if (file == null || file.bytes.length == 0) {
                    throw new ApiError(400, "missing parameter: file");
                }
                String path = "files/avatar/" + req.userId + "-" + store.randomHex(4);
                store.uploads.put(path, file);
                me.addProperty("avatar", server.url(path));
                JsonObject data = new JsonObject();
                data.addProperty("avatar", server.url(path));
                return data;
            }
            case "V1/Students/userAcoin": {
                // UserAcoinManager acts on errorCode 200 only, with acoin as a string
                JsonObject data = new JsonObject();
                data.addProperty("acoin", me.has("acoin") ? me.get("acoin").getAsString() : "0");
                return data;
            }
            default:
                throw new ApiError(404, "no such endpoint: " + req.path);
        }
    }

    /** Starts a session (the cookie) and answers with the profile and the log-in token. */
    static JsonObject logIn(Store store, Request req, JsonObject student) {
        String id = Store.str(student, "id");
        req.setCookie(ApiServer.SESSION_COOKIE, store.newSession(id));
        JsonObject profile = student.deepCopy();
        profile.remove("password");
        profile.addProperty("token", store.tokenOf(id));
        return profile;
    }

    /** The last code sent to the mobile must be for this option and equal code. */
    private void checkCode(String mobile, String option, String code, boolean consume) throws ApiError {
        String[] sent = store.smsCodes.get(mobile);
        if (sent == null || !sent[0].equals(option) || !sent[1].equals(code)) {
            throw new ApiError(400, "wrong verification code");
        }
        if (consume) {
            store.smsCodes.remove(mobile);
        }
    }

    static String lastCode(Store store, String mobile) {
        String[] sent = store.smsCodes.get(mobile);
        return sent == null ? null : sent[1];
    }
}
