package com.tordezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the stand-in for the app's HTTP API server: the community (the app's bbs root is the
 * API root + "bbs/api/"; every call goes to V1/GetBbsPostInfo.php with an action) and the study
 * circle (V1/StudyCircle/list, seed "studyCircle"). Forum requests carry apicode =
 * md5(md5(salt + timestamp + log-in token)), checked here. Threads come from seed "bbs".threads
 * (tid, and pid: the thread's own post, which the app sends as the post id); every other post
 * (seed "bbs".posts and what students send) has a parent pid: a thread's post for a comment, a
 * comment for a reply. Actions: getPostList (fid 0: all forums), getCommentList (the best liked
 * comments on page 1 as goodReply, then the newest), getReplyList (a comment's replies; any get
 * action naming replies), saveComment (text, pic and audio as multipart; pid is what it answers;
 * also saveReply), saveUserPraise (a like, once per student). Each thread and circle item is a
 * generated web page under files/.
 */
class BbsArea implements Area {
    static final String PATH = "bbs/api/V1/GetBbsPostInfo.php";
    /** The salt the app mixes into apicode. */
    private static final String SALT = "YOUR_SIGN_SALT";

    private final ApiServer server;
    private final Store store;
    private final List<JsonObject> threads = new ArrayList<JsonObject>();
    private final List<JsonObject> posts = new ArrayList<JsonObject>();

    BbsArea(ApiServer server) {
        this.server = server;
        this.store = server.store();
        JsonObject bbs = store.object("bbs");
        for (String key : new String[]{"threads", "posts"}) {
            for (JsonElement e : bbs == null || !bbs.has(key) ? new JsonArray() : bbs.getAsJsonArray(key)) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("dateline", Store.when(o));
                if (!o.has("praisers")) {
                    o.add("praisers", new JsonArray());
                }
                (key.equals("threads") ? threads : posts).add(o);
            }
        }
        server.route("GET", PATH, true, this);
        server.route("POST", PATH, true, this);
        server.route("GET", "V1/StudyCircle/list", true, this);
    }

    @Override
    public Object handle(Request req) throws ApiError {
        if (req.path.equals("V1/StudyCircle/list")) {
            return circle(req.intParam("p", 1));
        }
        String timestamp = req.need("timestamp");
        String token = store.tokenOf(req.userId);
        if (!ApiServer.md5(ApiServer.md5(SALT + timestamp + token)).equalsIgnoreCase(req.param("apicode", ""))) {
            throw new ApiError(403, "apicode error");
        }
        String action = req.need("action");
        String uid = req.userId;
        int p = req.intParam("p", 1);
        if (action.equals("getPostList")) {
            String fid = req.param("fid", "0");
            List<JsonElement> list = new ArrayList<JsonElement>();
            for (JsonObject t : newestFirst(threads)) {
                if (fid.equals("0") || fid.equals(Store.str(t, "fid"))) {
                    list.add(thread(t));
                }
            }
            return Store.page(list, p, 10);
        }
        if (action.equals("getCommentList")) {
            JsonObject t = threadOf(req.need("pid"));
            if (t == null) {
                throw new ApiError(400, "no such post");
            }
            List<JsonObject> comments = newestFirst(children(Store.str(t, "pid")));
            if (p == 1) {
                t.addProperty("views", Store.num(t, "views") + 1);
            }
            List<JsonObject> good = new ArrayList<JsonObject>();
            for (JsonObject c : comments) {
                if (c.getAsJsonArray("praisers").size() >= 2) {
                    good.add(c);
                }
            }
            Collections.sort(good, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return b.getAsJsonArray("praisers").size() - a.getAsJsonArray("praisers").size();
                }
            });
            JsonObject data = new JsonObject();
            data.add("goodReply", p == 1 ? post(good.subList(0, Math.min(3, good.size())), uid) : new JsonArray());
            data.add("newReply", post(pageOf(comments, p, 10), uid));
            data.addProperty("replies", String.valueOf(comments.size()));
            return data;
        }
        if (action.startsWith("get") && action.toLowerCase().contains("repl")) {
            JsonObject comment = postOf(req.need("pid"));
            List<JsonObject> replies = children(Store.str(comment, "pid"));
            JsonObject data = new JsonObject();
            data.addProperty("replies", replies.size());
            data.add("list", post(pageOf(replies, p, 20), uid));
            return data;
        }
        if (action.equals("saveComment") || action.equals("saveReply")) {
            return save(req);
        }
        if (action.equals("saveUserPraise")) {
            JsonObject c = postOf(req.need("pid"));
            JsonArray praisers = c.getAsJsonArray("praisers");
            if (praisers.contains(new JsonPrimitive(uid))) {
                throw new ApiError(400, "you have liked this already");
            }
            praisers.add(uid);
            return ApiServer.Reply.of(200, "liked", null);
        }
        throw new ApiError(400, "unknown action: " + action);
    }

    /** A comment on a thread (pid: its post) or a reply to a comment (pid: the comment). */
    private Object save(Request req) throws ApiError {
        String parent = req.need("pid");
        JsonObject t = threadOf(parent);
        JsonObject comment = t == null ? postOf(parent) : null;
        JsonObject thread = t != null ? t : threadOf(Store.str(comment, "parent"));
        if (thread == null) {
            throw new ApiError(400, "a reply answers a comment");
        }
        String message = req.param("message", "").trim();
        Request.Upload pic = req.file("pic");
        Request.Upload audio = req.file("audio");
        if (message.isEmpty() && pic == null && audio == null) {
            throw new ApiError(400, "please say something");
        }
        JsonObject me = store.students.get(req.userId);
        String pid = String.valueOf(store.newId());
        JsonObject post = new JsonObject();
        post.addProperty("pid", pid);
        post.addProperty("tid", Store.str(thread, "tid"));
        post.addProperty("parent", parent);
        post.addProperty("uid", req.userId);
        post.add("nickname", me.get("nickname"));
        post.add("avatar", me.get("avatar"));
        post.addProperty("message", message);
        post.addProperty("dateline", Store.now());
        post.add("praisers", new JsonArray());
        String replyTo = req.param("reply_person_id", "0");
        if (comment != null) {
            post.add("reply_person", comment.get("nickname"));
            for (JsonObject o : posts) {
                if (Store.str(o, "uid").equals(replyTo) && !replyTo.equals("0")) {
                    post.add("reply_person", o.get("nickname"));
                }
            }
        }
        if (pic != null) {
            store.uploads.put("files/bbs/" + pid + ".png", pic);
            JsonArray pics = new JsonArray();
            pics.add("files/bbs/" + pid + ".png");
            post.add("pics", pics);
        }
        if (audio != null) {
            store.uploads.put("files/bbs/" + pid + ".m4a", audio);
            JsonObject a = new JsonObject();
            a.addProperty("name", "files/bbs/" + pid + ".m4a");
            a.addProperty("duration", String.valueOf(seconds(audio.bytes)));
            JsonArray audios = new JsonArray();
            audios.add(a);
            post.add("audios", audios);
        }
        posts.add(post);
        JsonObject data = new JsonObject();
        data.addProperty("id", pid);
        return ApiServer.Reply.of(200, comment == null ? "comment sent" : "reply sent", data);
    }

    /** The thread whose own post is pid, or null. */
    private JsonObject threadOf(String pid) {
        return Store.find(list(threads), "pid", pid);
    }

    private JsonObject postOf(String pid) throws ApiError {
        JsonObject c = Store.find(list(posts), "pid", pid);
        if (c == null) {
            throw new ApiError(400, "no such post");
        }
        return c;
    }

    private List<JsonObject> children(String pid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject o : posts) {
            if (Store.str(o, "parent").equals(pid)) {
                list.add(o);
            }
        }
        return list;
    }

    private JsonObject thread(JsonObject t) {
        int replies = 0;
        for (JsonObject o : posts) {
            replies += Store.str(o, "tid").equals(Store.str(t, "tid")) ? 1 : 0;
        }
        String pic = Store.str(t, "pic");
        String body = "<h2>" + ApiServer.html(Store.str(t, "subject")) + "</h2><p>" + ApiServer.html(Store.str(t, "nickname"))
                + "</p><p>" + ApiServer.html(Store.str(t, "message")) + "</p>"
                + (pic.isEmpty() ? "" : "<img src=\"" + server.url(pic) + "\">")
                + "<p>" + replies + " replies</p>";
        JsonObject d = new JsonObject();
        d.add("id", t.get("pid"));
        for (String k : new String[]{"fid", "tid", "uid", "nickname", "avatar", "subject", "dateline", "views", "grouptitle", "pic"}) {
            d.addProperty(k, Store.str(t, k));
        }
        d.addProperty("replies", String.valueOf(replies));
        d.addProperty("url", server.page("files/bbs/thread-" + Store.str(t, "tid") + ".html", Store.str(t, "subject"), body));
        return (JsonObject) server.withUrls(d);
    }

    /** Comments or replies as the app reads them (both entities take the same keys). */
    private JsonArray post(List<JsonObject> list, String uid) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) {
            JsonObject d = new JsonObject();
            d.add("id", o.get("pid"));
            for (String k : new String[]{"tid", "uid", "message", "avatar", "dateline", "nickname", "reply_person"}) {
                d.addProperty(k, Store.str(o, k));
            }
            d.addProperty("timemsg", ago(Store.lng(o, "dateline")));
            d.addProperty("comments", children(Store.str(o, "pid")).size());
            JsonArray praisers = o.getAsJsonArray("praisers");
            d.addProperty("praise", String.valueOf(praisers.size()));
            d.addProperty("is_praise", praisers.contains(new JsonPrimitive(uid)) ? "1" : "0");
            JsonArray pics = new JsonArray();
            for (JsonElement e : o.has("pics") ? o.getAsJsonArray("pics") : new JsonArray()) {
                JsonObject pic = new JsonObject();
                pic.add("name", e);
                pics.add(pic);
            }
            d.add("pic", pics);
            d.add("audio", o.has("audios") ? o.getAsJsonArray("audios") : new JsonArray());
            out.add(server.withUrls(d));
        }
        return out;
    }

    /** The study circle, newest (the seed's last) first. */
    private JsonArray circle(int p) {
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (JsonElement e : store.array("studyCircle")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject d = new JsonObject();
            for (String k : new String[]{"id", "title", "content", "image"}) {
                d.addProperty(k, Store.str(c, k));
            }
            d.addProperty("create_time", String.valueOf(Store.when(c)));
            String image = Store.str(c, "image");
            d.addProperty("url", server.page("files/circle/" + Store.str(c, "id") + ".html", Store.str(c, "title"),
                    "<h2>" + ApiServer.html(Store.str(c, "title")) + "</h2>"
                            + (image.isEmpty() ? "" : "<img src=\"" + server.url(image) + "\">")
                            + "<p>" + ApiServer.html(Store.str(c, "content")) + "</p>"));
            list.add(0, server.withUrls(d));
        }
        return Store.page(list, p, 10);
    }

    private static List<JsonObject> newestFirst(List<JsonObject> in) {
        List<JsonObject> list = new ArrayList<JsonObject>(in);
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(Store.lng(b, "dateline"), Store.lng(a, "dateline"));
            }
        });
        return list;
    }

    private static List<JsonObject> pageOf(List<JsonObject> all, int p, int n) {
        int from = Math.min(all.size(), (Math.max(p, 1) - 1) * n);
        return all.subList(from, Math.min(all.size(), from + n));
    }

    private static JsonArray list(List<JsonObject> objects) {
        JsonArray a = new JsonArray();
        for (JsonObject o : objects) {
            a.add(o);
        }
        return a;
    }

    private static String ago(long seconds) {
        long d = Math.max(0, Store.now() - seconds);
        return d < 60 ? "just now" : d < 3600 ? d / 60 + " minutes ago" : d < 86400 ? d / 3600 + " hours ago" : d / 86400 + " days ago";
    }

    /**
     * A recording's length in whole seconds (at least 1): from an MP4/M4A movie header (mvhd:
     * time scale and duration) or a WAV header (data size over byte rate); else from its size at
     * about 16 kbit/s.
     */
    static int seconds(byte[] b) {
        ByteBuffer buf = ByteBuffer.wrap(b);
        for (int i = 4; i + 36 <= b.length; i++) {
            if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
                boolean v1 = b[i + 4] == 1;
                long scale = buf.getInt(i + (v1 ? 24 : 16)) & 0xffffffffL;
                long length = v1 ? buf.getLong(i + 28) : buf.getInt(i + 20) & 0xffffffffL;
                return scale <= 0 ? 1 : (int) Math.max(1, (length + scale - 1) / scale);
            }
        }
        if (b.length > 44 && b[0] == 'R' && b[1] == 'I' && b[8] == 'W' && b[9] == 'A') {
            buf.order(ByteOrder.LITTLE_ENDIAN);
            int rate = buf.getInt(28);
            return rate <= 0 ? 1 : Math.max(1, (b.length - 44 + rate - 1) / rate);
        }
        return Math.max(1, b.length / 2000);
    }
}
