// Stand-in for the ad server, an outside ad service that is not rebuilt: see the class comment.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the ad server (an outside service) on loopback. It serves from ads.json beside
 * this file: the configuration (GET /config), the ads of a space id and ad type (POST /ads with a
 * JSON body), and the materials under materials/ (GET /materials/NAME). It takes user actions
 * (POST /user_actions) and click reports (GET /click?...), and shows landing and privacy pages.
 * "{base}" in ads.json becomes this server's base URL. Every request is recorded, see received().
 */
public class AdServer {
    private final HttpServer server;
    private final JsonObject data;
    private final List<String> received = new ArrayList<>();

    private AdServer(HttpServer server) throws IOException {
        this.server = server;
        String text = new String(resource("ads.json"), StandardCharsets.UTF_8);
        this.data = JsonParser.parseString(text.replace("{base}", baseUrl())).getAsJsonObject();
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts on 127.0.0.1 at the port (0 = a free port).
     */
    public static AdServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            return new AdServer(http);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The requests so far, oldest first, as "METHOD /path?query", followed by " BODY" when the
     * request had a body.
     */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            synchronized (this) {
                received.add(method + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            }
            if (method.equals("GET") && path.equals("/config")) {
                send(exchange, 200, "application/json", data.get("config").toString().getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("POST") && path.equals("/ads")) {
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 0);
                answer.add("ads", ads(JsonParser.parseString(body).getAsJsonObject()));
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("POST") && path.equals("/user_actions")) {
                JsonElement actions = JsonParser.parseString(body).getAsJsonObject().get("actions");
                if (actions == null || !actions.isJsonArray()) {
                    send(exchange, 400, "text/plain", "no actions".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 0);
                answer.addProperty("accepted", actions.getAsJsonArray().size());
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.equals("/click")) {
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && (path.equals("/landing") || path.equals("/privacy"))) {
                String page = "<html><body><h1>" + path.substring(1) + "</h1></body></html>";
                send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.startsWith("/materials/") && path.indexOf('/', 11) < 0) {
                byte[] bytes = resource("materials/" + path.substring(11));
                if (bytes == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, contentType(path), bytes);
                }
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The ads of the body's space_id when the space serves the body's ad_type; none otherwise.
     */
    private JsonArray ads(JsonObject request) {
        JsonObject space = data.getAsJsonObject("spaces").getAsJsonObject(request.get("space_id").getAsString());
        if (space == null || space.has("type") && space.get("type").getAsInt() != request.get("ad_type").getAsInt()) {
            return new JsonArray();
        }
        return space.getAsJsonArray("ads");
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".mp4")) return "video/mp4";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = AdServer.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        AdServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("ad server at " + server.baseUrl() + " (run with -Dtapad.server=" + server.baseUrl() + ")");
        Thread.currentThread().join();
    }
}
