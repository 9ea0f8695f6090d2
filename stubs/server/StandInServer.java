/*
 * Stand-in server (not part of the app): one JDK HttpServer that does the work of the three outside services the
 * app talks to, which cannot be had here:
 *  - the app's backend (RxHttp form POSTs: cloud-file records, Word uploads and their page images, switches, the
 *    policy text),
 *  - the Aliyun OSS object store, as the OSS Android SDK calls it (path-style PUT/GET/HEAD/DELETE /<bucket>/<key>),
 *  - the image-enhancement service (POST /image/enhance).
 * State (objects, records, counters, switches, policy) lives in the folder given on the command line.
 * Usage: java server.StandInServer <port> <stateDir>; tests: StandInServer.start(0, dir) ... stop().
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    /** A cloud-file record, as the app's FileModel reads it. */
    static final class Rec {
        long id, wordToImageId, size;
        String type = "", status = "", fileId = "", fileName = "", updateTime = "", coverFileId = "";
    }

    /** The page images of one converted Word file. */
    static final class WordSet {
        long id, recordId;
        String userId;
        JsonArray imageVoList;
    }

    /** Everything kept in state.json. tasks: taskId -> "running" / "done" / "failed". */
    static final class State {
        long nextId = 1;
        Map<String, List<Rec>> records = new HashMap<>();
        Map<String, Integer> wordCounts = new HashMap<>();
        Map<Long, WordSet> wordSets = new HashMap<>();
        Map<String, String> tasks = new HashMap<>();
    }

    private static final Gson GSON = new Gson();
    private final File dir;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ExecutorService converter = Executors.newSingleThreadExecutor();
    private State state;

    private StandInServer(int port, File dir) throws IOException {
        this.dir = dir;
        File f = new File(dir, "state.json");
        state = f.exists() ? GSON.fromJson(read(f), State.class) : new State();
        // a conversion cut off by a stop never finishes
        state.tasks.replaceAll((k, v) -> v.equals("running") ? "failed" : v);
        File policy = new File(dir, "policy.html");
        if (!policy.exists()) write(policy, ("<h3>Privacy policy</h3><p>Files you upload are kept in your cloud space "
                + "and used only to show, sign and convert them for you. Nothing is shared with others.</p>").getBytes(StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static StandInServer start(int port, File stateDir) throws IOException {
        System.setProperty("java.awt.headless", "true");
        stateDir.mkdirs();
        return new StandInServer(port, stateDir);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Stand-in server at " + s.url() + " (state in " + args[1] + ")");
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        converter.shutdownNow();
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/") || path.startsWith("/weboffice/") || path.equals("/image/enhance")) {
                Map<String, String> p = form(ex);
                JsonObject r = path.equals("/image/enhance") ? enhance(p) : api(path.substring(1), p);
                byte[] b = GSON.toJson(r).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
            } else {
                object(ex, path.substring(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- backend

    private synchronized JsonObject api(String path, Map<String, String> p) throws IOException {
        String user = p.getOrDefault("userId", "");
        switch (path) {
            case "api/bsCloudFile/getUserFileList": {
                List<String> types = Arrays.asList(p.getOrDefault("type", "").split(","));
                List<Rec> all = new ArrayList<>();
                for (Rec r : recs(user)) if (types.contains("") || types.contains(r.type)) all.add(r);
                all.sort((a, b) -> a.updateTime.equals(b.updateTime) ? Long.compare(b.id, a.id) : b.updateTime.compareTo(a.updateTime));
                int size = (int) Math.max(1, num(p, "pageSize", 10)), page = (int) Math.max(1, num(p, "page", 1));
                int from = Math.min(all.size(), (page - 1) * size);
                JsonObject data = new JsonObject();
                data.addProperty("size", all.size());
                data.addProperty("pages", (all.size() + size - 1) / size);
                data.addProperty("current", page);
                data.add("records", GSON.toJsonTree(all.subList(from, Math.min(all.size(), from + size))));
                return reply(200, "data", data);
            }
            case "api/bsCloudFile/addCloudFile": {
                if (user.isEmpty()) return reply(400, null, null);
                Rec r = find(user, num(p, "id", 0), null);
                if (r == null) r = newRec(user);
                r.wordToImageId = num(p, "wordToImageId", r.wordToImageId);
                r.size = num(p, "size", r.size);
                r.type = p.getOrDefault("type", r.type);
                r.status = p.getOrDefault("status", r.status);
                r.fileId = p.getOrDefault("fileId", r.fileId);
                r.fileName = p.getOrDefault("fileName", r.fileName);
                r.coverFileId = p.getOrDefault("coverFileId", r.coverFileId);
                r.updateTime = now();
                save();
                return reply(200, "data", GSON.toJsonTree(r));
            }
            case "api/bsCloudFile/delCloudFile": {
                Rec r = find(user, num(p, "id", 0), p.get("fileId"));
                if (r != null) recs(user).remove(r);
                save();
                return reply(200, null, null);
            }
            case "api/bsCloudFile/renameFile": {
                Rec r = find(user, num(p, "id", 0), null);
                String name = p.getOrDefault("fileName", "");
                if (r == null || name.isEmpty()) return reply(404, null, null);
                r.fileName = name;
                r.updateTime = now();
                save();
                return reply(200, "data", GSON.toJsonTree(r));
            }
            case "weboffice/getUserUploadWordCount":
                return reply(200, "object", GSON.toJsonTree(state.wordCounts.getOrDefault(user, 0)));
            case "weboffice/wordToImage": {
                String wordPath = p.getOrDefault("wordPath", ""), fileId = p.getOrDefault("fileId", "");
                if (user.isEmpty() || wordPath.isEmpty()) return reply(400, null, null);
                String task = "task" + state.nextId++;
                state.tasks.put(task, "running");
                state.wordCounts.merge(user, 1, Integer::sum);
                save();
                converter.execute(() -> convert(task, user, wordPath, p.getOrDefault("wordFileName", ""), fileId));
                return reply(200, "data", GSON.toJsonTree(task));
            }
            case "weboffice/wordIsCreateImage": {
                String s = state.tasks.getOrDefault(p.getOrDefault("taskId", ""), "failed");
                return reply(s.equals("done") ? 200 : s.equals("running") ? 201 : 500, "msg", GSON.toJsonTree(s));
            }
            case "weboffice/getWordImageData": {
                Rec r = find(user, num(p, "cloudFileId", 0), null);
                WordSet w = r == null ? null : state.wordSets.get(r.wordToImageId);
                if (w == null) return reply(404, null, null);
                JsonObject o = new JsonObject();
                o.addProperty("id", w.id);
                o.add("imageVoList", w.imageVoList);
                return reply(200, "object", o);
            }
            case "weboffice/saveImageSign": {
                WordSet w = state.wordSets.get(num(p, "wordToImageId", 0));
                JsonElement images = JsonParser.parseString(p.getOrDefault("images", "null"));
                if (w == null || !images.isJsonArray()) return reply(404, null, null);
                w.imageVoList = images.getAsJsonArray();
                Rec r = find(w.userId, w.recordId, null);
                if (r != null) {
                    r.status = "2";
                    r.updateTime = now();
                }
                save();
                return reply(200, null, null);
            }
            case "api/switch/getSwitchValueByParam": {
                File f = new File(dir, "switches.json");
                JsonObject all = f.exists() ? JsonParser.parseString(read(f)).getAsJsonObject() : new JsonObject();
                JsonElement ch = all.get(p.getOrDefault("channel", ""));
                JsonObject data = ch != null && ch.isJsonObject() ? ch.getAsJsonObject() : all;
                if (!data.has("payReferer")) data.addProperty("payReferer", "");
                return reply(200, "data", data);
            }
            case "api/getPolicy": {
                String html = read(new File(dir, "policy.html"));
                JsonObject obj = new JsonObject();
                obj.addProperty("privContent", html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
                return reply(200, "obj", obj);
            }
            default:
                return reply(404, "msg", GSON.toJsonTree("no such api: " + path));
        }
    }

    /** image = base64 of a JPEG/PNG -> {code: 200, image: base64 of the enhanced JPEG}. */
    private static JsonObject enhance(Map<String, String> p) throws IOException {
        byte[] out = Pages.enhance(Base64.getMimeDecoder().decode(p.getOrDefault("image", "")));
        if (out == null) return reply(400, "msg", GSON.toJsonTree("not an image"));
        return reply(200, "image", GSON.toJsonTree(Base64.getEncoder().encodeToString(out)));
    }

    /** Word file -> page JPEGs stored as objects beside it -> a WordSet on the user's record for that fileId. */
    private void convert(String task, String user, String wordPath, String fileName, String fileId) {
        String result = "failed";
        try {
            URL url = new URL(wordPath); // its path percent-encoded or not
            String key = URLDecoder.decode(url.getPath().replace("+", "%2B"), "UTF-8").substring(1);
            String bucket = key.substring(0, key.indexOf('/') + 1);
            String base = url.getProtocol() + "://" + url.getAuthority() + "/" + bucket;
            List<byte[]> pages = Pages.wordPages(Files.readAllBytes(objectFile(key).toPath()));
            synchronized (this) {
                WordSet w = new WordSet();
                w.id = state.nextId++;
                w.userId = user;
                w.imageVoList = new JsonArray();
                for (int i = 0; i < pages.size(); i++) {
                    String pageKey = user + "/word/" + task + "_" + (i + 1) + ".jpg";
                    write(objectFile(bucket + pageKey), pages.get(i));
                    JsonObject vo = new JsonObject();
                    vo.addProperty("pageIdx", i + 1);
                    vo.addProperty("size", pages.get(i).length);
                    vo.addProperty("slideId", i + 1);
                    vo.addProperty("url", base + pageKey);
                    w.imageVoList.add(vo);
                }
                Rec r = find(user, 0, fileId);
                if (r == null) {
                    r = newRec(user);
                    r.type = "word";
                    r.status = "1";
                    r.fileId = fileId;
                    r.fileName = fileName;
                    r.size = objectFile(key).length();
                }
                if (r.coverFileId.isEmpty()) r.coverFileId = user + "/word/" + task + "_1.jpg";
                r.wordToImageId = w.id;
                r.updateTime = now();
                w.recordId = r.id;
                state.wordSets.put(w.id, w);
                result = "done";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (this) {
            state.tasks.put(task, result);
            try { save(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    private Rec newRec(String user) {
        Rec r = new Rec();
        r.id = state.nextId++;
        recs(user).add(r);
        return r;
    }

    private List<Rec> recs(String user) { return state.records.computeIfAbsent(user, k -> new ArrayList<>()); }

    /** The user's record with this id (when id > 0) or else this fileId. */
    private Rec find(String user, long id, String fileId) {
        for (Rec r : recs(user)) if (id > 0 ? r.id == id : fileId != null && r.fileId.equals(fileId)) return r;
        return null;
    }

    private static JsonObject reply(int code, String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", code == 200 ? "success" : "failed");
        if (key != null) o.add(key, value);
        return o;
    }

    private static long num(Map<String, String> p, String k, long def) {
        try { return Long.parseLong(p.get(k)); } catch (RuntimeException e) { return def; }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private void save() throws IOException { write(new File(dir, "state.json"), GSON.toJson(state).getBytes(StandardCharsets.UTF_8)); }

    /** Query string and form body (application/x-www-form-urlencoded) together. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery(), body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String s : ((q == null ? "" : q) + "&" + body).split("&")) {
            int i = s.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(s.substring(0, i), "UTF-8"), URLDecoder.decode(s.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    // ---------------------------------------------------------------- object store (OSS, path style)

    private void object(HttpExchange ex, String key) throws Exception {
        // No Authorization header or signature is checked, and the bucket (the key's first
        // segment) needs no prior creation; OSS rejects unsigned requests to a private bucket and
        // answers NoSuchBucket for one that does not exist.
        String method = ex.getRequestMethod();
        header(ex, "x-oss-request-id", Long.toHexString(System.nanoTime()).toUpperCase(Locale.US));
        File f = objectFile(key);
        if (key.indexOf('/') < 1 || key.endsWith("/") || key.contains("..") || f.isDirectory()) {
            error(ex, 400, "InvalidObjectName", key);
        } else if (method.equals("PUT")) {
            byte[] b = readAll(ex.getRequestBody());
            write(f, b);
            describe(ex, b);
            ex.sendResponseHeaders(200, -1);
        } else if (method.equals("DELETE")) {
            Files.deleteIfExists(f.toPath());
            ex.sendResponseHeaders(204, -1);
        } else if (!method.equals("GET") && !method.equals("HEAD")) {
            // POST, which OSS uses for appends and multipart uploads, is refused here.
            error(ex, 405, "MethodNotAllowed", method);
        } else if (!f.isFile()) {
            error(ex, 404, "NoSuchKey", key);
        } else {
            // A Range header is ignored and the whole object always comes back with 200, where OSS
            // answers a range request with 206 and just those bytes.
            byte[] b = Files.readAllBytes(f.toPath());
            describe(ex, b);
            // The Content-Type is guessed from the key's name instead of being the one stored at
            // upload, which OSS returns; user metadata headers (x-oss-meta-*) are not kept either.
            String type = URLConnection.guessContentTypeFromName(f.getName());
            header(ex, "Content-Type", type == null ? "application/octet-stream" : type);
            SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            http.setTimeZone(TimeZone.getTimeZone("GMT"));
            header(ex, "Last-Modified", http.format(new Date(f.lastModified())));
            header(ex, "x-oss-object-type", "Normal");
            if (method.equals("HEAD")) {
                header(ex, "Content-Length", String.valueOf(b.length));
                ex.sendResponseHeaders(200, -1);
            } else {
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
            }
        }
    }

    /** ETag (MD5, as OSS writes it) and the CRC-64/ECMA (reflected, as OSS computes it) of an object. */
    private static void describe(HttpExchange ex, byte[] b) throws Exception {
        StringBuilder md5 = new StringBuilder("\"");
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) md5.append(String.format("%02X", x));
        long crc = -1;
        for (byte x : b) {
            crc ^= x & 0xff;
            for (int k = 0; k < 8; k++) crc = (crc >>> 1) ^ (0xC96C5795D7870F42L & -(crc & 1));
        }
        header(ex, "ETag", md5 + "\"");
        header(ex, "x-oss-hash-crc64ecma", Long.toUnsignedString(~crc));
    }

    /**
     * OSS names its response headers in lower case, and the SDK finds a header only under its exact name or in
     * lower case, while HttpServer writes "Etag", "Content-length". Its writer sends the low byte of each char and
     * it capitalises only ASCII letters, so a first char moved up by 0x100 reaches the wire as itself, in lower case.
     */
    private static void header(HttpExchange ex, String name, String value) {
        ex.getResponseHeaders().set(lower(name), value);
    }

    private static String lower(String name) {
        String s = name.toLowerCase(Locale.US);
        return (char) (s.charAt(0) | 0x100) + s.substring(1);
    }

    private static void error(HttpExchange ex, int status, String code, String msg) throws IOException {
        byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + code + ": "
                + msg.replace("&", "&amp;").replace("<", "&lt;") + "</Message><RequestId>"
                + ex.getResponseHeaders().getFirst(lower("x-oss-request-id")) + "</RequestId></Error>").getBytes(StandardCharsets.UTF_8);
        header(ex, "Content-Type", "application/xml");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, b.length);
            ex.getResponseBody().write(b);
        }
    }

    private File objectFile(String bucketAndKey) { return new File(new File(dir, "objects"), bucketAndKey); }

    // ---------------------------------------------------------------- files

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Written to a temporary file first, then moved over the old one, so a stop never leaves half a file. */
    private static void write(File f, byte[] b) throws IOException {
        f.getParentFile().mkdirs();
        File tmp = new File(f.getPath() + ".tmp");
        try (OutputStream out = Files.newOutputStream(tmp.toPath())) {
            out.write(b);
        }
        Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
