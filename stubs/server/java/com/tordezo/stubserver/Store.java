package com.tordezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's HTTP API server: its state, in memory, loaded from the seed
 * file (stubs/server/seed.json). Students keep the fields of the app's UserBean plus "password"
 * (what the app sent). Sessions are the session cookie's values; tokens are the log-in tokens
 * that autoLogin takes. Areas read the rest of the seed (teachers, textbooks, ...) from seed.
 */
public class Store {
    public final JsonObject seed;
    /** The seed file's folder: static files are served from its files/ folder. */
    public final File dir;
    /** Students by id. */
    public final Map<String, JsonObject> students = new LinkedHashMap<String, JsonObject>();
    final Map<String, String> sessions = new HashMap<String, String>();
    final Map<String, String> tokens = new HashMap<String, String>();
    /** The last SMS code per mobile: {option, code}. */
    final Map<String, String[]> smsCodes = new HashMap<String, String[]>();
    /** Uploaded files by their path under the root ("files/avatar/..."). */
    final Map<String, Request.Upload> uploads = new HashMap<String, Request.Upload>();
    /** Records of report endpoints by name ("clientEnvLog", "appLogUpload", ...). */
    final Map<String, List<JsonObject>> logs = new HashMap<String, List<JsonObject>>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10001;

    Store(File seedFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        dir = seedFile.getAbsoluteFile().getParentFile();
        for (JsonElement e : array("students")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            String id = s.get("id").getAsString();
            students.put(id, s);
            nextId = Math.max(nextId, Integer.parseInt(id) + 1);
        }
    }

    /** A top-level array of the seed (empty when absent). */
    public JsonArray array(String key) {
        JsonElement e = seed.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** A top-level object of the seed, or null. */
    public JsonObject object(String key) {
        JsonElement e = seed.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** The student with this mobile or email, or null. */
    public JsonObject findStudent(String login) {
        for (JsonObject s : students.values()) {
            if (login.equals(str(s, "mobile")) || login.equalsIgnoreCase(str(s, "email"))) {
                return s;
            }
        }
        return null;
    }

    /** Adds a student made from the seed's "newStudent" template; returns it. */
    JsonObject addStudent(String mobile, String password) {
        JsonObject s = object("newStudent") == null ? new JsonObject() : object("newStudent").deepCopy();
        String id = String.valueOf(nextId++);
        s.addProperty("id", id);
        s.addProperty("mobile", mobile);
        s.addProperty("password", password);
        s.addProperty("nickname", "Student" + mobile.substring(Math.max(0, mobile.length() - 4)));
        JsonObject tencent = s.has("tencentinfo") ? s.getAsJsonObject("tencentinfo") : new JsonObject();
        tencent.addProperty("identifier", "stu_" + id);
        s.add("tencentinfo", tencent);
        students.put(id, s);
        return s;
    }

    /** Starts a session for the student; returns the session cookie's value. */
    String newSession(String id) {
        String session = randomHex(16);
        sessions.put(session, id);
        return session;
    }

    String sessionUser(String session) {
        return session == null ? null : sessions.get(session);
    }

    /** Gives the student a new log-in token (the old one stops working). */
    String newToken(String id) {
        Iterator<Map.Entry<String, String>> it = tokens.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().equals(id)) {
                it.remove();
            }
        }
        String token = randomHex(20);
        tokens.put(token, id);
        return token;
    }

    String tokenUser(String token) {
        return token == null ? null : tokens.get(token);
    }

    String tokenOf(String id) {
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(id)) {
                return e.getKey();
            }
        }
        return "";
    }

    /** Keeps a record of a report endpoint. */
    public void log(String name, JsonObject record) {
        List<JsonObject> list = logs.get(name);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            logs.put(name, list);
        }
        list.add(record);
    }

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    public String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
