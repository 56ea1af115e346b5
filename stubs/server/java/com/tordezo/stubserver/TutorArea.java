/*
 * The constructor clears the process-wide LocalIm before filling it from the Store, so each new
 * area leaves only the seed's IM state. A caller counts as a tutor only when its id is in seed
 * "tutors", and im_status and remarks are written onto that tutor's seed object, where later
 * requests read them. Wildcard paths are folded to their route key, and req.tail then carries the
 * student id. An IM account is resolved in order: a tutor's accid, else nim_accid, else the
 * tencentinfo identifier.
 */
package com.tordezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.LocalIm;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the app's HTTP API server: tutors and the IM helpers (V1/Tutor/...,
 * IMSystem/...). A tutor (seed "tutors": a log-in of "students" by id, its IM account, status and
 * students, each assigned some days ago) reads and sets its IM status, lists its students, reads
 * a student's card and keeps a remark on it; a student reads the status of its tutor (tutor_id,
 * else the tutor it is assigned to, else the first). Team members are looked up by IM account
 * (students' nim_accid or tencent identifier, tutors' accid, teachers' txid) and teams come from
 * seed "imTeams"; group announcements (seed "groupAnnouncements") page by page and listrows;
 * the weekly recommendation is seed "weeklyRecommend".
 * As the app's server owns the IM's accounts, at its start it registers in the IM (the in-memory
 * stand-in com.netease.nimlib.LocalIm, in-process) each seed user's IM account with its
 * nim_token and profile, the teachers' (txid), the teams with their members and the seed's
 * "imMessages" ({from, to, text}); a tutor's new status goes to its students as the IM custom
 * notification IM_TUTOR_STATUS.
 */
class TutorArea implements Area {
    private final ApiServer server;
    private final Store store;

    TutorArea(ApiServer server) {
        this.server = server;
        this.store = server.store();
        for (String p : new String[]{"V1/Tutor/tutorStatus", "V1/Tutor/students/*", "IMSystem/student/*", "V1/Tutor/teamNumber",
                "V1/Tutor/normalTeamNumber", "IMSystem/group/announcement", "IMSystem/recommend/url"}) {
            server.route("GET", p, true, this);
        }
        server.route("POST", "V1/Tutor/setStatus", true, this);
        server.route("POST", "V1/Tutor/imRemark", true, this);
        registerIm();
    }

    private void registerIm() {
        LocalIm im = LocalIm.get();
        im.clear();
        List<JsonObject> users = new ArrayList<JsonObject>(store.students.values());
        for (JsonElement e : store.array("teachers")) {
            users.add(e.getAsJsonObject());
        }
        for (JsonObject u : users) {
            String accid = u.has("txid") ? Store.str(u, "txid") : account(u);
            if (!accid.isEmpty()) {
                String avatar = Store.str(u, u.has("txid") ? "pic" : "avatar");
                im.putUser(accid, Store.str(u, "nickname"), avatar.startsWith("files/") ? server.url(avatar) : avatar);
                if (!Store.str(u, "nim_token").isEmpty()) {
                    im.putAccount(accid, Store.str(u, "nim_token"));
                }
            }
        }
        for (JsonElement e : store.array("imTeams")) {
            JsonObject team = e.getAsJsonObject();
            im.putTeam(Store.str(team, "id"), Store.str(team, "name"), null, false);
            for (JsonElement m : team.getAsJsonArray("members")) {
                im.addTeamMember(Store.str(team, "id"), m.getAsString(),
                        m.getAsString().equals(Store.str(team, "owner")) ? TeamMemberType.Owner : TeamMemberType.Normal);
            }
        }
        for (JsonElement e : store.array("imMessages")) {
            JsonObject m = e.getAsJsonObject();
            im.sendText(Store.str(m, "from"), Store.str(m, "to"), SessionTypeEnum.P2P, Store.str(m, "text"));
        }
    }

    @Override
    public Object handle(Request req) throws ApiError {
        JsonObject me = store.students.get(req.userId);
        JsonObject myTutor = Store.find(store.array("tutors"), "id", req.userId);
        String path = req.path.startsWith("V1/Tutor/students/") ? "V1/Tutor/students/*"
                : req.path.startsWith("IMSystem/student/") ? "IMSystem/student/*" : req.path;
        switch (path) {
            case "V1/Tutor/tutorStatus": {
                JsonObject t = myTutor != null ? myTutor : tutorOf(me);
                if (t == null) {
                    throw new ApiError(400, "no tutor");
                }
                JsonObject data = new JsonObject();
                data.addProperty("im_status", Store.num(t, "im_status"));
                data.addProperty("msg", Store.str(t, "msg"));
                return data;
            }
            case "V1/Tutor/setStatus": {
                int status = req.intParam("im_status", 0);
                if (myTutor == null) {
                    throw new ApiError(403, "only a tutor has a status");
                }
                if (status < 1 || status > 3) {
                    throw new ApiError(400, "unknown status");
                }
                myTutor.addProperty("im_status", status);
                JsonObject data = new JsonObject();
                data.addProperty("tutor_accid", Store.str(myTutor, "accid"));
                data.addProperty("im_status", status);
                data.addProperty("msg", Store.str(myTutor, "msg"));
                JsonObject notification = new JsonObject();
                notification.addProperty("action", "IM_TUTOR_STATUS");
                notification.add("data", data);
                for (JsonElement e : myTutor.getAsJsonArray("students")) {
                    JsonObject s = store.students.get(Store.str(e.getAsJsonObject(), "sid"));
                    if (s != null && !account(s).isEmpty()) {
                        LocalIm.get().pushNotification(Store.str(myTutor, "accid"), account(s), notification.toString());
                    }
                }
                return null;
            }
            case "V1/Tutor/students/*": {
                if (myTutor == null || !req.tail.equals(req.userId)) {
                    throw new ApiError(403, "these are not your students");
                }
                JsonArray list = new JsonArray();
                for (JsonElement e : myTutor.getAsJsonArray("students")) {
                    JsonObject s = store.students.get(Store.str(e.getAsJsonObject(), "sid"));
                    JsonObject item = new JsonObject();
                    item.add("id", s.get("id"));
                    item.add("nick", s.get("nickname"));
                    item.add("avatar", s.get("avatar"));
                    item.addProperty("level", Store.str(s, "level"));
                    item.addProperty("sub_level", Store.str(s, "sub_level"));
                    item.addProperty("is_new", Store.num(e.getAsJsonObject(), "days_ago") < 7);
                    item.addProperty("is_login", !store.tokenOf(Store.str(s, "id")).isEmpty());
                    list.add(item);
                }
                JsonObject data = new JsonObject();
                data.add("list", server.withUrls(list));
                return data;
            }
            case "IMSystem/student/*": {
                JsonObject s = myStudent(myTutor, req.tail);
                JsonObject d = new JsonObject();
                for (String k : new String[]{"id", "nickname", "avatar", "mobile", "level", "sub_level", "lsns_per_day", "lsns_per_day_eu"}) {
                    d.addProperty(k, Store.str(s, k));
                }
                d.addProperty("days_per_week", Store.num(s, "days_per_week"));
                d.addProperty("days_per_week_eu", Store.num(s, "days_per_week_eu"));
                d.addProperty("im_remark", myTutor.has("remarks") ? Store.str(myTutor.getAsJsonObject("remarks"), req.tail) : "");
                d.addProperty("im_account", account(s));
                JsonArray packages = new JsonArray();
                if (BizArea.paid(store, req.tail)) {
                    packages.add(Store.str(store.object("bizCourse"), "name"));
                }
                d.add("packages", packages);
                return server.withUrls(d);
            }
            case "V1/Tutor/imRemark": {
                String sid = req.need("sid");
                myStudent(myTutor, sid);
                if (!myTutor.has("remarks")) {
                    myTutor.add("remarks", new JsonObject());
                }
                myTutor.getAsJsonObject("remarks").addProperty(sid, req.param("remark", ""));
                return null;
            }
            case "V1/Tutor/teamNumber": {
                JsonObject team = Store.find(store.array("imTeams"), "id", req.need("team_id"));
                if (team == null) {
                    throw new ApiError(400, "no such team");
                }
                List<JsonElement> list = new ArrayList<JsonElement>();
                for (JsonElement e : team.getAsJsonArray("members")) {
                    JsonObject m = member(e.getAsString(), e.getAsString().equals(Store.str(team, "owner")) ? 1 : 3);
                    if (m != null) {
                        list.add(m);
                    }
                }
                return server.withUrls(Store.page(list, req.intParam("p", 1), 20));
            }
            case "V1/Tutor/normalTeamNumber": {
                JsonArray list = new JsonArray();
                String owner = req.param("owner_id", "");
                if (member(owner, 1) != null) {
                    list.add(member(owner, 1));
                }
                for (String accid : req.list("accids")) {
                    if (member(accid, 3) != null && !accid.equals(owner)) {
                        list.add(member(accid, 3));
                    }
                }
                return server.withUrls(list);
            }
            case "IMSystem/group/announcement": {
                String group = req.need("group_id");
                List<JsonElement> list = new ArrayList<JsonElement>();
                for (JsonElement e : store.array("groupAnnouncements")) {
                    JsonObject a = e.getAsJsonObject();
                    if (group.equals(Store.str(a, "group_id"))) {
                        JsonObject n = new JsonObject();
                        n.add("id", a.get("id"));
                        n.add("title", a.get("title"));
                        n.add("content", a.get("content"));
                        n.addProperty("create_time", Store.when(a));
                        list.add(0, n);
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("total", list.size());
                data.add("list", Store.page(list, req.intParam("page", 1), Math.max(1, req.intParam("listrows", 10))));
                return data;
            }
            case "IMSystem/recommend/url":
                return store.object("weeklyRecommend");
            default:
                throw new ApiError(404, "no such endpoint: " + req.path);
        }
    }

    /** The student's tutor: tutor_id, else the tutor it is assigned to, else the first tutor. */
    private JsonObject tutorOf(JsonObject student) {
        JsonArray tutors = store.array("tutors");
        JsonObject t = Store.find(tutors, "id", Store.str(student, "tutor_id"));
        for (JsonElement e : tutors) {
            if (t == null && Store.find(e.getAsJsonObject().getAsJsonArray("students"), "sid", Store.str(student, "id")) != null) {
                t = e.getAsJsonObject();
            }
        }
        return t != null || tutors.size() == 0 ? t : tutors.get(0).getAsJsonObject();
    }

    private JsonObject myStudent(JsonObject tutor, String sid) throws ApiError {
        if (tutor == null || Store.find(tutor.getAsJsonArray("students"), "sid", sid) == null || !store.students.containsKey(sid)) {
            throw new ApiError(403, "this is not your student");
        }
        return store.students.get(sid);
    }

    /** The IM account of a student or tutor log-in. */
    private String account(JsonObject s) {
        JsonObject t = Store.find(store.array("tutors"), "id", Store.str(s, "id"));
        if (t != null) {
            return Store.str(t, "accid");
        }
        String nim = Store.str(s, "nim_accid");
        return !nim.isEmpty() ? nim : s.has("tencentinfo") ? Store.str(s.getAsJsonObject("tencentinfo"), "identifier") : "";
    }

    /** A team member by IM account, or null. */
    private JsonObject member(String accid, int role) {
        JsonObject m = new JsonObject();
        m.addProperty("account", accid);
        m.addProperty("team_role", role);
        for (JsonObject s : store.students.values()) {
            if (!accid.isEmpty() && accid.equals(account(s))) {
                m.add("id", s.get("id"));
                m.add("nickname", s.get("nickname"));
                m.add("avatar", s.get("avatar"));
                m.addProperty("user_level", Store.str(s, "level"));
                m.addProperty("is_tutor", Store.find(store.array("tutors"), "id", Store.str(s, "id")) != null);
                return m;
            }
        }
        JsonObject t = Store.find(store.array("teachers"), "txid", accid);
        if (t == null) {
            return null;
        }
        m.add("id", t.get("id"));
        m.add("nickname", t.get("nickname"));
        m.add("avatar", t.get("pic"));
        m.addProperty("user_level", "");
        m.addProperty("is_tutor", false);
        return m;
    }
}
