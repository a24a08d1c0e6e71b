// Stand-in for the announcement server (its REST API, its /webapp page and the tracking endpoint),
// which can't be had here: a loopback HTTP server serving the data of announcements.json.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Routes: POST /billboard/rest-api/v1/dot/read, dot/submit, announcement/unread, announcement/mark,
 * announcement/unmark; GET announcement/detail/multi, pattern/detail (all checked by x-lc-id and
 * x-lc-sign); GET /logstores/web_tds_logs/track (records the event); GET /webapp/{clientId} (the
 * page); GET /static/{file}; GET /state (recorded events and read state, for runs).
 */
public final class AnnouncementServer {
    private static final String API = "/billboard/rest-api/v1/";

    private final HttpServer http;
    private final JsonObject clients;
    private final long startSec = System.currentTimeMillis() / 1000;
    /** clientId + "/" + uuid -> ids read. */
    private final Map<String, Set<Integer>> read = new ConcurrentHashMap<>();
    private final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private AnnouncementServer(int port) throws IOException {
        try (InputStream in = AnnouncementServer.class.getResourceAsStream("announcements.json")) {
            clients = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("clients");
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "announcement-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static AnnouncementServer start(int port) {
        try {
            return new AnnouncementServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The tracking events received so far, each as its query parameters. */
    public List<Map<String, String>> trackEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** The announcement ids read for that client and uuid. */
    public Set<Integer> readIds(String clientId, String uuid) {
        return new TreeSet<>(read.getOrDefault(clientId + "/" + uuid, Collections.emptySet()));
    }

    /** "METHOD path status" of every request answered, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void main(String[] args) {
        AnnouncementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("announcement server at " + s.baseUrl() + " (set -Dtds.hosts=tapapis.cn=" + s.baseUrl()
                + ",aliyuncs.com=" + s.baseUrl() + " and serverUrl " + s.baseUrl() + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery(), true);
        try {
            if (path.startsWith(API)) {
                api(ex, path.substring(API.length()), query);
            } else if (path.equals("/logstores/web_tds_logs/track")) {
                events.add(query);
                log("track " + query);
                send(ex, 200, "application/json", "{}");
            } else if (path.startsWith("/webapp/")) {
                webapp(ex, path.substring("/webapp/".length()), query);
            } else if (path.startsWith("/static/billboard_") && !path.contains("..")) {
                try (InputStream in = AnnouncementServer.class.getResourceAsStream(path.substring("/static/".length()))) {
                    if (in == null) {
                        error(ex, 404, 404, "not found: " + path);
                    } else {
                        send(ex, 200, path.endsWith(".ttf") ? "font/ttf" : "image/png", in.readAllBytes());
                    }
                }
            } else if (path.equals("/state")) {
                JsonObject state = new JsonObject();
                state.add("read", new Gson().toJsonTree(read));
                state.add("events", new Gson().toJsonTree(trackEvents()));
                send(ex, 200, "application/json", state.toString());
            } else {
                error(ex, 404, 404, "not found: " + path);
            }
        } catch (RuntimeException e) {
            error(ex, 400, 400, "bad request: " + e);
        }
    }

    private void api(HttpExchange ex, String route, Map<String, String> query) throws IOException {
        String clientId = ex.getRequestHeaders().getFirst("x-lc-id");
        String sign = ex.getRequestHeaders().getFirst("x-lc-sign");
        JsonObject client = clientId == null ? null : clients.getAsJsonObject(clientId);
        if (client == null) {
            error(ex, 401, 401, "unknown client: " + clientId);
            return;
        }
        if (!signOk(sign, client.get("token").getAsString())) {
            error(ex, 401, 401, "invalid sign for client " + clientId);
            return;
        }
        boolean post = ex.getRequestMethod().equals("POST");
        JsonObject body = post ? JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        String uuid = post ? str(body, "uuid") : query.get("uuid");
        Set<Integer> readIds = read.computeIfAbsent(clientId + "/" + uuid, k -> ConcurrentHashMap.newKeySet());
        long now = System.currentTimeMillis() / 1000;
        JsonObject data = new JsonObject();
        switch (route) {
            case "dot/read": {
                boolean unread = false;
                for (JsonObject a : select(client, "navigate", dims(body.get("dimension_list")), now)) {
                    unread |= !readIds.contains(a.get("id").getAsInt());
                }
                data.addProperty("show_red_dot", unread ? 1 : 0);
                data.addProperty("close_button_img", withBase(str(client, "close_button_img")));
                break;
            }
            case "dot/submit":
                if (body.has("read_all") && body.get("read_all").getAsInt() == 1) {
                    for (JsonObject a : all(client, "navigate")) {
                        readIds.add(a.get("id").getAsInt());
                    }
                }
                log("read " + clientId + "/" + uuid + " " + new TreeSet<>(readIds));
                break;
            case "announcement/unread": {
                JsonArray list = new JsonArray();
                for (JsonObject a : select(client, str(body, "template"), dims(body.get("dimension_list")), now)) {
                    if (!readIds.contains(a.get("id").getAsInt())) {
                        JsonObject item = new JsonObject();
                        item.add("id", a.get("id"));
                        item.addProperty("publish_time", startSec + a.get("publish").getAsLong());
                        item.addProperty("expire_time", startSec + a.get("expire").getAsLong());
                        list.add(item);
                    }
                }
                data.add("list", list);
                break;
            }
            case "announcement/detail/multi": {
                Set<Integer> ids = new HashSet<>();
                for (String id : query.getOrDefault("ids", "").split(",")) {
                    if (!id.trim().isEmpty()) ids.add(Integer.parseInt(id.trim()));
                }
                JsonArray list = new JsonArray();
                for (JsonObject a : all(client, null)) {
                    if (ids.contains(a.get("id").getAsInt())) list.add(detail(a));
                }
                data.add("list", list);
                break;
            }
            case "announcement/mark":
                for (JsonElement id : body.getAsJsonArray("ids")) {
                    readIds.add(id.getAsInt());
                }
                log("read " + clientId + "/" + uuid + " " + new TreeSet<>(readIds));
                break;
            case "announcement/unmark":
                for (JsonObject a : all(client, "marquee")) {
                    readIds.remove(a.get("id").getAsInt());
                }
                log("read " + clientId + "/" + uuid + " " + new TreeSet<>(readIds));
                break;
            case "pattern/detail":
                data = JsonParser.parseString(withBase(client.getAsJsonObject("marquee_pattern").toString())).getAsJsonObject();
                break;
            default:
                error(ex, 404, 404, "not found: " + route);
                return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("now", now);
        reply.add("data", data);
        send(ex, 200, "application/json", reply.toString());
    }

    /** x-lc-sign is md5hex(timestamp + token) + "," + timestamp. */
    private static boolean signOk(String sign, String token) {
        int comma = sign == null ? -1 : sign.indexOf(',');
        if (comma < 0) return false;
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((sign.substring(comma + 1) + token).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) hex.append(String.format("%02x", b & 0xff));
            return hex.toString().equals(sign.substring(0, comma));
        } catch (Exception e) {
            return false;
        }
    }

    /** The page of the announcements that the URL-safe Base64 "business" (k=v&...) selects. */
    private void webapp(HttpExchange ex, String clientId, Map<String, String> query) throws IOException {
        JsonObject client = clients.getAsJsonObject(clientId);
        if (client == null) {
            error(ex, 404, 404, "unknown client: " + clientId);
            return;
        }
        String business = query.get("business");
        Map<String, String> params = parseQuery(business == null ? "" : new String(Base64.getUrlDecoder().decode(business), StandardCharsets.UTF_8), false);
        String template = params.getOrDefault("template", "navigate");
        String splashId = params.get("splash_id");
        Map<String, String> dims = dims(params.containsKey("dimension_list") ? JsonParser.parseString(params.get("dimension_list")) : null);
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(esc(template)).append(" announcements</title></head>\n<body data-template=\"").append(esc(template)).append("\">\n");
        int shown = 0;
        for (JsonObject a : select(client, template, dims, System.currentTimeMillis() / 1000)) {
            if (splashId != null && !splashId.equals(a.get("id").getAsString())) continue;
            shown++;
            html.append("<section id=\"a").append(a.get("id").getAsInt()).append("\">\n<h2>").append(esc(str(a, "long_title"))).append("</h2>\n");
            for (String p : str(a, "content").split("\n")) {
                html.append("<p>").append(esc(p)).append("</p>\n");
            }
            String link = withBase(str(a, "jump_link"));
            if (!link.isEmpty()) {
                html.append("<a class=\"jump\" href=\"").append(esc(link)).append("\">").append(esc(str(a, "short_title"))).append("</a>\n");
            }
            html.append("</section>\n");
        }
        if (shown == 0) {
            html.append("<p>No announcements.</p>\n");
        }
        html.append("<a class=\"voice\" href=\"#com_taptap_tdsbillboard_audible\">Read aloud</a>\n");
        if (template.equals("navigate")) {
            // Tells the panel, on close, that this client's red dot may go (Base64 of URL-encoded JSON).
            html.append("<script>localStorage.setItem('local_red_dot', btoa(encodeURIComponent(JSON.stringify({")
                    .append(new Gson().toJson(clientId)).append(": false}))));</script>\n");
        }
        send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>\n").toString());
    }

    /** Live announcements of the template (all templates when null) whose dimensions the request carries. */
    private List<JsonObject> select(JsonObject client, String template, Map<String, String> dims, long now) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : all(client, template)) {
            if (now < startSec + a.get("publish").getAsLong() || now >= startSec + a.get("expire").getAsLong()) continue;
            boolean match = true;
            if (a.has("dimensions")) {
                for (Map.Entry<String, JsonElement> d : a.getAsJsonObject("dimensions").entrySet()) {
                    match &= d.getValue().getAsString().equals(dims.get(d.getKey()));
                }
            }
            if (match) out.add(a);
        }
        return out;
    }

    private static List<JsonObject> all(JsonObject client, String template) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : client.getAsJsonArray("announcements")) {
            if (template == null || template.equals(str(e.getAsJsonObject(), "template"))) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** A detail: content becomes the JSON string of one paragraph node per line. */
    private JsonObject detail(JsonObject a) {
        JsonArray nodes = new JsonArray();
        for (String line : str(a, "content").split("\n")) {
            JsonObject text = new JsonObject();
            text.addProperty("text", line);
            JsonArray children = new JsonArray();
            children.add(text);
            JsonObject paragraph = new JsonObject();
            paragraph.addProperty("type", "paragraph");
            paragraph.add("children", children);
            nodes.add(paragraph);
        }
        JsonObject d = new JsonObject();
        d.add("id", a.get("id"));
        d.addProperty("content", nodes.toString());
        for (String key : new String[]{"type", "template", "short_title", "long_title", "jump_location"}) {
            d.addProperty(key, str(a, key));
        }
        d.addProperty("jump_link", withBase(str(a, "jump_link")));
        d.addProperty("publish_time", startSec + a.get("publish").getAsLong());
        d.addProperty("expire_time", startSec + a.get("expire").getAsLong());
        return d;
    }

    /** A dimension_list ([{"k":"v"}, ...]) as one map. */
    private static Map<String, String> dims(JsonElement list) {
        Map<String, String> out = new LinkedHashMap<>();
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                for (Map.Entry<String, JsonElement> d : e.getAsJsonObject().entrySet()) {
                    out.put(d.getKey(), d.getValue().getAsString());
                }
            }
        }
        return out;
    }

    private static Map<String, String> parseQuery(String q, boolean decode) {
        Map<String, String> out = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) return out;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode ? URLDecoder.decode(k, StandardCharsets.UTF_8) : k, decode ? URLDecoder.decode(v, StandardCharsets.UTF_8) : v);
        }
        return out;
    }

    private String withBase(String s) {
        return s.replace("{base}", baseUrl());
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void log(String line) {
        System.out.println("[announcement-server] " + line);
    }

    private void error(HttpExchange ex, int status, int code, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        log(status + " " + ex.getRequestURI().getPath() + " " + message);
        send(ex, status, "application/json", body.toString());
    }

    private void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
