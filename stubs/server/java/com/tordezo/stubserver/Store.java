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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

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
    /** Classes (one-to-one and business), each {"id", "kind": "one"|"biz", "sid", "begin_time" (s), ...}. */
    public final List<JsonObject> classes = new ArrayList<JsonObject>();
    /** Per-student state of the areas (favourites, step statuses, cart, ...), by student id. */
    private final Map<String, JsonObject> mine = new HashMap<String, JsonObject>();
    /** The app reads every time of day in this zone. */
    public static final TimeZone ZONE = TimeZone.getTimeZone("GMT+08:00");
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10001;
    private int nextRecordId = 70001;

    Store(File seedFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        dir = seedFile.getAbsoluteFile().getParentFile();
        for (JsonElement e : array("students")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            String id = s.get("id").getAsString();
            students.put(id, s);
            nextId = Math.max(nextId, Integer.parseInt(id) + 1);
        }
        for (JsonElement e : array("classes")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("begin_time", when(c));
            classes.add(c);
        }
    }

    /** A new id for a record (class, order, comment, ...). */
    public int newId() {
        return nextRecordId++;
    }

    /** The student's own state object of an area, made on first use. */
    public JsonObject mine(String sid, String area) {
        JsonObject all = mine.get(sid);
        if (all == null) {
            all = new JsonObject();
            mine.put(sid, all);
        }
        if (!all.has(area)) {
            all.add(area, new JsonObject());
        }
        return all.getAsJsonObject(area);
    }

    /** A class lasts this long; after it, it is finished. */
    public static final int CLASS_SECONDS = 30 * 60;

    public static boolean finished(JsonObject c) {
        return now() >= lng(c, "begin_time") + CLASS_SECONDS;
    }

    /** The student's classes of a kind ("one", "biz" or null: both), finished or upcoming, by time. */
    public List<JsonObject> classesOf(String sid, String kind, boolean finished) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : classes) {
            if (sid.equals(str(c, "sid")) && (kind == null || kind.equals(str(c, "kind"))) && finished(c) == finished) {
                list.add(c);
            }
        }
        java.util.Collections.sort(list, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(lng(a, "begin_time"), lng(b, "begin_time"));
            }
        });
        if (finished) {
            java.util.Collections.reverse(list);
        }
        return list;
    }

    /** The student's class with this id, or null. */
    public JsonObject classOf(String sid, String id) {
        for (JsonObject c : classes) {
            if (sid.equals(str(c, "sid")) && str(c, "id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    public JsonObject teacher(String tid) {
        return find(array("teachers"), "id", tid);
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Midnight (GMT+8) of today plus days, in epoch seconds. */
    public static long day(int days) {
        Calendar c = Calendar.getInstance(ZONE);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis() / 1000;
    }

    /** Seed time of o: in_days (or -days_ago) at "HH:mm", GMT+8, in epoch seconds. */
    public static long when(JsonObject o) {
        int days = o.has("in_days") ? o.get("in_days").getAsInt() : o.has("days_ago") ? -o.get("days_ago").getAsInt() : 0;
        String[] at = (o.has("at") ? o.get("at").getAsString() : "00:00").split(":");
        return day(days) + Integer.parseInt(at[0]) * 3600L + Integer.parseInt(at[1]) * 60L;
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

    public static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    public static long lng(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    /** The object in array whose key equals value (compared as strings), or null. */
    public static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (e.isJsonObject() && value != null && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A page (1-based, size n) of a list. */
    public static JsonArray page(List<? extends JsonElement> all, int p, int n) {
        JsonArray out = new JsonArray();
        int from = (Math.max(p, 1) - 1) * n;
        for (int i = from; i < Math.min(all.size(), from + n); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
