/*
 * Stand-in for the recommendation server (NetworkConfig.getUrl(), "server_recommend_url"), which
 * can't be had here. A small HTTP server on this machine, lists kept in memory:
 *   POST /plugins/recommend  body {pg, type, ver}  ->  the PluginConfig JSON of that type
 *        ({ver, urlBase, list:[{pn, name, imgurl, ad, verCode, minMainVer, prompt, iconurl,
 *          push, mp4url, gifurl2, offsetBase, bgImageUrlList}]}), or {} when none is stored.
 *   PUT  /plugins/recommend?type=T  body = that JSON: stores (replaces) the list of type T.
 * Start: java -cp target/classes:$(gson jar) standin.RecommendServer [port] (default 8089).
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RecommendServer {

    private final HttpServer server;
    private final Map<String, String> lists = new ConcurrentHashMap<>();

    public RecommendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/plugins/recommend", this::handle);
    }

    public RecommendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Stores the PluginConfig JSON answered for a type. */
    public void put(String type, String pluginConfigJson) {
        lists.put(type, pluginConfigJson);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String answer;
        int status = 200;
        if ("PUT".equals(exchange.getRequestMethod())) {
            String query = exchange.getRequestURI().getQuery();
            String type = query != null && query.startsWith("type=") ? query.substring(5) : null;
            if (type == null) {
                status = 400;
                answer = "{}";
            } else {
                put(type, body);
                answer = "{\"ok\":true}";
            }
        } else if ("POST".equals(exchange.getRequestMethod())) {
            try {
                JsonObject request = new JsonParser().parse(body).getAsJsonObject();
                String stored = lists.get(request.get("type").getAsString());
                answer = stored != null ? stored : "{}";
            } catch (RuntimeException e) {
                status = 400;
                answer = "{}";
            }
        } else {
            status = 405;
            answer = "{}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new RecommendServer(port).start();
        System.out.println("recommendation stand-in on http://127.0.0.1:" + port + "/plugins/recommend");
    }
}
