package com.tordezo.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the stand-in for the app's HTTP API server: one request as the app's client sends it
 * (android-async-http RequestParams): parameters from the query string (GET, DELETE) and from a
 * form-urlencoded or multipart/form-data body (POST, PUT), lists as key[0], key[1], files as
 * multipart parts, the sid header and the cookies.
 */
public class Request {
    public final String method;
    /** The path after the API root, e.g. "V1/Students/login". */
    public final String path;
    /** For a prefix route ("IMSystem/student/*"): the rest of the path after the prefix. */
    public String tail = "";
    /** The logged-in student's id, when the request carries a live session; else null. */
    public String userId;

    final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
    final Map<String, String> cookies = new LinkedHashMap<String, String>();
    final List<String> setCookies = new ArrayList<String>();
    private final HttpExchange exchange;

    /** A file part of a multipart body. */
    public static class Upload {
        public String filename;
        public String contentType;
        public byte[] bytes;
    }

    Request(HttpExchange ex, String path) throws IOException {
        this.exchange = ex;
        this.method = ex.getRequestMethod().toUpperCase();
        this.path = path;
        addEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && body.length > 0) {
            String lower = type.toLowerCase();
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                addEncoded(new String(body, StandardCharsets.ISO_8859_1));
            } else if (lower.startsWith("multipart/form-data")) {
                parseMultipart(body, boundaryOf(type));
            }
        }
        List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
        }
    }

    /** The first value of a plain parameter, or null. */
    public String param(String key) {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public String param(String key, String def) {
        String value = param(key);
        return value == null ? def : value;
    }

    /** A parameter that must be there and not be empty, else the request is refused. */
    public String need(String key) throws ApiError {
        String value = param(key);
        if (value == null || value.isEmpty()) {
            throw new ApiError(400, "missing parameter: " + key);
        }
        return value;
    }

    public int intParam(String key, int def) {
        try {
            return Integer.parseInt(param(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * A list parameter: the values of key[0], key[1], ... in index order (a List or array put
     * into RequestParams), or else the values sent under the bare key (a Set: key=a&key=b).
     */
    public List<String> list(String key) {
        TreeMap<Integer, String> indexed = new TreeMap<Integer, String>();
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            String k = e.getKey();
            if (k.startsWith(key + "[") && k.endsWith("]")) {
                try {
                    indexed.put(Integer.parseInt(k.substring(key.length() + 1, k.length() - 1)), e.getValue().get(0));
                } catch (NumberFormatException ignored) {
                    // key[sub] of a Map: not a list entry
                }
            }
        }
        if (!indexed.isEmpty()) {
            return new ArrayList<String>(indexed.values());
        }
        List<String> plain = params.get(key);
        return plain == null ? new ArrayList<String>() : new ArrayList<String>(plain);
    }

    /** A file part of a multipart body, or null. */
    public Upload file(String key) {
        return files.get(key);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String cookie(String name) {
        return cookies.get(name);
    }

    /** Sets a cookie on the reply, for the whole API root. */
    public void setCookie(String name, String value) {
        setCookies.add(name + "=" + value + "; Path=/");
    }

    private void add(String key, String value) {
        List<String> values = params.get(key);
        if (values == null) {
            values = new ArrayList<String>();
            params.put(key, values);
        }
        values.add(value);
    }

    private void addEncoded(String text) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String boundaryOf(String contentType) {
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) {
                String b = part.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        return "";
    }

    /**
     * Each part: headers, a blank line, the content, CRLF, then the next "--boundary". A part
     * with a filename, or sent as binary, or with a type other than text/plain, is a file.
     */
    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String name = null;
            Upload upload = new Upload();
            boolean binary = false;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    upload.filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    upload.contentType = line.substring("content-type:".length()).trim();
                } else if (lower.startsWith("content-transfer-encoding:")) {
                    binary = lower.contains("binary");
                }
            }
            byte[] content = Arrays.copyOfRange(body, headEnd + blank.length, Math.max(headEnd + blank.length, next - 2));
            if (name != null) {
                boolean text = upload.contentType == null || upload.contentType.toLowerCase().startsWith("text/plain");
                if (upload.filename != null || binary || !text) {
                    upload.bytes = content;
                    files.put(name, upload);
                } else {
                    add(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String header, String attr) {
        for (String part : header.split(";")) {
            part = part.trim();
            if (part.startsWith(attr + "=")) {
                String v = part.substring(attr.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
