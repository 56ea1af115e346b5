package com.tordezo.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stands in for the app's own HTTP API server (the API root of com.tordezo.http.ApiService, under
 * which the app calls V1/..., V2/..., V3/..., IMSystem/...). It listens on 127.0.0.1, keeps its
 * state in memory (Store, seeded from stubs/server/seed.json) and speaks the app's protocol:
 * parameters as Request reads them, every request signed (see signOk), replies in the envelope
 * {"errorCode", "errorMsg", "data"}, a session cookie set by log-in, and HTTP 401 with errorCode
 * 401 for a request that needs a log-in and has no live session. Areas (AccountArea,
 * AppInfoArea, ...) register their routes here. Files under files/ are plain downloads.
 */
public class ApiServer {
    /** The app's signing key (AppInfoUtils.appKey). */
    static final String APP_KEY = "kuaxvepai";
    static final String SESSION_COOKIE = "STUBSESSID";
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Map<String, Route>> routes = new HashMap<String, Map<String, Route>>();
    private final boolean verbose = Boolean.getBoolean("stubserver.log");

    private static class Route {
        boolean auth;
        /** An outside service's route, which the app's sign does not cover (see outsideRoute). */
        boolean unsigned;
        Area area;
    }

    /** Starts a server on a free port (or -Dstubserver.port) with the seed file of seedFile(). */
    public static ApiServer start() {
        return start(seedFile(), Integer.getInteger("stubserver.port", 0));
    }

    public static ApiServer start(File seed, int port) {
        try {
            return new ApiServer(seed, port);
        } catch (IOException e) {
            throw new RuntimeException("stub server did not start: " + e, e);
        }
    }

    /** -Dstubserver.seed, else stubs/server/seed.json under the working directory. */
    public static File seedFile() {
        String path = System.getProperty("stubserver.seed");
        return new File(path != null ? path : "stubs/server/seed.json");
    }

    public static void main(String[] args) throws InterruptedException {
        ApiServer server = start();
        System.out.println(server.getBaseUrl());
        new CountDownLatch(1).await();
    }

    private ApiServer(File seed, int port) throws IOException {
        store = new Store(seed);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-api-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        new AccountArea(this);
        new AppInfoArea(this);
        BizArea biz = new BizArea(this);
        new BizClassArea(this, biz);
        new ClassArea(this);
        new TeacherArea(this);
        new MaterialArea(this);
        new ShopArea(this);
        new MessageArea(this);
        new BbsArea(this);
        new PrepareArea(this);
        new TutorArea(this);
        new ThirdLoginArea(this);
        new PublicArea(this);
        new TranslateArea(this);
        http.start();
    }

    private final Map<String, Integer> hits = new HashMap<String, Integer>();

    /** How many requests reached this path (e.g. "V1/Students/autoLogin"). */
    public int hits(String path) {
        synchronized (hits) {
            Integer n = hits.get(path);
            return n == null ? 0 : n;
        }
    }

    /** The API root, e.g. "http://127.0.0.1:PORT/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** An absolute URL under the root, e.g. url("files/a.pdf"). */
    public String url(String path) {
        return getBaseUrl() + path;
    }

    /** A copy of a seed value in which each string starting with "files/" is an absolute URL. */
    public JsonElement withUrls(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("files/")) {
            return new JsonPrimitive(url(e.getAsString()));
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                copy.add(withUrls(item));
            }
            return copy;
        }
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> item : e.getAsJsonObject().entrySet()) {
                copy.add(item.getKey(), withUrls(item.getValue()));
            }
            return copy;
        }
        return e;
    }

    /**
     * An area's answer that sets the envelope itself: a success code other than 200 (some
     * screens read 0), its own message, or fields that the app reads beside errorCode rather than
     * under data.
     */
    public static class Reply {
        private final int code;
        private final String msg;
        private final Object data;
        private final JsonObject fields;

        private Reply(int code, String msg, Object data, JsonObject fields) {
            this.code = code;
            this.msg = msg;
            this.data = data;
            this.fields = fields;
        }

        public static Reply of(int code, String msg, Object data) {
            return new Reply(code, msg, data, null);
        }

        /** errorCode 200 with these fields at the top level. */
        public static Reply flat(JsonObject fields) {
            return new Reply(200, "success", null, fields);
        }

        JsonObject envelope() {
            JsonObject o = ApiServer.envelope(code, msg, data);
            if (fields != null) {
                for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
                    o.add(e.getKey(), e.getValue());
                }
            }
            return o;
        }
    }

    /** Keeps a small generated web page at path (under files/) and returns its URL. */
    public String page(String path, String title, String bodyHtml) {
        Request.Upload page = new Request.Upload();
        page.contentType = "text/html; charset=utf-8";
        page.bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title)
                + "</title></head><body>" + bodyHtml + "</body></html>").getBytes(StandardCharsets.UTF_8);
        store.uploads.put(path, page);
        return url(path);
    }

    /** Text escaped for an HTML page. */
    public static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public Store store() {
        return store;
    }

    /**
     * Registers a route. path is relative to the root ("V1/Students/login"); a path ending in
     * '*' is a prefix, the rest of the path going to Request.tail. auth: the request needs a live
     * session (the app's ...WithLogin calls).
     */
    public void route(String method, String path, boolean auth, Area area) {
        Map<String, Route> byMethod = routes.get(path);
        if (byMethod == null) {
            byMethod = new HashMap<String, Route>();
            routes.put(path, byMethod);
        }
        Route r = new Route();
        r.auth = auth;
        r.area = area;
        byMethod.put(method, r);
    }

    /**
     * Registers a route of an outside service that this server also stands in for: its own
     * parameters ride in the URL the app was given, outside the app's sign, and it needs no session.
     */
    public void outsideRoute(String method, String path, Area area) {
        route(method, path, false, area);
        routes.get(path).get(method).unsigned = true;
    }

    // ---- admin hooks for tests ----

    /** Ends every session: requests that need a log-in get 401 until a log-in or autoLogin. */
    public void expireSessions() {
        synchronized (store) {
            store.sessions.clear();
        }
    }

    /** Makes every log-in token invalid: autoLogin fails until a log-in with a password. */
    public void revokeTokens() {
        synchronized (store) {
            store.tokens.clear();
        }
    }

    /** The last SMS code sent to this mobile (no SMS is sent), or null. */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            return AccountArea.lastCode(store, mobile);
        }
    }

    /** A copy of the student with this mobile or email (with "password"), or null. */
    public JsonObject student(String login) {
        synchronized (store) {
            JsonObject s = store.findStudent(login);
            return s == null ? null : s.deepCopy();
        }
    }

    /** Copies of the records of a report endpoint ("clientEnvLog", "appLogUpload", ...). */
    public List<JsonObject> records(String name) {
        synchronized (store) {
            List<JsonObject> list = store.logs.get(name);
            return list == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(list);
        }
    }

    /** The sign the app computes over these plain parameters (for manual requests). */
    public static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (e.getKey().equals("sign")) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(text.append(APP_KEY).toString());
    }

    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- serving ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        path = path.startsWith("/") ? path.substring(1) : path;
        try {
            if (path.startsWith("files/")) {
                serveFile(ex, path);
                return;
            }
            Request req = new Request(ex, path);
            synchronized (hits) {
                Integer n = hits.get(path);
                hits.put(path, n == null ? 1 : n + 1);
            }
            if (verbose) {
                System.err.println("stub server: " + req.method + " " + path + " " + req.params.keySet());
            }
            Map<String, Route> byMethod = findRoute(req);
            if (byMethod == null) {
                System.err.println("stub server: no route for " + req.method + " " + path);
                send(ex, 404, envelope(404, "no such endpoint: " + path, null), req);
                return;
            }
            Route route = byMethod.get(req.method);
            if (route == null) {
                send(ex, 405, envelope(405, "method not allowed", null), req);
                return;
            }
            JsonObject reply;
            int status = 200;
            synchronized (store) {
                try {
                    if (!route.unsigned && !signOk(req)) {
                        throw new ApiError(412, "sign error");
                    }
                    req.userId = sessionUser(req);
                    if (route.auth && req.userId == null) {
                        throw new ApiError(401, "login expired");
                    }
                    Object out = route.area.handle(req);
                    reply = out instanceof Reply ? ((Reply) out).envelope() : envelope(200, "success", out);
                } catch (ApiError e) {
                    reply = envelope(e.code, e.getMessage(), e.data);
                    status = e.code == 401 ? 401 : 200;
                }
            }
            send(ex, status, reply, req);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, envelope(500, "server error: " + e, null), null);
        }
    }

    private Map<String, Route> findRoute(Request req) {
        Map<String, Route> exact = routes.get(req.path);
        if (exact != null) {
            return exact;
        }
        String best = null;
        for (String p : routes.keySet()) {
            if (p.endsWith("*") && req.path.startsWith(p.substring(0, p.length() - 1))
                    && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        if (best == null) {
            return null;
        }
        req.tail = req.path.substring(best.length() - 1);
        return routes.get(best);
    }

    /** The session cookie's student, unless a sid header names someone else. */
    private String sessionUser(Request req) {
        String id = store.sessionUser(req.cookie(SESSION_COOKIE));
        String sid = req.header("sid");
        if (id != null && sid != null && !sid.isEmpty() && !sid.equals(id)) {
            return null;
        }
        return id;
    }

    /**
     * The app signs md5(k1=v1&k2=v2...&kN=vN + appKey) over its single-valued parameters, sorted
     * by key; list entries (key[0]) and file parts are not signed.
     */
    private static boolean signOk(Request req) {
        String given = req.param("sign");
        if (given == null) {
            return false;
        }
        Map<String, String> signed = new TreeMap<String, String>();
        for (Map.Entry<String, List<String>> e : req.params.entrySet()) {
            if (e.getKey().indexOf('[') < 0 && e.getValue().size() == 1) {
                signed.put(e.getKey(), e.getValue().get(0));
            }
        }
        return sign(signed).equalsIgnoreCase(given);
    }

    private static JsonObject envelope(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.addProperty("errorMsg", msg);
        if (data != null) {
            o.add("data", GSON.toJsonTree(data));
        }
        return o;
    }

    private void send(HttpExchange ex, int status, JsonObject reply, Request req) throws IOException {
        if (req != null) {
            for (String c : req.setCookies) {
                ex.getResponseHeaders().add("Set-Cookie", c);
            }
        }
        if (verbose) {
            System.err.println("stub server: -> " + status + " " + reply);
        }
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // No kept-alive connections: a client never reuses one to a server that has since stopped.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** files/...: an upload kept in memory, else a file under the seed's folder files/. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        Request.Upload upload;
        synchronized (store) {
            upload = store.uploads.get(path);
        }
        if (upload != null) {
            send(ex, 200, upload.contentType == null ? "application/octet-stream" : upload.contentType, upload.bytes);
            return;
        }
        File file = new File(store.dir, path);
        if (path.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }
}
