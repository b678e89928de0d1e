// Stand-in for the app's REST server, which can't be had here: a small working server (the JDK's
// com.sun.net.httpserver) on a loopback port. Its state is held in memory, seeded from
// stubs/server/seed.json, and every answer is computed from that state.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Paths: the app's two APIs under /api/ ("v1/..." new, "app/..." old) and uploaded files under
 * /uploads/{uuid}/{name} (chat files under /assets/uploads/chats/{name}). Every /api/ call but sign-in needs the header auth-user-token holding a
 * token that sign-in issued. Answers are HTTP 200 with the app-level status in the body.
 */
public final class RestServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static HttpServer http;
    static JsonObject db;
    static final Map<String, String> tokens = new HashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static String base;
    private static int counter;

    private RestServer() {}

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("REST stand-in listening on http://127.0.0.1:" + port);
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", RestServer::handle);
        http.start();
        // The chat socket shares the address: its front takes the port and passes REST calls on.
        int front = ChatSocket.start(port, http.getAddress().getPort());
        base = "http://127.0.0.1:" + front;
        reset();
        return front;
    }

    public static void stop() {
        HttpServer running;
        synchronized (RestServer.class) {
            ChatSocket.stop();
            running = http;
            http = null;
        }
        // Outside the lock: stop waits for a call being answered, and that call takes the lock.
        if (running != null) running.stop(0);
    }

    /** Drops all changes: state back to the seed, no tokens, no uploads. */
    public static synchronized void reset() {
        db = JsonParser.parseString(readSeed()).getAsJsonObject();
        tokens.clear();
        files.clear();
        counter = 0;
        for (JsonElement e : db.getAsJsonArray("exercises")) {
            for (JsonElement m : e.getAsJsonObject().getAsJsonArray("media")) keepSeedFile(m.getAsJsonObject());
        }
        for (JsonElement e : db.getAsJsonArray("programs")) {
            for (JsonElement m : e.getAsJsonObject().getAsJsonArray("media")) keepSeedFile(m.getAsJsonObject());
        }
        for (JsonElement c : db.getAsJsonArray("checkins")) {
            for (JsonElement p : c.getAsJsonObject().getAsJsonArray("photos")) keepSeedFile(p.getAsJsonObject());
        }
    }

    /** The server's maintenance switch: while on, every call answers status -2. */
    public static synchronized void setMaintenance(boolean on) {
        db.getAsJsonObject("settings").addProperty("maintenance", on);
    }

    /** Apps sending an older "app-version" header get status -4. */
    public static synchronized void setMinAppVersion(int version) {
        db.getAsJsonObject("settings").addProperty("min_app_version", version);
    }

    private static String readSeed() {
        return new String(seedFile(null), StandardCharsets.UTF_8);
    }

    // The seed (name null) or a file named relative to it, else the same from the class path's /server/.
    static byte[] seedFile(String name) {
        try {
            Path seed = Path.of(System.getProperty("rest.seed", "stubs/server/seed.json"));
            Path path = name == null ? seed : seed.resolveSibling(name);
            if (Files.exists(path)) return Files.readAllBytes(path);
            try (InputStream in = RestServer.class.getResourceAsStream("/server/" + (name == null ? "seed.json" : name))) {
                if (in == null) throw new IOException(path.getFileName() + " not found at " + path.toAbsolutePath());
                return in.readAllBytes();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // A seeded file's "content", or the seed file it names in "file", becomes the served bytes; the entry gets its URL.
    private static void keepSeedFile(JsonObject media) {
        if (!media.has("uuid")) media.addProperty("uuid", newId("file"));
        String name = str(media, media.has("file_name") ? "file_name" : "name");
        byte[] bytes = media.has("file") ? seedFile(str(media, "file")) : str(media, "content").getBytes(StandardCharsets.UTF_8);
        media.remove("content");
        media.remove("file");
        String url = storeFile(str(media, "uuid"), name, bytes);
        media.addProperty(media.has("file_name") ? "file_url" : "photo", url);
        if (media.has("file_name")) media.addProperty("mobile_file_url", url);
    }

    /** Keeps the bytes and returns their URL: /uploads/{folder}/{name} ("chats" files under /assets). */
    static String storeFile(String folder, String name, byte[] bytes) {
        String key = folder + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, bytes);
        return base + (folder.equals("chats") ? "/assets/uploads/" : "/uploads/") + key;
    }

    static void dropFile(String url) {
        files.keySet().removeIf(key -> url.endsWith("/" + key));
    }

    static synchronized String newId(String prefix) {
        return prefix + "-" + (++counter) + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    //                               //
    // HTTP plumbing                 //
    //                               //

    /** One parsed request. */
    static final class Request {
        String method;
        String path;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> form = new HashMap<>();
        final List<Upload> uploads = new ArrayList<>();
        JsonObject user;
        final Map<String, String> params = new HashMap<>();

        String get(String key) {
            String v = form.get(key);
            return v != null ? v : query.getOrDefault(key, "");
        }

        int getInt(String key, int fallback) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** Matches "GET v1/x/{id}" and keeps the {names}. */
        boolean is(String route) {
            String[] r = route.split(" ", 2);
            if (!r[0].equals(method)) return false;
            String[] want = r[1].split("/");
            String[] have = path.split("/", -1);
            if (want.length != have.length) return false;
            Map<String, String> found = new HashMap<>();
            for (int i = 0; i < want.length; i++) {
                if (want[i].startsWith("{")) {
                    if (have[i].isEmpty()) return false;
                    found.put(want[i].substring(1, want[i].length() - 1), have[i]);
                } else if (!want[i].equals(have[i])) return false;
            }
            params.clear();
            params.putAll(found);
            return true;
        }

        String param(String name) {
            return params.get(name);
        }
    }

    static final class Upload {
        String field;
        String fileName;
        String contentType;
        byte[] bytes;
    }

    /** A reply: the body's status, message and data, plus any extra top-level members. */
    static final class Reply {
        final int status;
        final String message;
        final JsonElement data;
        final JsonObject extra = new JsonObject();

        Reply(int status, String message, JsonElement data) {
            this.status = status;
            this.message = message;
            this.data = data;
        }

        Reply with(String key, JsonElement value) {
            extra.add(key, value);
            return this;
        }
    }

    static Reply ok(JsonElement data) {
        return new Reply(200, null, data);
    }

    static Reply ok(JsonElement data, String message) {
        return new Reply(200, message, data);
    }

    static Reply fail(int status, String message) {
        return new Reply(status, message, JsonNull.INSTANCE);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getRawPath();
            String prefix = path.startsWith("/uploads/") ? "/uploads/" : path.startsWith("/assets/uploads/") ? "/assets/uploads/" : null;
            if (prefix != null && exchange.getRequestMethod().equals("GET")) {
                byte[] bytes = uploaded(URLDecoder.decode(path.substring(prefix.length()), StandardCharsets.UTF_8));
                send(exchange, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes, "application/octet-stream");
                return;
            }
            Reply reply;
            synchronized (RestServer.class) {
                reply = answer(exchange, path);
            }
            JsonObject body = new JsonObject();
            body.addProperty("status", reply.status);
            body.addProperty("code", reply.status);
            body.addProperty("success", reply.status >= 1 && reply.status < 400);
            body.addProperty("message", reply.message);
            body.add("data", reply.data);
            for (Map.Entry<String, JsonElement> e : reply.extra.entrySet()) body.add(e.getKey(), e.getValue());
            send(exchange, 200, GSON.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, ("{\"status\":500,\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private static synchronized byte[] uploaded(String key) {
        return files.get(key);
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Reply answer(HttpExchange exchange, String rawPath) throws IOException {
        if (!rawPath.startsWith("/api/")) return fail(404, "Page not found");
        JsonObject settings = db.getAsJsonObject("settings");
        if (settings.get("maintenance").getAsBoolean()) {
            return fail(-2, "We are upgrading our server and will be online shortly");
        }
        String version = exchange.getRequestHeaders().getFirst("app-version");
        if (version != null && Integer.parseInt(version.trim()) < settings.get("min_app_version").getAsInt()) {
            return fail(-4, "Please update your app");
        }
        Request req = new Request();
        req.method = exchange.getRequestMethod();
        req.path = rawPath.substring(5);
        parseQuery(exchange.getRequestURI().getRawQuery(), req.query);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type, req);
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), req.form);
        }
        if (req.is("POST app/login")) return Routes.login(req);
        String token = exchange.getRequestHeaders().getFirst("auth-user-token");
        String uuid = token == null ? null : tokens.get(token);
        req.user = uuid == null ? null : find("users", "uuid", uuid);
        if (req.user == null) return fail(401, "Authentication key not supplied or expired. Login again");
        return Routes.route(req);
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static void parseMultipart(byte[] body, String contentType, Request req) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] marker = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, marker, 0);
        while (pos >= 0) {
            int start = pos + marker.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, marker, start);
            if (next < 0) break;
            byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int headerEnd = indexOf(body, crlf2, start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // CRLF before the next boundary
            byte[] content = java.util.Arrays.copyOfRange(body, contentStart, Math.max(contentStart, contentEnd));
            Matcher name = NAME.matcher(headers);
            Matcher fileName = FILE_NAME.matcher(headers);
            String field = name.find() ? name.group(1) : "";
            if (fileName.find()) {
                Upload upload = new Upload();
                upload.field = field;
                upload.fileName = fileName.group(1).trim();
                Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
                upload.contentType = ct.find() ? ct.group(1).trim() : "application/octet-stream";
                upload.bytes = content;
                req.uploads.add(upload);
            } else {
                req.form.put(field, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    //                               //
    // State helpers                 //
    //                               //

    static JsonArray list(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    static JsonObject find(String listName, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : list(listName)) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(str(o, key))) return o;
        }
        return null;
    }

    static boolean remove(String listName, String key, String value) {
        JsonArray array = list(listName);
        for (int i = 0; i < array.size(); i++) {
            if (value.equals(str(array.get(i).getAsJsonObject(), key))) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean isCoach(JsonObject user) {
        return "coach".equals(str(user, "user_type"));
    }

    /** A user sees their own data; a coach also sees their clients'. */
    static boolean canSee(JsonObject user, String userUuid) {
        if (str(user, "uuid").equals(userUuid)) return true;
        JsonObject other = find("users", "uuid", userUuid);
        return isCoach(user) && other != null && str(other, "coach_uuid").equals(str(user, "uuid"));
    }

    /** One page of items with the pagination both APIs read. */
    static JsonObject page(List<JsonElement> items, int page, int perPage, String key) {
        page = Math.max(1, page);
        perPage = perPage <= 0 ? 10 : perPage;
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(items.size(), page * perPage); i++) slice.add(items.get(i));
        JsonObject pagination = new JsonObject();
        pagination.addProperty("current_page", page);
        pagination.addProperty("per_page", perPage);
        pagination.addProperty("total", items.size());
        Integer next = page * perPage < items.size() ? page + 1 : null;
        pagination.addProperty("next_page", next);
        pagination.addProperty("currentpage", page);
        pagination.addProperty("nextpage", next);
        pagination.addProperty("totalpages", Math.max(1, (items.size() + perPage - 1) / perPage));
        JsonObject result = new JsonObject();
        result.add(key, slice);
        result.add("pagination", pagination);
        return result;
    }
}
